/*
 * New-device push payload. Its notification text puts the device name and the network SSID into
 * the new_device_notify string, in that order.
 */
package com.huawei.gateway.push.bean;

import com.huawei.gateway.GatewyApplication;
import com.huawei.rumate.R;

public class NewDeviceNotifyBean extends NotifyBaseBean {
	private String DeviceName;
	private String SSID;
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	

	@Override
	public String getNotifyMsg() {
		String msg = GatewyApplication.getInstance().getString(R.string.new_device_notify, getDeviceName(), getSSID());
		return msg;
	}
    
}
