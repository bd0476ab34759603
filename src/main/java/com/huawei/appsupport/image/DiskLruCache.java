/*
 * Caches bitmaps as files in one directory and keeps an access-ordered map from key to file path.
 * put compresses a bitmap to disk, records it and calls flushCache. flushCache drops least
 * recently used entries while the count is above 64 or the byte total is above the limit, at most
 * 4 per call. get and containsKey fall back to a file already on disk under the key's name and
 * adopt it into the map. Instances come only from openCache, which returns null for an unusable
 * directory; the static helpers choose directories and delete "cache_" files.
 */
package com.huawei.appsupport.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.huawei.appsupport.utils.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基于存储空间和文件个数的Cache
 */
public class DiskLruCache {
	private static final String TAG = "DiskLruCache | ";

	// 缓存文件前缀名标识
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	// 默认缓存Bitmap文件最大字节10MB
	private static long maxCacheByteSize = 1024 * 1024 * 10;
	// 最多缓存64个文件
	private final int maxCacheItemSize = 64;
	// 每次put操作最多删除文件个数：4个
	private static final int MAX_REMOVALS = 4;
	// 集合初始化容量
	private static final int INITIAL_CAPACITY = 32;
	// 加载元素个数的阕值：0.75f
	private static final float LOAD_FACTOR = 0.75f;

	private final Map<String, String> mLinkedHashMap;
	// 缓存目录
	private final File mCacheDir;

	// 当前缓存文件的总个数
	private int cacheSize = 0;
	// 当前缓存文件的总字节数
	private int cacheByteSize = 0;
	// 默认压缩格式:Bitmap.CompressFormat.JPEG
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	// 压缩质量
	private int mCompressQuality = 70;
	// 文件命名过滤，检测文件名前缀是否为：CACHE_FILENAME_PREFIX
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param cacheDir
	 * @param maxByteSize
	 */
	private DiskLruCache(File cacheDir, long maxByteSize) {
		// The true argument orders entries by access, so get and put move a key to the end and the
		// iterator's first entry is the least recently used one.
		mLinkedHashMap = Collections
				.synchronizedMap(new LinkedHashMap<String, String>(
						INITIAL_CAPACITY, LOAD_FACTOR, true));
		mCacheDir = cacheDir;
		maxCacheByteSize = maxByteSize;
	}

	/**
	 * 根据provide的缓存路径创建DiskCache对象
	 * 
	 * @param cacheDir
	 * @param maxByteSize
	 * @return
	 */
	public static DiskLruCache openCache(Context context, File cacheDir,
			long maxByteSize) {
		// A cache is returned only if the path is then a writable directory with more usable space
		// than maxByteSize; otherwise null, so callers must check the result.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		DiskLruCache cache = null;
		// 创建缓存
		// 目录可写，剩余可用空间>maxByteSize
		if (cacheDir.isDirectory() && cacheDir.canWrite()
				&& ImageUtils.getUsableSpace(cacheDir) > maxByteSize) {
			if (DebugLog.isDebug())
				DebugLog.d(TAG,"cacheDir :"+cacheDir.toString());
			cache = new DiskLruCache(cacheDir, maxByteSize);
		}
		return cache;
	}

