/*
 * Reports whether either of the two launcher packages named in Constant is installed.
 */
package com.huawei.gateway.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.gateway.util.LogUtil;

public class ManageCenterUtil {

    private static final String TAG = "ManageCenterUtil";

    public static boolean hasTheme(Context context) {
        LogUtil.i(TAG, ":hasTheme()");
        PackageManager pm = context.getPackageManager();
        // getApplicationInfo throws NameNotFoundException for a missing package, so the catch
        // falls through to the second name, and false means neither package exists.
        try {
            // 其实只是判断com.huawei.launcher或者com.huawei.android.launcher是否存在
            pm.getApplicationInfo(Constant.LAUNCHER_PACKAGENAME_OLD, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            try {
                pm.getApplicationInfo(Constant.LAUNCHER_PACKAGENAME_NEW, PackageManager.GET_META_DATA);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
