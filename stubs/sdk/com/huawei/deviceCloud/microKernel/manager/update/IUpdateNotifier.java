// Stand-in for the micro-kernel's IUpdateNotifier (com.huawei.deviceCloud.microKernel.manager.update):
// what UpdateHelper.check reports about the push plugin's self-update.
package com.huawei.deviceCloud.microKernel.manager.update;

import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;

public interface IUpdateNotifier {
    /** downloadHandler starts the download when run. */
    void thereAreNewVersion(ComponentInfo ci, Runnable downloadHandler, boolean existsOldVersion);

    void startDownload(ComponentInfo ci);

    void downloading(ComponentInfo ci, long downloadedSize, long totalSize);

    void downloaded(ComponentInfo ci);

    void downloadFailed(ComponentInfo ci, boolean existsOldVersion, int errorCode);

    void localIsRecent(ComponentInfo ci);
}
