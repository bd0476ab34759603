/*
 * Reads one named characteristic of one device with a GET. For example, device 12 and name "power"
 * give the query id=12&characteristics=power.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceSingleCharaBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class SHDeviceSingleCharaController extends SingleObjController {
	
	public SHDeviceSingleCharaController(String api) {
		super(SHDeviceSingleCharaBean.class, api);
	}
	
	public SHDeviceSingleCharaController() {
		super(SHDeviceSingleCharaBean.class, "/api/shp/devices/characteristics");
	}
	
	public void getDeviceSingleCharacteristics(int deviceID, String charaName, IControllerCallback callback) {
		String strParam = "id=" + String.valueOf(deviceID) + "&characteristics=" + charaName;
		super.getInfo(strParam, callback);
	}

}
