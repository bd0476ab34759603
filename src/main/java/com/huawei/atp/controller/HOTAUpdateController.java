/*
 * Sends upgrade commands as a Gson-serialized HOTAUpdateBean under the "check" action, where
 * UpdateAction picks the step.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.HOTAUpdateBean;

public class HOTAUpdateController extends SingleObjController {

    public HOTAUpdateController() {
        super(HOTAUpdateBean.class, "/api/system/onlineupg");
    }

    /**
     * 检查是否有新版本
     */
    public void checkNewVersion(IControllerCallback callback) {
        HOTAUpdateBean data = new HOTAUpdateBean();
        data.UpdateAction = 1;
        post("check", data, callback);
    }

    /**
     * 升级版本
     */
    public void updateNewVersion(IControllerCallback callback) {
        HOTAUpdateBean data = new HOTAUpdateBean();
        // Same action as the check; only UpdateAction 2 instead of 1 asks for the upgrade.
        data.UpdateAction = 2;
        post("check", data, callback);
    }

}
