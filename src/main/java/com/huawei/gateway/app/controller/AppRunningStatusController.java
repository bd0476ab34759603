/*
 * Binds AppStatus to the app status endpoint and adds nothing to SingleObjController.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.app.bean.AppStatus;

public class AppRunningStatusController extends SingleObjController
{
    
    public AppRunningStatusController()
    {
        super(AppStatus.class, "/api/app/appstatus");
    }
    
}
