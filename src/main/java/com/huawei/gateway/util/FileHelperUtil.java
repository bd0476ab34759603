/*
 * Finds the external storage root and measures its free space, for code that stores downloaded
 * packages there. SDCardPath gives the root path, and getSDfree runs StatFs on that same path.
 */
package com.huawei.gateway.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Paths and free space of the external storage, where downloaded packages are kept.
 */
public class FileHelperUtil {

    private Context mContext;

    public FileHelperUtil(Context context) {
        mContext = context;
    }

    /** Root of the external storage, without a trailing "/". */
    public String SDCardPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Trailing slashes are stripped but a lone "/" is kept, so "/sdcard/" becomes "/sdcard"
        // and "/" stays "/".
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** Free bytes on the external storage; 0 when it is not mounted or cannot be read. */
    public long getSDfree() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(SDCardPath());
            // Block counts, as getAvailableBytes needs API 18 and minSdkVersion is 14.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (IllegalArgumentException e) {
            LogUtil.e("FileHelperUtil", "getSDfree: " + e.getMessage());
            return 0;
        }
    }
}
