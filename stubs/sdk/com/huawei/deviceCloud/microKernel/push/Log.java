// Stand-in for the push micro-kernel's Log (com.huawei.deviceCloud.microKernel.push): writes to
// android.util.Log.
package com.huawei.deviceCloud.microKernel.push;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
