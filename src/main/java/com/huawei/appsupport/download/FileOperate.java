/*
 * Reads and writes a small binary record file that stores a start, current and end byte position
 * for each sub-task id, so a download can resume. Byte 0 holds the sub-task count. From offset 2,
 * each id owns a 30-byte slot of three 8-byte longs separated by 2-byte chars, placed at 2 + (id -
 * 1) * 30, so id 3 starts at 62, its current position sits at 72 and its end at 82. insert writes
 * a whole slot and raises the count, and querySubTaskTodo reads slots 1 through the count back.
 * The update methods overwrite single fields in place: the current position through a
 * memory-mapped buffer, the end through a seek and write. One RandomAccessFile opened in the
 * constructor serves all calls until close releases it.
 */
package com.huawei.appsupport.download;

import com.huawei.appsupport.download.subtask.SubTaskModel;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.SdcardUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * dstmp断点记录、更新，断点续传
 *
 */
public class FileOperate {


    
    /**文件头前2个字节，首字节存储子任务数量**/
    public static int HEAD_LENGH = 2; 
    /**线程三元组标记（起始pos,当前pos,结束pos）占用30个字节*/
    public static int THREAD_INFO_LENGTH = 30;
    /**当前线程的pos位于线程三元组的距离头部的10个字节*/
    public static int CURRENT_OFFSET_FROM_START = 10; 
    /**结束线程的pos位于线程三元组的距离头部的20个字节*/
    public static int END_OFFSET_FROM_START = 20; 

    public static String TAG = "FileOperate";
    /**
     * Path given to the constructor, returned unchanged by getFileName.
     */
    private String fileName;//临时文件的地址
    /**
     * Channel of file, obtained on the first mapping and closed in close before the file itself.
     */
    private FileChannel fileChannel;
    /**
     * Eight-byte window over one slot's current-position field; created on the first
     * updateSubTaskCurrPosById call and reused by later calls.
     */
    private MappedByteBuffer mbb;

    private RandomAccessFile file;

