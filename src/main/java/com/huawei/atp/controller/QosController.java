/*
 * Reads and updates the QosBean at /api/app/qos, with update posting the bean under the "update"
 * action.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.QosBean;

public class QosController extends SingleObjController {

    public QosController() {
        super(QosBean.class, "/api/app/qos");
    }

    @Override
    public void update(Bean data, IControllerCallback callback) {
        post("update", data, callback);
    }
}
