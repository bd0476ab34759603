/*
 * Holds a configuration status code plus an error code and message, each defaulting to -1 or "".
 */
package com.huawei.atp.bean;

/**
 * @类描述：智能家居配置连接网络的状态实体
 */
public class SHDeviceSmartConfigStatusBean extends Bean {
    
    public int error_code = -1;
    
    public String msg = "";
    
    public int status = -1;
}
