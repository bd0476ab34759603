package com.huawei.atp.bean;

/**
 * the result that the Client scan the and inspect the ATP8 nearby in the World
 * 
 */
public class WiFiScanBean extends Bean {
	/**
	 * the scan state: 0 request is complete, 2 request failed
	 */
	public int Wifiscan = 0;

	public WiFiScanBean(int wifiscan) {
		this.Wifiscan = wifiscan;
	}

	/**
	 * if the wifiscan is 0,then return true
	 * 
	 * @return whether the scan is success?
	 */
	public boolean isScanSuccess() {
		// Only 0 counts as success and only 2 counts as failure. Any other value makes both
		// methods return false.
		return this.Wifiscan == 0 ? true : false;
	}

	/**
	 * if the wifiscan is 2,then return true
	 * 
	 * @return whether the scan is failed
	 */
	public boolean isScanFailed() {
		return this.Wifiscan == 2 ? true : false;
	}

}
