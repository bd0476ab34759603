/*
 * Holds a guest Wi-Fi network's settings and gives display helpers for its name, its open state
 * and its key.
 */
package com.huawei.atp.bean;

public class GuestNetworkBean extends Bean
{
    public boolean Enable;
    
    public String ID;
    
    public String SecOpt;
    
    public String WifiSsid;
    
    public String WpaPreSharedKey;
    
    public Boolean EnableFrequency;
    
    public int ValidTime = 0;
    
    public Boolean CanEnableFrequency;
    
    public String FrequencyBand;
    
    /**
     * For the 5GHz band, "Home_5G" becomes "Home". If the name is null, or the band is not "5GHz",
     * the name is returned unchanged.
     */
    public String getSSID()
    {
        // 如果使用的是5G频率且访客网络名称以_5G结尾,就显示不带_5G的名称
        if ("5GHz".equals(FrequencyBand) && WifiSsid != null
                && WifiSsid.endsWith("_5G"))
        {
            // This writes the trimmed name back into WifiSsid, so the field itself changes and
            // later calls see the shortened value.
            int l = WifiSsid.lastIndexOf("_5G");
            WifiSsid = WifiSsid.substring(0, l);
        }
        return WifiSsid;
    }
    
    public boolean isOpen()
    {
        // A network counts as open only when SecOpt is exactly "none". A null or differently cased
        // value gives false.
        return (null != SecOpt && SecOpt.equals("none"));
    }
    
    public String getPassword()
    {
        return WpaPreSharedKey;
    }
}
