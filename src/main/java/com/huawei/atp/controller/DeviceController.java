/*
 * Binds the device info endpoint to DeviceInfo; all request handling is inherited.
 */
package com.huawei.atp.controller;

import com.huawei.atp.device.bean.DeviceInfo;

public class DeviceController extends SingleObjController {
	public DeviceController() {
		super(DeviceInfo.class, "/api/system/deviceinfo");
	}

}
