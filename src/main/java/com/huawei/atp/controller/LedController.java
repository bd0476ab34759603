/*
 * Reads and writes the LedBean at /api/system/eco with LedEnable inverted in both directions. A
 * caller passing or seeing true is working with the opposite of the device's stored LedEnable.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.LedBean;

public class LedController extends SingleObjController {

    public LedController() {
        super(LedBean.class, "/api/system/eco");
    }

    /**
     * Works only after a getInfo has filled content. It returns false and sends nothing when
     * content is null. Otherwise it writes the inverted flag with an all-day 00:00 to 23:59 window
     * and returns true.
     */
    public boolean setLedEnable(boolean enable, final IControllerCallback callback) {
        boolean isSet = false;

        LedBean ledInfo = (LedBean) content;
        if (ledInfo != null) {
            ledInfo.LedEnable = !enable;
            ledInfo.LedStartTime = "00:00";
            ledInfo.LedEndTime = "23:59";
            isSet = true;
            update(ledInfo, callback);
        }

        return isSet;
    }

    @Override
    public void getInfo(final IControllerCallback callback) {
        // The superclass request is wrapped so the cached bean can be flipped before the caller
        // sees it. The caller receives content, not the raw result, and failures are passed
        // through unchanged.
        super.getInfo(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                LedBean ledInfo = (LedBean) content;
                if (ledInfo != null) {
                    ledInfo.LedEnable = !ledInfo.LedEnable;
                }
                callback.onRequestSuccess(controlId, statusCode, ledInfo);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                callback.onRequestFailure(controlId, statusCode, result);
            }
        });
    }
}
