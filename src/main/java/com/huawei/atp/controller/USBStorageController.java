/*
 * Reads the USBStorageBean from /api/system/usbdevice through the inherited single-object get and
 * update.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.USBStorageBean;

public class USBStorageController extends SingleObjController {

    public USBStorageController() {
        super(USBStorageBean.class, "/api/system/usbdevice");
    }
}
