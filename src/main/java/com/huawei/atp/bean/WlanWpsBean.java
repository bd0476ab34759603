package com.huawei.atp.bean;

/**
 * When the PushButton way dial internet or it clicks WPS,then return the
 * WlanWpsBean
 * 
 */
public class WlanWpsBean extends Bean {

    /**
     * id of the wifi
     */
    public String ID;

    /**
     * is the wifi support wps
     */
    public Boolean WpsEnable;

    /**
     * is the wifi support wps just like 2.4G 5.8G
     */
    public Boolean WpsCanEnable;

    /**
     * the wps pin code
     */
    public String WifiWpsPinCode;

    /**
     * the wps ap pin code
     */
    public String WifiWpsApPinCode;

    /**
     * Give three mode: SPBC, push button way;PinInternal,using the PIN from WPS
     * AP side ;PinExternal,using the PIN from WPS client side
     */
    public String WpsMode;

    /**
     * the frequency band of the wifi
     */
    public String FrequencyBand;

    
	/**
	 * As a Boolean, this can be null when the key is absent, so unboxing it directly can throw
	 * NullPointerException.
	 */
	public Boolean wpswifiEnable;
}
