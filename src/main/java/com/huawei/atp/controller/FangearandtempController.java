/*
 * Binds the /api/system/fangearandtemp endpoint to HardwareInfo, the same bean type
 * CpuandmemController uses.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.HardwareInfo;

public class FangearandtempController extends SingleObjController {
    
    public FangearandtempController() {
        super(HardwareInfo.class,"/api/system/fangearandtemp");
    }

}
