/*
 * Application subclass that records itself in a static field when Android constructs it, so
 * getInstance returns null only before that point. onCreate initializes logging before the first
 * log call, then starts FetchCountryIPService to fetch the country list.
 */
package com.huawei.hwid;

import android.app.Application;
import android.content.Intent;

import com.huawei.hwid.core.model.service.FetchCountryIPService;
import com.huawei.hwid.core.utils.log.LogX;

public class HwIDApplication extends Application {
    private static final String TAG = "HwIDApplication";
    // 初始化Application时保存Application对象.
    private static HwIDApplication mInstance = null;

    /**
     * Android constructs the Application before onCreate and before any component runs, so the
     * static instance is already set when they call getInstance.
     */
    public HwIDApplication() {
        this.setApplicationInstance(this);
    }

    // 获取 Application 实例
    public static HwIDApplication getInstance() {
        return mInstance;
    }

    private static void setApplicationInstance(HwIDApplication application) {
        mInstance = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogX.init(this);
        LogX.i(TAG, "HwIDApplication oncreate");
        checkCountryList();
    }

    /**
     * 启动服务获取国家列表
     */
    private void checkCountryList() {
        Intent it = new Intent();
        it.setClass(this, FetchCountryIPService.class);
        startService(it);
    }
}
