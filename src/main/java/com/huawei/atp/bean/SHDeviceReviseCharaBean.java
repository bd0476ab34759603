/*
 * Carries a device id, default -1, and a map from characteristic names to new values.
 */
package com.huawei.atp.bean;

import java.util.Map;

/**
 * @类描述：智能家居修改设备信息实体
 */
public class SHDeviceReviseCharaBean extends Bean {
    
    public Map<String, Object> charaNames;
    
    public int id = -1;
}
