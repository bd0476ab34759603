/*
 * Callbacks the download module makes so the host can show a notification for each task state:
 * waiting, running, paused, merging, finished, error, failed and cancelled. A separate reminder
 * call comes once the service is created.
 */
package com.huawei.appsupport.download.notification;

import android.content.Context;

import com.huawei.appsupport.download.DownloadTask;

/**
 * The host's notifications for each stage of a download (DownloadService.init).
 */
public interface IDownloadNotificationManager {

    void remindingNotificationAfterDownloadServieceCreated(Context context);

    void sendWaitStartNotification(DownloadTask task);

    void sendRunningNotification(DownloadTask task);

    void sendPauseNotification(DownloadTask task);

    void sendMergeNotification(DownloadTask task);

    void sendFinishNotification(DownloadTask task);

    void sendErrorNotification(DownloadTask task);

    void sendFailNotification(DownloadTask task);

    void sendCancelNotification(Context context, DownloadTask task);
}
