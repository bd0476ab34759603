/*
 * Static logging helper that writes to the Android log. Each level method (d, i, w, e, v) forwards
 * to writeLog with the same stack depth. writeLog first checks the level against one shared
 * control tag. It then builds a message from the thread name and id, the text, the short package
 * label and the caller's file and line, and optionally a throwable's stack trace. The caller's tag
 * is prefixed with a version tag. init should run before logging; until then the prefix is empty
 * and the package label is "hwid".
 */
package com.huawei.hwid.core.utils.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.huawei.hwid.core.utils.StringUtil;

/**
 *
 * 日志接口
 *
 */


public class LogX {


    /**
     * Passed to Log.isLoggable, so whether any message is written depends on this one tag's level,
     * not on the caller's tag. writeLog also reports its own failures under it.
     */
    private static String Log_Level_Control_tag = "hwid";


    /**
     * Index into the stack captured in writeLog: 0 is writeLog, 1 is the public level method, 2 is
     * its caller, whose file and line get logged.
     */
    private static final int CALL_LOG_LEVEL = 2;

    /**
     * Last dot-separated segment of the package name; for example "com.example.app" gives "app".
     */
    private static String lastPkgName = Log_Level_Control_tag;


    // 日志标签前缀,区分APK与SDK版本
    private static String tag_extend = "";


    public static void init(Context context) {

        String pkn = context.getPackageName();

        if (pkn != null) {
            // split takes a regex, so the dot must be escaped; a name with no dots yields the
            // whole name as the label.
            String[] p = pkn.split("\\.");
            if (p != null && p.length > 0) {
                lastPkgName = p[p.length - 1];
            }
        }


        // Computed once here and prepended to every tag in writeLog.
        tag_extend = getVersionTag(context);
    }

    public static String getVersionTag(Context mcontext) {
        String versionTag = "";
        // Only the package named here gets the APK tag with its version name; a null context or
        // any other package falls through to the fixed SDK tag.
        if (mcontext != null && "com.huawei.hwid".equals(mcontext.getPackageName())) {
            PackageManager pm = mcontext.getPackageManager();

            try {
                PackageInfo pinfo = pm.getPackageInfo(mcontext.getPackageName(), 0);
                versionTag = "HwID_APK_log[" + pinfo.versionName + "]:";
            } catch (PackageManager.NameNotFoundException e) {
                LogX.e("LogX", "getVersionTag error", e);
            }
        }
        // Also covers a failed package lookup, which leaves versionTag empty.
        if (StringUtil.isEmpty(versionTag)) {
            versionTag = "HwID_SDK_log[1.4.01]:";
        }
        return versionTag;
    }


    public static void d(String tag, String msg) {
        writeLog(Log.DEBUG, tag, msg, null, CALL_LOG_LEVEL);
    }

    public static void d(String tag, String msg, Throwable e) {
        writeLog(Log.DEBUG, tag, msg, e, CALL_LOG_LEVEL);
    }

    public static void i(String tag, String msg) {
        writeLog(Log.INFO, tag, msg, null, CALL_LOG_LEVEL);
    }

    public static void i(String tag, String msg, Throwable e) {
        writeLog(Log.INFO, tag, msg, e, CALL_LOG_LEVEL);
    }

    public static void w(String tag, String msg) {
        writeLog(Log.WARN, tag, msg, null, CALL_LOG_LEVEL);
    }

    public static void w(String tag, String msg, Throwable e) {
        writeLog(Log.WARN, tag, msg, e, CALL_LOG_LEVEL);
    }

    public static void e(String tag, String msg) {
        writeLog(Log.ERROR, tag, msg, null, CALL_LOG_LEVEL);
    }

    public static void e(String tag, String msg, Throwable e) {
        writeLog(Log.ERROR, tag, msg, e, CALL_LOG_LEVEL);
    }

    public static void v(String tag, String msg) {
        writeLog(Log.VERBOSE, tag, msg, null, CALL_LOG_LEVEL);
    }

    public static void v(String tag, String msg, Throwable e) {
        writeLog(Log.VERBOSE, tag, msg, e, CALL_LOG_LEVEL);
    }


    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * 打日志
     */
    private static synchronized void writeLog(int levelTag, String tag, String msg, Throwable tr,
            int stackDepth) {

        // Checked before any string building, so a suppressed level costs only this call.
        if (isLoggable(levelTag)) {

            try {
                String fromClass =
                        "[" + Thread.currentThread().getName() + "-" + Thread.currentThread()
                                .getId() + "]" + msg;

                // A fresh Throwable captures the current call stack; entry CALL_LOG_LEVEL is the
                // code that called d, i, w, e or v.
                StackTraceElement[] stacks = new Throwable().getStackTrace();

                StringBuilder sb = new StringBuilder();

                String fromStack;

                // Guards against a stack shorter than the expected depth, which falls back to
                // "unknown source".
                if (stacks.length > stackDepth) {
                    fromStack =
                            sb.append(fromClass).append("(").append(lastPkgName).append("/").append(
                                    stacks[stackDepth].getFileName()).append(":").append(
                                    stacks[stackDepth].getLineNumber()).append(")").toString();
                } else {
                    fromStack =
                            sb.append(fromClass).append("(").append(lastPkgName).append(
                                    "/unknown source)").toString();
                }

                if (tr != null) {
                    fromStack = new StringBuilder(String.valueOf(fromStack)).append('\n').append(
                            getStackTraceString(tr)).toString();
                }

                // The final tag is tag_extend followed by the caller's tag; the level doubles as
                // the log priority.
                Log.println(levelTag,
                        new StringBuilder(String.valueOf(tag_extend)).append(tag).toString(),
                        fromStack);
            } catch (Exception e) {
                // Any exception while formatting is logged here instead of reaching the caller.
                Log.e(Log_Level_Control_tag,

                        "call writeLog cause:" + e.toString(), e);
            }

        }

    }

    private static boolean isLoggable(int priority) {
        return Log.isLoggable(Log_Level_Control_tag, priority);
    }
}
