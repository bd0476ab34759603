/*
 * Reads disk status by GET and turns the JSON reply into a HardDiskBean with Gson.
 */
package com.huawei.atp.controller;

import com.google.gson.Gson;
import com.huawei.atp.bean.HardDiskBean;

/**
 * 查询硬盘格式化状态
 *
 */
public class CheckHardDiskController extends
		SingleObjController {

	public CheckHardDiskController() {
		super(HardDiskBean.class, "/api/app/diskstatus");
	}

	public void getFormatStatus(IControllerCallback callback) {
		get(null,callback);
	}

	/**
	 * Malformed JSON makes Gson throw here, and it is not caught in this method.
	 */
	@Override
	protected Object parseGetResponse(String response) {
		return new Gson().fromJson(response, classOfBean);
	}

}
