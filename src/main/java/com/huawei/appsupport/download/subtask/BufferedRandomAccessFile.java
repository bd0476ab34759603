/*
 * Writes one sub-task's byte range of the destination file through a 64 KB buffer, and records the
 * position through FileOperate after each disk write. Callers seek, write any number of bytes,
 * then close to push out the last partial buffer and its position. updateProgress lets another
 * thread flush in mid-range. All buffer methods share one lock, so the refresh tick and the
 * writing thread never interleave.
 */
package com.huawei.appsupport.download.subtask;

import com.huawei.appsupport.download.FileOperate;
import com.huawei.appsupport.download.StopRequest;
import com.huawei.appsupport.utils.SdcardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 分片写文件：数据先进缓存，写入磁盘之后才把分片的当前位置记入分片记录文件，
 * 所以记录的位置之前的数据一定已在磁盘上。
 */
public class BufferedRandomAccessFile {

    private static final int BUFFER_SIZE = 64 * 1024;

    private final byte[] buffer = new byte[BUFFER_SIZE];

    /** bytes waiting in buffer */
    private int count = 0;

    /** file position of buffer[0] */
    private long filePos;

    private final long subId;

    private RandomAccessFile file;

    private FileOperate progress;

    /**
     * @throws FileNotFoundException when the range record is gone: the download was cancelled,
     *             and its temp file must not be made again
     */
    public BufferedRandomAccessFile(File dest, long subId, String progressFile, long currPos) throws IOException {
        if (!new File(progressFile).exists()) {
            throw new FileNotFoundException(progressFile);
        }
        this.progress = new FileOperate(progressFile);
        try {
            this.file = new RandomAccessFile(dest, "rw");
        } catch (IOException e) {
            // The record handle is closed when the destination cannot be opened, so nothing stays
            // open after the failure.
            progress.close();
            throw e;
        }
        this.subId = subId;
        this.filePos = currPos;
    }

    public synchronized void seek(long pos) throws StopRequest {
        // Pending bytes are flushed to their old position first; otherwise they would land at the
        // new one.
        flush();
        filePos = pos;
    }

    public synchronized void write(byte[] b, int off, int len) throws StopRequest {
        while (len > 0) {
            // For example, with 60000 bytes buffered, a 10000-byte write copies 5536, flushes at
            // 65536, then buffers the remaining 4464.
            int n = Math.min(len, BUFFER_SIZE - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
            if (count == BUFFER_SIZE) {
                flush();
            }
        }
    }

    /** writes the buffer to disk, then records the new current position of this sub-task */
    public synchronized void flush() throws StopRequest {
        if (file == null || count == 0) {
            return;
        }
        try {
            file.seek(filePos);
            file.write(buffer, 0, count);
        } catch (IOException e) {
            // same codes as FileOperate.insert: 1 card gone, 3 no room
            if (!SdcardUtil.isExternalMediaMounted()) {
                throw new StopRequest(1, "external media not mounted while writing destination file", e);
            }
            throw new StopRequest(3, "insufficient space while writing destination file", e);
        }
        // The position moves only after a successful disk write, so a failed write leaves filePos,
        // the record and the buffered bytes unchanged.
        filePos += count;
        count = 0;
        progress.updateSubTaskCurrPosById(subId, filePos);
    }

    /** flush for the refresh tick and pause; a write error is left to the writing thread */
    public void updateProgress() {
        try {
            flush();
        } catch (StopRequest e) {
            // the download thread meets the same error on its next write
        }
    }

    public synchronized void close() throws IOException, StopRequest {
        try {
            // The file and the record are closed even when the final flush throws, and the
            // StopRequest still propagates.
            flush();
        } finally {
            if (file != null) {
                file.close();
                file = null;
            }
            progress.close();
        }
    }
}
