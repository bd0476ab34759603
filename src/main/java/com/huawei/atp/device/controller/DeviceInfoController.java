/*
 * Binds the DeviceInfo bean to "/api/system/deviceinfo" and uses only the inherited single-object
 * request handling.
 */
package com.huawei.atp.device.controller;

import com.huawei.atp.controller.SingleObjController;
import com.huawei.atp.device.bean.DeviceInfo;

public class DeviceInfoController extends SingleObjController {
    public DeviceInfoController( ) {
        super(DeviceInfo.class , "/api/system/deviceinfo" );
    }


}
