/*
 * Small helpers for the image cache: a workaround for older platform versions, a bitmap's memory
 * size, the external cache folder and free space.
 */
package com.huawei.appsupport.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存用到的存储与系统差异处理
 */
public class ImageUtils {

    /** before Froyo, reusing a kept-alive connection could hand back a broken stream */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /** bytes the bitmap takes in memory */
    public static int getBitmapSize(Bitmap bitmap) {
        // For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, giving 400 x 50 = 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** the app's cache folder on external storage (its path even when that is not mounted) */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // Context.getExternalCacheDir returns null when external storage is unavailable, so the
        // path is built by hand.
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + context.getPackageName() + "/cache/");
        }
        return dir;
    }

    /** usable bytes at path, 0 for no path */
    public static long getUsableSpace(File path) {
        // File.getUsableSpace also gives 0 for a path that does not exist.
        return path == null ? 0L : path.getUsableSpace();
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }
}
