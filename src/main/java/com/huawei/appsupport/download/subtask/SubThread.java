/*
 * Downloads one byte range of a shared download into the target file on a background thread,
 * reporting bytes written, sizes and errors to the owning Downloader. run() reads a retry mode
 * from shared preferences. Mode 2 sends one un-ranged HTTPS request and skips ahead to
 * startPosition. Other modes loop over inclusive request ranges chosen by getReadRange, calling
 * download for each. While reading, the code writes through a BufferedRandomAccessFile, blocks in
 * ifNeedPause until toContinue is called, and through newTask may hand the tail of its range to a
 * new SubThread, shrinking endPosition; the thread marked by canReportEntityLegth also learns the
 * total size from its first response.
 */
package com.huawei.appsupport.download.subtask;

import android.content.Context;
import android.os.Process;

import com.huawei.appsupport.download.DownloadService;
import com.huawei.appsupport.download.DownloadTask;
import com.huawei.appsupport.download.Downloader;
import com.huawei.appsupport.download.StopRequest;
import com.huawei.appsupport.http.DefaultHttpRequestRetryHandler;
import com.huawei.appsupport.http.HiRedirectHandler;
import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.http.impl.CustomSSLSocketFactory;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载工作线程
 *
 */
public class SubThread extends Thread {

    /** 日志标签 */
    public static final String TAG = "SubThread";

    /** 分片下载状态，1-下载中 3-下载结束 */
    private int state = 0;

    /**
     * Progress file path handed, with subId and the start offset, to each BufferedRandomAccessFile
     * this thread opens.
     */
    String SubProgressFile = null;

    /** 下载地址 */
    private String url = "";

    /** 开始下载的位置 */
    private long startPosition = 0L;

    /** 结束下载的位置 */
    private long endPosition = 0L;

    /** 暂时结束下载的位置 */
    long currEndPos = 0L;

    /**
     * Writer for the current request; replaced by each download or downloadHTTPS call, closed in
     * their finally blocks, and flushed by updateDownloadProgress.
     */
    BufferedRandomAccessFile buffwrite = null;

    /** 一次读流的最大字节数，bytes, 移动2G网络的CacheSize为512，移动3G、WiFi的CacheSize为4096 */
    private final int CACHE_SIZE_2G = 512;

    /**
     * Read buffer size for mobile networks that are not wap.
     */
    private final int CACHE_SIZE_3G = 4096;

    /**
     * Read buffer size chosen by getReadRange for network types 0 and 1.
     */
    private final int CACHE_SIZE_WIFI = 4096;

    /**
     * Holds the 2G size until getReadRange runs; the HTTPS path never calls getReadRange, so it
     * reads with 512-byte buffers.
     */
    private int cacheSize = CACHE_SIZE_2G;

    /** 下载器 */
    private Downloader dlt;

    /** 分片id */
    private long subId;

    /** 剩余未下载大小超过1M时才拆分新的分片 */
    private final long MAX_NEW_PIECE = 1024 * 1024;

    /** wap网络下每次请求的最大范围为512KB */
    private final long MAX_WAP_RANGE = 512 * 1024;

    /** 下载结果 true 下载成功，false 下载失败 */
    private boolean bResult = false;

    /** 记录最后一个分片任务，是为了获取服务器的文件大小 */
    private boolean scoutThread = false;

    /** 是否从暂停状态恢复下载的标识 */
    private boolean isResumeDownload = false;

    /** 错误码 */
    private int lastError = -1;

    /**
     * 构造函数。
     *
     * @param dld
     *            多线程下载
     * @param startPosition
     *            分片开始位置
     * @param endPosition
     *            分片结束位置
     * @param id
     *            分片id
     * @param SubProgress
     *            分片进度文件
     */
    public SubThread(Downloader dld, long startPosition, long endPosition, long id, String SubProgress) {
        this.dlt = dld;
        this.subId = id;
        // The item URL is encoded once here and reused for every request this thread makes.
        this.url = StringCodec.encodingURL(dld.mItem.url);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.SubProgressFile = SubProgress;
        // Takes one free-task slot from the downloader; run's finally gives it back only when the
        // last request succeeded.
        dlt.setFreeTask(dlt.getFreeTask() - 1);
    }

