package com.huawei.appsupport.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.ImageHttpConnectionManager;
import com.huawei.appsupport.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A subclass of ImageResizer that fetches images from URL. This can be used to
 * fetch images such as user profile pictures or photos from the web
 */
public class ImageFetcher extends ImageResizer {

    private static final String TAG = "ImageFetcher";

    /**
     * Passed to the connection manager to choose the HTTP client used for downloads.
     */
    private String mDomainName = "";

    /**
     * Create a ImageFetcher object
     * 
     * @param context the Context
     * @param imageWidth the image width
     * @param imageHeight the image height
     * @param domainName the domain name
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight, String domainName) {
            super(context, imageWidth, imageHeight);

            mDomainName = domainName;
            init(context);
    }

    /**
     * Create a ImageFetcher object
     * 
     * @param context the Context
     * @param imageSize the image size
     * @param domainName the domain name
     */
    public ImageFetcher(Context context, int imageSize, String domainName) {
        super(context, imageSize);

        mDomainName = domainName;
        init(context);
    }

    private void init(Context context) {
        checkConnection(context);
    }

    /**
     * Only logs when there is no network; downloads are still attempted.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if ((networkInfo == null || !networkInfo.isConnectedOrConnecting())
                && DebugLog.isDebug()) {
            DebugLog.e(TAG, "checkConnection - no connection found");
        }
    }

    /**
     * Downloads the image and decodes a sampled down version of it.
     * 
     * @param params
     *            The cache key at index 0 and the image URL at index 1
     * @return The processed bitmap
     */
    @Override
    public Bitmap processBitmap(Object... params) {
        // params[0] is the cache key and params[1] the URL. The decode is sampled to mImageWidth
        // by mImageHeight.
        final File f = downloadBitmap(mContext, params);
        if (f != null) {
            if (f.exists()) {
                // Return a sampled down version
                final Bitmap bitmap = decodeSampledBitmapFromFile(f.toString(), mImageWidth, mImageHeight);
                return bitmap;
            }
        }

        return null;
    }

    // Download a bitmap from a URL, write it to a disk and return the File
    // pointer
    // This implementation uses a simple disk cache.
    public File downloadBitmap(Context context, Object... params) {

        // The file path comes from the shared cache's DiskLruCache, so a download lands where
        // later lookups for the key look.
        final ImageCache imageCache = ImageCache.findOrCreateCache(mContext);
        final DiskLruCache cache = imageCache.getDiskLruCache();
        final String key = String.valueOf(params[0]);
        File f = null;
        if (cache != null) {
            final String localFileName = cache.createFilePath(key);
            f = new File(localFileName);
            // A cached file is reused only if the index has the key and the file exists. Any other
            // file at that path is deleted and downloaded again.
            if (cache.containsKey(key)) {
                if (f.exists()){
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "downloadBitmap - found in http cache - " + key);
                    }
                    return f;
                }
            }
            if (f.exists()) {
                f.delete();
            }
        } else {
            // Without a disk cache the file goes in the app cache directory, because decoding
            // reads from a file.
            f = new File(DiskLruCache.createFilePath(context.getCacheDir(), key));
            if (f.exists()) {
                f.delete();
            }
        }

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "downloadBitmap - downloading - " + key);
        }

        // Even if the cache is not enabled, we will still need the temporary
        // file
        // for this method

        ImageUtils.disableConnectionReuseIfNecessary();
        DefaultHttpClient httpclient = null;
        HttpGet request = null;
        HttpResponse response = null;
        HttpEntity entity = null;
        BufferedInputStream in = null;
        // These counters record which streams were opened, so finally closes only those and never
        // a null stream.
        int inOpened = 0;
        BufferedOutputStream out = null;
        int outOpened = 0;
        File tmpFile = null;
        try {
            httpclient = (DefaultHttpClient) ImageHttpConnectionManager.getInstance(mContext).getHttpClient(mDomainName);

            request = new HttpGet(String.valueOf(params[1]));
            request.addHeader("User-Agent", "hisapce");
            response = httpclient.execute(request);

            final int responseCode = response.getStatusLine().getStatusCode();
            // Both 200 and 206 are accepted. Any other status falls through to return null.
            if (HttpStatus.SC_OK == responseCode || 206 == responseCode) {
                entity = response.getEntity();

                in = new BufferedInputStream(entity.getContent(), 8192);
                inOpened++;

                // The body is written to a sibling temp file and renamed afterwards, so a partial
                // download never sits at the path that lookups treat as complete.
                tmpFile = tempBitMapFile(f.getAbsolutePath());

                out = new BufferedOutputStream(new FileOutputStream(tmpFile), 8192);
                outOpened++;

                final byte[] b = new byte[8192];
                int read = 0;
                while ((read = in.read(b)) != -1) {
                    out.write(b, 0, read);
                }
                out.flush();
                final long googleRet = entity.getContentLength();
                final long myRet = tmpFile.length();
                // A file is kept only when its size equals the declared length. An unknown length,
                // reported as a negative value, never matches, so the file is deleted.
                if (googleRet == myRet) {
                    tmpFile.renameTo(f);
                    return f;
                } else {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "downloadBitmap - download failed - file size: " + f.length());
                    }
                    tmpFile.delete();
                }
            }
        } catch (Throwable e) {
            if (DebugLog.isDebug()) {
                DebugLog.e("downloadBitmap error", e.toString());
            }
        } finally {
            if (outOpened != 0) {
                try {
                    out.close();
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.e("downloadBitmap error", e.toString());
                    }
                }
            }

            if (inOpened != 0) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.e("downloadBitmap error", e.toString());
                    }
                }
            }
            // Runs on every path, including a non-OK status where no stream was opened.
            INetConnect.closeHttp(request, httpclient);
        }

        return null;
    }

    /**
     * Strips a 3-letter extension and appends "_dsttmp". For example, "/c/ab.jpg" becomes
     * "/c/ab_dsttmp", while "/c/x.jpeg" becomes "/c/x.jpeg_dsttmp". The path must be at least 4
     * characters long.
     */
    private File tempBitMapFile(String f) {
        File tmpFile;
        String tmpName = f;
        int lenTmpName = tmpName.length();
        char extDot = tmpName.charAt(lenTmpName - 4);
        if('.' == extDot) {
            tmpName = tmpName.substring(0, lenTmpName - 4);
            tmpName += "_dsttmp";
        } else {
            tmpName += "_dsttmp";
        }
        
        tmpFile = new File(tmpName);
        return tmpFile;
    }
}
