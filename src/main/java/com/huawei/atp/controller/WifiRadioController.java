/*
 * Reads and updates the WifiRadioBean at /api/ntwk/wlanradio through the inherited single-object
 * calls.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.WifiRadioBean;

public class WifiRadioController extends SingleObjController {

    public WifiRadioController() {
        super(WifiRadioBean.class, "/api/ntwk/wlanradio");
    }
}
