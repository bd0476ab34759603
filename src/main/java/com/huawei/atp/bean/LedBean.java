/*
 * Holds the on/off state and start/end time strings for two separate schedules, one for WLAN and
 * one for LEDs.
 */
package com.huawei.atp.bean;

/**
 * 指示灯禁用bean
 */
public class LedBean extends Bean
{
    public String WlanEndTime;
    
    public String LedStartTime;
    
    public String WlanID;
    
    public String LedEndTime;
    
    public String LedID;
    
    public boolean WlanEnable;
    
    public String WlanStartTime;
    
    public boolean LedEnable;
}
