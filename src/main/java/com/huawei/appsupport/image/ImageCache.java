package com.huawei.appsupport.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.huawei.appsupport.utils.DebugLog;

import java.io.File;

/**
 * This class defines a cache manager for storing and retrieving bitmaps from
 * the file system and memory. Bitmaps can be handled using the
 * {@link #addBitmapToCache}, {@link #getBitmapCache}, {@link #getBitmapFromDiskCache} and {@link #containsBitmapCache}
 * methods.
 */

public class ImageCache {

    private static final String TAG = "ImageCache";

    // Default memory cache size
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

    // Default disk cache size
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

    // Compression settings when writing images to disk cache
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    // Constants to easily toggle various caches
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;

    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

    private LruCache<String, Bitmap> mMemoryCache;

    private DiskLruCache mDiskCache;

    /**
     * Default uniqueName, used both by findOrCreateCache(Context) and by ImageCacheApplication, so
     * both end up with the same cache directory.
     */
    public static final String DEFAULT_IMAGE_CACHE_DIR =  "thumbs/.nomedia";

    /**
     * Creating a new ImageCache object using the specified parameters.
     * 
     * @param cacheParams
     *            The cache parameters to use to initialize the cache
     */
    public ImageCache(Context context, ImageCacheParams cacheParams) {
        init(context, cacheParams);
    }

    /**
     * Creating a new ImageCache object using the default parameters.
     * 
     * @param context
     *            The context to use
     * @param uniqueName
     *            A unique name that will be appended to the cache directory
     */
    public ImageCache(Context context, String uniqueName) {
        init(context, new ImageCacheParams(uniqueName));
    }

    public static ImageCache findOrCreateCache(Context context) {
        return findOrCreateCache(context, ImageCache.DEFAULT_IMAGE_CACHE_DIR);
    }

    public static ImageCache findOrCreateCache(Context context, String uniqueName) {
        return findOrCreateCache(context, new ImageCacheParams(uniqueName));
    }

