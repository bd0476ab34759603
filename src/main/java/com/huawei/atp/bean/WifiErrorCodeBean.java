package com.huawei.atp.bean;

/**
 * this class use to transform the error msg to json object
 * 
 * 
 */
public class WifiErrorCodeBean extends ErrorCodeBean {

	/**
	 * the SSID
	 */
	private String WifiSsid = null;

	/**
	 * the password
	 */
	private String wpakey = null;

	public boolean isSSIDError() {
		// Any non-null value, including an empty string, counts as an SSID error.
		return WifiSsid != null;
	}

	public boolean isPasswordError() {
		// Any non-null wpakey counts as a password error.
		return wpakey != null;
	}

}
