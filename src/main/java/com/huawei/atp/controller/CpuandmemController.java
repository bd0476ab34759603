/*
 * Binds the /api/system/cpuandmem endpoint to HardwareInfo; all request handling is inherited.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.HardwareInfo;

public class CpuandmemController extends SingleObjController {
    
    public CpuandmemController() {
        super(HardwareInfo.class,"/api/system/cpuandmem");
    }

}
