/*
 * Starts WPS on the gateway by posting a create action with no body to the wlanWpsStart endpoint;
 * GET responses are not parsed, since parseGetResponse returns null.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.MacfilterBean;
import com.huawei.gateway.util.LogUtil;

public class WlanWpsStartController extends BaseController{
	public WlanWpsStartController() {
		super(MacfilterBean.class, "/api/ntwk/wlanWpsStart");
	}
	
	
	 
	public void startWPS(IControllerCallback callback) {
		String params = null;
		LogUtil.d("WlanWpsStartController", "------------------");
		super.post("create", params, callback);
	}

	@Override
	protected Object parseGetResponse(String response) {
		return null;
	}
}
