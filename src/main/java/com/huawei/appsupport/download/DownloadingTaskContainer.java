/*
 * Keeps one shared list of DownloadTask objects that callers add to, look up, update in place and
 * count by state. Lookups scan the Vector from the front and return the first task whose
 * resourceId or packageName equals the key. The update and remove methods all go through these two
 * lookups, so a key that LangUtil treats as null never matches anything. Updates change fields on
 * the stored object itself, so every holder of that reference sees them. The upsert methods add a
 * fresh task when the key is missing, while the plain update methods return null and change
 * nothing.
 */
package com.huawei.appsupport.download;

import android.content.Context;

import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.appsupport.utils.SdcardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 全局单实例，所有需要下载的任务都添加到这里
 *  注意这里的线程安全性(for safe traverse operations)
 */
public class DownloadingTaskContainer extends Vector<DownloadTask> {

    private static final String TAG = "DownloadingTaskContainer";

    private static final long serialVersionUID = 2430634725307424132L;

    public static final int REMOVE_STATE = 15;

    private static DownloadingTaskContainer arrayListItem = null;

    public static DownloadingTaskContainer getInstance() {
        // Creates the instance on the first call and hands back the same object afterwards; the
        // private constructor leaves this as the only way to obtain one.
        if (arrayListItem == null) {
            arrayListItem = new DownloadingTaskContainer();
        }
        return arrayListItem;

    }

    private DownloadingTaskContainer() {
    }