    /**
     * Only the first call's parameters take effect. Once the application holds a cache, later
     * cacheParams or uniqueName values are ignored and the existing cache is returned.
     */
    public static ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams) {
        // Reuse the cache held by the application, or create one and store it there
        final ImageCacheApplication app = ImageCacheApplication.findOrCreateImageCacheApplication(context);
        ImageCache imageCache = app.getImageCache();
        if (imageCache == null) {
            imageCache = new ImageCache(context, cacheParams);
            app.setImageCache(imageCache);
        }
        return imageCache;
    }

    public DiskLruCache getDiskLruCache() {
        return mDiskCache;
    }

    /**
     * Either cache may stay null, when it is disabled or the disk directory cannot be found or
     * opened. Every public method checks for null, so the class also works with one cache or none.
     */
    private void init(Context context, ImageCacheParams cacheParams) {
        // Set up disk cache
        File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName, cacheParams.diskCacheSize);
        if (cacheParams.diskCacheEnabled && diskCacheDir != null) {
            mDiskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
            if (mDiskCache != null) {
                mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
                // Clearing happens only after the open succeeded and compression settings are
                // applied, so a failed open never tries to clear anything.
                if (cacheParams.clearDiskCacheOnStart) {
                    mDiskCache.clearCache();
                }
            }
        }

        // Set up memory cache
        if (cacheParams.memoryCacheEnabled) {
            // Capacity is in bytes, because sizeOf below reports bytes.
            mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
                /**
                 * Measure item size in bytes rather than units which is more
                 * practical for a bitmap cache
                 */
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return ImageUtils.getBitmapSize(bitmap);
                }

                /**
                 * Notify the removed entry that is no longer being cached
                 */
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "entryRemoved : " + key);
                    }
                    // Removed bitmaps are never recycled here. The only recycle call in this class
                    // is in removeBitmapCache(data, true).
                    if (oldValue != null && !oldValue.isRecycled()) {
                        mMemoryCache.remove(key);
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "Bitmap cache recycled : " + key);
                        }
                    }
                }

                @Override
                protected Bitmap create(final String key) {
                    return null;
                }
            };
        }
    }

    /**
     * Add a bitmap to both memory and disk cache.
     * 
     * @param data
     *            Unique identifier for the bitmap to store
     * @param bitmap
     *            The bitmap to store
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        // A null key or bitmap is ignored, since LruCache rejects null keys and values.
        if (data == null || bitmap == null) {
            return;
        }

        // Add to memory cache
        if (mMemoryCache != null) {
            // An existing entry is never replaced. A different bitmap stored under the same key is
            // dropped, in memory and on disk alike.
            if (mMemoryCache.get(data) == null) {
                mMemoryCache.put(data, bitmap);
            }
        }

        // Add to disk cache
        if (mDiskCache != null) {
            if (!mDiskCache.containsKey(data)) {
                mDiskCache.put(data, bitmap);
            }
        }
    }

    /**
     * @param data
     *            Unique identifier for which item to get
     * @return True if an item can be found in cache, false otherwise
     */
    public boolean containsBitmapCache(String data) {
        // Memory is checked first; the disk index is consulted only on a memory miss.
        boolean ret = containsBitmapInMemCache(data);
        if (!ret) {
            ret = containsBitmapInDiskCache(data);
        }
        return ret;
    }

    /**
     * @param data
     *            Unique identifier for which item to get
     * @return True if an item can be found in memory cache, false otherwise
     */
    public boolean containsBitmapInMemCache(String data) {
        return mMemoryCache != null && mMemoryCache.get(data) != null;
    }

    /**
     * @param data
     *            Unique identifier for which item to get
     * @return True if an item can be found in disk cache, false otherwise
     */
    public boolean containsBitmapInDiskCache(String data) {
        return mDiskCache != null && mDiskCache.containsKey(data);
    }

    /**
     * Get an image from the cache, retrieved by a unique key. If found in neither
     * cache, null will be returned.
     * 
     * @param data
     *            Unique identifier for the image to fetch
     * @return The image cache or null
     */
    public Bitmap getBitmapCache(String data) {
        Bitmap bitmap = getBitmapFromMemCache(data);
        if (bitmap == null) {
            // Not found in memory cache
            bitmap = getBitmapFromDiskCache(data);
            if (bitmap != null) {
                addBitmapToCache(data, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Get a bitmap from the memory cache.
     * 
     * @param data
     *            Unique identifier for which item to get
     * @return The bitmap item, or null if not found in memory cache
     */
    public Bitmap getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            final Bitmap memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "Memory cache hit");
                }
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * Get a bitmap from the disk cache.
     * 
     * @param data
     *            Unique identifier for which item to get
     * @return The bitmap item, or null if not found in disk cache
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        return mDiskCache != null ? mDiskCache.get(data) : null;
    }

    /**
     * remove the cache by key
     * 
     * @param data
     *            the key
     */
    public void removeBitmapCache(String data) {
        // Drops the memory entry without recycling it. The disk copy stays.
        removeBitmapCache(data, false);
    }

    /**
     * remove the cache by key
     * 
     * @param data
     *            the key
     * @param recycle
     *            whether to recycle the removed bitmap
     */
    public void removeBitmapCache(String data, boolean recycle) {
        // Only the memory cache is touched; the disk entry for the key remains.
        if (mMemoryCache != null) {
            final Bitmap bitmap = mMemoryCache.remove(data);
            // Recycles only when asked and not already recycled. A recycled bitmap cannot be
            // drawn, so no caller may still be using it.
            if (recycle && bitmap != null && !bitmap.isRecycled()) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "sam:removeBitmapCache:" + data);
                }
                bitmap.recycle();
            }
        }
    }

    /**
     * Clears just the memory cache.
     */
    public void clearMemCaches() {
        if (mMemoryCache != null) {
            // Calls entryRemoved for every entry, without recycling any bitmap.
            mMemoryCache.evictAll();
        }
    }

    /**
     * Clears both the memory and disk cache.
     */
    public void clearCaches() {
        // Disk is cleared before memory. Both are skipped when their cache is null.
        if (mDiskCache != null) {
            mDiskCache.clearCache();
        }
        clearMemCaches();
    }

    /**
     * A holder class that contains cache parameters.
     */
    public static class ImageCacheParams {
        /**
         * Sizes are in bytes. ImageCacheApplication overrides memCacheSize with 1/8 of the memory
         * class.
         */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        public String uniqueName;

        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;

        public int compressQuality = DEFAULT_COMPRESS_QUALITY;

        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;

        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }
}
