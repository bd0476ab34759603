package com.huawei.atp.bean;

/**
 * wireless state Bean
 * 
 * 
 */
public class WifiStatusBean extends Bean {

	/**
	 * the code of the wifi
	 */
	public String ID;

	/**
	 * the status of the Trigger
	 */
	public boolean Trigger = false;

	/**
	 * the Frequency Band
	 */
	public String FrequencyBand;

	/**
	 * the Channel which the wifi using
	 */
	public int Channel;

	/**
	 * Obtains the wireless channel status.:the wifi status,if it is "==1" then
	 * return true
	 * 
	 * @return yes or no is good wifi
	 */
	public boolean isWifiChannelGood() {
		// Only a value of 1 counts as good. The default of 0 gives false.
		return Status == 1;
	}

	/**
	 * the wifi status
	 */
	public int Status;

}
