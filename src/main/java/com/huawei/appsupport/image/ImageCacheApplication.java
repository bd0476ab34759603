/*
 * Keeps one image cache in a process-wide application object. findOrCreateImageCacheApplication
 * finds the running application through an Activity or the application context and stores it in a
 * static field, so every later call returns that same object. getImageCache builds the cache
 * lazily on first use, and setImageCache can replace it.
 */
package com.huawei.appsupport.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.huawei.appsupport.utils.DebugLog;

public class ImageCacheApplication extends Application {
    private static ImageCacheApplication mImageCacheApplication;
    private Context mContext;
    private ImageCache mImageCache;

    private ImageCacheApplication(Context context) {
        mContext = context;
        findOrCreateImageCache(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        findOrCreateImageCache(this);
    }

    /**
     * Runs only while no cache exists and the context is non-null, so calls from onCreate and
     * getImageCache keep the first cache.
     */
    private void findOrCreateImageCache(Context context) {
        if (mImageCache == null && context != null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ImageCache.DEFAULT_IMAGE_CACHE_DIR);

            // The memory class is in megabytes; for 64 the cache gets 64 * 1024 * 1024 / 8 =
            // 8388608 bytes.
            final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();

            // Use 1/8th of the available memory for this memory cache.
            cacheParams.memCacheSize = 1024 * 1024 * memClass / 8;

            mImageCache = new ImageCache(context, cacheParams);
        }
    }

    public ImageCache getImageCache() {
        findOrCreateImageCache(mContext);
        return mImageCache;
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    /**
     * Synchronized so that concurrent first calls fill the static field once.
     */
    public static synchronized ImageCacheApplication findOrCreateImageCacheApplication(Context context) {
        if (mImageCacheApplication == null) {
            // If the application is not this subclass, the cast throws and the catch builds a
            // standalone instance around the given context.
            try {
                if (context instanceof Activity) {
                    mImageCacheApplication = (ImageCacheApplication) ((Activity) context).getApplication();
                }
                if (mImageCacheApplication == null) {
                    mImageCacheApplication = (ImageCacheApplication) context.getApplicationContext();
                }
                if (mImageCacheApplication == null) {
                	mImageCacheApplication = new ImageCacheApplication(context);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    DebugLog.e("ImageCacheApplication", e.toString());
                }
                mImageCacheApplication = new ImageCacheApplication(context);
            }
        }
        return mImageCacheApplication;
    }
}
