/*
 * Requests the install progress of one app by package name, sending packageName=<name> through the
 * inherited get, with AppInstallStatus given to the base controller.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.app.bean.AppInstallStatus;

public class AppInstallStatusController extends SingleObjController
{
    
    public AppInstallStatusController()
    {
        super(AppInstallStatus.class, "/api/app/appinstallstatus");
    }
    
    public void getInstallStatus(String packageName,
            IControllerCallback iCallBack)
    {
        get("packageName=" + packageName, iCallBack);
    }
}
