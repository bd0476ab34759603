/*
 * Describes a WAN link's encapsulation and VLAN and ATM parameters, with one helper for Wi-Fi
 * detection.
 */
package com.huawei.atp.bean;

import android.text.TextUtils;

public class LinkData extends Bean
{
    public String ID;
    
    public String Name;
    
    public boolean VLANEnable;
    
    public String EncapMode;
    
    public String AccessType;
    
    public String LowerLayer;  
    
    public String PVC;

    /**
     * The VLAN ID and priority exist both as ints here and as the strings VLANId and VLAN1p.
     * Nothing in this class keeps the two forms in sync.
     */
    public int VLANId_temp;

    public int  VLAN1p_temp;
    
    public int   PeakRate;
    
    public int  MaxBurstRate;
    
    public int SupportRate;
    
    public String VLANId;
    
    public String VLAN1p;
    
    public String LinkType;
    
    public String AtmQoS;
    
    /**
     * Matches "WIFI" exactly and case-sensitively. TextUtils.equals gives false rather than
     * throwing when AccessType is null.
     */
    public boolean isWiFiLink()
    {
        return TextUtils.equals(AccessType, "WIFI");
    }
}
