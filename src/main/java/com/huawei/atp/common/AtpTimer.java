/*
 * Runs one IOnTimeCallback after a delay by posting a single shared Runnable to a Handler bound to
 * the creating thread's looper.
 */
package com.huawei.atp.common;

import android.os.Handler;

public class AtpTimer {
    private Handler mHandler = new Handler();
    private IOnTimeCallback callback = null;

    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (null != callback) {
                callback.onTime();
            }
        }
    };

    public void setTimeOut(IOnTimeCallback cb, int milliSeconds) {
        callback = cb;
        mHandler.postDelayed(mRunnable, milliSeconds);
    }
}
