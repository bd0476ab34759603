/*
 * Wraps an error code, a message and one smart home device's characteristics.
 */
package com.huawei.atp.bean;

/**
 * @类描述：智能家居设备全部属性实体
 */
public class SHDeviceAllCharaBean extends Bean {
    
    public int error_code;
    
    public String msg;
    
    /**
     * Created eagerly so it is never null on a new object.
     */
    public SHCharacteristics characteristics = new SHCharacteristics();
    
    /**
     * A non-static inner class, so each instance belongs to an enclosing SHDeviceAllCharaBean. Its
     * integer fields start at -1, its float fields at 0 and its strings empty.
     */
    public class SHCharacteristics {
        public int id = -1;
        public String name = "";
        public String mac = "";
        public String type = "";
        public int lock = -1;
        public int netstat = -1;
        public int on = -1;
        public float power = 0f;
        public float temperature = 0f;
        public float humidity = 0f;
        public int light = -1;
        public int air = -1;
        public int noisy = -1;
        public int isnew = -1;
    }
}
