/*
 * A synchronized Vector of DownloadTask that finds and removes tasks by resourceId. Each lookup
 * holds the queue's lock, so a scan never overlaps another thread's change to the list.
 */
package com.huawei.appsupport.download;

import java.util.Vector;

/**
 * DownloadService的任务队列
 */
public class DownloadQuene extends Vector<DownloadTask> {

    private static final long serialVersionUID = -2810361476180128839L;

    /**
     * The first match wins. Tasks with a null resourceId are skipped, so a null argument always
     * returns null.
     */
    public synchronized DownloadTask getDownloadTaskByResid(String resourceId) {
        for (DownloadTask task : this) {
            if (task.resourceId != null && task.resourceId.equals(resourceId)) {
                return task;
            }
        }
        return null;
    }

    public synchronized void removeDownloadTaskByResid(String resourceId) {
        DownloadTask task = getDownloadTaskByResid(resourceId);
        if (task != null) {
            remove(task);
        }
    }
}