	/**
	 * 往缓存中添加Bitmap
	 * 
	 * @param key
	 * @param data
	 */
	public void put(String key, Bitmap data) {
		// Holding the map lock keeps the existence check, the file write and the map update
		// together; an existing key is left as it is and nothing is written.
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.get(key) == null) {
				try {
					String file = createFilePath(mCacheDir, key);
					// The map and counters change only when compress reports success. IO errors
					// are logged when debugging is on and are not passed to the caller.
					if (writeBitmapToFile(data, file)) {
						put(key, file);
						flushCache();
					}
				} catch (FileNotFoundException e) {
					if (DebugLog.isDebug())
						DebugLog.e(TAG, "Error in put: " + e.getMessage());
				} catch (IOException e) {
					if (DebugLog.isDebug())
						DebugLog.e(TAG, "Error in put: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 往缓存中添加Bitmap的存贮路径
	 * 
	 * @param key
	 * @param file
	 */
	private void put(String key, String file) {
		// The count is reread from the map size, and the byte total grows by the file's current
		// length on disk.
		mLinkedHashMap.put(key, file);
		// 保存文件个数
		cacheSize = mLinkedHashMap.size();
		// 保存文件总大小
		cacheByteSize += new File(file).length();

	}

	/**
	 * 缓存满则删除最初放入的Bitmap文件
	 */
	private void flushCache() {
		Map.Entry<String, String> eldest = null;
		// 要删除的文件
		File eldestFile = null;
		// 删除文件大小
		long eldestFileSize = 0;
		// 删除个数
		int count = 0;

		// 文件个数 cacheSize>64 或
		// 文件字节数cacheByteSize>maxCacheByteSize 则删除文件，每次删除最多个数MAX_REMOVALS=4
		while (count < MAX_REMOVALS
				&& (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
			eldest = mLinkedHashMap.entrySet().iterator().next();
			eldestFile = new File(eldest.getValue());
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldest.getKey());
			// The length is read before deletion, because a deleted file reports 0 and the byte
			// total would not shrink.
			eldestFile.delete();

			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			count++;
			if(DebugLog.isDebug())
				DebugLog.d(TAG, "flushCache - Removed cache file, " + eldestFile + ", "
						+ eldestFileSize);
		}
	}

	/**
	 * 从缓存中获取Bitmap
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap get(String key) {
		synchronized (mLinkedHashMap) {
			// A map hit also moves the key to the end of the access order, which protects it from
			// the next flush.
			final String file = mLinkedHashMap.get(key);
			Bitmap bitmap = null;
			if (file != null) {
				if(DebugLog.isDebug())
					DebugLog.d(TAG, "Disk cache hit");
				try {
					// Decode failures, including OutOfMemoryError, are only logged, and null is
					// returned.
					bitmap = BitmapFactory.decodeFile(file);
				} catch (OutOfMemoryError oom) {
					if(DebugLog.isDebug())
						DebugLog.e(TAG, TAG + oom);
				} catch (Exception e) {
					if(DebugLog.isDebug())
						DebugLog.e(TAG, TAG + e);
				}
			} else {// 判断图片文件是否存在
				// On a miss the file named after the key is checked: above 256 bytes it is adopted
				// and decoded; at 256 bytes or fewer it is deleted and null is returned.
				final String existingFile = createFilePath(mCacheDir, key);
				File file2 = new File(existingFile);
				if (file2.exists() && file2.length() > 256) {
					// Adopting does not call flushCache, so the limits are checked again only at
					// the next put of a Bitmap.
					put(key, existingFile);
					if(DebugLog.isDebug())
						DebugLog.d(TAG, "Disk cache hit (existing file)");
					try {
						bitmap = BitmapFactory.decodeFile(existingFile);
					} catch (OutOfMemoryError oom) {
						if(DebugLog.isDebug())
							DebugLog.e(TAG, TAG + oom);
					} catch (Exception e) {
						if(DebugLog.isDebug())
							DebugLog.e(TAG, TAG + e);
					}
				}
				else{
					file2.delete();
				}
			}
			return bitmap;
		}
	}

	/**
	 * 判断缓存中是否存在某个key
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		// Unlike get, this runs outside the map lock and adopts an existing file whatever its
		// size.
		boolean found = false;
		found = mLinkedHashMap.containsKey(key);
		if (!found) {
			final String existingFile = createFilePath(mCacheDir, key);
			if (new File(existingFile).exists()) {
				put(key, existingFile);
				found = true;
			}
		}
		return found;
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		clearCache(mCacheDir);
	}

	/**
	 * 根据缓存唯一文件名清除指定唯一名称的目录缓存
	 * 
	 * @param context
	 * @param uniqueName
	 */
	public static void clearCache(Context context, String uniqueName) {
		// A required size of 0 accepts any directory with some usable space, so the directory
		// cleared matches the one normally chosen when space allows.
		File cacheDir = getDiskCacheDir(context, uniqueName, 0);
		clearCache(cacheDir);
	}

	/**
	 * 清空指定目录缓存
	 * 
	 * @param cacheDir
	 */
	private static void clearCache(File cacheDir) {
		if (cacheDir == null) {
			return;
		}
		// Only names starting with "cache_" are deleted; other files stay. listFiles gives null
		// when the path is not a readable directory.
		final File[] files = cacheDir.listFiles(cacheFileFilter);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * 根据唯一文件夹名称获取缓存文件夹
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Uses the current static limit, which the latest opened cache may have changed.
		return getDiskCacheDir(context, uniqueName, maxCacheByteSize);
	}

	/**
	 * 获取缓存文件夹
	 */
	public static File getDiskCacheDir(Context context, String uniqueName, long diskCacheSize) {
		// 获取外部的一个Cache目录
		File cacheFile = ImageUtils.getExternalCacheDir(context);
		long cacheFileUsableSpace = ImageUtils.getUsableSpace(cacheFile.getParentFile());
		// 获取内部的一个Cache目录
		File cacheFile2 = context.getCacheDir();
		long cacheFile2UsableSpace = ImageUtils.getUsableSpace(cacheFile2);
		String cachePath = null;
		// The external cache is chosen when storage is mounted or not removable and its parent has
		// more space than diskCacheSize; otherwise the internal cache if it has enough; otherwise
		// null. Example: for 10 MB, with 5 MB free externally and 50 MB internally, the internal
		// path wins.
		if ((Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) || !ImageUtils
				.isExternalStorageRemovable()) && cacheFileUsableSpace > diskCacheSize) {
			cachePath = cacheFile.getPath();
		} else {
			if (cacheFile2UsableSpace > diskCacheSize) {
				cachePath = cacheFile2.getPath();
			}
		}
		// uniqueName is appended as a subdirectory path; nothing is created here.
		return cachePath != null ? new File(cachePath + File.separator
				+ uniqueName) : null;
	}

	/**
	 * 创建缓存文件
	 * 
	 * @param cacheDir
	 * @param key
	 * @return
	 */
	public static String createFilePath(File cacheDir, String key) {
		// Encoding makes the key a single file name: "a/b*c d" loses the '*' to give "a/bc d",
		// which encodes to "a%2Fbc+d", so the file is "cache_a%2Fbc+d". Null is returned only if
		// UTF-8 is unsupported.
		try {
			// '*' is stripped and the whole key is encoded, so each key has a file of its own.
			String resurlt = URLEncoder.encode(key.replace("*", ""), "UTF-8");
			return cacheDir.getAbsolutePath() + File.separator
					+ CACHE_FILENAME_PREFIX + resurlt;
		} catch (UnsupportedEncodingException e) {
			if (DebugLog.isDebug())
				DebugLog.e(TAG, "createFilePath - " + e);
		}

		return null;
	}

	public String createFilePath(String key) {
		// Unlike the static version, this recreates the cache directory if it has been removed.
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		String filePath = createFilePath(mCacheDir, key);
		return filePath;
	}
	
	/**
	 * Affects only later puts; files already written keep their format and quality.
	 */
	public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}

	/**
	 * 将Bitmap文件写入磁盘中
	 * 
	 * @param bitmap
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, String file)
			throws IOException, FileNotFoundException {
		OutputStream out = null;
		try {
			// Uses an 8 KB buffer. The stream is closed in finally even if compress throws, and an
			// error from close reaches put.
			out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
