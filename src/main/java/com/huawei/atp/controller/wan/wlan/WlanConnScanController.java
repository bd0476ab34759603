/*
 * Controls a Wi-Fi scan on the wifiscan endpoint. startScan and stopScan each post a WiFiScanBean
 * serialized by Gson. getScanResult reads the same endpoint back as a WiFiScanBean. Every call
 * reports its outcome through the callback it is given.
 */
package com.huawei.atp.controller.wan.wlan;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.WiFiScanBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class WlanConnScanController extends SingleObjController
{
    public WlanConnScanController()
    {
        this(WiFiScanBean.class, "/api/ntwk/wifiscan");
    }
    
    public WlanConnScanController(Class<? extends Bean> classOfBean, String api)
    {
        super(classOfBean, api);
    }
    
    public void startScan(IControllerCallback callback)
    {
        // startScan sends the bean built with 0. stopScan is identical except that it sends the
        // bean built with 1.
        WiFiScanBean scanBean = new WiFiScanBean(0);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(scanBean);
        post(null, jsonObject, callback);
    }
    
    public void stopScan(IControllerCallback callback)
    {
        WiFiScanBean scanBean = new WiFiScanBean(1);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(scanBean);
        post(null, jsonObject, callback);
    }
    
    public void getScanResult(IControllerCallback callback)
    {
        get(null, callback);
    }
}
