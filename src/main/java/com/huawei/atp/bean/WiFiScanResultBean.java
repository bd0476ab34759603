package com.huawei.atp.bean;

import android.text.TextUtils;

/**
 * the scan result(the nearby wifi infos from World)
 * 
 */
public class WiFiScanResultBean extends Bean {
	/**
	 * if the SSID need a password when the wifis need to connect? 0 is
	 * no,others yes
	 */
	public int WifiNeedPassword;

	/**
	 * the signal strength that the wifi is not connected and result from scan
	 */
	public int WifiSignal;

	/**
	 * the SSID
	 */
	public String WifiSsid;
	/**
	 * the BSSID,bit8: mac address bit4: hex number
	 */
	public String BSSID;

	/**
	 * EncryptionType
	 */
	public String EncryptionType;

	/**
	 * bandwidth like 2040M
	 */
	public int BWControl;

	/**
	 * share the wifi network to the user of the mobile phone,0 yes, 1 no
	 */
	public int AddManuel;
	/**
	 * the mode of the Wifi Wep Encyption
	 */
	public String WepEncyptionMode;
	/**
	 * the index of the Wifi Wep Encyption
	 */
	public int WepEncyptionIndex;
	/**
	 * the code of the Wifi Wep, it can be visible or invisible
	 */
	public String WepKey;
	/**
	 * the safety mode of wifi
	 */
	public String WifiSecMode;

	/**
	 * the ID of the wifi scan result
	 */
	public String ID;

	/**
	 * the signal strength
	 */
	public String Signalimg;

	/**
	 * the channel which the hotspot work at
	 */
	public int Channel;

	/**
	 * whether the current wifi is actived in the repeater
	 */
	public boolean isActiveItem;

	/**
	 * whether this wifi is connect so far
	 */
	public boolean isConnect;

	/**
	 * the authentication mode
	 */
	public String WifiAuthMode;

	/**
	 * These lowercase fields are filled only when the parsed object has keys with exactly these
	 * names.
	 */
	public int profileenable;
	public int wifiwisprenable;
	public String wifiwisprpwd;
	public String wifiwispruser;

	@Override
	public String dump() {
		return super.dump();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// A null argument returns false, but an object of another type throws ClassCastException.
		// Only BSSID decides equality, and two null BSSIDs are equal.
		WiFiScanResultBean other = (WiFiScanResultBean) o;
		return TextUtils.equals(other.BSSID, BSSID);
	}

	@Override
	public int hashCode() {
		// hashCode comes from BSSID, matching equals.
		return BSSID == null ? 0 : BSSID.hashCode();
	}

}
