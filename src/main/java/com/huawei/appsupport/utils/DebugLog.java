/*
 * Forwards tagged debug and error lines to LogUtil; isDebug always answers true, so callers never
 * skip building a message.
 */
package com.huawei.appsupport.utils;

import com.huawei.gateway.util.LogUtil;

/**
 * appsupport的日志，交给gateway的LogUtil输出
 */
public class DebugLog {

    /** LogUtil decides itself whether a line is written */
    public static boolean isDebug() {
        return true;
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
