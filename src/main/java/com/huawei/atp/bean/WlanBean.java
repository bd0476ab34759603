package com.huawei.atp.bean;

/**
 * Wireless Network the wireless information
 * 
 */
public class WlanBean extends Bean {
    /**
     * is the wifi open
     */
    public boolean WifiEnable;

    /**
     * mostPowerMode.
     */
    public static final int mostPowerMode = 200;
    
    /**
     * normalMode
     */
    public static final int normalMode = 100;
    
    /**
     * savingMode
     */
    public static final int savingMode = 50;

    /**
     * the id of the Wlan
     */
    public String ID;

    /**
     * the Wlan Authentication mode
     */
    public String BeaconType;

    /**
     * the station of the mix Encryption Modes
     */
    public String MixedEncryptionModes;

    /**
     * Channel
     */
    public String Channel;

    /**
     * the Standard Work which the Wlan is using
     */
    public String WlanStandard;

    /**
     * the Frequency Band
     */
    public String FrequencyBand;

    /**
     * the regulatory domain
     */
    public String RegulatoryDomain;

    /**
     * the ssid
     */
    public String WifiSsid;

    /**
     * the password of the ssid
     */
    public String WpaPreSharedKey;

    /**
     * the Transmit Power just like -1,0
     */
    public int TransmitPower;

    /**
     * the mode of the Power, the value is below
     * mostPowerMode,normalMode,savingMode and so on.
     */
    public int PowerMode;

    /**
     * the mode of the wmm
     */
    public String WMMEnable;

    /**
     * is the ssid open
     */
    public boolean WifiSsidEnable;

    /**
     * is hiding Broadcast
     */
    public boolean WifiHideBroadcast;

    /**
     * the isolate control that WLAN client
     */
    public boolean X_WlanIsolateControl; // the CPE increase customized
                                         // parameters

    /**
     * is the wifi open ?
     * 
     * @return wifi'state
     */
    public boolean isOpen() {
        // True when the authentication type is "None", which describes the security setting, not
        // whether the radio is on. A null BeaconType throws NullPointerException.
        return BeaconType.equals("None");
    }

    /**
     * get the ssid
     * 
     * @return the SSID
     */
    public String getSSID() {
        String ssid = WifiSsid;
        return ssid;
    }

    /**
     * get the password of the ssid
     * 
     * @return password
     */
    public String getPassword() {
        return WpaPreSharedKey;
    }
    
    /**
     * get the Transmit Power
     * @return Transmit Power
     */
    public int getPowerMode(){
        // Returns TransmitPower, not the PowerMode field; getWLANPowerMode returns that instead.
        return TransmitPower;
    }

    /**
     * get the mode of the Power
     * 
     * @return the PowerMode
     */
    public int getWLANPowerMode() {
        // Compare the result with mostPowerMode, normalMode or savingMode (200, 100 or 50).
        return PowerMode;
    }
}
