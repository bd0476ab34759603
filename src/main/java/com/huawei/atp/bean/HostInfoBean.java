/*
 * Describes one host attached to the router: its addresses, rates, naming, and QoS and
 * parental-control fields. It derives display text for the name and transfer rates, and picks
 * Android drawable resources by connection type and state. Three private flags, for blacklist,
 * free-form info and whether the host is the current device, are not among the public fields and
 * are only reachable through accessors.
 */
package com.huawei.atp.bean;

import android.text.TextUtils;

import com.huawei.rumate.R;

public class HostInfoBean extends Bean
{
    public boolean Active;
    
    public String HostName;
    
    public String MACAddress;
    
    public String VendorClassID;
    
    public String IPAddress;
    
    public String IPv6Address;
    
    public String LeaseTime;
    
    public String Layer2Interface;
    
    public String ID;
    
    public String IconType;
    
    /**
     * Both rates default to -1 when not filled in, and go through formatRate unchanged.
     */
    public int DownRate = -1;
    
    public int UpRate = -1;
    
    public int DeviceMaxDownLoadRate;
    
    public boolean DeviceDownRateEnable;
    
    public String ActualName;
    
    public String MacFilterID;
    
    public boolean ParentControl;
    
    public String PolicerID;
    
    public String QosclassID;
    
    public int ClassQueue;
    
    public boolean V6Active;
    
    public boolean ParentControlEnable;
    
    private boolean bBlack = false;
    
    private String info = null;
    
    private boolean isSelf = false;

    /**
     * Divides once by 1024 for the KB/s label, and a second time when that result exceeds 1024.
     * For example, 512 gives "0.5 KB/s" and 2097152 gives 2048, then "2.0 MB/s". The output keeps
     * one decimal and uses the default locale.
     */
    private String formatRate(int rate)
    {
        String rateS = "";
        double m = rate / 1024.0;
        if (m > 1024)
        {
            double m2 = m / 1024.0;
            String mm = String.format("%.1f", m2);
            rateS = mm + " MB/s";
        }
        else
        {
            rateS = String.format("%.1f", m) + " KB/s";
        }
        return rateS;
    }
    
    /**
     * Prefers ActualName when it is non-null and non-empty, and falls back to HostName otherwise.
     * The fallback can itself be null.
     */
    public String getName()
    {
        if (!TextUtils.isEmpty(ActualName))
        {
            return ActualName;
        }
        else
        {
            return HostName;
        }
    }
    
    public boolean getActive()
    {
        return Active;
    }

    public boolean isBlack()
    {
        return bBlack;
    }

    public void setBlack(boolean isBlack)
    {
        bBlack = isBlack;
    }
    
    public String getMacAddress()
    {
        return MACAddress;
    }
    
    public String getUpRate()
    {
        return formatRate(UpRate);
    }
    
    public String getDownRate()
    {
        return formatRate(DownRate);
    }
    
    public String getInfo()
    {
        return info;
    }
    
    public void setInfo(String infoString)
    {
        info = infoString;
    }

    /**
     * Any host whose Layer2Interface is null, or does not start with "LAN", is treated as Wi-Fi.
     */
    public boolean isWiFiDevice()
    {
        return null == Layer2Interface || !Layer2Interface.startsWith("LAN");
    }
   
    /**
     * An active host gets the Wi-Fi or wired icon. An inactive Wi-Fi host gets ic_wifi1 when
     * blacklisted and ic_wifi2 otherwise. An inactive wired host always gets ic_wired_down.
     */
    public int getSmallICON()
    {
        if (getActive())
        {
            return isWiFiDevice() ? R.drawable.ic_wifi : R.drawable.ic_wired_on;
        }
        else
        {
            return isWiFiDevice() ? isBlack() ? R.drawable.ic_wifi1
                    : R.drawable.ic_wifi2 : R.drawable.ic_wired_down;
        }
    }
    
    public int getBigICON()
    {
        // Depends only on the connection type, not on whether the host is active or blacklisted.
        return isWiFiDevice() ? R.drawable.ic_wifi_big
                : R.drawable.ic_internet_big;
    }
    
    public boolean hasActiveName()
    {
        return !TextUtils.isEmpty(ActualName);
    }
    
    public boolean isSelf()
    {
        return isSelf;
    }
    
    public void setSelf(boolean isSelf)
    {
        this.isSelf = isSelf;
    }
}
