/*
 * Carries an action string and a list of integer IDs for a smart home request. The ID list starts
 * out empty, not null.
 */
package com.huawei.atp.bean;

import java.util.ArrayList;
import java.util.List;

public class SHDeviceActionBean extends Bean {
    
    public String aciton;
    
    public List<Integer> ids = new ArrayList<>();
    
}