    /**
     *  内部会去重：已存在的任务（按包名或resourceId匹配）会被新任务替换
     * @param List
     */
    public DownloadingTaskContainer initContainer(List<DownloadTask> List) {
        // With an empty container the whole list is appended as is, duplicates included. Otherwise
        // each incoming task is matched by packageName, or by resourceId when LangUtil.isNull
        // holds for the package name, and a match is removed and the new task appended, which
        // moves it to the end: [A(pkg p), B] plus [A'(pkg p)] gives [B, A'].
        try {
            if (List != null && List.size() > 0) {
                if (size() == 0) {
                    // container is empty, add all
                    addAll(List);
                } else {
                    for (int i = 0; i < List.size(); i++) {
                        DownloadTask getItemTask;
                        if (!LangUtil.isNull(List.get(i).packageName)) {
                            getItemTask = getItemByAppPackageName(List.get(i).packageName);
                        } else {
                            getItemTask = getItemByresourceId(List.get(i).resourceId);
                        }
                        if (getItemTask == null) {
                            add(List.get(i));
                        } else {
                            // item already exists, replace it
                            DownloadTask newTask = List.get(i);
                            remove(getItemTask);
                            add(newTask);
                        }
                    }//for
                }//else 
            }//if List.size()>0
        } catch (Exception ex) {
            // Any exception ends the loop but is only logged; tasks handled before it stay in the
            // container, and this is returned either way so calls can be chained.
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "initContainer() Exception is: " + ex);
            }
        }
        
        return this;
    }

    /**
     * 更新下载容器中的任务当前各状态
     * 
     * @param resourceId
     * @param currentsize
     * @param progress
     */
    public DownloadTask updateContainerToDownloadingInfo(String resourceId, long currentsize, int progress) {
        // Changes only size and progress on the stored task; returns null and adds nothing when
        // the resourceId is unknown.
        DownloadTask updateItem = getItemByresourceId(resourceId);
        if (updateItem != null) {
            updateItem.currentSize = currentsize;
            updateItem.progress = progress;
        }
        return updateItem;
    }
    
    /**
     * Same as the overload above, but also sets taskState.
     */
    public DownloadTask updateContainerToDownloadingInfo(String resourceId, long currentsize, int progress, int taskstate) {
        DownloadTask updateItem = getItemByresourceId(resourceId);
        if (updateItem != null) {
            updateItem.currentSize = currentsize;
            updateItem.progress = progress;
            updateItem.taskState = taskstate;
        }
        return updateItem;
    }

    public void updateDownloadingInfo(DownloadTask copyTask) {

        // Copies size, progress, state and finish flag from a separate task object onto the stored
        // task with the same resourceId; nothing happens when no stored task matches.
        DownloadTask updateItem = getItemByresourceId(copyTask.resourceId);
        if (updateItem != null) {
            updateItem.currentSize = copyTask.currentSize;
            updateItem.progress = copyTask.progress;
            updateItem.taskState = copyTask.taskState;
            updateItem.isFinish = copyTask.isFinish;
        }
    }


    /**
     * 根据resourceId更新任务状态，任务不在容器中时新建任务并添加到容器
     * 
     * @param taskContext
     * @param resId
     * @param state
     * @return
     */
    public DownloadTask updateContainerByResId(Context taskContext, String resId, int state) {
        // Upsert by resourceId. An existing task only gets the new state, while a missing one is
        // created from taskContext with just resourceId and state set, then appended. Because an
        // empty key never matches, each such call appends another new task.
        DownloadTask updateItem = getItemByresourceId(resId);
        if (updateItem != null) {
            // in container,  update state
            updateItem.taskState = state;
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "monitorDataSetChanged - app[" + resId + "][" + state + "] is not a downloading task, and add download task");
            }
            // not in container, and add to container
            updateItem = new DownloadTask(taskContext);
            updateItem.resourceId = resId;
            updateItem.taskState = state;
            add(updateItem);
        }

        return updateItem;
    }

    /**
     * 更新下载任务出错状态
     * 
     * @param resId
     * @param errorCode
     * @param state
     */
    public DownloadTask updateErrorByResId(String resId, int errorCode, int state) {
        // Records the error code and state on the task with this resourceId; unknown ids return
        // null with no change.
        DownloadTask updateItem = getItemByresourceId(resId);
        if (updateItem != null) {
            updateItem.errorCode = errorCode;
            updateItem.taskState = state;
        }
        return updateItem;
    }

    public DownloadTask updateContainerByState(Context taskContext, String packageName, int state) {

        // Same upsert as updateContainerByResId, but keyed by packageName and filling only
        // packageName and taskState on a new task.
        DownloadTask updateItem = getItemByAppPackageName(packageName);
        if (updateItem != null) {
            // in container,  update state
            updateItem.taskState = state;
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "monitorDataSetChanged - app[" + packageName + "][" + state + "] is not a downloading task, and add download task");
            }
            // not in container, and add to container
            updateItem = new DownloadTask(taskContext);
            updateItem.packageName = packageName;
            updateItem.taskState = state;
            add(updateItem);
        }

        return updateItem;
    }


    /**
     * 添加任务：已存在相同resourceId的任务则替换，否则追加
     * @param copyTask
     */
    public synchronized void addItem( DownloadTask copyTask) {

        // The whole method holds the container's lock, so no other synchronized Vector call on
        // this container can run between the lookup and the replace. A match is replaced at its
        // own index, which keeps list order, unlike initContainer, which moves it to the end. A
        // null task is ignored, and a task whose resourceId matches nothing is appended.
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "DownloadingTaskContaineraddItem()");
        }
        if (copyTask != null) {
            DownloadTask existTask = getItemByresourceId(copyTask.resourceId);
            if (existTask != null) {
                int existIndex = indexOf(existTask);
                set(existIndex, copyTask);

            } else {
                this.add(copyTask);

            }
        }
    }


    /**
     * 根据获取一个指定id的DownloadTask(resourceId)
     * 
     * @param fileName
     * @return
     */
    public DownloadTask getItemByresourceId(String fileName) {
        // Linear scan returning the first task whose resourceId equals the key; the parameter
        // holds a resourceId. A key LangUtil treats as null returns null without scanning, and
        // null entries are skipped.
        DownloadTask downloadItem = null;
        if (!LangUtil.isNull(fileName)) {
            for (int i = 0; i < size(); i++) {
                downloadItem = get(i);
                if (downloadItem != null && fileName.equals(downloadItem.resourceId)) {
                    return downloadItem;
                }
            }
        }
        return null;
    }

    /**
     * 根据应用包名，获取会话下载任务
     * 
     * @param packageName
     * @return
     */
    public DownloadTask getItemByAppPackageName(String packageName) {
        // Same scan keyed by packageName; when several tasks share a package, only the earliest
        // one is found.
        DownloadTask downloadItem = null;
        if (!LangUtil.isNull(packageName)) {
            for (int i = 0; i < size(); i++) {
                downloadItem = get(i);
                if (downloadItem != null && packageName.equals(downloadItem.packageName)) {
                    return downloadItem;
                }
            }
        }
        return null;
    }

    /**
     * remove the package name
     * 
     * @param packageName
     */
    public void removeByPackageName(String packageName) {
        // Besides removing the first task with this package, deletes its partial file
        // filePath/fileName.dstmp through SdcardUtil.
        DownloadTask downloadItem = getItemByAppPackageName(packageName);
        if (downloadItem != null) {
            remove(downloadItem);
            File discardPath = new File(downloadItem.filePath + File.separator + downloadItem.fileName + ".dstmp");
            SdcardUtil.deleteFile(discardPath);
        }
    }

    /**
     * remove the resourceId
     * 
     * @param resourceId
     */
    public void removeByAppId(String resourceId) {
        // Removes by resourceId and, unlike removeByPackageName, deletes no files.
        DownloadTask downloadItem = getItemByresourceId(resourceId);
        if (downloadItem != null) {
            remove(downloadItem);
        }
    }

    /**
     * Returns a new ArrayList, so callers can iterate the result while the container changes. The
     * size is read once before the loop. Null entries are skipped, and a task is kept only if its
     * state is neither 7 nor 3 and DownloadUtil.isDownloadState accepts it.
     */
    public List<DownloadTask> getDownloadingList() {
        List<DownloadTask> downloadingList = new ArrayList<DownloadTask>();
        int length = size();
        DownloadTask task;
        for (int i = 0; i < length; i++) {
            task = get(i);
            if (task != null && task.taskState != 7 && 3 != task.taskState && DownloadUtil.isDownloadState(task.taskState)) {
                downloadingList.add(task);
            }
        }
        return downloadingList;
    }

    /**
     * 获取下载中的任务
     * 
     * @return
     * 
     */
    public int getDownloadingTask() {
        // Counts tasks in state 5 or 1 through the Vector iterator; an empty container gives 0.
        int downloadingTaskCount = 0;
        for (DownloadTask task : this) {
            if ( (5 == task.taskState)
                    || (1 == task.taskState) ){
                downloadingTaskCount++;
            }
        }
        return downloadingTaskCount;
    }

    /*
     * 获取当前容器中暂停的任务数量
     */
    public int getPausedTaskNum() {
        // Counts tasks in state 2, 6 or 4 and skips null entries; size() is re-read on each pass.
        int taskNum = 0;
        DownloadTask task;
        for (int i = 0; i < size(); i++) {
            task = get(i);
            if (task != null && (task.taskState == 2 || task.taskState == 6 || task.taskState == 4)) {
                taskNum++;
            }
        }
        return taskNum;
    }
}