    /**
     * 通知继续。
     */
    public synchronized void toContinue() {
        // Wakes a thread blocked in ifNeedPause, which waits on this same object; the woken thread
        // resumes its read loop directly.
        notifyAll();
    }

    /**
     * 判断分片下载是否结束。
     *
     * @return boolean 是否结束
     */
    public boolean isFinished() {
        // State 3 is set only by finish(); run sets 1, so a thread that has left run without
        // finish() still reads as not finished.
        return 3 == state;
    }

    /**
     * 获取最后一个分片的多线程下载标识
     */
    public void canReportEntityLegth() {
        // Marks this piece as the one whose first response is used to learn the total file size;
        // getEntityLegth clears the flag, so this happens once.
        scoutThread = true;
    }

    /**
     * 获取下载分片id。
     *
     * @return subId 分片id
     */
    public long getSubId() {
        return subId;
    }

    /**
     * 下载
     */
    @Override
    public void run() {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "Start:" + startPosition + "-" + endPosition);
        }

        // startPos advances through the piece one request at a time, while startPosition stays at
        // the piece start for logging and the HTTPS path.
        long startPos = startPosition;
        state = 1;

        try {
            // 设置线程的优先级
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            /* 读取下载重试方式 */
            int downFlag = dlt.mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE)
                    .getInt("downFlag", 0);

            // Mode 2 fetches the piece through downloadHTTPS and returns; the return still runs
            // the finally block, which reads the bResult it left.
            if (downFlag == 2) {
                if (DebugLog.isDebug()) {
                    DebugLog.d("", Thread.currentThread().getName() + " downFlag:" + downFlag);
                }
                downloadHTTPS();
                return;
            }

            // An empty or inverted range makes no request; bResult then stays false and no free
            // slot is returned.
            if (startPos < endPosition) {
                do {
                    boolean isWap = NetworkUtil.psIsWap(dlt.mContext);
                    // currEndPos is the inclusive end of this request; under wap it is capped,
                    // e.g. startPos 0 and endPosition 2,000,000 give 524,288, so the next pass
                    // starts at 524,289.
                    this.currEndPos = getReadRange(startPos, endPosition, isWap);
                    // A failed or stopped request ends the whole piece; this thread makes no retry
                    // of its own.
                    if (!download(startPos, isWap, downFlag)) {
                        break;
                    }

                    // endPosition may have been lowered by newTask during the request, so the
                    // current value is compared here.
                    if (this.currEndPos == endPosition) {
                        break;
                    }
                    startPos = this.currEndPos + 1;
                } while (startPos < this.endPosition && !dlt.isStopped());

            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, ":run() exception is: " + e.toString());
            }

            // Code 2 marks an exception escaping the request loop, such as from preferences or the
            // network type; download catches its own timeout, IO and stop errors.
            lastError = 2;
        } finally {

            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "End:" + startPosition + "-" + this.currEndPos);
            }
            if (dlt != null) {
                if (this.bResult) {
                    dlt.setFreeTask(dlt.getFreeTask() + 1);
                }
                // processIfOk hears about the thread on every exit, successful or not, so the
                // downloader can inspect getResult and getLastError.
                dlt.processIfOk(this);
            }
        }

    }

    /**
     * 设置分片的下载状态，1-下载中，3-下载结束
     */
    public void finish() {
        state = 3;
    }

    /**
     * 获取本次请求的结束位置，并设置每次读流大小（wap网络下每次读流512字节且请求范围不超过512KB，其他网络下每次读流4096字节）。
     *
     * @param currBegin
     *            开始下载的位置
     * @param currEnd
     *            结束下载的位置
     * @param isWap
     *            是否为wap
     * @return 本次请求的结束位置
     */
    private long getReadRange(long currBegin, long currEnd, boolean isWap) {
        // Network types 0 and 1 take the full remaining range with 4096-byte reads; other types
        // read 512 bytes with the range capped under wap, or 4096 bytes otherwise.
        int netType = NetworkUtil.getPsType(dlt.mContext);
        cacheSize = CACHE_SIZE_WIFI;

        long tempRange = currEnd - currBegin;
        long tmpNewEnd = currEnd;
        if (1 != netType && 0 != netType) {
            if (isWap) {
                cacheSize = CACHE_SIZE_2G;

                /* 判断分段下载是否大于wap网络的最大分片 */
                if (MAX_WAP_RANGE < tempRange) {
                    // The cap is inclusive: begin 1,000 gives end 525,288, a request of 524,289
                    // bytes.
                    tmpNewEnd = currBegin + MAX_WAP_RANGE;
                }
            } else {
                cacheSize = CACHE_SIZE_3G;
            }
        } else {
            cacheSize = CACHE_SIZE_WIFI;
        }

        return tmpNewEnd;
    }

    /**
     * 获取实际下载大小（文件总大小）。
     *
     * @param response
     *            服务器响应
     * @param contentLengt
     *            响应内容长度
     * @throws IOException
     *             IO异常
     */
    private void getEntityLegth(HttpResponse response, long contentLengt) throws IOException {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "execute read real size from server，contentLengt is：" + contentLengt);
        }

        long realLength = contentLengt;

        // Parses the total from a value like "bytes 0-99/1000": the text after '/' gives
        // realLength 1000, endPosition becomes 999 and multi-piece download is enabled.
        Header headers = response.getLastHeader("Content-Range");
        if (null != headers && headers.getValue().startsWith("bytes")) {
            String size = headers.getValue();
            int totalIndex = size.indexOf('/');
            // With no '/', the body length is reported as the total.
            if (-1 == totalIndex) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "getEntityLegth Content-Range=" + headers);
                }
                fireEntityLegth(contentLengt, subId);
                scoutThread = false;
                return;
            }

            try {
                realLength = Long.parseLong(headers.getValue().substring(totalIndex + 1));

                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "parser size from header is:" + realLength);
                }

                // A total smaller than this body, or equal to 0, is not used; the body length is
                // reported instead and multi-piece support is left unchanged.
                if (contentLengt > realLength || 0 == realLength) {
                    realLength = contentLengt;
                    fireEntityLegth(realLength, subId);
                    scoutThread = false;
                    return;
                }

                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, " update total :" + endPosition);
                }

                /* 直接更新总的大小，并通知任务已经开始可多线程下载 */
                endPosition = realLength - 1;
                // Only this branch enables splitting in newTask; from now on free slots can take
                // over the tail of a piece.
                dlt.supportMultDownload = true;

                fireEntityLegth(realLength, subId);
            } catch (NumberFormatException numex) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "getEntityLegth NumberFormatException=" + headers);
                }

                // realLength still holds the body length when parsing fails, so that is what gets
                // reported.
                fireEntityLegth(realLength, subId);
            }

        } else {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "getEntityLegth get 'Content-Range'=" + headers);
            }

            fireEntityLegth(realLength, subId);
        }
        // Cleared on every path that reaches here, so the total is reported once per thread.
        scoutThread = false;
    }

    /**
     * 续传时读取部分内容。
     *
     * @param in
     *            输入流
     * @param shiftsize
     *            需要读取的大小
     * @return 是否跳过了全部内容
     * @throws IOException
     *             IO异常
     * @throws StopRequest
     *             请求被终止
     */
    private boolean skip(InputStream in, long shiftsize) throws IOException, StopRequest {
        // Repeats InputStream.skip until shiftsize bytes are gone, since one call may skip fewer;
        // e.g. 10,000 with calls skipping 4,096 each leaves 5,904, then 1,808. A call skipping 0
        // bytes ends the loop with false.
        long size = shiftsize;
        long skiped = 0L;
        long actSkip;
        do {
            actSkip = in.skip(size);
            if (actSkip > 0) {
                // A null writer means nothing needs flushing yet, but a pause still blocks here.
                ifNeedPause(null);
                // The stop check comes before actSkip is counted, so a stopped skip reports false
                // even if that last call finished the job.
                if (Thread.interrupted() || dlt.isStopped()) {
                    // 如果用户终止了下载 就返回
                    break;
                }
                skiped += actSkip;
                if (skiped != shiftsize) {
                    size = shiftsize - skiped;

                    if (DebugLog.isDebug()) {
                        DebugLog.d("skip", " skiped:" + skiped + " skin:" + shiftsize + " task:" + dlt.mItem.name);
                    }

                    continue;
                }
            }
            break;
        } while (shiftsize > skiped);

        return skiped == shiftsize;
    }

    /**
     * 下载指定范围的数据。
     *
     * @param star
     *            开始的位置
     * @param isWap
     *            是否为wap网络
     * @param downFlag
     *            下载重试方式
     * @return true-下载结束 false-下载中断或终止
     */
    private boolean download(long star, boolean isWap, int downFlag) {
        DefaultHttpClient httpClient = null;
        HttpGet httpGet = null;
        InputStream inputStream = null;
        // 重置下载结果
        bResult = false;
        // 当前下载位置
        long currPos = star;
        // currPos counts bytes written; myCurrPos marks what has already been reported, so each
        // fireAfterPerDown passes only the new bytes.
        long myCurrPos = currPos;
        try {
            // A new client per request; close shuts its connection manager down in finally.
            httpClient = INetConnect.createNewHttpClient(dlt.mContext, true);
            // Under wap the Range ends at currEndPos; otherwise, unless downFlag is 1, it is
            // open-ended from star and the read loop stops at currEndPos. downFlag 1 sends no
            // Range and relies on skip.
            httpGet = new HttpGet(this.url);
            if (DebugLog.isDebug()) {
                DebugLog.d("", "download url is:" + this.url);
            }

            /* 设置HTTP失败重试方式 */
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler());

            /* 设置302转向处理 */
            httpClient.setRedirectHandler(new HiRedirectHandler());

            // ctwap 方式下载
            if (isWap) {
                // 设置下载范围
                httpGet.addHeader("Range", "bytes=" + star + "-" + currEndPos);
            } else if (downFlag != 1) { // 标准连接 下载方式

                // 设置下载范围 不知道文件大小 强制把差根据startPos点续传 endPos 无效
                httpGet.addHeader("Range", "bytes=" + star + "-");
            }
            // 调用UA头
            httpGet.addHeader("User-Agent", "HiSpace");
            // 设置连接为长连接
            httpGet.addHeader("Connection", "Keep-Alive");

            // 请求连接
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "statusCode=" + statusCode);
            }
            // getContentLength gives -1 for an unknown length, which is rejected below along with
            // any status other than 200 and 206.
            long contentLengt = response.getEntity().getContentLength();

            // 上报请求结果
            if (DownloadService.iDownloadEventListener != null) {
                // Sent for every response, before the status is checked.
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name + " st:"
                        + star + ",ed:" + currEndPos + " le:" + contentLengt + " t:"
                        + Thread.currentThread().getName(), DownloadTask.getReportCode(statusCode));
            }

            // 判断状态码，只有返回206和200且长度已知时才可以正常下载文件
            if ((HttpStatus.SC_OK != statusCode && HttpStatus.SC_PARTIAL_CONTENT != statusCode)
                    || -1 == contentLengt) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG,
                            "failure thread:" + Thread.currentThread().getName() + "+, statusCode= " + statusCode);
                }

                // 当前下载失败
                lastError = 5;

                // 上报错误状态码
                if (DownloadService.iDownloadEventListener != null) {
                    DownloadService.iDownloadEventListener.onReportErrorCode(statusCode);
                    DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name
                            + "state error:" + statusCode, "3" + statusCode);
                }
                // bResult is still false from the reset at the top, so this returns false with
                // lastError 5 and no file opened.
                return bResult;
            }

            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "contentLength=" + contentLengt + ", Range bytes=" + star + "-" + currEndPos);
            }

            inputStream = response.getEntity().getContent();
            // 缓存大小
            byte[] buffer = new byte[cacheSize];

            /* 判断是否为最后一个分片任务，因为要获取服务器的文件大小 */
            if (scoutThread) {
                // The scout first takes the body length as its end; getEntityLegth may then
                // replace it with the Content-Range total minus 1, and currEndPos follows so the
                // loop covers the whole body.
                this.endPosition = contentLengt - 1;
                this.currEndPos = this.endPosition;

                getEntityLegth(response, contentLengt);
            }

            // 续传时跳过已下载的部分
            if (((isResumeDownload && contentLengt == dlt.mItem.totalSize) || (1 == downFlag)) && 0 != star) {
                // A resumed response as long as the item's total size, or any downFlag 1 response,
                // is taken to start at byte 0, so star bytes are discarded first; at star 0
                // nothing is skipped.
                if (!skip(inputStream, star)) {
                    bResult = false;
                    return bResult;
                }
            }

            // 结构函数。
            buffwrite = new BufferedRandomAccessFile(dlt.mItem.file, subId, SubProgressFile, myCurrPos);

            // 定位到写入位置
            buffwrite.seek(star);

            // Success is assumed from here on; only a stop or an exception turns it back to false.
            bResult = true;

            // realRead is the absolute offset just past the last byte received, starting at the
            // write position star.
            long realRead = star;
            int readSize = 0;
            // Each pass reads at most cacheSize bytes and stops once realRead passes currEndPos.
            // The range is inclusive, so the byte at currEndPos is still read, and the trimming
            // step below drops anything past it.
            while (realRead <= this.currEndPos && (readSize = inputStream.read(buffer, 0, cacheSize)) > 0) {

                realRead += readSize;

                /* 避免有时候取出比需要的多 */
                if (realRead > currEndPos) {
                    long tmpSub = realRead - currEndPos;
                    // With realRead 96 before a read of 8 and currEndPos 99, realRead becomes 104,
                    // tmpSub 5 and readSize 4, writing offsets 96 to 99.
                    readSize = (int) (readSize - tmpSub + 1);
                }

                buffwrite.write(buffer, 0, readSize);
                currPos += readSize;
                fireAfterPerDown(currPos - myCurrPos);
                myCurrPos = currPos;

                // A pause flushes the writer and blocks this thread inside the loop, with the
                // response still open, until toContinue.
                ifNeedPause(buffwrite);
                // May give the rest of the piece to a new thread and lower endPosition; the
                // returned end then bounds the loop, so reading stops early.
                currEndPos = newTask(this.endPosition, realRead, isWap);

                // Thread.interrupted clears the interrupt flag as it checks it.
                if (Thread.interrupted() || dlt.isStopped()) {
                    // 如果用户终止了下载 就返回
                    bResult = false;
                    break;
                }
            }

            fireAfterPerDown(currPos - myCurrPos);

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first;
            // both set lastError 4.
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "error thread:" + Thread.currentThread().getName() + " SocketTimeoutException is: " + e);
            }

            // 发生错误
            bResult = false;
            // 超时错误
            lastError = 4;

            // 上报异常
            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name
                        + "　SocketTimeoutException:" + " t:" + Thread.currentThread().getName(), "");
            }
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "error thread:" + Thread.currentThread().getName() + " IOException is: " + e);
            }

            // 发生错误
            bResult = false;
            // 下载异常
            lastError = 4;

            // 上报异常
            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name + "　IOException:"
                        + " t:" + Thread.currentThread().getName(), "");
            }
        } catch (StopRequest ex) {
            // 发生错误
            bResult = false;
            // 下载异常
            lastError = ex.mFinalStatus;

            // lastError takes the status carried by the StopRequest, which ifNeedPause or skip can
            // throw.
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "error thread:" + Thread.currentThread().getName() + " StopRequest is: " + ex);
            }

            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name + "　StopRequest:"
                        + " t:" + Thread.currentThread().getName(), "");
            }
        } finally {

            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "subId=" + subId + ", End:" + star + "-" + currPos);
            }

            // Any byte written in this request resets the item's retry and fail counters, even if
            // the request then failed.
            if ((currPos - star) > 0) {
                dlt.mItem.retryTime = 0;
                dlt.mItem.failCount = 0;
            }

            // Runs on every exit, including the early returns, so each request's client and writer
            // are released.
            close(inputStream, buffwrite, httpGet, httpClient);
        }

        return bResult;
    }

    /**
     * 有空闲线程且剩余未下载部分较大时，拆分出新的分片任务
     *
     * @param end
     *            当前分片的结束位置
     * @param realRead
     *            已读取到的位置
     * @param isWap
     *            是否为wap网络
     * @return 新的暂时结束下载的位置
     */
    private long newTask(long end, long realRead, boolean isWap) {
        // 检查是否需要新开线程下载
        if (dlt.supportMultDownload) {
            // Splitting needs multi-piece support and a free slot, and only a remainder over
            // MAX_NEW_PIECE, 1,048,576 bytes, is split.
            int freeNum = dlt.getFreeTask();
            if (freeNum > 0) {
                long unDoanloadSize = end - realRead;
                if (MAX_NEW_PIECE < unDoanloadSize) {
                    long currNewPiece = dlt.getPieceSize(unDoanloadSize);
                    // This piece keeps up to newEnd and the new thread starts at newEnd + 1 with
                    // lastPieceSize bytes; e.g. end 5,000,000, realRead 1,000,000 and a piece size
                    // of 2,000,000 end this piece at 3,000,000.
                    long newEnd = realRead + (currNewPiece);
                    long lastPieceSize = end - newEnd;
                    try {
                        dlt.createSubThread(lastPieceSize, freeNum, (newEnd + 1), true);
                        // update endPosition
                        dlt.updateSubTaskEndPosById((int) subId, newEnd);
                        endPosition = newEnd;
                    } catch (StopRequest e) {
                        if (DebugLog.isDebug()) {
                            DebugLog.e(TAG, "newTask StopRequest is: " + e.toString());
                        }
                    }
                }
            }

            // Under wap, the return value keeps the request end capped at MAX_WAP_RANGE by
            // getReadRange, cut down only if endPosition has shrunk below it.
            if (!isWap) {
                return this.endPosition;
            }
        }

        // Without multi-piece support the end stays: end when not wap, and under wap the current
        // request end, never past endPosition.
        return isWap ? Math.min(this.currEndPos, this.endPosition) : end;
    }

    /**
     * 将缓存中的数据写到磁盘，同时要更新缓存文件中已下载的位置。
     *
     */
    public void updateDownloadProgress() {

        // Null before the first request; otherwise works on the writer from the latest request.
        if (null != buffwrite) {
            buffwrite.updateProgress();
        }
    }

    /**
     * 判断是否需要暂停下载。
     *
     * @throws StopRequest
     *             下载终止异常
     */
    private void ifNeedPause(BufferedRandomAccessFile buffwrite) throws StopRequest {
        // 检测是否需要暂停下载
        if (dlt.isPaused()) {
            // Flushed before blocking so the data read so far reaches disk during the pause.
            if (null != buffwrite) {
                // 把内存中需要写入磁盘的数据写入磁盘
                buffwrite.flush();
            }
            synchronized (this) {
                try {
                    // Checked again under the lock, since the pause may have ended before it was
                    // taken.
                    if (dlt.isPaused()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and reading resumes even if the download is still
                    // paused.
                    if (DebugLog.isDebug()) {
                        DebugLog.e(TAG, "ifNeedPause InterruptedException is " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * 通知任务下载进度变化。
     *
     * @param size
     *            本次下载完成字节数
     */
    private void fireAfterPerDown(long size) {
        if (null != dlt) {
            dlt.afterPerDown(size); // 通知任务下载进度变化
        }
    }

    /**
     * 通知任务总大小可以获取。
     *
     * @param size
     *            总大小
     * @param firstId
     *            分片id
     */
    private void fireEntityLegth(long size, long firstId) {
        // Forwards the total, with this piece's id, to the downloader.
        if (null != dlt) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "fireEntityLegth:" + dlt.mItem.name + " size:" + size + " id:" + firstId);
            }
            dlt.fireEntityLegth(size, firstId);
        }
    }

    /**
     * 资源回收。
     *
     * @param is
     *            输入流
     * @param buffwrite
     *            文件写入缓存
     * @param connection
     *            http请求
     * @param httpClient
     *            http客户端
     */
    private void close(InputStream is, BufferedRandomAccessFile buffwrite, HttpRequestBase connection,
            HttpClient httpClient) {
        // Each step swallows its own exception, so a failure in one still lets the later ones run.
        if (null != connection) {
            try {
                connection.abort();
            } catch (Exception e) {
                // do nothing
            }
        }

        if (null != httpClient) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                // do nothing
            }
        }

        if (null != buffwrite) {
            try {
                buffwrite.close();
            } catch (Throwable tt) {
                // do nothing
            }
        }

        if (null != is) {
            try {
                is.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Result of the most recent request; each download or downloadHTTPS call resets it to false at
     * the start.
     */
    public boolean getResult() {
        return bResult;
    }

    public boolean isResumeDownload() {
        return isResumeDownload;
    }

    public void setResumeDownload(boolean isResumeDownload) {
        this.isResumeDownload = isResumeDownload;
    }

    /**
     * -1 until an error occurs; this class sets 2, 4 and 5, and other values come from
     * StopRequest.
     */
    public int getLastError() {
        return lastError;
    }

    // 下载https
    private boolean downloadHTTPS() {
        // Requests the whole file with no Range over an HTTPS client, discards the first
        // startPosition bytes, then writes until the stream ends; it sets no end bound and never
        // splits the piece.
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, Thread.currentThread().getName() + " downloadHTTPS");
        }

        DefaultHttpClient httpClient = null;
        // 重置下载结果
        bResult = false;
        HttpGet httpGet = null;
        InputStream inputStream = null;

        // 当前下载位置
        long currPos = startPosition;
        long myCurrPos = currPos;

        try {
            // Port 443 is registered for the https scheme on a fresh client.
            httpClient = makeHttpsClient(443, dlt.mContext);
            httpGet = new HttpGet(this.url);
            if (DebugLog.isDebug()) {
                DebugLog.d("", "download url is:" + this.url);
            }

            /* 设置HTTP失败重试方式 */
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler());

            /* 设置302转向处理 */
            httpClient.setRedirectHandler(new HiRedirectHandler());

            // 调用UA头
            httpGet.addHeader("User-Agent", "HiSpace");
            // 设置连接为长连接
            httpGet.addHeader("Connection", "Keep-Alive");

            // 请求连接
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "statusCode=" + statusCode);
            }
            long contentLengt = response.getEntity().getContentLength();

            // 判断状态码，只有返回206和200且长度已知时才可以正常下载文件
            if ((HttpStatus.SC_OK != statusCode && HttpStatus.SC_PARTIAL_CONTENT != statusCode)
                    || -1 == contentLengt) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG,
                            "failure thread:" + Thread.currentThread().getName() + "+, statusCode= " + statusCode);
                }

                // 当前下载失败
                lastError = 5;

                // 上报错误状态码
                if (DownloadService.iDownloadEventListener != null) {
                    DownloadService.iDownloadEventListener.onReportErrorCode(statusCode);
                }
                return bResult;
            }

            /* 获取总的长度， 是第一个分片id */
            fireEntityLegth(contentLengt, subId);

            // The total was just reported as the full body length, since this request carries no
            // Range and no Content-Range is parsed.
            inputStream = response.getEntity().getContent();
            // 缓存大小
            byte[] buffer = new byte[cacheSize];

            // 如果是续传
            if (0 != currPos) {
                // A resumed piece discards the first startPosition bytes of the full body; a short
                // skip ends the call with false.
                if (!skip(inputStream, currPos)) {
                    bResult = false;
                    return bResult;
                }
            }

            // 结构函数。
            buffwrite = new BufferedRandomAccessFile(dlt.mItem.file, subId, SubProgressFile, myCurrPos);

            // 定位到写入位置
            buffwrite.seek(currPos);

            // 重置结果
            bResult = true;
            // 读出之后存入文件中的数量
            int readSize = 0;
            // 只要总数据流没有下载完成且没有被暂停或终止，则继续获取数据
            while ((readSize = inputStream.read(buffer, 0, cacheSize)) > 0) {
                buffwrite.write(buffer, 0, readSize);
                currPos += readSize;
                fireAfterPerDown(currPos - myCurrPos);
                myCurrPos = currPos;

                ifNeedPause(buffwrite);

                if (Thread.interrupted() || dlt.isStopped()) {
                    // 如果用户终止了下载 就返回
                    bResult = false;
                    break;
                }
            }

            fireAfterPerDown(currPos - myCurrPos);
        } catch (SocketTimeoutException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "error thread:" + Thread.currentThread().getName() + " SocketTimeoutException is: " + e);
            }

            // 发生错误
            bResult = false;
            // 超时错误
            lastError = 4;

            // 上报异常
            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name
                        + "　SocketTimeoutException:" + " t:" + Thread.currentThread().getName(), "");
            }
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "error thread:" + Thread.currentThread().getName() + " IOException is: " + e);
            }

            // 发生错误
            bResult = false;
            // 下载异常
            lastError = 4;

            // 上报异常
            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name + "　IOException:"
                        + " t:" + Thread.currentThread().getName(), "");
            }
        } catch (StopRequest ex) {
            // 发生错误
            bResult = false;
            // 下载异常
            lastError = ex.mFinalStatus;

            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "error thread:" + Thread.currentThread().getName() + " StopRequest is: " + ex);
            }

            if (DownloadService.iDownloadEventListener != null) {
                DownloadService.iDownloadEventListener.onReportErrorCode(dlt.mItem, "" + dlt.mItem.name + "　StopRequest:"
                        + " t:" + Thread.currentThread().getName(), "");
            }
        } finally {

            // currPos starts at startPosition, so a resumed piece resets the retry and fail
            // counters even when no new bytes arrive.
            if (currPos > 0) {
                dlt.mItem.retryTime = 0;
                dlt.mItem.failCount = 0;
            }

            close(inputStream, buffwrite, httpGet, httpClient);
        }

        return bResult;
    }

    /***
     * 构建创建https 请求客户端
     * */
    private DefaultHttpClient makeHttpsClient(int port, Context context) {
        final CustomSSLSocketFactory sslSocketFactory = CustomSSLSocketFactory.getSocketFactory();
        // The custom SSL socket factory handles the https scheme on the given port, added to the
        // client's scheme registry.
        final Scheme localhttps = new Scheme("https", sslSocketFactory, port);

        DefaultHttpClient cli = INetConnect.createNewHttpClient(context, false);

        cli.getConnectionManager().getSchemeRegistry().register(localhttps);
        return cli;
    }

}
