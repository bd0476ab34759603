/*
 * The download module's pure rules: the retry back-off, progress in thousandths, which state codes
 * are valid, and how the live network maps to DownloadTask.netState bits. It also finds the
 * installed apk of a package.
 */
package com.huawei.appsupport.download;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.appsupport.utils.NetworkUtil;

import java.io.File;

/**
 * 下载模块的规则：重试间隔、进度、状态、网络
 */
public class DownloadUtil {

    /** longest wait before a retry, ms */
    private static final long MAX_RETRY_DELAY = 30 * 1000L;

    /**
     * Delay before retry number failCount: 0 before any failure, then 0.5 s doubling each time
     * (0.5, 1, 2, 4, 8, 16 s) up to 30 s.
     */
    public static long nextAction(int failCount) {
        if (failCount <= 0) {
            return 0L;
        }
        // The shift is capped at 6: failCount 1 gives 500, 3 gives 2000, and 7 or more gives
        // 32000, which the cap lowers to 30000.
        return Math.min(MAX_RETRY_DELAY, 500L << Math.min(failCount - 1, 6));
    }

    /** current/total in thousandths, 0 for an unknown total, never above MAX_PROGRESS */
    public static int getProgress(long total, long current) {
        if (total <= 0 || current <= 0) {
            return 0;
        }
        // For example, total 3000 and current 1500 give 500; a current above the total is clamped
        // to 1000.
        return (int) Math.min(DownloadTask.MAX_PROGRESS, current * DownloadTask.MAX_PROGRESS / total);
    }

    /** a state of the download module (running, paused, finished, error, waiting, failed, cancelled, merging) */
    public static boolean isDownloadState(int state) {
        return (state >= 1 && state <= 7) || state == 118;
    }

    /** the current network as a DownloadTask.netState bit: 1 Wi-Fi, 2 mobile, 0 none */
    public static int getCurrentNetState(Context context) {
        if (!NetworkUtil.hasActiveNetwork(context)) {
            return 0;
        }
        int type = NetworkUtil.getPsType(context);
        // Types 2 and 3 from NetworkUtil.getPsType count as mobile; every other active type is
        // treated as Wi-Fi.
        return (type == 2 || type == 3) ? 2 : 1;
    }

    /** the installed apk of a package, null if it is not installed */
    public static File getApkObjFile(String packageName, Context context) {
        try {
            return new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
