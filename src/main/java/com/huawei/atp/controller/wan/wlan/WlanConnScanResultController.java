/*
 * Reads the wifiscanresult endpoint as a collection of WiFiScanResultBean entries through the
 * multi-object controller. One such entry is what WlanConnDialController.wifiDial posts to
 * connect.
 */
package com.huawei.atp.controller.wan.wlan;

import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.WiFiScanResultBean;
import com.huawei.atp.controller.MultiObjController;

public class WlanConnScanResultController extends MultiObjController<WiFiScanResultBean>
{
    public WlanConnScanResultController()
    {
        this(WiFiScanResultBean.class, "/api/ntwk/wifiscanresult");
    }
    
    public WlanConnScanResultController(Class<? extends Bean> classOfBean, String api)
    {
        super(classOfBean, api);
    }
    
}
