package com.huawei.atp.bean;

import android.text.TextUtils;

/**
 * the dial internet result of the Relay Repeater and the AccessPoint
 * 
 * 
 */
public class WiFiDialResult extends Bean {
	/**
	 * connection status
	 */
	public String connstate;
	/**
	 * the SSID
	 */
	public String ssid;
	/**
	 * the BSSID
	 */
	public String bssid;
	/**
	 * the signal
	 */
	public int signal;
	/**
	 * the channel which the hotspot work at
	 */
	public int channel;
	/**
	 * the speed
	 */
	public int speed;

	/**
	 * whether the dialing is successful,by check the connection status:if it
	 * is "Connected" then return true
	 * 
	 * @return the dialing is successful?
	 */
	public boolean isDialSuccess() {
		return TextUtils.equals("Connected", connstate);
	}

	@Override
	public String dump() {
		return super.dump();
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or one that is not a WiFiDialResult is never equal.
		// Equality uses only bssid and ssid.
		if (!(o instanceof WiFiDialResult)) {
			return false;
		}
		WiFiDialResult other = (WiFiDialResult) o;
		return TextUtils.equals(bssid, other.bssid)
				&& TextUtils.equals(ssid, other.ssid);
	}

	@Override
	public int hashCode() {
		// hashCode comes from Bean and does not use bssid or ssid.
		return super.hashCode();
	}

}
