// Stand-in for the micro-kernel's UpdateHelper (com.huawei.deviceCloud.microKernel.push), which
// checks the push plugin for a newer version and downloads it. The plugin's server cannot be had:
// the installed version is "PushPluginInfo"/"plugin_version" (1 until updated) and the version the
// server offers is "PushPluginInfo"/"offered_version" (a test puts it there). A newer offer is
// reported with a download handler that installs it (plugin_version = offered); otherwise the local
// copy is reported recent.
package com.huawei.deviceCloud.microKernel.push;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

public final class UpdateHelper {
    public static final String PLUGIN_PACKAGE = "com.huawei.android.pushagent.plugin";

    /** The notifier of the check in progress; onDestory drops it and a pending download with it. */
    private static IUpdateNotifier current;

    private UpdateHelper() {
    }

    public static synchronized void check(Context context, final IUpdateNotifier notifier) {
        final PushPreferences preferences = new PushPreferences(context, "PushPluginInfo");
        int local = Math.max(1, preferences.getInt("plugin_version"));
        final int offered = preferences.getInt("offered_version");
        if (offered <= local) {
            Log.i("PushMicrokernel", "push plugin " + local + " is recent");
            notifier.localIsRecent(new ComponentInfo(PLUGIN_PACKAGE, local));
            return;
        }
        current = notifier;
        final ComponentInfo ci = new ComponentInfo(PLUGIN_PACKAGE, offered);
        notifier.thereAreNewVersion(ci, new Runnable() {
            @Override
            public void run() {
                synchronized (UpdateHelper.class) {
                    if (current != notifier) {
                        return;
                    }
                }
                notifier.startDownload(ci);
                notifier.downloading(ci, 0, 1);
                if (!preferences.saveInt("plugin_version", offered)) {
                    notifier.downloadFailed(ci, true, 1);
                    return;
                }
                notifier.downloading(ci, 1, 1);
                notifier.downloaded(ci);
            }
        }, true);
    }

    public static synchronized void onDestory() {
        current = null;
    }
}
