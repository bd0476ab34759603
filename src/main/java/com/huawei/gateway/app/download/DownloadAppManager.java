/*
 * Downloads an app's apk through the system download manager, remembers each download id against
 * its App, and opens the installer once the download succeeds. updatePhoneApp either queues a new
 * request or re-checks the ids already held for that app, then registers a completion receiver.
 * The receiver and updatePhoneApp both end in queryDownloadStatus, which installs and forgets
 * successful downloads and deletes failed ones, so downloadAppsMap is the state all three paths
 * share. openClientApp separately launches an app that is already installed.
 */
package com.huawei.gateway.app.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.huawei.gateway.app.bean.App;
import com.huawei.gateway.thunder.ThunderDownloadManager;
import com.huawei.gateway.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * download the apk of an app through the system download manager and install it
 */
public class DownloadAppManager {
    private static final String TAG = "DownloadAppManager";

    /**
     * Maps a download-manager id to the App being fetched; an entry lives from enqueue until its
     * download reports success or failure, and duplicates are found by App.equals through
     * containsValue.
     */
    private Map<Long, App> downloadAppsMap;
    private Context mContext;
    private DownloadManager downloadManager;
    private BroadcastReceiver receiver;

    public DownloadAppManager(Context context) {
        downloadAppsMap = new HashMap<Long, App>();
        // On every completion broadcast all tracked ids are re-queried, not just the id carried in
        // the intent, so any download that has finished gets handled.
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // iterate over a copy, a failed download is removed from the map
                Iterator<Long> iterator = new ArrayList<Long>(downloadAppsMap.keySet()).iterator();
                while (iterator.hasNext()) {
                    queryDownloadStatus(iterator.next());
                }
            }
        };
        mContext = context;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    
    @SuppressLint("NewApi")
    public void updatePhoneApp(App app) {

        // An app that is already tracked gets no second request; its existing ids are checked
        // instead, so calling twice before completion does not download twice.
        if (downloadAppsMap.containsValue(app) == false) {
            Uri resource = Uri.parse(ThunderDownloadManager.encodeGB(app.info.AndroidDownloadURL));
            DownloadManager.Request request = new DownloadManager.Request(resource);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(app.info.Name);
            request.setDescription("this is " + app.info.Name + ".apk");
            // The file goes to the public Downloads directory as the app name plus "_client.apk",
            // e.g. Name "Foo" gives Downloads/Foo_client.apk, replacing nothing already tracked.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, app.info.Name
                    + "_client.apk");
            // The returned id is the only link between the download manager's record and the App,
            // so it becomes the map key.
            long downloadId = downloadManager.enqueue(request);
            downloadAppsMap.put(downloadId, app);
        } else {
            // iterate over a copy, a failed download is removed from the map
            Iterator<Long> iterator = new ArrayList<Long>(downloadAppsMap.keySet()).iterator();
            while (iterator.hasNext()) {
                long key = iterator.next();
                if (downloadAppsMap.get(key).equals(app)) {
                    queryDownloadStatus(key);
                }
            }

        }
        // Registration happens at the end of every call, whichever branch ran.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    
    @SuppressLint("NewApi")
    private void queryDownloadStatus(long downloadId) {
        App app = downloadAppsMap.get(downloadId);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused and pending fall through to running's break, so these states only log and
                // keep the entry for a later broadcast or call to re-check.
                case DownloadManager.STATUS_PAUSED:
                    LogUtil.v(TAG, "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    LogUtil.v(TAG, "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    LogUtil.v(TAG, "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtil.v(TAG, "STATUS_SUCCESSFUL");
                    LogUtil.d(TAG, "Column_id : " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                    LogUtil.d(TAG,
                            "Column_bytes_downloaded so far : "
                                    + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                    LogUtil.d(TAG,
                            "Column last modified timestamp : "
                                    + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
                    LogUtil.d(TAG, "Column local uri : "
                            + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    LogUtil.d(TAG, "Column statue : " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                    LogUtil.d(TAG, "Column reason : " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    LogUtil.d(TAG, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getPath() + "/" + app.info.Name + "_client.apk");
                    // The installer path comes from COLUMN_LOCAL_URI, a file URI reduced to a
                    // plain path by getPath, not from the destination name logged just above.
                    installPhoneApp(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                            .getPath());
                    // Removed only after the installer is started, so a later broadcast will not
                    // install the same download again.
                    downloadAppsMap.remove(downloadId);

                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtil.v(TAG, "STATUS_FAILED");
                    // Both the download manager's record and the map entry are dropped, so the
                    // next updatePhoneApp for this app queues a fresh download.
                    downloadManager.remove(downloadId);
                    downloadAppsMap.remove(downloadId);
                    break;
            }
        }
    }

    /**
     * URL-encodes each path segment in GB2312, with spaces written as %20
     */
    private String encodeGB(String string)
    {
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                 // If GB2312 is unsupported the segment is appended unencoded.
                 split[i] = URLEncoder.encode(split[i], "GB2312");
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
               }
             split[0] = split[0] + "/" + split[i];
          }
        // URLEncoder writes spaces as "+" and a literal "+" as "%2B", so this swap only touches
        // encoded spaces.
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }


    private void installPhoneApp(String apkPath) {
        // ACTION_VIEW with the apk MIME type hands the file to the package installer;
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
        Uri uri = Uri.fromFile(new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public void openClientApp(String packagename) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packagename);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing is started.
        if (intent != null) {
            mContext.startActivity(intent);
        }

    }

}
