/*
 * Starts a format with a "create" POST and reads its result by GET on the same endpoint.
 */
package com.huawei.atp.controller;

import com.google.gson.Gson;
import com.huawei.atp.bean.HardDiskBean;

/**
 * 判断硬盘格式化结果
 *
 */
public class HardDiskFormatController extends
		SingleObjController {

	public HardDiskFormatController() {
		super(HardDiskBean.class, "/api/app/harddisk");
	}

	public void format( IControllerCallback callback) {
		// The cast selects the String overload, as a bare null would also match the Bean one.
		post("create",(String) null,callback);
	}
	
	public void getFormatResult(IControllerCallback callback){
		get(null,callback);
	}

	@Override
	protected Object parseGetResponse(String response) {
		return new Gson().fromJson(response, classOfBean);
	}

}
