/*
 * Posts a bodiless "update" to /api/service/reboot.cgi, passing a null bean to the inherited
 * update.
 */
package com.huawei.atp.controller;

public class ResetController extends SingleObjController {

    public ResetController() {
        super(null, "/api/service/reboot.cgi");
    }

    public void update(IControllerCallback callback) {
        super.update(null, callback);
    }
}
