/*
 * Guide state plus a password; hasGuided treats a missing guide value as already guided (true).
 */
package com.huawei.atp.device.bean;

import com.huawei.atp.bean.Bean;

public class GuideEntity extends Bean {
    public Boolean guide = null;

    public String upassword = null;
    
    public Boolean hasGuided() {
        if (null != guide) {
            return guide;
        } else {
            return true;
        }
    }

}
