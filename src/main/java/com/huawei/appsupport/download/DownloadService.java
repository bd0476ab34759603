/*
 * Runs downloads as an Android service in which all task state changes go through one background
 * looper thread. onCreate starts MonitorThread and builds three handlers on its looper. The state
 * handler reloads unfinished tasks and routes state requests into dispatchTask. The command
 * handler maps outside commands to states. The refreshing handler polls running tasks every second
 * to push progress. dispatchTask applies each transition to the in-memory queue, the shared
 * DownloadingTaskContainer and the database through ProviderInterface, then calls the optional
 * static notification manager and event listener. Finishing, pausing, failing or cancelling a task
 * frees a slot that is handed to the next waiting task, within a cap of one or two running tasks.
 */
package com.huawei.appsupport.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.huawei.appsupport.Register;
import com.huawei.appsupport.download.notification.IDownloadNotificationManager;
import com.huawei.appsupport.download.provider.ProviderInterface;
import com.huawei.appsupport.download.subtask.SubTaskModel;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.appsupport.utils.SdcardUtil;

import java.io.IOException;
import java.util.List;

/**
 * getCurrent returns null until onCreate has stored the instance in the static context field; init
 * should run before the service is created, because onCreate reads the static callbacks straight
 * away.
 */
public class DownloadService extends Service {
    public static final int FINISH_SUBTHREAD = 1000;

    private static final String TAG = "DownloadService";

    /**
     * Message code that makes the state handler offer network-stopped tasks a restart; onStart
     * sends it for wakeup intents.
     */
    private static final int RESUMES = 20121314;

    /**
     * Message code sent once from createMonitHandlers, so that loading unfinished tasks and
     * restarting interrupted ones run on the monitor thread instead of the main thread.
     */
    private static final int ON_RESTART = 1001;

    /**
     * Both callbacks are static and may stay null; every use in this class checks for null first.
     */
    public static IDownloadNotificationManager mNotificationManager = null;
    public static IDownloadEventListener iDownloadEventListener = null;

    /**
     * Holds the running service itself; it backs getCurrent, provider construction and
     * notification lookup.
     */
    private static Context context = null;

    public static Notification notification = new Notification();

    private RefreshingHandler refreshingHandler = null;
    private DownloadStateHandler downloadStateHandler = null;
    private DownloadCommandHandler downloadCommanHandler = null;

    private MonitorThread mMonitorThread = null;

    /**
     * Tasks the service is actively tracking, looked up by resourceId; the running count and the
     * wake-up search only look at this queue.
     */
    private DownloadQuene mTaskQuene = new DownloadQuene();
    public DownloadingTaskContainer mTaskContainer = DownloadingTaskContainer.getInstance();
    /**
     * Stays null until queryUnfinishTasks runs on the monitor thread in response to ON_RESTART.
     */
    private ProviderInterface mDataFace = null;

    /**
     * Cleared by the first non-null start intent, so only later wakeup intents request a resume;
     * on creation, ON_RESTART already restarts interrupted tasks.
     */
    private boolean firstStart = true;

    /**
     * The cast relies on context only ever being assigned this service in onCreate.
     */
    public static DownloadService getCurrent() {
        return (DownloadService) context;
    }

	/**
	 * Initialize download service, since download service depends on user-defined components, you must call it before using download service.<p>
	 *
	 * IDownloadNotificationManager iNotificationManager is mainly responsible to create customized(user UI based) notification events: RUNNING /PAUSE/ FINISH//ERROR OR FAILURE<br>
	 * </p><p>
	 * IDownloadEventListener listener is mainly responsible to listen/handle downloading events: RUNNING/PAUSE/FINISH/ERROR OR FAILURE<br>
	 * </p>
	 *
	 * @param iNotificationManager
	 *            User-defined Notification UI Manager (useful for pushing notification to device)
	 * @param listener
	 *            custom download service listener
	 */
    public static void init(IDownloadNotificationManager iNotificationManager, IDownloadEventListener listener) {
        mNotificationManager = iNotificationManager;
        iDownloadEventListener = listener;
    }
    