    public FileOperate(String fileName) throws IOException {
        // Creates missing parent directories first, since "rw" mode creates the file but not its
        // directories; an existing file is opened with its records kept.
        File parentFile = new File(fileName).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        this.file = new RandomAccessFile(fileName, "rw");
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * @param fileName
     */
    private static void deleteFile(String fileName) {
        File btd = new File(fileName);
        // Deletes through SdcardUtil only when the path exists; a missing file is left alone.
        if (btd.exists()) {
            SdcardUtil.deleteFile(btd);
        }
    }

    /**
     * delete the thread info file of a DownloadTask
     * @param item
     */
    public static void deleteFile(DownloadTask item) {
        if (DebugLog.isDebug()) {
            DebugLog.d("removeDownloadTask", "removeDownloadTask:s=file" + item.name + " id:" + item.id);
        }
        // The record file path is built from the task's filePath and resourceId, so the task must
        // still carry both when this runs.
        String discardPath = SdcardUtil.getDownThreadInfoFile(item.filePath, item.resourceId);
        deleteFile(discardPath);
    }

    /**
     * insert new download sub task model
     * @param model
     * @return id
     * @throws StopRequest
     */
    public synchronized long insert(SubTaskModel model) throws StopRequest{
        // Synchronized with updateSubTaskEndPosById because both move the shared file pointer; a
        // seek from another thread between this seek and write would put bytes in the wrong slot.
        if(DebugLog.isDebug()) {
            DebugLog.d(TAG, "id=" + model.getId() + "  start=" + model.getStartPos() + " curr=" + model.getCurrPos() + " end=" + model.getEndPos());
        }
        try {
            // Ids start at 1: id 1 fills bytes 2 to 31, and id 2 fills bytes 32 to 61.
            file.seek(HEAD_LENGH + ((model.getId() - 1) * THREAD_INFO_LENGTH));
            file.writeLong(model.getStartPos());
            file.writeChar(',');
            file.writeLong(model.getCurrPos());
            file.writeChar(',');
            file.writeLong(model.getEndPos());
            file.writeChar('/');
            // Raises the stored count by one on every call, whatever the id; querySubTaskTodo
            // later reads ids 1 through that count.
            this.setSize(size() + 1);
        } catch (IOException e) {
            // An IOException becomes a StopRequest whose code depends on whether external media is
            // still mounted, so the caller can tell the two cases apart.
            if (!SdcardUtil.isExternalMediaMounted()) {
                throw new StopRequest(1,
                        "external media not mounted while writing destination file");
            }
            throw new StopRequest(3,
                    "insufficient space while writing destination file", e);
        }
        return model.getId();
    }

    public void mapUpdateCurrPos(long id) throws IOException{
        if (fileChannel == null) {
            fileChannel = this.file.getChannel();
        }
         
        // Maps exactly the 8 bytes of this id's current-position field; for id 2 that is offset 2
        // + 30 + 10 = 42. Writes through the buffer change the file without a seek.
        mbb = fileChannel.map(FileChannel.MapMode.READ_WRITE, 
                HEAD_LENGH + ((id - 1) * (THREAD_INFO_LENGTH)) + CURRENT_OFFSET_FROM_START, 8);
    }
    
    /**
     * 根据ID更新子任务的currpos
     */
    public void updateSubTaskCurrPosById(long subTaskId,long curPos) {

        // Maps only when no buffer exists yet, so later calls use the mapping from the first call;
        // a mapping failure is logged and the write is skipped.
        if (mbb == null) {
            try {
                this.mapUpdateCurrPos(subTaskId);
            } catch (IOException e1) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "updateSubTaskCurrPosById IOException is: " + e1);
                }
            }
        }
        if (mbb != null) {
            // MappedByteBuffer is big-endian by default, matching the readLong used by getCurrPos
            // and querySubTaskTodo. putLong moves the position to 8; flip then resets the position
            // to 0 with limit 8, so the next call overwrites the same field instead of running
            // past the 8-byte buffer.
            mbb.putLong(curPos);
            mbb.flip();
        }
    }

    /**
     * 根据ID更新子任务的endpos
     */
    public synchronized void updateSubTaskEndPosById(long id,long endPos) {
        // Seeks to the slot's end field at offset 20, which is byte 22 for id 1, and writes 8
        // bytes; errors are only logged, so the caller never learns that a write failed.
        try {
            this.file.seek(HEAD_LENGH + ((id - 1) * (THREAD_INFO_LENGTH)) + END_OFFSET_FROM_START);
            this.file.writeLong(endPos); 
        } catch (IOException e) {
            if(DebugLog.isDebug()) {
                DebugLog.d(TAG, "updateSubTaskEndPosById ioexception: "+e.toString());
            }
        }
    }

    /**
     * close dstmp file
     */
    public void close() {
        // Closes the channel and then the file, each in its own try, so a failure in one still
        // lets the other close; setting file to null makes a second call do nothing.
        if (file != null) {
            try {
                if (fileChannel != null && fileChannel.isOpen()) {
                    fileChannel.close();
                }
            } catch (IOException e) {
                if(DebugLog.isDebug()) {
                    DebugLog.d(TAG, e.toString());
                }
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "close IOException is: " + e.toString());
                }
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "close file of thread:" + Thread.currentThread().getName());
            }
            file = null;
        }
    }

    /**
     * @return number of sub task
     */
    public int size() {
        // An empty file gives 0. Otherwise the first byte, read as 0 to 255, is the count, and the
        // pointer is moved back to 0 afterwards. An IOException also yields 0.
        int size = 0;
        try {
            long fileSize = this.file.length();
            if(0 == fileSize) {
                size = 0;
            } else {
                this.file.seek(0);
                size = this.file.read();
                file.seek(0);
                if(DebugLog.isDebug()) {
                    DebugLog.d(TAG, "size is:" + size);
                }
            }
        } catch (IOException e) {
            if(DebugLog.isDebug()) {
                DebugLog.e(TAG, "size IOException is: " + e.toString());
            }
        }
        
        return size;
    }

    /**
     * Writes only the low 8 bits of size into byte 0.
     */
    private void setSize(int size) 
    {
        try {
            this.file.seek(0);
            this.file.write(size);
        } catch (IOException e) {
            if(DebugLog.isDebug()) {
                DebugLog.d(TAG, "setSize IOException : "+e.toString());
            }
        }
    }


    /**
     * @return list of recorded sub tasks
     */
    public List<SubTaskModel> querySubTaskTodo() {
        // Rebuilds models for ids 1 through the stored count, skipping the two-byte separator
        // after each long. A slot that fails to read is logged and left out, so the list can be
        // shorter than the count.
        List<SubTaskModel> threadList = new ArrayList<SubTaskModel>();
        SubTaskModel model;
        int sum = this.size();
        for(int i=1; i<=sum; i++) {
            model = new SubTaskModel();
            model.setId(i);
            try {
                this.file.seek(HEAD_LENGH + ((i-1) * (THREAD_INFO_LENGTH)));
                model.setStartPos(this.file.readLong());
                this.file.readChar();
                model.setCurrPos(this.file.readLong());
                this.file.readChar();
                model.setEndPos(this.file.readLong());
                threadList.add(model);
            } catch (IOException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e(TAG, "querySubTaskTodo IOException: " + e.toString());
                }
            }
        }
        return threadList;
    }
    
    /**
     * Reads the 8-byte current position at 2 + (id - 1) * 30 + 10. Returns 0 if the read fails,
     * including when the slot lies past the end of the file.
     */
    public long getCurrPos(long id) {
        long currpos = 0;
        try {
            this.file.seek(HEAD_LENGH + ((id-1) * (THREAD_INFO_LENGTH)) + CURRENT_OFFSET_FROM_START);
            currpos = this.file.readLong();
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "getCurrPos exception is "+e);
            }
        }
        
        return currpos;
        
    }
    
}
