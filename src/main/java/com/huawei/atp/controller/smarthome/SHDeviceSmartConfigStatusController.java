/*
 * Reads the gateway's smart-config status with a plain GET on the smartconfig_status endpoint, and
 * the base class maps the reply to the status bean.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceSmartConfigStatusBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class SHDeviceSmartConfigStatusController extends SingleObjController {
	
	public SHDeviceSmartConfigStatusController(String api) {
		super(SHDeviceSmartConfigStatusBean.class, api);
	}
	
	public SHDeviceSmartConfigStatusController() {
		super(SHDeviceSmartConfigStatusBean.class, "/api/shp/gateway/smartconfig_status");
	}
	
	public void getDeviceSmartConfigStatus(IControllerCallback callback) {
		super.getInfo(callback);
	}

}
