/*
 * Starts smart-config on the gateway by posting the given config bean, with no action name, to the
 * smartconfig endpoint; the base class's post turns the bean into the request body.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceCommonBean;
import com.huawei.atp.bean.SHDeviceSmartConfigBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class SHDeviceSmartConfigController extends SingleObjController {
	
	public SHDeviceSmartConfigController(String api) {
		super(SHDeviceCommonBean.class, api);
	}
	
	public SHDeviceSmartConfigController() {
		super(SHDeviceCommonBean.class, "/api/shp/gateway/smartconfig");
	}
	
	public void setDeviceSmartConfig(IControllerCallback callback, SHDeviceSmartConfigBean mBean) {
		super.post(null, mBean, callback);
	}

}
