/*
 * Requests one page of the installed-app list, typed as AppInfo, through the inherited getInfos.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.MultiObjController;
import com.huawei.gateway.app.bean.AppInfo;

public class InstalledAppsInfoController extends MultiObjController<AppInfo>
{
    
    public InstalledAppsInfoController(){
        super(AppInfo.class, "/api/app/appslist");
    }
    
    public void getInstalledAppsInfo(int pageIndex, int pageSize,
            IControllerCallback iCallBack)
    {
        // Example: pageIndex 2 with pageSize 20 sends index=2&size=20; neither value is
        // range-checked.
        String param = "index=" + pageIndex + "&size=" + pageSize;
        getInfos(param, iCallBack);
    }
    
}
