/*
 * Reads the repeater state endpoint as a WiFiDialResult through the inherited single-object
 * requests. The second constructor lets the same controller use another bean class and path.
 */
package com.huawei.atp.controller.wan.wlan;

import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.WiFiDialResult;
import com.huawei.atp.controller.SingleObjController;

public class WlanConnDialResultController extends SingleObjController
{
    public WlanConnDialResultController()
    {
        this(WiFiDialResult.class, "/api/ntwk/repeaterstate");
    }
    
    public WlanConnDialResultController(Class<? extends Bean> classOfBean, String api)
    {
        super(classOfBean, api);
    }
}
