package com.huawei.atp.bean;

/**
 * receiving internet failure Bean
 * 
 */
public class WifiDialErrorBean extends Bean {
	/**
	 * This field is used to indicate the status of connecting key.
	 */
	public int DiagPskError = -1;

	/**
	 * check whether the connecting is success?
	 * 
	 * @return true if DiagPskError is 0
	 */
	public boolean isDialSuccess() {
		// The default of -1 means a bean without DiagPskError set never reports success.
		return DiagPskError == 0;
	}
}
