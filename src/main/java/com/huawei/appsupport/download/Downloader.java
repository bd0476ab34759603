/*
 * Runs one download task by splitting its byte range across SubThread workers that write into a
 * temp file, while each range's start, current and end offsets are recorded through FileOperate in
 * a per-task index file so a later start can resume. toStart either wakes paused workers or calls
 * startDown, which checks or picks the save location and free space, then rebuilds workers from
 * the index or creates a single fresh worker over the whole size. Workers report written bytes
 * through afterPerDown and the server length through fireEntityLegth, and call processIfOk when
 * they end. The call that leaves no unfinished worker runs monitor, which picks doDownloadFinish
 * or doDownloadingError, and both report to DownloadService through requestState. The state field,
 * mItem and the threads list are shared between these control calls and the worker callbacks, and
 * threads is guarded by lockThreads only in some places.
 */
package com.huawei.appsupport.download;

import android.content.Context;
import android.os.Bundle;

import com.huawei.appsupport.download.provider.ProviderInterface;
import com.huawei.appsupport.download.subtask.SubTaskModel;
import com.huawei.appsupport.download.subtask.SubThread;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.appsupport.utils.SdcardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class Downloader {
    public static final String TAG = "Downloader"; 
    /**
     * Lifecycle values held in state; toStart, toPause, toStop and doStartDownloadFail move
     * between them, and value 1 is never assigned here.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;

    public Context mContext = null;
    public DownloadTask mItem = null;
    private ProviderInterface mDataFace = null;

    /**
     * Index of sub-task ranges for this task, opened lazily by createThreadFile or
     * remainingDownloads and closed and nulled by clearOperateFileAndSetNull; createSubThread and
     * updateSubTaskEndPosById use it without a null check.
     */
    private FileOperate resumefOperate = null;

    /**
     * Monitor for currentSize updates in afterPerDown, kept apart from the Downloader's own
     * monitor so byte counting does not wait on synchronized methods such as processIfOk.
     */
    private final byte[] lock = new byte[0];

    /**
     * Monitor for the threads vector; iteration and bulk changes take it even though Vector
     * methods are individually synchronized, so a loop does not see the list change halfway.
     */
    private final byte[] lockThreads = new byte[0];
    private Vector<SubThread> threads = new Vector<SubThread>();

    /**
     * Set by resumeDownload when more than one unfinished range is restored from the index.
     */
    public boolean supportMultDownload = false;
    /**
     * Downloader current state
     */
    private int state = STATE_NONE;
    /**
     * Starts at 2 and is only read and written through the synchronized accessors below.
     */
    private int freeTask = 2;

    /**
     * Bundle key under which doStartDownloadFail passes its failure description to requestState.
     */
    public static final String BUNDLE_DES = "bundleDesc";

    /**
     * Only stores the context and task and opens a ProviderInterface; no file, index or thread is
     * created until toStart.
     */
    public Downloader(Context cxt, DownloadTask queneItem) {
        mContext = cxt;
        mItem = queneItem;
        mDataFace = new ProviderInterface(cxt);
    }

    public boolean isRunning() {
        if (STATE_RUNNING == state) {
            return true;
        }
        return false;
    }

    public boolean isPaused() {
        if (STATE_PAUSED == state) {
            return true;
        }
        return false;
    }

    public boolean isStopped() {
        if (STATE_STOPPED == state) {
            return true;
        }
        return false;
    }

    /*
     * update the subthread info
     */
    public void updateSubThreadInfo() {
        // Asks each worker to refresh its progress while holding lockThreads, so toStop or
        // removeAllSubTask cannot clear the list mid-loop.
        synchronized (lockThreads) {
            for (SubThread thread : threads) {
                thread.updateDownloadProgress();
            }
        }
    }

    /*
     * pause the subthread
     */
    public void toPause() {
        // Only changes the state field; no worker is touched or interrupted here.
        state = STATE_PAUSED;
    }

    /*
     * stop the subthread
     */
    public synchronized void toStop() {
        try {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "toStop() state is:" + state);
            }
            // Stopping applies only from running or paused, so calling toStop twice or before any
            // start leaves the state unchanged; workers are interrupted and dropped, so a later
            // toStart builds new ones.
            if (isRunning() || isPaused()) {
                state = STATE_STOPPED;
                synchronized (lockThreads) {
                    for (SubThread thread : threads) {
                        thread.interrupt();
                    }
                    threads.clear();
                }

            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "toStop() Exception is:" + e);
            }
        }

    }

    /*
     * start the subthread;if there is one thread stop,then all start
     */
    public void toStart() {
        // A running downloader is never restarted, which keeps repeated toStart calls from
        // spawning duplicate workers.
        if (isRunning()) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloaderto Start is running:" + mItem.name);
            }
            return;
        }

        // Resuming in place is only possible while at least one existing worker thread is still
        // alive; dead threads cannot be restarted.
        boolean canSendPl = false;
        for (SubThread threadPl : threads) {
            if (threadPl.isAlive()) {
                canSendPl = true;
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG,
                            "Downloaderpl is Aliver："
                                    + threadPl.getName() + " isAliver:"
                                    + threadPl.isAlive());
                }
                break;
            }
        }
        // Paused with live workers: switch back to running and let every existing worker continue
        // from where it stopped, without touching the index or save path.
        if (canSendPl && isPaused() && threads != null
                && threads.size() > 0) {

            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloaderto Start is pausing:" + mItem.name);
            }
            state = STATE_RUNNING;
            for (SubThread thread : threads) {
                thread.toContinue();
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "Downloaderpl:continue："
                            + thread.getName());
                }
            }

        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloaderto Start execute:" + mItem.name);
            }
            // Otherwise start over: make sure the index exists, mark running before startDown so a
            // concurrent toStart returns early, then run the full check and start sequence.
            createThreadFile();
            state = STATE_RUNNING;
            startDown();
        }
        // The task record is saved after either branch, so the stored task reflects any errorCode,
        // downType or path startDown changed.
        mDataFace.updateDownloadTask(mItem);
    }

    private int preCheck() {
        // The result is written to errorCode as well as returned, so startDown's error branches
        // can log and report mItem.errorCode directly.
        mItem.errorCode = checkSavePath();
        return mItem.errorCode;
    }

    private int checkSavePath() {
        // Starts from -1, the value every later step treats as no error, and each check below may
        // overwrite it.
        mItem.errorCode = -1;
        // initial filePath
        if ((4 == mItem.downType)
                && !LangUtil.isNull(mItem.filePath)) {
            // A caller-supplied directory for downType 4: anything at that path that is not an
            // existing directory is deleted and the directory tree is created; on failure
            // errorCode becomes 6.
            File filePathF = new File(mItem.filePath);

            if (!filePathF.exists() || !filePathF.isDirectory()) {
                filePathF.delete(); // path exists but is not a directory, delete it
                if (!filePathF.mkdirs()) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "Downloader create custom file path error " + mItem.name);
                    }
                    mItem.errorCode = 6;
                }
            }
        } else if (null == mItem.filePath || mItem.filePath.trim().equals("")) {

            // No path yet, so storage is chosen by free space for totalSize in this order:
            // external storage gives downType 2, else the app files directory gives 1, else the
            // app cache directory gives 3; if none fits, errorCode 3 is returned at once and the
            // space check at the end is skipped.
            if (SdcardUtil.checkSdcardExist() && SdcardUtil.isAvailableExternalMemorySize(mItem.totalSize)) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "Downloaderdownload type to sdcard");
                }
                mItem.downType = 2;
            } else {
                // get available size
                if (SdcardUtil.isAvailableBlocks(mContext.getFilesDir(), mItem.totalSize)) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "Downloaderdownload type to FILE_CACHE");
                    }
                    mItem.downType = 1;
                } else {
                    if (SdcardUtil.isAvailableBlocks(mContext.getCacheDir(), mItem.totalSize)) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "Downloaderdownload type to system");
                        }
                        mItem.downType = 3;
                    } else {
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "Downloaderdownload type NotEnoughAvailableBlocksError");
                        }
                        mItem.errorCode = 3;
                        return mItem.errorCode;
                    }
                }
            }
            if (-1 == mItem.errorCode) {
                // setFilePath derives filePath from the chosen downType; errorCode is checked
                // again afterwards so a failure there stops the directory and temp-file setup.
                mItem.setFilePath(mContext);
                if (-1 == mItem.errorCode) {
                    if (!SdcardUtil.mkdirByPath(mItem.filePath)) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "make path failure：");
                        }
                        mItem.errorCode = 6;
                    }

                    // The listener is told the path exists even when mkdirByPath failed and
                    // errorCode is already 6.
                    if (null != DownloadService.iDownloadEventListener) {
                        DownloadService.iDownloadEventListener.afterPathCreated(mItem);
                    }

                    if (-1 == mItem.errorCode) {
                        // Because this is a freshly chosen location, any index file left under the
                        // same resourceId is deleted before createThreadFile opens a new one, so
                        // old ranges cannot be resumed into a new temp file.
                        File subOperateFile = new File(getSubOperateFile(mItem));

                        if (subOperateFile.exists()) {
                            subOperateFile.delete();
                        }
                        createThreadFile();

                        mItem.errorCode = setFileInfo();
                    }
                }
            }
        }
        // Runs for every branch that set a path, including a path that was already present and not
        // downType 4: it fills in the temp file if missing and checks space for only the bytes
        // still to fetch.
        if ((mItem.filePath != null)) {
            if (null == mItem.file) {
                mItem.file = SdcardUtil.getTempFile(mItem.filePath, mItem.fileName);
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "Downloader file is null while filepath is not null: "
                            + mItem.name + " progress:" + mItem.progress);
                }
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader check space ");
            }
            // Free space is measured on the parent of filePath; for example totalSize 10,000,000
            // with currentSize 4,000,000 needs 6,000,000 available, otherwise errorCode becomes 3
            // and replaces any earlier code.
            if (!SdcardUtil.isAvailableBlocks(new File(mItem.filePath).getParentFile(),
                    (mItem.totalSize - mItem.currentSize))) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG,
                            "Downloader resume download type NotEnoughAvailableBlocksError");
                }
                mItem.errorCode = 3;
            }

        }

        return mItem.errorCode;
    }

    /*
     * create new downloadOperate
     */
    public void createThreadFile() {
        try {
            // Opens the index only once per Downloader and only when a path is known; an
            // IOException leaves resumefOperate null and sets errorCode 6.
            if (resumefOperate == null && mItem.filePath != null) {
                resumefOperate = new FileOperate(getSubOperateFile(mItem));
            }
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "create FileOperate faulure:" + mItem.name);
            }
            mItem.errorCode = 6;
        }
    }

    /**
     * 当下载是失败的时候，清空所有的子线程。
     */
    public void removeAllSubTask() {
        // The list is emptied without interrupting the workers; FileOperate.deleteFile then
        // removes the task's stored files.
        synchronized (lockThreads) {
            threads.removeAllElements();
        }
        FileOperate.deleteFile(mItem);
    }

    /**
     * 所有子线程任务完成的时候，合并文件之后调用
     */
    public boolean doDownloadFinish(File tempFile) {
        boolean result = true;

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "enter doDownloadFinish.");
        }
        // Any file already holding the final name next to the temp file is deleted first, so the
        // finished download never meets an old copy under that name.
        File f = new File(tempFile.getParent() + File.separator + mItem.fileName);

        if (f.exists()) {
            f.delete();
        }
        // The listener may swap in a different file or return null, and that result decides the
        // outcome below.
        if (null != DownloadService.iDownloadEventListener) {
            tempFile = DownloadService.iDownloadEventListener.processDownloadedTempFile(tempFile, mItem, mDataFace);
        }

        // taskState 7 discards the temp file and sends no state; this path still returns true.
        if (7 == mItem.taskState) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "DownloaderDownloadercancel the merge apk.");
            }
            if (tempFile != null) {
                tempFile.delete();
            }
        } else if (tempFile == null) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "DownloaderDownloader merge null,send failure");
            }
            // Only a null file from the listener gives false and requests state 6.
            DownloadService.getCurrent().requestState(mItem, 6);
            result = false;
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "DownloaderDownloader merge success");
            }

            // On success the task points at the final file and its directory, then state 3 is
            // requested.
            mItem.isFinish = 1;
            mItem.file = tempFile;
            mItem.filePath = tempFile.getParent();
            DownloadService.getCurrent().requestState(mItem, 3);
        }
        return result;
    }

    public void doDownloadingError() {
        // A byte count past the total means the file and ranges cannot be trusted, so the file,
        // the count and every range are dropped and the next attempt starts from zero.
        if (mItem.currentSize > mItem.totalSize) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader" + mItem.name + " mItem.currentSize> mItem.totalSize"
                        + (mItem.currentSize - mItem.totalSize));
            }
            SdcardUtil.deleteFile(mItem.file);
            mItem.currentSize = 0;
            removeAllSubTask();
        }
        // failCount grows on every error and drives the retry delay below.
        mItem.failCount++;

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader DownloadTask.ErrorCode.EmptyError == mItem.errorCode");
        }
        // The error code is chosen in order: full progress gives 9, an active network gives 2, and
        // no network gives 4 after reporting 2 to the listener.
        if (DownloadTask.MAX_PROGRESS == mItem.progress) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader" + mItem.name + " progress ==1000");
            }
            mItem.errorCode = 9;
        } else if (NetworkUtil.hasActiveNetwork(mContext)) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader" + mItem.name
                        + " DownloadTask.ErrorCode.DownloadProcessError");
            }
            mItem.errorCode = 2;
        } else {
            if (null != DownloadService.iDownloadEventListener) {
                DownloadService.iDownloadEventListener
                        .onReportErrorCode(2);
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader DownloadTask.ErrorCode.NetWorkStateError");
            }
            mItem.errorCode = 4;
        }
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader" + mItem.name + " to send error ");
        }
        try {
            DownloadService s = DownloadService.getCurrent();
            if (s != null){
                // Retry time comes from DownloadUtil.nextAction with the fail count and is sent
                // with state 4; if there is no service instance nothing is requested, and
                // exceptions are only logged.
                mItem.retryTime = DownloadUtil.nextAction(mItem.failCount);
                s.requestState(mItem, 4, mItem.retryTime);
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader" + e.toString());
            }
        }
    }

    /**
     * generate temporary file
     */
    private int setFileInfo() {
        // Decides between a fresh and a resumed download from whether the temp file already
        // exists.
        File tempFile = SdcardUtil.getTempFile(mItem.filePath, mItem.fileName);
        // create new file
        if (!tempFile.exists()) {
            try {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "create temp file: " + tempFile.getAbsolutePath());
                }
                tempFile.createNewFile();
            } catch (IOException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "setFileInfo IOException is: " + e);
                }
                return 6;
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "create temp file:done download from 0 ");
            }
            // A newly created file means nothing is written yet, so the count and progress restart
            // at 0.
            mItem.currentSize = 0;
            mItem.progress = 0;
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "tempFile exist，should download as resume ");
            }

            // An existing file resumes from the byte count stored in the provider for this
            // resourceId, and progress is recomputed from it and totalSize.
            mItem.currentSize = mDataFace.getTaskCurrSize(mItem.resourceId);
            mItem.progress = DownloadUtil.getProgress(mItem.totalSize, mItem.currentSize);
        }

        FileOutputStream fos = null;
        try {
            if (tempFile != null) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "~~~~~~~~~~~~~~~~change state");
                }
                // For downType 1 and 3 the file is opened by bare name through openFileOutput,
                // which resolves it in the app files directory, to set world-readable mode; any
                // failure here is only logged and does not change the result.
                if (1 == mItem.downType
                        || 3 == mItem.downType) {
                    // 写入空文件,需要setFilesDir setreadable,
                    // set world-readable mode
                    fos = mContext.openFileOutput(
                            tempFile.getName(), Context.MODE_WORLD_READABLE);
                    fos.flush();
                }
            }
        } catch (FileNotFoundException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "tempFile no found while change it,s right");
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "io exception while change it,s right");
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.e(TAG, "close changing temp file right io excetpion");
                    }
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, e.toString());
                    }
                }
            }
        }
        // Returns -1 in every case except a createNewFile IOException, which returns 6.
        mItem.file = tempFile;
        return -1;
    }

    private void doStartDownloadFail(String des) {
        // State goes back to none so a later toStart is not blocked by the running check.
        state = STATE_NONE;
        Bundle descData = new Bundle();
        descData.putString(Downloader.BUNDLE_DES, des);
        DownloadService.getCurrent().requestState(mItem,
                6, descData);
    }

    /*
     * connect and read the http
     */
    public void startDown() {
        try {
            // Codes -1, 1 to 6 come from preCheck; any other value falls to the default and does
            // nothing.
            int preCheckResult = preCheck();
            switch (preCheckResult) {
                case -1:
                    if (!resumeDownload()) {
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "Downloaderno eror");
                        }
                        // No resumable ranges, so one worker is created over the whole size.
                        createAndStart(1);
                    }
                    break;
                // These codes fail the start outright with state 6 and no retry.
                case 1:
                case 3:
                case 5:
                case 6: {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "Downloader" + mItem.name + "　failure error:"
                                + mItem.errorCode);
                    }
                    doStartDownloadFail("do start download fail" + mItem.errorCode);
                    if (null != DownloadService.iDownloadEventListener) {
                        DownloadService.iDownloadEventListener.onReportErrorCode(mItem, "　failure error:", DownloadTask.getReportCode(mItem.errorCode));
                    }
                }
                    break;
                // These codes go through doDownloadingError, which counts the failure and
                // schedules a retry.
                case 2:
                case 4:
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "Downloader" + mItem.name + "doDownloadingError error:"
                                + mItem.errorCode);
                    }
                    if (null != DownloadService.iDownloadEventListener) {
                        DownloadService.iDownloadEventListener.onReportErrorCode(mItem, "do Start error:", DownloadTask.getReportCode(mItem.errorCode));
                    }
                    doDownloadingError();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG,
                        mItem.name + ":startDown() DownloadTask.ErrorCode.UnKnownError exception is: "
                                + e.toString());
            }
            // Any runtime failure in the sequence gets errorCode 7 and fails the start without
            // retry.
            mItem.errorCode = 7;
            doStartDownloadFail("exception:" + e.toString());
        } catch (StopRequest e2) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, mItem.name
                        + ":startDown() DownloadTask StopRequest exception is: " + e2.toString());
            }
            // StopRequest is caught after Exception, which Java only allows because it is not an
            // Exception subclass; its final status becomes the error code and the retry path runs.
            mItem.errorCode = e2.mFinalStatus;
            doDownloadingError();
        }
    }

    public void afterPerDown(long length) {
        // Workers call this concurrently, so the add is done under lock to avoid losing
        // increments.
        synchronized (lock) {
            mItem.currentSize += length;
        }
    }

    public void fireEntityLegth(long length, long threadId) {
        // Acts only when the server reports a nonzero length that differs from totalSize; 0 or an
        // equal length is ignored.
        if (0 != length && mItem.totalSize != length) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "0 != entitySize && mItem.totalSize != entitySize:");
            }
            // The new total is saved, the reporting worker's range end is stored in the index, and
            // the shared container entry is updated to match.
            mItem.totalSize = length;
            mDataFace.updateTotalSizeById(mItem.resourceId, length);
            // AA double taks,entity length update by one subthread,other is
            // same
            updateSubTaskEndPosById((int) threadId, length);
            // AA update after set size
            DownloadingTaskContainer ti = DownloadingTaskContainer.getInstance();
            // getItemByresourceId is expected to find this task; its result is used without a null
            // check.
            if (ti != null) {
                ti.getItemByresourceId(mItem.resourceId).totalSize = mItem.totalSize;
            }
        }

    }

    public void updateSubTaskEndPosById(int threadId, long currPos) {
        // Requires an open index; after clearOperateFileAndSetNull this call would dereference
        // null.
        resumefOperate.updateSubTaskEndPosById(threadId, currPos);
    }

    /**
     * create and start subthread
     * 
     * @throws StopRequest
     */
    private void createAndStart(int count) throws StopRequest {
        // Passing start=false lets the first worker be marked as the length reporter before it
        // runs, so the flag is set when the thread begins.
        createSubThread(mItem.totalSize, count, 0, false);
        if (threads.isEmpty() == false) {
            // With count 1 this is the only worker, covering bytes 0 to totalSize minus 1.
            threads.get(0).canReportEntityLegth();
            threads.get(0).start();
        }
    }

    /**
     * get subthread pieceSize, the value depends on the used Ps(Cmt,Cu,etc)
     */
    public long getPieceSize(long totalSize) {
        return pieceSize(totalSize, getThreadCount());
    }

    public long pieceSize(long totalSize, int threadCount) {
        // Integer division; the remainder is not lost because createSubThread stretches the last
        // range to the end, and a threadCount of 0 would throw ArithmeticException.
        return totalSize / threadCount;
    }

    /**
     * Synchronized on the Downloader, so reads and writes of freeTask are seen across threads.
     */
    public synchronized int getFreeTask() {
        return freeTask;
    }

    public synchronized void setFreeTask(int freeTask2) {
        freeTask = freeTask2;
    }

    public synchronized int getTaskTotalNum() {
        return threads.size();
    }

    /**
     * 
     * @param alltaskSize size to split among the new threads
     * @param count number of threads to create
     * @param lastErrorSize start offset, 0 if first time create threads
     * @throws StopRequest
     */
    public void createSubThread(long alltaskSize, int count, long lastErrorSize, boolean start)
            throws StopRequest {
        // Ranges cover offsets lastErrorSize to lastErrorSize plus alltaskSize minus 1.
        long totalSize = lastErrorSize + alltaskSize;

        long pieceSize = pieceSize(alltaskSize, count);

        long startPos = lastErrorSize;
        long endPos = pieceSize + lastErrorSize;
        // The inclusive end is pieceSize minus 1 only when starting at 0; for alltaskSize 1000 and
        // count 2 this gives 0 to 499 and 500 to 999, and for lastErrorSize 100, alltaskSize 900
        // it gives 100 to 550 and 551 to 999.
        if (0 == lastErrorSize) {
            endPos = pieceSize - 1;
        }
        int threadSize = 0;
        // 获取当前线程数量
        synchronized (lockThreads) {
            threadSize = threads.size();
        }
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader resumedownload createSubThread set size:" + (threadSize + count));
        }

        long model_id = 0l;
        for (int i = 0; i < count; i++) {
            // The last range always ends at totalSize minus 1 so the division remainder is
            // covered.
            if (i == count - 1) {
                endPos = totalSize - 1;
            }
            SubTaskModel model = new SubTaskModel();// 子线程数据库实体bean
            model.setResId(mItem.resourceId);
            model.setCurrPos(startPos);
            model.setStartPos(startPos);
            model.setEndPos(endPos);
            model.setId(threadSize + i + 1);
            model.getId();
            // Each range is stored in the index before its worker exists; the id returned by
            // insert becomes the worker's id and thread name suffix.
            model_id = resumefOperate.insert(model);

            if (DebugLog.isDebug()){
            	DebugLog.d(TAG, "Downloader insert model:start:"+startPos+" current:"+startPos+" end:"+endPos);
            }
            // Worker ids continue from the current list size, so added threads get ids after those
            // already present.
            SubThread subThread = new SubThread(this, startPos, endPos,
                    model_id, resumefOperate.getFileName());
            subThread.setName("subThread:" + mItem.name + ":" + model_id);
            synchronized (lockThreads) {
                threads.add(subThread);
            }
            if (start) {
                subThread.start();
            }
            // The next range starts right after this one's inclusive end.
            startPos = endPos + 1;
            endPos += pieceSize;
        }
    }

    /**
     * 获取某个下载任务的id列表文件路径
     */
    public static String getSubOperateFile(DownloadTask mItem) {
        // The index file sits beside the temp file and is named by resourceId, for example "/x/dl"
        // and 42 give "/x/dl/42".
        return mItem.filePath + File.separator + mItem.resourceId;
    }

    /**
     * 根据网络状态和文件大小取线程数量。
     */
    private int getThreadCount() {
        // Gives 1 on network type 2 or when totalSize is at most 524288 bytes, and otherwise 2,
        // including sizes above 1048576 bytes.
        int threadCount = 2;
        int netType = NetworkUtil.getPsType(mContext);
        if (2 == netType) {
            threadCount = 1;
        } else {
            if (mItem.totalSize <= 524288L) {
                threadCount = 1;
            } else if (524288L < mItem.totalSize
                    && 1048576L >= mItem.totalSize) {
                threadCount = 2;
            }
        }
        return threadCount;
    }

    /**
     * 每次任务下载都从id文件中获取为下载完成任务，start那些失败的线程
     * 
     * @return false:need recall createAndStart
     *         true: resumed, or threads already running
     */
    private boolean resumeDownload() {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader start resume progress:" + mItem.progress);
        }
        // With no index or an empty one, the caller creates fresh workers.
        if (null == resumefOperate || resumefOperate.size() <= 0) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "Downloader" + mItem.name + " resumeDownload set size: none，null reasion is:"
                        + ((null == resumefOperate) ? "null" : "0"));
            }
            return false;
        } else {
            // If any existing worker is still alive, nothing new is started and true is returned
            // so the caller does not add workers either.
            if (threads.size() > 0) {
                for (int i = 0; i < threads.size(); i++) {
                    if (threads.get(i) != null && threads.get(i).isAlive()) {
                        if (DebugLog.isDebug()) {
                            DebugLog.e(TAG, " resumeDownload and has SubThread is alive,so just return,the alive thread name:"
                                            + threads.get(i).getName());
                        }
                        // there alive thread;can return
                        return true;
                    }
                }
            }
            // These ranges are what gets rebuilt; none means there is nothing to resume.
            List<SubTaskModel> list = resumefOperate.querySubTaskTodo();

            if (list == null || list.size() == 0) {
                return false;
            } else {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "resumeDownload(), list.size()=" + list.size());
                }
            }

            // 初始化这个currentSize
            mItem.currentSize = 0;

            // currentSize is rebuilt from the stored ranges rather than trusted, and the temp file
            // is located again.
            mItem.file = SdcardUtil.getTempFile(mItem.filePath, mItem.fileName);

            long startPos = 0;
            // startPos here sums range lengths, not an offset; ranges 0 to 499 at current 200 and
            // 500 to 999 at current 600 give 1000 in total and 300 bytes written.
            if (list.size() > 1) {
                supportMultDownload = true;
            }
            for (SubTaskModel subModel : list) {

                startPos += (subModel.getEndPos() - subModel.getStartPos() + 1);

                mItem.currentSize += (subModel.getCurrPos() - subModel.getStartPos());
                SubThread thread = new SubThread(this, subModel.getCurrPos(),
                        subModel.getEndPos(), subModel.getId(),
                        resumefOperate.getFileName());
                thread.setResumeDownload(true);
                thread.setName("subThread:" + mItem.name + ":" + subModel.getId());
                threads.add(thread);
            }
            // AA process resume,the data task database missing too many data
            if ((startPos != mItem.totalSize) && !mItem.file.exists()
                    && mItem.file.length() < startPos) {

                if (DebugLog.isDebug())
                    DebugLog.d(TAG, "DownloaderRESUME_FAIL");
                // Ranges that do not add up to the total while the temp file is missing are
                // dropped, and the task is reset to zero so startDown creates fresh workers.
                state = STATE_NONE;
                clearOperateFileAndSetNull();
                mItem.currentSize = 0;
                mItem.progress = 0;
                SdcardUtil.deleteFile(mItem.file);
                removeAllSubTask();
            } else {
                // Progress is recomputed from the rebuilt byte count before the completeness
                // check.
                mItem.refreshSelfProgress(mItem.currentSize);
                if (DebugLog.isDebug())
                    DebugLog.d("", "mItem.totalSize != 0:" + (mItem.totalSize != 0));
                if (DebugLog.isDebug())
                    DebugLog.d("",
                            "mItem.progress == DownloadTask.MAX_PROGRESS:"
                                    + (mItem.progress == DownloadTask.MAX_PROGRESS));
                // A task already at full progress with no error can be finished at once if the
                // listener confirms it; state 3 is then requested and no worker is started.
                if (mItem.totalSize != 0
                        && -1 == mItem.errorCode
                        && DownloadTask.MAX_PROGRESS == mItem.progress
                        && null != DownloadService.iDownloadEventListener) {
                    if (DownloadService.iDownloadEventListener.alreadyDownloaded(mItem)) {

                        if (DebugLog.isDebug()) {
                            DebugLog.d("", "already download ,send success");
                        }

                        // need update state
                        DownloadService.getCurrent().requestState(mItem,
                                3);
                        return true;
                    } else if (DebugLog.isDebug()) {

                        DebugLog.d("", "already download ,send success");
                    }

                }

                // Otherwise every rebuilt worker starts from its stored current offset.
                for (SubThread subthread : threads) {
                    subthread.start();
                }
                if (DebugLog.isDebug())
                    DebugLog.d(TAG, "resumeDownload" + " RESUME_SUCCESS:progress:"
                            + mItem.progress);
                // download/resume as the data base download info
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭关联的FileOperate和清空
     */
    public void clearOperateFileAndSetNull() {
        if (DebugLog.isDebug())
            DebugLog.d(TAG, "Downloader clearOperateFileAndSetNull");
        // Closing and nulling lets createThreadFile or remainingDownloads reopen the index later.
        if (null != resumefOperate) {
            resumefOperate.close();
            resumefOperate = null;
        }
    }

    /**
     * be called while requset close by downloadservice,so the file not null
     */
    public long remainingDownloads() {
        long remaining = 0L;
        try {
            List<SubTaskModel> list = null;
            // The index may already be closed, so it is reopened from the task's path before
            // querying.
            if (resumefOperate == null) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "resumefOperate was set null by downloadservice");
                }
                resumefOperate = new FileOperate(getSubOperateFile(mItem));
            }
            list = resumefOperate.querySubTaskTodo();

            if (list != null && list.size() != 0) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "remainingDownloads list size is:" + list.size());
                }

                for (SubTaskModel subModel : list) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, mItem.name + " " + "remainingDownloads mode:"
                                + subModel.getId() + " " + subModel.getStartPos() + "|"
                                + subModel.getCurrPos() + "|" + subModel.getEndPos());
                    }
                    // This adds up the bytes already written inside every range of the resume file
                    // and subtracts that from totalSize. The method returns 0 once all ranges are
                    // written, which monitor treats as finished.
                    remaining += (subModel.getCurrPos() - subModel.getStartPos());
                }

            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "remainingDownloads list size is:0");
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "remainingDownloads Exception is: " + e);
            }
        }
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "remainingDownloads reamin:" + (mItem.totalSize - remaining));
        }
        // If the query throws, only the bytes summed before the failure are subtracted, so the
        // result stays above 0 and is not taken as finished.
        return mItem.totalSize - remaining;
    }

    /**
     * if download finshed then call this
     */
    private void monitor() {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader closeSubThreads");
        }

        // Finish and error handling go through mItem.task, while the remaining-bytes check and
        // error code use this object.
        if (null != mItem && null != mItem.task) {
            {
                mItem.task.updateSubThreadInfo();

                // taskState 2 or 7, or a stopped downloader, ends here without finishing or
                // reporting an error.
                if (2 == mItem.taskState
                        || 7 == mItem.taskState
                        || isStopped()) {
                    // do nothing if is waiting merge or cancel apk
                } else {
                    // The index is read before it is closed, and it is closed before finishing or
                    // error handling either way.
                    if (0l == remainingDownloads()) {
                        if (DebugLog.isDebug())
                            DebugLog.d(TAG, "Downloader call do finish");
                        mItem.task.clearOperateFileAndSetNull();
                        mItem.task.doDownloadFinish(mItem.file);
                    } else {
                        getErrorCode();
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "download service error code is:" + mItem.errorCode);
                        }
                        mItem.task.clearOperateFileAndSetNull();
                        mItem.task.doDownloadingError();
                    }
                }
            }
        }
    }

    /**
     * process task and check all threads
     */
    public synchronized void processIfOk(SubThread subThread) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Downloader processIfOk of thread:" + Thread.currentThread());
        }
        // finish sub thread if sub runned over
        subThread.finish();

        // The Downloader monitor is held, so workers run this one at a time; the call whose finish
        // leaves no unfinished worker runs monitor.
        int size = 0;
        synchronized (lockThreads) {
            for (SubThread thread : threads) {
                if (!thread.isFinished()) {
                    size++;
                }
            }
        }
        // all sub finished will to merge threads
        if (size == 0) {
            monitor();
        }
    }

    private void getErrorCode() {
        // Counts worker results; lastError keeps the code of the last failed worker in list order.
        int lastError = -1;
        int iSubResult = 0;
        int iSubResultFalse = 0;
        for (SubThread thread : threads) {
            if (thread.getResult() == false) {
                iSubResultFalse++;
                lastError = thread.getLastError();
            } else {
                iSubResult++;
            }
        }
        // No failed worker clears the error to -1.
        if (iSubResultFalse == 0) {
            mItem.errorCode = -1;
        } else {
            // Only when every worker failed and no bytes were written does the worker's own code
            // apply; for example one failure with code 5 beside one success gives 2.
            if (iSubResult == 0 && mItem.currentSize <= 0) {
                mItem.errorCode = lastError;
            } else {
                mItem.errorCode = 2;
            }
        }
    }

}
