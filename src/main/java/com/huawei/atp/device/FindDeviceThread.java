/*
 * Polls for the gateway after a reconnect: run asks the device manager to discover devices up to
 * six times, ten seconds apart (about 60 s), passing itself as the callback. onComplete sets two
 * flags that run reads: one for a non-empty result, one for a first device that has a user name.
 * It also binds that device and starts at most one login. Failure goes to the controller callback
 * only when all six attempts ran without both flags set.
 */
package com.huawei.atp.device;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.util.LogUtil;

import java.util.List;

/**
 * find device thread, try find device when reconnected about 60s
 * 
 */
public class FindDeviceThread extends Thread implements IDiscoverCallback {
    private static final String TAG = "FindDeviceThread";

    private IControllerCallback callback;

    private boolean isAbort = false;

    private boolean isOK = false;

    private boolean isNotNull = false;

    /**
     * Counts attempted logins; only the first increment, to 1, calls login, so later discovery
     * rounds do not log in again.
     */
    private int callBackId = 0;

    public FindDeviceThread(Context context, IControllerCallback callback) {
        this.callback = callback;
        callBackId = 0;
    }

    public void setAbort() {
        isAbort = true;
    }

    @Override
    public void run() {
        int i = 6;
        while ((!isOK || !isNotNull) && i > 0 && !isAbort) {

            try {
                sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogUtil.d(TAG, "left count is " + i);
            i--;
            mDeviceManager.discoverDevice(this);
        }
        // An abort that ends the loop early leaves i above zero, so no failure is reported for it.
        if ((!isOK || !isNotNull) && i <= 0 && callback != null) {
            LogUtil.d(TAG, "FindDeviceThread call RequestFailure " + i);
            callback.onRequestFailure(0, 0, null);
        }
    }

    private DeviceManager mDeviceManager = DeviceManager.getInstance();

    @Override
    public void onComplete(int result, List<Device> devs) {
        if (null == devs || 0 == devs.size()) {
            isOK = false;
            return;
        } else {
            isOK = true;
        }
        for (Device dv : devs) {
            if (dv.getUserAccount() != null && !TextUtils.isEmpty(dv.getUserAccount().username)) {
                isNotNull = true;
                mDeviceManager.bindDevice(dv);
                if (null != dv.password) {
                    LogUtil.e(TAG, "mDeviceManager.login");
                    callBackId++;
                    if (callBackId <= 1 && !isAbort) {
                        LogUtil.d(TAG, "FindDevice --- userName" + dv.getUserAccount().username);
                        mDeviceManager.login(dv.password, callback);
                    }
                }
            } else {
                isNotNull = false;
            }
            // only the first discovered device is considered
            break;
        }
    }

}
