/*
 * Carries an SSID and password for smart configuration. Both default to empty strings.
 */
package com.huawei.atp.bean;

/**
 * @类描述：智能家居下发配置信息请求实体
 */
public class SHDeviceSmartConfigBean extends Bean {
    
    public String ssid = "";
    
    public String password = "";
}
