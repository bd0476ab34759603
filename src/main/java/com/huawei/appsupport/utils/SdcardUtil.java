/*
 * Checks external storage and free space, builds the paths of a download's temporary file and
 * range record, and reads the device's RAM figures. A download is written to its file name plus
 * ".dstmp" in its folder, and deleteTempFile removes that file using the task's path and name.
 */
package com.huawei.appsupport.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.huawei.appsupport.download.DownloadTask;

import java.io.File;

/**
 * 存储卡、空间与下载临时文件
 */
public class SdcardUtil {

    /** suffix of a file still being downloaded */
    private static final String TEMP_SUFFIX = ".dstmp";

    public static boolean checkSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalMediaMounted() {
        return checkSdcardExist();
    }

    /** free bytes on the external storage, 0 when it is not mounted */
    public static long getAvailableExternalMemorySize() {
        // Usable space counts only the bytes this app may write; an unmounted card gives 0.
        return checkSdcardExist() ? Environment.getExternalStorageDirectory().getUsableSpace() : 0L;
    }

    public static boolean isAvailableExternalMemorySize(long size) {
        // Strictly greater: exactly size bytes free is not enough.
        return checkSdcardExist() && getAvailableExternalMemorySize() > size;
    }

    public static boolean isAvailableBlocks(File dir, long size) {
        // A null directory counts as no space; a directory that does not exist reports 0 usable
        // bytes and so fails.
        return dir != null && dir.getUsableSpace() > size;
    }

    public static boolean mkdirByPath(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // An existing directory succeeds without mkdirs; a plain file already at the path makes
        // mkdirs fail, giving false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** the file a download is written to until it is finished: path/fileName.dstmp */
    public static File getTempFile(String path, String fileName) {
        // Example: path "/d" and name "a.apk" give /d/a.apk.dstmp.
        return new File(path, fileName + TEMP_SUFFIX);
    }

    /** the sub-task (range) record file of a download: path/resourceId */
    public static String getDownThreadInfoFile(String path, String resourceId) {
        // A plain string join: "/d" and "42" give "/d/42".
        return path + File.separator + resourceId;
    }

    public static boolean deleteFile(File file) {
        // False for null, for a missing file, or when the delete is refused.
        return file != null && file.exists() && file.delete();
    }

    public static void deleteTempFile(DownloadTask task) {
        // A task with no path has no temp file to remove; the name is used as the task holds it.
        if (task.filePath != null) {
            deleteFile(getTempFile(task.filePath, task.fileName));
        }
    }

    /** total RAM in bytes */
    public static String getTotalMemory(Context context) {
        // Bytes as decimal text, not a formatted size.
        return Long.toString(memoryInfo(context).totalMem);
    }

    /** available RAM in bytes */
    public static String getAvailMemory(Context context) {
        return Long.toString(memoryInfo(context).availMem);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // Created empty because getMemoryInfo fills the passed object in place.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
