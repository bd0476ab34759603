/*
 * Sends a Wi-Fi dial request. wifiDial turns a chosen scan result into JSON with Gson and posts it
 * to the wifidial endpoint. The inherited single-object controller reads the reply as a
 * WiFiDialResult and reports it through the callback.
 */
package com.huawei.atp.controller.wan.wlan;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.WiFiDialResult;
import com.huawei.atp.bean.WiFiScanResultBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

public class WlanConnDialController extends SingleObjController
{
    public WlanConnDialController()
    {
        this(WiFiDialResult.class, "/api/ntwk/wifidial");
    }
    
    public WlanConnDialController(Class<? extends Bean> classOfBean, String api)
    {
        super(classOfBean, api);
    }

    public void wifiDial(WiFiScanResultBean scanResult, IControllerCallback callback)
    {
        Gson gson = new Gson();
        // The whole scan-result bean is sent as the request body, in its Gson JSON form.
        String jsonObject = gson.toJson(scanResult);
        post(null, jsonObject, callback);
    }
}
