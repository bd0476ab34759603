/*
 * Checks, each time the service is started, whether a country lookup is due, and if it is, runs a
 * GetIpCountryRequest on a background thread. The check reads the lastCheckDate long from the
 * HwAccount preferences and compares its age with a fixed period. The worker thread is held in a
 * static field shared by every start, so a start that finds the previous thread still alive does
 * nothing. Otherwise the service stops itself once it has decided, and any started thread keeps
 * running.
 */
package com.huawei.hwid.core.model.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.request.GetIpCountryRequest;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;

import java.util.Date;

/**
 * 周期获取国家码
 */
public class FetchCountryIPService extends Service {
    /**
     * Shared by every service start and only tested with isAlive, so at most one lookup thread
     * started here runs at a time.
     */
    private static Thread thread = null;

    // 更新周期 15天
    public static final long CHECK_DURATION = 15L * 24 * 60 * 60 * 1000;

    // 上次更新日期
    public static final String CHECK_DATE = "lastCheckDate";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (thread == null || !thread.isAlive()) {
            boolean isNeedRefresh = false;
            long lastCheckDate = 0;
            AccountInfoPreferences infoPre = new AccountInfoPreferences(
                    FetchCountryIPService.this);
            long now = new Date().getTime();
            lastCheckDate = infoPre.getLong(CHECK_DATE);
            // 上次日期在未来时视为未检查过
            if (lastCheckDate > now) {
                lastCheckDate = 0;
            }
            // Refresh when there is no valid record or the period has passed. CHECK_DURATION is
            // 1,296,000,000 ms, so a check 16 days ago (1,382,400,000 ms) triggers a refresh and
            // one 10 days ago does not.
            if (lastCheckDate == 0 || now - lastCheckDate > CHECK_DURATION) {
                isNeedRefresh = true;
            }
            if (isNeedRefresh) {
                initThread(FetchCountryIPService.this);
                if (thread != null) {
                    thread.start();
                }
            }
            stopSelf();
        }
    }

    public synchronized static void initThread(final Context context) {
        // Only builds the thread, and each call replaces the static reference. The caller must
        // call start itself.
        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpRequest request = new GetIpCountryRequest(context, new Bundle());
                request.execute(context, request, null, null);
            }
        });

    }
}
