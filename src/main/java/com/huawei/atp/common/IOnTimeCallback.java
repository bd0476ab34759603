/*
 * Callback that AtpTimer invokes once its posted delay elapses.
 */
package com.huawei.atp.common;

public interface IOnTimeCallback {
    public void onTime();
}
