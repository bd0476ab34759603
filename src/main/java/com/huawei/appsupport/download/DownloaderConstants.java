/*
 * String keys and broadcast actions shared by the download module; NetCheckReceiver resolves the
 * net-change wake-up action through Register.getRealBroadCastName before starting DownloadService
 * with it.
 */
package com.huawei.appsupport.download;

public class DownloaderConstants {

    static final String TAG = "DownloaderConstants";
    
    public static final String TAG_DOWNLOADBUNDLE = "tag_download_bundle_flag";

    public static final String INTENT_BROADCAST_DOWNLOADTASK_FLAG = "intent_broadcast_downloadtask";

    /**
     * 该常量为下载模块广播Action，主要用于下载完成状态下进行广播。
     */
    public static final String ACTION_DOWNLOAD_BROADCAST_STATE_FINISH = "com.huawei.download.finish";

    public static final String ACTION_NETCHANGE_WAKEUP_SERVICE = "com.huawei.download.netchange.wakeup.service";

}
