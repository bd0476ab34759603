/*
 * Binds the generic multi-object controller to WPS status beans at the wlanwps endpoint.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.WlanWpsBean;

public class WlanWpsController extends MultiObjController<WlanWpsBean>{
	
	public WlanWpsController(){
		super(WlanWpsBean.class, "/api/ntwk/wlanwps");
	}
}
