/*
 * Reads the WanStatusBean from /api/system/diagnose_internet through the inherited single-object
 * get and update calls.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.WanStatusBean;

public class WanStatusController extends SingleObjController {

    public WanStatusController() {
        super(WanStatusBean.class, "/api/system/diagnose_internet");
    }
}
