/*
 * Binds InstalledAppNum to the apps count endpoint and adds nothing to SingleObjController.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.app.bean.InstalledAppNum;

public class InstalledAppNumController extends SingleObjController
{
    
    public InstalledAppNumController()
    {
        super(InstalledAppNum.class, "/api/app/appscount");
    }
    
}
