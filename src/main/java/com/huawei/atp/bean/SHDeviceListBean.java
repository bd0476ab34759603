/*
 * Wraps an error code and message with a list of devices. Each device pairs its characteristics
 * with a list of related device characteristics.
 */
package com.huawei.atp.bean;

import java.util.List;

/**
 * @类描述：智能家居列表请求实体
 */
public class SHDeviceListBean extends Bean {
    
    public int error_code;
    
    public String msg;
    
    public List<Device> deviceList;
    
    /**
     * A non-static inner class that needs an enclosing SHDeviceListBean. Its two fields start out
     * null.
     */
    public class Device {
        public SHDeviceAllCharaBean.SHCharacteristics mSHCharacteristics;
        public List<SHDeviceAllCharaBean.SHCharacteristics> irremoteDevices;
    }
}
