/*
 * Ties the repeaterdiag endpoint to WifiDialErrorBean, so the inherited single-object requests
 * read dial error details.
 */
package com.huawei.atp.controller.wan.wlan;

import com.huawei.atp.bean.WifiDialErrorBean;
import com.huawei.atp.controller.SingleObjController;

public class WlanConnDialErrorController extends SingleObjController
{
    public WlanConnDialErrorController()
    {
        super(WifiDialErrorBean.class, "/api/ntwk/repeaterdiag");
    }
}
