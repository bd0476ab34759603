/*
 * Holds a smart home result code and message, with defaults of -1 and "".
 */
package com.huawei.atp.bean;

/**
 * @类描述：智能家居控制设备通用实体
 */
public class SHDeviceCommonBean extends Bean {
    
    public int error_code = -1;
    
    public String msg = "";
}
