/*
 * Keeps the gateway session alive by requesting a heartbeat endpoint every 5000 ms through a
 * shared BaseRest. start stores rest and schedules the runnable, which sends a beat and then
 * reschedules itself until stop removes it; every 19th beat also requests device info. A 404 adds
 * to failedCount and a successful beat resets it, and the fourth 404 in a row triggers one
 * autologin. If that autologin fails or its reply is not "ok", an application broadcast goes out.
 */
package com.huawei.atp.service;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.atp.service.rest.BaseRest;
import com.huawei.atp.service.rest.RestResponseHandler;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeat {
    private static String TAG = "HeartBeat";
    static HeartBeat instance = null;
    private static int HEARTBEAT_DELAY = 5000;

    /**
     * A Handler built with no looper argument binds to the looper of the thread that first calls
     * getInstance, and every beat runs on that thread.
     */
    private Handler handler = new Handler();
    private BaseRest rest;
    private int failedCount = 0;
    private int count = 0;

    private HeartBeat() {

    }
    public static HeartBeat getInstance() {
        if (instance == null) {
            instance = new HeartBeat();
        }
        return instance;
    }
    public void start(BaseRest rest) {
        this.rest = rest;
        // Each call posts one more runnable, so callers stop first to avoid two beat chains.
        handler.postDelayed(runnable, HEARTBEAT_DELAY);
    }
    
    public void stop() {
        handler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            getHeartBeat();
            // The next beat is scheduled after this one is sent, so the loop runs until stop
            // removes it.
            handler.postDelayed(this, HEARTBEAT_DELAY);
        }

    };

    private void getHeartBeat() {
        if (rest != null) {
            rest.get("/api/system/heartbeat", new RestResponseHandler() {

                @Override
                public void onFailure(int statusCode, JSONObject errorResponse) {
                    LogUtil.e(TAG, "get heartbeat " + statusCode);
                    // Only a 404 counts as a failure; other error codes leave failedCount
                    // unchanged.
                    if (statusCode == 404) {
                        handler404();
                    }
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    LogUtil.e(TAG, "get heartbeat " + response.toString());
                    failedCount = 0;
                }

            });
            // count grows with every beat and is never reset, so at 5000 ms per beat the
            // device-info request goes out about every 95 seconds.
            count++;
            // Every 19th beat also requests the device info
            if (count % 19 == 0) {
                rest.get("/api/system/deviceinfo", new RestResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, JSONObject errorResponse) {

                    }
                });
            }
        }

    }

    private void handler404() {
        failedCount++;
        // The check is == 4, not >=, so the fourth 404 starts one autologin; later 404s only raise
        // the count until a successful beat resets it to 0.
        if (failedCount == 4) {
            LogUtil.e(TAG, "autologin");
            rest.autologin(new RestResponseHandler() {

                @Override
                public void onFailure(int statusCode, JSONObject errorResponse) {
                    GatewyApplication.getInstance().broadcastWifiChange(100000011);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // A refused autologin, one with no errorCategory, sends the same broadcast
                        // as a failed request.
                        if (!response.has("errorCategory")
                                || !TextUtils.equals((String) response.get("errorCategory"), "ok")) {
                            GatewyApplication.getInstance().broadcastWifiChange(100000011);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

}
