/*
 * Holds one download's identity, destination, sizes and state, and drives it through a Downloader
 * that it creates on the first start and keeps. setFilePath fills the folder from downType before
 * the file is placed. refreshSelfProgress turns a byte count into thousandths. The fields are
 * public and are written directly by the service, the database layer and the downloader; clone
 * gives a detached copy.
 */
package com.huawei.appsupport.download;

import android.content.Context;
import android.os.Environment;

import com.huawei.appsupport.utils.LangUtil;

import java.io.File;

/**
 * 下载任务。taskState: 1 下载中, 2 暂停, 3 完成, 4 出错, 5 等待, 6 失败, 7 取消, 118 合并中;
 * errorCode: -1 无错误, 2 下载过程出错, 3 空间不足, 4 网络断开, 5 服务器应答错误, 6 路径错误, 7 未知, 9 已下完仍出错;
 * downType: 1 应用files目录, 2 存储卡, 3 应用cache目录, 4 调用方给定的filePath。
 */
public class DownloadTask implements Cloneable {

    /** progress is in thousandths */
    public static final int MAX_PROGRESS = 1000;

    /** folder of downloads to the card (downType 2), given to DownloadService.init */
    public static String PARENT_DIR = null;

    public long id;

    public String resourceId;

    public String name;

    public String packageName;

    public String url;

    public String fileName;

    public String filePath;

    /** the temp file while downloading, the finished file afterwards */
    public File file;

    public int downType;

    public long totalSize;

    public long currentSize;

    /** currentSize at the last refresh tick */
    public long preSize;

    public int progress;

    public int taskState;

    public int errorCode = -1;

    public int failCount;

    /** delay of the next retry, ms */
    public long retryTime;

    public int isFinish;

    /** networks allowed: bit 1 Wi-Fi, bit 2 mobile (DownloadUtil.getCurrentNetState) */
    public int netState = 3;

    public int notifyTag;

    /** the host's object for this download (IDownloadEventListener.getDownloadTarget) */
    public Object object;

    public Downloader task;

    public boolean hasActiveThread;

    /**
     * The context is not kept: tasks live in static containers, longer than any Activity.
     */
    public DownloadTask(Context context) {
    }

    /**
     * The code is reported as its decimal text; for example, 5 gives "5".
     */
    public static String getReportCode(int code) {
        return String.valueOf(code);
    }

    /**
     * Only progress changes here, not currentSize; with totalSize 2000 and current 500, progress
     * becomes 250.
     */
    public void refreshSelfProgress(long current) {
        progress = DownloadUtil.getProgress(totalSize, current);
    }

    /** the folder for downType; a custom folder (4) stays as given */
    public void setFilePath(Context context) {
        switch (downType) {
            case 1:
                filePath = context.getFilesDir().getPath();
                break;
            case 2:
                // PARENT_DIR, when set, takes the place of the default download folder on external
                // storage.
                filePath = (PARENT_DIR != null) ? PARENT_DIR
                        : Environment.getExternalStorageDirectory().getPath() + File.separator + "download";
                break;
            case 3:
                filePath = context.getCacheDir().getPath();
                break;
            default:
                break;
        }
        // When LangUtil.isNull reports no file name, the resourceId is used, so this holds for
        // downType 4 too.
        if (LangUtil.isNull(fileName)) {
            fileName = resourceId;
        }
    }

    public void setHasActiveThread(boolean active) {
        hasActiveThread = active;
    }

    /** starts a new download, or continues a paused one */
    public void toStart(Context context) {
        // The Downloader is kept, so a pause followed by a restart acts on the same object.
        if (task == null) {
            task = new Downloader(context, this);
        }
        task.toStart();
    }

    /**
     * Does nothing before the first toStart, because no Downloader exists yet.
     */
    public void toPause() {
        if (task != null) {
            task.toPause();
        }
    }

    public void toStop() {
        if (task != null) {
            task.toStop();
        }
        // Cleared even when no Downloader exists, so the task no longer counts as having a running
        // thread.
        hasActiveThread = false;
    }

    /** a copy for the shared container: it does not control the download */
    @Override
    public DownloadTask clone() throws CloneNotSupportedException {
        DownloadTask copy = (DownloadTask) super.clone();
        // The clone is shallow, so file and object are still shared with the original.
        copy.task = null;
        return copy;
    }
}
