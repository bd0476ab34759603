package com.huawei.atp.bean;

/**
 * 
 * WiFi radio set class
 * 
 * 
 */
public class WifiRadioBean extends Bean {
	/**
	 * the mode of the power
	 */
	private int PowerMode;
	/**
	 * is the 5.8G wi-fi is open?
	 */
	private boolean Enable5G; // the status of the 5.8G,is open? true open
	/**
	 * is the 2.4G wi-fi is open?
	 */
	private boolean Enable2G;

	/**
	 * @return the PowerMode
	 */
	public int getPowerMode() {
		return PowerMode;
	}

	/**
	 * @param powerMode
	 *            the PowerMode to set
	 */
	public void setPowerMode(int powerMode) {
		PowerMode = powerMode;
	}

	/**
	 * @return the enable5G
	 */
	public boolean isEnable5G() {
		return Enable5G;
	}

	/**
	 * @param enable5g
	 *            the Enable5G to set
	 */
	public void setEnable5G(boolean enable5g) {
		Enable5G = enable5g;
	}

	/**
	 * @return the enable2G
	 */
	public boolean isEnable2G() {
		return Enable2G;
	}

	/**
	 * @param enable2g
	 *            the Enable2G to set
	 */
	public void setEnable2G(boolean enable2g) {
		Enable2G = enable2g;
	}

	/**
	 * @return the yes or no the wifi is open
	 */
	public boolean isWiFiOpen() {
		// True when either band is enabled. It is false only when both Enable2G and Enable5G are
		// false.
		return Enable2G || Enable5G;
	}

}
