/*
 * Holds a result code, a message and one characteristic value, which is untyped.
 */
package com.huawei.atp.bean;

/**
 * @类描述：智能家居单个属性实体
 */
public class SHDeviceSingleCharaBean extends Bean {
    
    public int error_code = -1;
    
    public String msg = "";
    
    public Object value;
}
