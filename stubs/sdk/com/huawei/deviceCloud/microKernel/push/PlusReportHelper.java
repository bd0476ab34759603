// Stand-in for the push micro-kernel's PlusReportHelper (com.huawei.deviceCloud.microKernel.push):
// hands a report (JSON array of tags) to the push agent by broadcast; the agent answers with
// "com.huawei.android.push.plugin.RESPONSE" (reportType, isReportSuccess), which
// PushEventReceiver takes.
package com.huawei.deviceCloud.microKernel.push;

import android.content.Context;
import android.content.Intent;

public final class PlusReportHelper {
    public static final String ACTION_REPORT = "com.huawei.android.push.plugin";

    private PlusReportHelper() {
    }

    public static void openPlusTask(Context context, String content, long delay, int reportType) {
        Intent intent = new Intent(ACTION_REPORT);
        intent.putExtra("pkg_name", context.getPackageName());
        intent.putExtra("plusContent", content);
        intent.putExtra("delayTime", delay);
        intent.putExtra("reportType", reportType);
        context.sendBroadcast(intent);
    }
}
