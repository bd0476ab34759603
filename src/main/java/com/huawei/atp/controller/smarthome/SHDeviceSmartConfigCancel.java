/*
 * Cancels the gateway's smart-config session by posting, with no action name and a null body, to
 * the smartconfig_cancel endpoint; the reply maps to the common device bean.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceCommonBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class SHDeviceSmartConfigCancel extends SingleObjController {
	
	public SHDeviceSmartConfigCancel(String api) {
		super(SHDeviceCommonBean.class, api);
	}
	
	public SHDeviceSmartConfigCancel() {
		super(SHDeviceCommonBean.class, "/api/shp/gateway/smartconfig_cancel");
	}
	
	public void setDeviceSmartConfigCancel(IControllerCallback callback) {
		String params = null;
		super.post(null, params, callback);
	}

}
