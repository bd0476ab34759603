/*
 * Checks whether the gateway's existing WAN connection reaches the internet and reports the
 * outcome to an InternetCallback as connectedSuccess or connectedFail. connect() builds a wizard
 * controller and a detect controller on top of it, then asks the wizard for the current
 * connection. The first callback passes that connection's ID to the detector. The detector's
 * callback turns its status code and the connection's connected flag into one of the two outcomes.
 * The controllers are null until connect() runs, and every report is dropped while no listener is
 * set.
 */
package com.huawei.gateway.inspection;

import com.huawei.atp.bean.WanBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.wan.WanDetectController;
import com.huawei.atp.controller.wan.WanWizardController;

public class ConnectInternetAuto     {
    WanWizardController mWanWizardController;
    WanDetectController mWanDetectController;
    InternetCallback callback;

    // 获取已存在拨号协议回调 mWanConnTypePassCallback
    IControllerCallback mWanConnTypePassCallback = new IControllerCallback() {

        // A null result means no existing connection was returned, so failure is reported and
        // detection never starts.
        public void onRequestSuccess(int controlId, int statusCode, final Object result) {
            if (result == null) {
                if (callback != null) {
                    callback.connectedFail();
                }
            }
            else {
                WanBean wan = (WanBean) result;
                // Safe to use here because connect() creates the detect controller before it
                // issues getInfo.
                mWanDetectController.detect(wan.ID, mWanDetectCallback);
            }
        }

        public void onRequestFailure(int controlId, int statusCode, final Object result) {
            if (callback != null) {
                callback.connectedFail();
            }
        }
    };

    // 拨号检测业务 mWanDetectCallback
    IControllerCallback mWanDetectCallback = new IControllerCallback() {

        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            // Status codes -1 and -2 are tested before the result, so they mean failure even when
            // a bean comes back.
            if (statusCode == -1) {
                // 物理未连接
                layer2Down();
            }
            else if (statusCode == -2) {
                authFailed();
            }
            else if (result == null) {
                if (callback != null) {
                    callback.connectedFail();
                }
            }
            else {
                WanBean wan = (WanBean) result;
                boolean isConnected = wan.isConnected();
                // Only a detected connection that reports itself connected gives success; every
                // other branch ends in connectedFail.
                if (isConnected) {
                    // 已连接进入判断诊断测试结果之成功
                    diagSuccess();
                }
                else {
                    // 未连接进入判断诊断测试结果之失败
                    authFailed();
                }
            }
        }

        public void onRequestFailure(int controlId, int statusCode, final Object result) {
            // 未连接进入判断诊断测试结果之失败
            authFailed();
        }
    };

    /**
     * layer2Down and authFailed both report the same connectedFail, so the listener cannot tell a
     * physical-link loss from an authentication failure.
     */
    private void layer2Down() {
        if (callback != null) {
            callback.connectedFail();
        }
    }

    private void authFailed() {
        if (callback != null) {
            callback.connectedFail();
        }
    }


    private void diagSuccess() {
        if (callback != null) {
            callback.connectedSuccess();
        }
    }

    public interface InternetCallback {
        public void connectedSuccess();

        public void connectedFail();
    }

    public void setListener(InternetCallback callbacks) {
        this.callback = callbacks;
    }

    /**
     * Each call builds fresh controllers that replace the previous ones. Call setListener first,
     * or the outcome is lost.
     */
    public void connect() {
        mWanWizardController = new WanWizardController();
        mWanDetectController = new WanDetectController(mWanWizardController);
        mWanWizardController.getInfo(mWanConnTypePassCallback);
    }


}
