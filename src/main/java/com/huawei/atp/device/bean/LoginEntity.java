/*
 * Login response fields; isWizard returns the negation of IsWizard, and false when IsWizard was
 * never set.
 */
package com.huawei.atp.device.bean;

import com.huawei.atp.bean.Bean;

public class LoginEntity extends Bean {

    public boolean IsFirst;

    public int errcode;

    public String errorCategory;
    
    public int level;


    private Boolean IsWizard = null;

    public Boolean isWizard() {
        if (null != IsWizard) {
            return !IsWizard;
        } else {
            return false;
        }
    }

}
