/*
 * Holds a host's QoS class data keyed by MAC address, and derives the queue in effect.
 */
package com.huawei.atp.bean;

public class HostQosClassBean extends Bean
{

    public String MACAddress;
    
    public String QosclassID;
    
    public Boolean DeviceDownRateEnable;
    
    public int ClassQueue;
    
    public int DeviceMaxDownLoadRate;
    
    /**
     * Returns ClassQueue only when the rate limit is enabled, and 0 otherwise.
     * DeviceDownRateEnable is a boxed Boolean, so it must be set before this is called, or
     * unboxing throws.
     */
    public int getQos()
    {
        if (DeviceDownRateEnable)
        {
            return ClassQueue;
        }
        else
        {
            return 0;
        }
    }
}