    /**
     * run download service and initialize download target directory
     * 
     * @param parentFilePathDir
     *            download file directory
     * @param iNotificationManager
     * @param listener
     */
    public static void init(IDownloadNotificationManager iNotificationManager, IDownloadEventListener listener,
            String parentFilePathDir) {
        DownloadTask.PARENT_DIR = parentFilePathDir;
        init(iNotificationManager, listener);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the handlers exist, so the code they run on the monitor thread can
        // already use context.
        context = this;

        mMonitorThread = new MonitorThread();
        // The thread must be started before createMonitHandlers, because HandlerThread.getLooper
        // returns null for a thread that was never started.
        mMonitorThread.start();

        createMonitHandlers();

        if (iDownloadEventListener != null) {
            iDownloadEventListener.onDownloadServiceCreated();
        }

        if (mNotificationManager != null) {
            mNotificationManager.remindingNotificationAfterDownloadServieceCreated(this);
        }
    }

    /**
     * Loads tasks whose stored state is unfinished, lets the listener attach a target object and
     * initialise each one, rebuilds each byte count from its sub-task file, and appends the tasks
     * to the queue. Only the ON_RESTART message calls it, so it runs on the monitor thread.
     */
    private void queryUnfinishTasks() {
        mDataFace = new ProviderInterface(context);

        List<DownloadTask> unfinishList = mDataFace.queryTaskByUnFinishState();
        mDataFace.trimDatabase();

        // When isNull reports the list absent, only a debug line is written; the container is
        // still initialised with that same list below.
        if (!LangUtil.isNull(unfinishList)) {
            for (DownloadTask queneItem : unfinishList) {

                if (iDownloadEventListener != null) {
                    Object target = iDownloadEventListener.getDownloadTarget(queneItem);
                    // A null target leaves whatever object the loaded task already carries.
                    if (target != null)
                        queneItem.object = target;
                }

                if (iDownloadEventListener != null) {
                    iDownloadEventListener.doInit(queneItem);
                }

                // The size is restored before the task joins the queue, so the refreshing handler
                // and restarts start from the bytes already on disk.
                resumeSize(queneItem);
                mTaskQuene.add(queneItem);
            }
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "DownloadServicefirst syn size:is 0");
            }
        }

        // The container receives the loaded list itself, whereas addDownloadTask gives the
        // container a clone of the task.
        mTaskContainer.initContainer(unfinishList);

        if (iDownloadEventListener != null) {
            iDownloadEventListener.doAfterDownloadTaskContainerLoaded();
        }
    }

    /**
     * get the size which downloaded from sub download threads;
     * 
     * @param queneItem
     */
    public void resumeSize(DownloadTask queneItem) {
        // A null or blank path means there is no file to read sizes from, so the stored
        // currentSize is kept.
        if (queneItem.filePath == null || queneItem.filePath.trim().equals("")) {
            return;
        }

        try {

            FileOperate f = new FileOperate(Downloader.getSubOperateFile(queneItem));

            List<SubTaskModel> subTasks = f.querySubTaskTodo();

            if (subTasks != null && subTasks.size() != 0) {
                // Progress is the sum of the bytes each sub-task has covered. Example: sub-tasks
                // (start 0, current 300) and (start 1000, current 1250) give 300 + 250 = 550.
                long current = 0;
                for (SubTaskModel subTask : subTasks) {
                    current += (subTask.getCurrPos() - subTask.getStartPos());
                }
                // A zero sum leaves the loaded currentSize and progress unchanged.
                if (current != 0) {
                    queneItem.currentSize = current;
                    queneItem.refreshSelfProgress(current);
                }
            }
            f.close();
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
        }
    }

    private void createMonitHandlers() {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "createMonitHandlers starts");
        }

        // All three handlers share the monitor looper, so their messages are handled one at a
        // time, in the order they are due.
        downloadCommanHandler = new DownloadCommandHandler(mMonitorThread.getLooper());
        refreshingHandler = new RefreshingHandler(mMonitorThread.getLooper());
        downloadStateHandler = new DownloadStateHandler(mMonitorThread.getLooper());

        // First progress tick; RefreshingHandler then reposts itself every 1000 ms.
        refreshingHandler.sendEmptyMessage(0);

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "before send restart command");
        }

        // Queued after the first tick, so the reload and restart run in order on the monitor
        // thread.
        downloadStateHandler.sendEmptyMessage(ON_RESTART);

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "createMonitHandlers ends");
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            if (intent != null) {
                // Only an intent carrying the network-change wakeup action name resolved through
                // Register can trigger a resume, and only after the first start.
                if (intent.getAction() != null
                        && intent.getAction().equals(
                                Register.getRealBroadCastName("com.huawei.download.netchange.wakeup.service"))) {
                    if (!firstStart && downloadStateHandler != null) {
                        downloadStateHandler.requestState(null, RESUMES);
                    }
                }
                // Any non-null intent clears the flag, whatever its action.
                firstStart = false;

                if (iDownloadEventListener != null) {
                    iDownloadEventListener.onDownloadServiceStart(intent);
                }
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
        }
    }

    // restart all downloading download threads after application unexpected
    // interrupted;
    private void restartInterruptedTask() {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "restartInterruptedTask");
        }

        if (mTaskQuene != null) {
            for (DownloadTask queneItem : mTaskQuene) {
                // A task recorded as running (state 1) with no task object has no live worker.
                // doStartTask lets state 1 through without checking the running cap, so every such
                // task is restarted, even above the cap.
                if (1 == queneItem.taskState
                        && queneItem.task == null) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "restartInterruptedTask：" + queneItem.name);
                    }
                    doStartTask(queneItem, true);
                }
            }
        }
    }

    private synchronized void dispatchTask(DownloadTask dbItem, int taskState) {
        dispatchTask(dbItem, taskState, null);
    }

    /**
     * Central transition point, reached from both handlers on the monitor thread. It maps a
     * requested state onto the queued copy of the task and calls the matching per-state method.
     */
    private synchronized void dispatchTask(DownloadTask dbItem, int taskState, Bundle data) {
        if (null == dbItem) {
            return;
        }

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "DownloadService dispatch: task:" + dbItem.name + " state:"
                    + dbItem.taskState + "->" + taskState);
        }

        // The lookup is by resourceId, so dbItem may be a different object from the one kept in
        // the queue.
        DownloadTask queneItem = mTaskQuene.getDownloadTaskByResid(dbItem.resourceId);

        if (null == queneItem) {
            // An unknown task that has already been retried and carries an error code other than
            // -1 is dropped without any update.
            if (dbItem.retryTime > 0 && -1 != dbItem.errorCode) {
                return;
            }

            // An unknown task is added and then always re-dispatched as a wait (5), whatever state
            // was asked for. The recursive call now finds it in the queue. Example: a pause
            // request for a task that is not queued starts it waiting.
            addDownloadTask(dbItem);
            dispatchTask(dbItem, 5, data);
        } else {
            // Progress is recomputed from currentSize before any transition, so notifications and
            // stored records see a current percentage.
            queneItem.refreshSelfProgress(queneItem.currentSize);

            switch (taskState) {
            case 3:
                finishDownloadTask(queneItem);
                // The finished task has left the queue by now, and the freed slot goes to one
                // waiting task.
                wakeUpOtherDownloadTask(queneItem);
                break;
            case 2:
                pauseDownloadTask(queneItem);
                wakeUpOtherDownloadTask(queneItem);
                break;
            case 5:
                if (iDownloadEventListener != null) {
                    // The listener's beforeWait result is ignored here, unlike in
                    // wakeUpOtherDownloadTask and resumes, where it can veto the wait.
                    iDownloadEventListener.beforeWait(queneItem, data);
                }
                waitDownloadTask(queneItem, data);
                break;
            case 4:
                // errorDownloadTask decides between retrying, staying in error, and failing; no
                // other task is woken on this path.
                errorDownloadTask(queneItem);
                break;
            case 6:
                failDownloadTask(queneItem, data);
                wakeUpOtherDownloadTask(queneItem);
                break;
            case 7:
                cancelDownloadTask(queneItem);
                wakeUpOtherDownloadTask(queneItem);
                break;
            case 118:
                // State 118 only changes the queued and container state and sends a merge
                // notification; the database is not updated.
                queneItem.taskState = 118;
                mTaskContainer.updateContainerByResId(context, queneItem.resourceId,
                        118);

                if (mNotificationManager != null) {
                    mNotificationManager.sendMergeNotification(queneItem);
                }
                break;
            // Requests for -1 and 1 arrive here, so they only refresh progress.
            default:
                break;
            }
        }
    }
    
    private void finishDownloadTask(DownloadTask queneItem) {
        if (queneItem != null) {
            // The state is set before the finish record is written, so the stored record carries
            // state 3; removing the task from the queue stops progress ticks and lookups for it.
            queneItem.taskState = 3;
            mDataFace.updateDownloadFinishTask(queneItem);
            mTaskQuene.removeDownloadTaskByResid(queneItem.resourceId);
            DownloadingTaskContainer.getInstance().updateDownloadingInfo(queneItem);
            mDataFace.updateFinishStateByResid(queneItem.resourceId, 1);
            FileOperate.deleteFile(queneItem);
            if (mNotificationManager != null) {
                mNotificationManager.sendFinishNotification(queneItem);
            }
            if (iDownloadEventListener != null) {
                iDownloadEventListener.onFinish(queneItem);
            }
        }
    }
    
    // find out whether other task can be wake up and do it;
    private void wakeUpOtherDownloadTask(DownloadTask queneItem) {
        // At most one task is woken per call. The loop takes the first task in state 5 other than
        // the given one, and it breaks even when the listener rejects that task, so no later
        // waiting task is tried. Example: cap 2, one running, waiting B then C: only B is started.
        if (queneItem != null && getRunningCount() < getMaxRunningCount()) {
            for (DownloadTask item : mTaskQuene) {
                if (item.resourceId.equals(queneItem.resourceId)
                        || item.taskState != 5) {
                    continue;
                }

                if (iDownloadEventListener == null || iDownloadEventListener.beforeWait(item, null)) {
                    waitDownloadTask(item);
                }
                break;
            }
        }
    }

    private void waitDownloadTask(DownloadTask queneItem) {
        waitDownloadTask(queneItem, null);
    }
    
    /**
     * With no active network, the task gets error code 4 and a state 4 request is queued;
     * errorDownloadTask then finds no network and leaves the task in error.
     */
    private void waitDownloadTask(DownloadTask queneItem, Bundle data) {
        if (queneItem != null) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "waitDownloadTask:" + queneItem.name);
            }

            if (!NetworkUtil.hasActiveNetwork(this)) {
                queneItem.errorCode = 4;
                downloadStateHandler.requestState(queneItem, 4);
                return;
            }

            // If a slot is free, the task starts running. Otherwise it stays in state 5, persisted
            // and with a wait notification. onWait fires in both cases.
            if (doStartTask(queneItem, true)) {
                if (iDownloadEventListener != null) {
                    iDownloadEventListener.onWait(queneItem);
                }
            } else {
                if (mNotificationManager != null) {
                    mNotificationManager.sendWaitStartNotification(queneItem);
                }

                queneItem.taskState = 5;
                mTaskContainer.updateContainerByResId(context, queneItem.resourceId,
                        queneItem.taskState);
                mDataFace.updateTaskStateByResId(queneItem.resourceId, queneItem.taskState);
                if (iDownloadEventListener != null) {
                    iDownloadEventListener.onWait(queneItem);
                }
            }
        }
    }
    private void errorDownloadTask(DownloadTask queneItem) {
        
        if (queneItem != null) {
            // Network presence is read before the task is stopped and before the retry decision
            // below.
            boolean hasActiveNet = NetworkUtil.hasActiveNetwork(this);
            queneItem.toStop();
            // Only the error codes accepted by isErrorRetryAble can retry; any other code becomes
            // a failure (state 6) through a queued request.
            if (isErrorRetryAble(queneItem)) {
                int currentNetState = DownloadUtil.getCurrentNetState(context);
                queneItem.taskState = 4;
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "DownloadService do before error retry:currentNetState"
                            + currentNetState + " |hasActiveNet:" + hasActiveNet + " |queneItem.netState"
                            + queneItem.netState + " | queneItem.failCount:" + queneItem.failCount);
                }
                // Retrying stops here when there is no network, when the task's netState mask
                // shares no bit with the current network state (for example 1 & 2 == 0), when
                // there is no listener or the listener rejects the wait, or after more than 10
                // failures. failCount is reset, so a later retry cycle starts from zero.
                if (!hasActiveNet || (queneItem.netState & currentNetState) == 0
                        || iDownloadEventListener == null
                        || !iDownloadEventListener.beforeWait(queneItem, null)
                        || 10 < queneItem.failCount) {
                    queneItem.failCount = 0;
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "DownloadService do retry failure: queneItem.failCount:"
                                + queneItem.failCount);
                    }
                    queneItem.taskState = 4;
                    mTaskContainer.updateErrorByResId(queneItem.resourceId, queneItem.errorCode,
                            queneItem.taskState);
                    mDataFace.updateTaskStateByResId(queneItem.resourceId, queneItem.taskState);
                    mDataFace.updateDownloadTask(queneItem);
                    if (mNotificationManager != null) {
                        mNotificationManager.sendErrorNotification(queneItem);
                    }
                    // The message is the same fixed text whichever stop condition applied.
                    if (iDownloadEventListener != null)
                        iDownloadEventListener.onError(queneItem, "no net work ");
                } else {
                    // From the seventh retry on (failCount 6 to 10), the url is switched to a
                    // backup host before restarting.
                    if (queneItem.failCount > 5) {
                        //get  backup downloadInfo
                        getBackupDownloadType(queneItem);
                    }
                    // The restart keeps the task's notification, and failCount is incremented even
                    // when doStartTask finds no free slot.
                    doStartTask(queneItem, false);
                    queneItem.failCount++;
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "DownloadService do retry successfull: queneItem.failCount:"
                                + queneItem.failCount);
                    }
                }
            } else {
                downloadStateHandler
                        .requestState(queneItem, 6);
            }
        }
    }

    //obtain backupips information from sharedpreferences
    private void getBackupDownloadType(DownloadTask queneItem) {
        boolean httpsflag = false;
        SharedPreferences sp;
        String downPath = queneItem.url;
        String ip;
        int indexOfBeginning = downPath.indexOf("//");
        if(indexOfBeginning >= 0) {
            indexOfBeginning += 2;
        } else {
            indexOfBeginning = 0;
        }
        downPath = downPath.substring(indexOfBeginning);
        if (downPath.indexOf("/") < 0) {
            indexOfBeginning = downPath.length();
        } else {
            indexOfBeginning = downPath.indexOf("/");
        }
        String oldIp = (indexOfBeginning == downPath.length()) ? "" : downPath
                .substring(indexOfBeginning);
        sp = context.getSharedPreferences("backupips", 0);
        // downFlag 1 is committed before the backup host is read, marking that the http backup was
        // tried.
        sp.edit().putInt("downFlag", 1).commit();
        ip = sp.getString("downHttp", null);
        if (ip != null && ip.startsWith("http")) {
            queneItem.url = ip + oldIp;
        } else {
            httpsflag = true;
        }
        if (httpsflag || queneItem.failCount > 5) {
            // The https backup is used only when getPsType reports 1 or fewer than 65536 bytes
            // have been downloaded, because switching discards everything downloaded so far.
            if ((1 == NetworkUtil.getPsType(context))
                    || queneItem.currentSize < 65536L) {
                ip = sp.getString("downHttps", null);
                if (ip != null && ip.startsWith("https")) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "DownloadService do before start https retry");
                    }
                    queneItem.url = ip + oldIp + "&https=1";
                    // the https download starts again from the beginning
                    queneItem.currentSize = 0L;
                    queneItem.progress = 0;
                    // downFlag 2 marks the switch to https; the file is deleted because the
                    // download starts again from byte 0.
                    sp.edit()
                            .putInt("downFlag",
                                    2)
                            .commit();
                    FileOperate.deleteFile(queneItem);
                }
            }
        }
    }

    private boolean isErrorRetryAble(DownloadTask queneItem) {
        // Code 4 is the one waitDownloadTask sets when there is no network, so tasks stopped for
        // that reason stay retryable.
        return queneItem != null
                && ((-1 == queneItem.errorCode)
                        || (5 == queneItem.errorCode)
                        || (2 == queneItem.errorCode) || (4 == queneItem.errorCode));
    }

    private void runningDownloadTask(DownloadTask queneItem) {
        if (queneItem != null) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "enter runningDownloadTask");
            }

            // Called by doStartTask before the worker is started, so state 1, the stored state and
            // the running notification are in place before any progress arrives.
            queneItem.taskState = 1;
            queneItem.refreshSelfProgress(queneItem.currentSize);
            mTaskContainer.updateDownloadingInfo(queneItem);
            mDataFace.updateTaskStateByResId(queneItem.resourceId, queneItem.taskState);
            if (mNotificationManager != null) {
                mNotificationManager.sendRunningNotification(queneItem);
            }
            if (iDownloadEventListener != null) {
                iDownloadEventListener.onRunning(queneItem);
            }
        }
    }
    
    private void pauseDownloadTask(DownloadTask queneItem) {
        if (queneItem != null) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "pause quneItem:" + queneItem.name);
            }

            queneItem.taskState = 2;
            queneItem.refreshSelfProgress(queneItem.currentSize);
            // The paused state and the latest size and progress go to the container before the
            // worker is stopped.
            mTaskContainer.updateContainerByResId(context, queneItem.resourceId,
                    queneItem.taskState);
            mTaskContainer.updateContainerToDownloadingInfo(queneItem.resourceId,
                    queneItem.currentSize, queneItem.progress);

            // Workers are stopped only when a thread was started for the task; otherwise only the
            // records change.
            if (queneItem.hasActiveThread) {
                queneItem.toPause();
                if (queneItem.task != null) {
                    queneItem.task.updateSubThreadInfo();
                }
            }

            // The size is persisted with the state, so a later reload begins at this position.
            mDataFace.updateCurrentSizeById(queneItem.resourceId, queneItem.currentSize);
            mDataFace.updateTaskStateByResId(queneItem.resourceId, queneItem.taskState);
            if (mNotificationManager != null) {
                mNotificationManager.sendPauseNotification(queneItem);
            }
            if (iDownloadEventListener != null) {
                iDownloadEventListener.onPause(queneItem);
            }
        }
    }

    private void cancelDownloadTask(DownloadTask queneItem) {
        if (queneItem != null) {
            queneItem.taskState = 7;
            queneItem.toStop();
            // The task is removed from the container, queue and database and its files are
            // deleted; a later request for the same resourceId goes through dispatchTask's
            // unknown-task path and is added again.
            mTaskContainer.removeByAppId(queneItem.resourceId);
            mTaskQuene.removeDownloadTaskByResid(queneItem.resourceId);
            mDataFace.deleteTaskByResId(queneItem);
            FileOperate.deleteFile(queneItem);
            SdcardUtil.deleteTempFile(queneItem);
            if (mNotificationManager != null) {
                mNotificationManager.sendCancelNotification(this, queneItem);
            }
            if (iDownloadEventListener != null) {
                iDownloadEventListener.onCancle(queneItem);
            }
        }
    }
    
    private void failDownloadTask(DownloadTask queneItem, Bundle data) {
        if (queneItem != null) {
            queneItem.toStop();
            mDataFace.updateFinishStateByResid(queneItem.resourceId, 0);
            // The container is given state 6 and the error code before the task's own state is set
            // and the full record is stored.
            mTaskContainer.updateErrorByResId(queneItem.resourceId, queneItem.errorCode,
                    6);
            queneItem.taskState = 6;
            mDataFace.updateDownloadTask(queneItem);
            if (mNotificationManager != null) {
                mNotificationManager.sendFailNotification(queneItem);
            }
            if (iDownloadEventListener != null) {
                // The listener text is "desc:errorCode": bundleDesc "timeout" with code 5 gives
                // "timeout:5", and no bundle gives ":5".
                String desc = null;
                if (data != null) {
                    desc = data.getString("bundleDesc");
                }
                if (desc == null) {
                    desc = "";
                }
                iDownloadEventListener.onFailure(queneItem,
                        desc + ":" + queneItem.errorCode);
            }
        }
    }

    private boolean addDownloadTask(DownloadTask item) {
        boolean result = false;
        if (item != null) {
            // The database and the queue get the original object, while the container gets a
            // clone, so container progress changes only through explicit update calls such as
            // those in RefreshingHandler.
            mDataFace.addDownloadTask(this, item);
            mTaskContainer.addItem(copyDownloadTask(item));
            mTaskQuene.add(item);
            result = true;
        }

        return result;
    }

    /**
     * Returns a clone of the given task, or an empty task if cloning is not possible.
     * 
     * @param item
     */
    private DownloadTask copyDownloadTask(DownloadTask item) {
        DownloadTask task = new DownloadTask(context);
        if (null != item) {
            try {
                task = item.clone();
            } catch (CloneNotSupportedException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "copyDownloadTask CloneNotSupportedException is: " + e);
                }
            }
        }

        return task;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "onDestroy");
        }

        if (mMonitorThread != null) {
            try {
                // HandlerThread.quit stops the looper and drops pending messages, including queued
                // state requests and the next refresh tick.
                mMonitorThread.quit();
                mMonitorThread = null;
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "onDestroy Exception is: " + e);
                }
            }
        }

        if (mTaskQuene != null) {
            int size = mTaskQuene.size();
            DownloadTask queneItem = null;
            // Each pass removes index i and then decrements i and size, so the loop always removes
            // the head until the queue is empty; running or paused tasks are stopped first. The
            // database and container are not touched here.
            for (int i = 0; i < size; i++) {
                queneItem = mTaskQuene.get(i);
                if (1 == queneItem.taskState
                        || 2 == queneItem.taskState) {
                    queneItem.toStop();
                }
                mTaskQuene.remove(i);
                i--;
                size--;
            }
        }

        if (iDownloadEventListener != null) {
            iDownloadEventListener.onDownloadServiceDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Counts queued tasks in state 1; this count is what the running cap is compared against.
     */
    private int getRunningCount() {
        int count = 0;
        for (DownloadTask task : mTaskQuene) {
            if (1 == task.taskState) {
                count++;
            }
        }

        return count;
    }
    
    /**
     * Counts container tasks that are waiting (5) or running (1), so queued-but-waiting tasks
     * count too.
     */
    public int getDownloadingTask() {
        int size = 0;
        DownloadingTaskContainer c = DownloadingTaskContainer.getInstance();
        for (DownloadTask downloadTask : c) {
            if (5 == downloadTask.taskState
                    || 1 == downloadTask.taskState) {
                size++;
            }
        }
        return size;
    }

    private boolean canStartNewTask() {
        return getRunningCount() < getMaxRunningCount();
    }

    private boolean doStartTask(DownloadTask queneItem, boolean isClearNotification) {
        if (queneItem != null) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "enter doStartTask：" + queneItem.name);
            }

            // A task already in state 1 bypasses the cap; that lets interrupted tasks and error
            // retries restart while holding their slot.
            if (1 == queneItem.taskState
                    || canStartNewTask()) {
                runningDownloadTask(queneItem);
                queneItem.toStart(context);
                // Marks the task so that a later pause stops its workers.
                queneItem.setHasActiveThread(true);
                if (isClearNotification) {
                    clearNotification(queneItem);
                }
                return true;
            }
        }

        return false;
    }
    
    private int getMaxRunningCount() {
        // only one running task for network type 2, otherwise two
        int MAX_COUNT = 2;
        // The cap is read from the current network on every call, so a network change alters it at
        // the next check.
        if (2 == NetworkUtil.getPsType(this)) {
            MAX_COUNT = 1;
        }

        return MAX_COUNT;
    }

    /**
     * cancel the notification of the given task;
     */
    private void clearNotification(DownloadTask queneItem) {
        if (queneItem != null) {
            NotificationManager nManager = (NotificationManager) context
                    .getSystemService(Service.NOTIFICATION_SERVICE);
            // Cancels the system notification whose id is the task's notifyTag, independent of
            // mNotificationManager.
            nManager.cancel(queneItem.notifyTag);
        }
    }

    public void requestState(DownloadTask task, int taskState, Bundle bundle) {
        requestState(task, taskState, 0L, bundle);
    }

    public void requestState(DownloadTask task, int taskState) {
        requestState(task, taskState, 0L);
    }

    /**
     * atTime goes to sendMessageDelayed, so it is a delay in milliseconds, not a clock time; 0 or
     * less sends immediately.
     */
    public void requestState(DownloadTask task, int taskState, long atTime, Bundle bundle) {
        downloadStateHandler.requestState(task, taskState, atTime, bundle);
    }

    public void requestState(DownloadTask task, int taskState, long atTime) {
        downloadStateHandler.requestState(task, taskState, atTime, null);
    }

    public void requestCommand(DownloadTask task, int command) {
        // The command handler maps codes 1 and 4 to a wait, 2 to a pause and 3 to a cancel, and
        // ignores any other code.
        downloadCommanHandler.requestCommand(task, command, null);
    }

    public void requestCommand(DownloadTask task, int command, Bundle params) {
        downloadCommanHandler.requestCommand(task, command, params);
    }

    /**
     * The one background thread whose looper runs all three handlers.
     */
    private class MonitorThread extends HandlerThread {
        public MonitorThread() {
            super("MonitorThread");
        }
    }

    class DownloadStateHandler extends Handler {
        public DownloadStateHandler(Looper looper) {
            super(looper);
        }

        public void requestState(DownloadTask task, int which) {
            requestState(task, which, 0, null);
        }

        public void requestState(DownloadTask task, int which, long delayLong, Bundle data) {
            Message m = Message.obtain();
            m.obj = task;
            m.what = which;
            if (data != null) {
                m.setData(data);
            }
            if (0 < delayLong) {
                sendMessageDelayed(m, delayLong);
            } else {
                sendMessage(m);
            }
        }

        /**
         * Unlike requestState, it attaches no Bundle and always goes through sendMessageDelayed.
         */
        public void requestStateDelay(DownloadTask task, int which, int delayLong) {
            Message m = Message.obtain();
            m.obj = task;
            m.what = which;
            sendMessageDelayed(m, delayLong);
        }

        /**
         * Offers only tasks with error code 4 (stopped for lack of network) a wait request. Tasks
         * in error or failed state need listener approval; other tasks also need state 5 and a
         * free slot. Requests are posted, so they run after this message, and the slot check can
         * pass for several tasks in one loop. With no listener, nothing is resumed.
         */
        private void resumes() {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "DownloadService resuem size:" + mTaskQuene.size());
            }
            for (DownloadTask item : mTaskQuene) {
                if (4 == item.errorCode) {
                    if (4 == item.taskState
                            || 6 == item.taskState) {
                        if (iDownloadEventListener != null
                                && iDownloadEventListener.beforeWait(item, null)) {
                            requestState(item, 5);
                        }
                    } else {
                        if (canStartNewTask() && 5 == item.taskState
                                && iDownloadEventListener != null && iDownloadEventListener.beforeWait(item, null)) {
                            requestState(item, 5);
                        }
                    }
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, -1);
                }
                break;
            case RESUMES:
                // Only a resume request without a task runs the scan.
                if (msg.obj == null) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "DownloadService enter resume");
                    }
                    resumes();
                }
            case 5:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 5);
                }
                break;
            case 3:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 3);
                }
                break;
            case 4:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 4);
                }
                break;
            case 6:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 6, msg.getData());
                }
                break;
            case 7:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 7);
                }
                break;
            case 2:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 2);
                }
                break;
            case 1:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 1);
                }
                break;
            case 118:
                if (msg.obj != null) {
                    dispatchTask((DownloadTask) msg.obj, 118);
                }
                break;
            case ON_RESTART:
                // The reload must run first, because restartInterruptedTask walks the queue that
                // the reload fills.
                queryUnfinishTasks();
                restartInterruptedTask();
                break;
            default:
                // remove the task from the queue
                mTaskQuene.remove(msg.obj);
                break;
            }
        }
    }

    private class DownloadCommandHandler extends Handler {
        public DownloadCommandHandler(Looper looper) {
            super(looper);
        }

        public void requestCommand(DownloadTask task, int which, Bundle data) {
            Message m = Message.obtain();
            m.obj = task;
            m.what = which;
            if (data != null) {
                m.setData(data);
            }
            sendMessage(m);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null task reaches dispatchTask, which returns at once.
            DownloadTask task = (DownloadTask) msg.obj;
            // Message.getData creates an empty Bundle when none was attached, so the wait path
            // always receives a Bundle.
            Bundle data = msg.getData();
            switch (msg.what) {
            case 1:
                dispatchTask(task, 5, data);
                break;

            case 4:
                dispatchTask(task, 5, data);
                break;

            case 2:
                dispatchTask(task, 2);
                break;

            case 3:
                dispatchTask(task, 7);
                break;

            default:
                break;
            }
        }
    }

    private class RefreshingHandler extends Handler {
        public RefreshingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTaskQuene != null) {
                for (DownloadTask queneItem : mTaskQuene) {
                    // Only running tasks whose size changed since the last tick are refreshed, so
                    // stalled tasks send no repeated notifications.
                    if (1 == queneItem.taskState) {
                        if (queneItem.preSize != queneItem.currentSize) {
                            // A size past totalSize is only logged; the task is still refreshed.
                            if (queneItem.currentSize > queneItem.totalSize) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.e(TAG, "The task over downloads, task name=" + queneItem.name);
                                }
                            }

                            queneItem.refreshSelfProgress(queneItem.currentSize);
                            mTaskContainer.updateContainerToDownloadingInfo(queneItem.resourceId,
                                    queneItem.currentSize, queneItem.progress);

                            if (DebugLog.isDebug()) {
                                DebugLog.d(TAG, "DownloadService refreshing state: is " + " progress:"
                                        + queneItem.name + " state:" + queneItem.taskState + " progress:"
                                        + queneItem.progress);
                            }

                            if (queneItem.task != null) {
                                queneItem.task.updateSubThreadInfo();
                            }

                            if (iDownloadEventListener != null) {
                                iDownloadEventListener.sendingProgressWhileRunning(queneItem);
                            }

                            if (mNotificationManager != null) {
                                mNotificationManager.sendRunningNotification(queneItem);
                            }

                            // Recording the size reached here lets the next tick skip the task if
                            // nothing new arrives.
                            queneItem.preSize = queneItem.currentSize;
                        }
                    }
                }
            }

            // Removing pending ticks before reposting keeps at most one refresh queued, one second
            // apart.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000L);
        }
    }

}
