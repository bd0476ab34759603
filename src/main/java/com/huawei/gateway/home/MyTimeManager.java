/*
 * Checks a remote update service for one app package, downloads the APK it names and hands it to
 * the system installer. open() starts a thread that posts a JSON request, takes the first
 * component URL from the reply, and reads full/filelist.xml under it to pick the file and its MD5.
 * It then starts a second thread for the download. That thread writes to external or internal
 * storage, reports progress to the caller's Handler and to a notification thread, checks the MD5
 * and starts installation. The download thread shares downStatus and stopFlag with a broadcast
 * receiver that handles taps on the notification.
 */
package com.huawei.gateway.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.gateway.update.ElementFile;
import com.huawei.gateway.update.UpdateRequest;
import com.huawei.gateway.update.UpdateRequestRules;
import com.huawei.gateway.update.UpdateResponse;
import com.huawei.gateway.update.UpdateResponseComponents;
import com.huawei.gateway.update.util.HttpClientUtil;
import com.huawei.gateway.update.util.ProxyUtil;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.update.util.XMLParser;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyTimeManager {
    /**
     * Receives the two broadcasts fired from the download notification and acts on the outer
     * manager's downStatus, stopFlag and mytimePath, which the download thread reads and writes as
     * well.
     */
    public class NotifyBroadcast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A tap on the notification body: after a finished download it opens the installer for
            // the saved file again; after an error it resets to not started and removes the
            // notification. While a download is running, the tap does nothing.
            if (NotifyManager.NOTIFY_BROADCAST.equals(intent.getAction())) {
                if (MyTimeManager.this.downStatus == MyTimeManager.DOWNFINISH) {
                    MyTimeManager.this.installApk(MyTimeManager.this.mytimePath);
                } else if (MyTimeManager.this.downStatus == MyTimeManager.DOWNERROR) {
                    LogUtil.i("MyTimeManager", "neterror");
                    MyTimeManager.this.downStatus = MyTimeManager.DOWNNOTSTART;
                    if (MyTimeManager.this.notifyManager != null) {
                        MyTimeManager.this.notifyManager.cancel();
                    }
                }
            }
            // The cancel button: stopFlag makes the download loop stop after writing the chunk it
            // has just read. The status is reset to not started whatever state it was in.
            if (NotifyManager.NOTIFY_CANCLE.equals(intent.getAction())) {
                MyTimeManager.this.stopFlag = true;
                if (MyTimeManager.this.downStatus == MyTimeManager.DOWNLOADING) {
                    LogUtil.i("MyTimeManager", "stop");
                    if (MyTimeManager.this.notifyManager != null) {
                        MyTimeManager.this.notifyManager.cancel();
                    }
                }
                MyTimeManager.this.downStatus = MyTimeManager.DOWNNOTSTART;
            }
        }
    }

    /**
     * Owns one notification (id 11) with a custom layout and a looper thread of its own. Callers
     * post progress or finish events through updateNotificationBar, and that thread updates the
     * RemoteViews and re-posts the notification.
     */
    public static class NotifyManager extends Thread {
        private static final int NOTIFICATION_ID = 11;
        public static final int NOTIFICATON_SEND_UPDATE = 231;
        public static final int NOTIFICATON_SEND_UPDATE_FINISH = 232;
        public static final String NOTIFY_BROADCAST = "UPDATE_BACKUP_NOTIFICATION_BROADCAST";
        public static final String NOTIFY_CANCLE = "UPDATE_BACKUP_NOTIFICATION_CANCEL";
        private Handler sendNotifyHandler;
        private Context mContext;
        private NotificationManager mNotificationManager;
        private Notification notification;
        private RemoteViews views;
        
        /**
         * Builds the notification before starting the thread, so views and notification exist when
         * the first message arrives. Both PendingIntents use request code 0 but carry different
         * actions, so they stay two distinct broadcasts; FLAG_UPDATE_CURRENT reuses an existing
         * one with new extras.
         */
        public NotifyManager(Context con) {
            this.mContext = con;
            this.mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
            this.notification = new Notification();
            this.notification.icon = R.drawable.stat_sys_download;
            this.notification.tickerText = con.getResources().getString(R.string.update_down_waiting);
            Intent intent = new Intent(NOTIFY_BROADCAST);
            this.views = new RemoteViews(con.getPackageName(), R.layout.notify);
            PendingIntent contentIntent = PendingIntent.getBroadcast(con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent cancletent = new Intent(NOTIFY_CANCLE);
            PendingIntent cancleIntent = PendingIntent.getBroadcast(con, 0, cancletent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.views.setOnClickPendingIntent(R.id.notify_cancle, cancleIntent);
            this.notification.contentView = this.views;
            this.notification.contentIntent = contentIntent;
            // start() runs run() on the new thread; sendNotifyHandler stays null until that thread
            // has prepared its looper, so events posted before then are dropped.
            start();
        }

        /**
         * Only removes the notification from the status bar; the looper thread keeps running.
         */
        public void cancel() {
            if (this.mNotificationManager != null) {
                this.mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }

        /**
         * The handler field is cleared before the looper quits, so later updateNotificationBar
         * calls become no-ops instead of posting to a looper that has stopped.
         */
        public void close() {
            if (this.sendNotifyHandler != null) {
                Looper looper = this.sendNotifyHandler.getLooper();
                this.sendNotifyHandler = null;
                if (looper != null) {
                    looper.quit();
                }
            }
        }

        private void send() {
            if (this.mNotificationManager != null) {
                this.mNotificationManager.notify(NOTIFICATION_ID, this.notification);
            }
        }

        /**
         * Switches the layout to its done state with a success or error text chosen by the flag.
         */
        public void setDownFinishView(boolean isSuccessDown) {
            if (isSuccessDown) {
                this.views.setTextViewText(R.id.update_done_text, this.mContext.getString(R.string.update_down_finsh));
            } else {
                this.views.setTextViewText(R.id.update_done_text, this.mContext.getString(R.string.update_down_error));
            }
            // Hiding the cancel button means a finished or failed notification can no longer send
            // the cancel broadcast.
            this.views.setViewVisibility(R.id.mytext, View.GONE);
            this.views.setViewVisibility(R.id.mypro, View.GONE);
            this.views.setViewVisibility(R.id.notify_cancle, View.GONE);
            this.views.setViewVisibility(R.id.update_done_text, View.VISIBLE);
        }

        /**
         * Shows the progress layout. The label is the name, a space, the downloading string and
         * the percentage, so name "a.apk" with progress 40 ends in "40%". The bar's maximum is
         * fixed at 100, so progress must already be a percentage.
         */
        public void setView(int progress, String name) {
            this.views.setViewVisibility(R.id.notify_cancle, View.VISIBLE);
            this.views.setViewVisibility(R.id.mytext, View.VISIBLE);
            this.views.setViewVisibility(R.id.mypro, View.VISIBLE);
            this.views.setViewVisibility(R.id.update_done_text, View.GONE);
            this.views.setTextViewText(R.id.mytext, name + " " + this.mContext.getString(R.string.thunder_downloading) + progress + "%");
            this.views.setProgressBar(R.id.mypro, 100, progress, false);
        }

        /**
         * Runs this thread's message loop. handleMessage runs here, so every RemoteViews change
         * and notify call happens on this thread, one message at a time. Looper.loop() blocks
         * until close() quits the looper.
         */
        public void run() {
            Looper.prepare();
            this.sendNotifyHandler = new Handler(Looper.myLooper()) {
                public void handleMessage(Message msg) {

                    if(msg!=null)
                {
                if(msg.what == NOTIFICATON_SEND_UPDATE)
                {
                 LogUtil.e("MyTimeManager", "sendNotifyHandler handleMessage NOTIFICATON_SEND_UPDATE");
                    if(msg.obj!=null && (msg.obj instanceof Bundle))
                    {
                        int progress = 0;
                        Bundle b = (Bundle)msg.obj;
                        // A missing or non-Integer progress value leaves progress at 0.
                        Object o = b.get("progress");
                        if(o instanceof Integer)
                        {
                            progress = (Integer)o;              
                        }
                        String name = b.getString("name");
                        setView(progress,name);
                        send();
                    }   
                    }
                    // A separate check from the progress case; the two codes differ, so at most
                    // one branch runs for a message.
                    if(msg.what == NOTIFICATON_SEND_UPDATE_FINISH)
                {
                 LogUtil.e("MyTimeManager", "sendNotifyHandler handleMessage NOTIFICATON_SEND_UPDATE");
                    if(msg.obj!=null && (msg.obj instanceof Bundle))
                    {
                        Bundle b = (Bundle)msg.obj;
                        // For the finish message, the "progress" key carries the Boolean success
                        // flag, as updateNotificationBar stores it.
                        Object o = b.get("progress");
                        boolean isSuccessDown = (Boolean)o;
                        setDownFinishView(isSuccessDown);
                        send();
                    }   
                    }
                }
                }
            };
            Looper.loop();
        }

        /**
         * Packs the event into a Bundle under "name" and "progress". A Boolean goes in as the
         * finish flag and an Integer as the percentage; any other value leaves "progress" out. If
         * the looper thread has not yet created its handler, or close() has run, the event is
         * dropped.
         */
        public void updateNotificationBar(int what ,Object o,String name) {
            LogUtil.e("MyTimeManager", "updateNotificationBar what = " + what);
            if (this.sendNotifyHandler != null) {
                LogUtil.e("MyTimeManager", "updateNotificationBar sendNotifyHandler != null");
                Message msg = this.sendNotifyHandler.obtainMessage();
                msg.what = what;
                Bundle b = new Bundle();
                b.putString("name", name);
                if(o instanceof Boolean)
                {
                    b.putBoolean("progress",(Boolean) o);
                }
                else if(o instanceof Integer)
                {
                    b.putInt("progress", (Integer) o);  
                }
                msg.obj = b;
                this.sendNotifyHandler.sendMessage(msg);
            }
        }
        
    }
    /**
     * Message codes sent to the caller's Handler: 2 for each progress step, 1 when the file is
     * complete and its MD5 matches, and DOWNLOAD_FAIL (-1) from sendFail.
     */
    public static final int DIALOG_UPDATE_REMIND_DOWN_BEGIN = 2;
    public static final int DIALOG_UPDATE_REMIND_DOWN_DONE = 1;
    /**
     * Read buffer size in bytes; the file output buffer is four times this, 131072 bytes.
     */
    public static final int DOWNLOAD_BUFFER = (32768);
    public static final String DOWNLOAD_CANCLE_REASON = "downloadCancleReason";
    public static final int DOWNLOAD_FAIL = (-1);
    public static final String DOWNLOAD_FILE_LENGTH = "downloadFileLength";
    public static final String DOWNLOAD_LENGTH_MEM = "downloadLengthMem";
    public static final String DOWNLOAD_LENGTH_SD = "downloadLengthSD";
    public static final String DOWNLOAD_URL_PATRIAL = "downloadUrlPartial";
    public static final String EXTERNAL_DOWNLOAD_DIR = "/Rumate/mytime/";
    public static final String FILE = "file";
    public static final String FILELIST = "filelist.xml";
    public static final String FILE_COUNT = "fileCount";
    public static final String FILE_PATH = "full/";
    /**
     * Return value of HttpClientUtil.post that getMtResponse checks first and treats as a failure,
     * apart from a non-200 status.
     */
    private static final int HTTPRSQ_ERROR = (-2);
    public static final String IS_DOWNLOAD_SUCCESS = "isDownloadSuccess";
    public static final String MYTIME_DEVICE_NAME = "MemoBox";
    public static final String MYTIME_VERSION_CODE = "10000";
    public static final String MYTIME_VERSION_NAME = "1.0.000";
    public static final String TAG = "MyTimeManager";
    public static final String UPDATE_SHARED_MYTIME_PERFERENCE = "MytimeInfo";
    public static final String VERSION_INFO = "versionInfo";
    //mytime版本更新地址
    public static final String UNIFORM_UPDATE_URL = "http://query.vendor.example/RuMate/v2/check.action?latest=true";
    //mytime版本更新的测试地址
    public static final String UNIFORM_UPDATE_URL_TEST = "http://testupdate.vendor.example:8180/Rumate/v2/check.action";
    
    /**
     * States kept in downStatus: -1 not started, 0 downloading, 1 failed, 2 finished.
     * isDownloading is true only for 0.
     */
    private static int DOWNLOADING = 0;
    private static int DOWNERROR = 1;
    private static int DOWNFINISH = 2;
    private static int DOWNNOTSTART = -1;
    public static final String CHANGE_LOG = "changelog.xml";
    public static final String CONTENT_TYPE_VALUE = "text/json;charset=utf-8";
    /**
     * Total file size in bytes for the current download, taken from Content-Length or the stored
     * value; it is the divisor for progress and the target for the end-of-stream check.
     */
    private int fileLength;
    private Handler mHandler;
    private NotifyBroadcast notifyBroadcast;
    private NotifyManager notifyManager;
    /**
     * Full path of the file being written; set by the download and used for installation both
     * there and from the receiver.
     */
    private String mytimePath = "";
    // the MD5 that the file list gives for the APK being downloaded
    private String mytimeMD5;
    private int mProgress;
    /**
     * Written by the download thread, sendFail and the receiver.
     */
    private int downStatus = DOWNNOTSTART;
    /**
     * Set by the cancel button. The download loop reads it once per chunk and clears it when it
     * stops; sendFail and the download's finally block clear it too.
     */
    private boolean stopFlag;
    private Context mContext;
    private Util util;

    /**
     * Starts a NotifyManager thread and registers one receiver instance for both notification
     * actions.
     */
    public MyTimeManager(Context context,Handler handler){
        this.mContext = context;
        this.mHandler = handler;
        this.mProgress = 0;
        this.stopFlag = false;
        this.util = new Util(this.mContext);
        this.notifyManager = new NotifyManager(this.mContext);
        IntentFilter intentfilter = new IntentFilter(NotifyManager.NOTIFY_BROADCAST);
        IntentFilter intentfilterCancle = new IntentFilter(NotifyManager.NOTIFY_CANCLE);
        this.notifyBroadcast = new NotifyBroadcast();
        context.registerReceiver(this.notifyBroadcast, intentfilter);
        context.registerReceiver(this.notifyBroadcast, intentfilterCancle);
    }


    /**
     * Posts the JSON check request to the given URL and parses the reply. Returns null after
     * calling sendFail when post returns HTTPRSQ_ERROR, when the status is anything but 200, when
     * the body is empty, or when anything throws, parsing included. open() then calls sendFail as
     * well.
     */
    private UpdateResponse getMtResponse(String checkUpdateURL) {
        UpdateResponse mtResponse = new UpdateResponse();
        try {
            String myDevice = MYTIME_DEVICE_NAME;
            String myID = this.util.getDeviceID();
            String myVersion = Util.getFirmWare();
            String myLocale = Util.getTelephoneLanguage();
            String myOs = Util.getDeviceSDKVersion();
            // The request combines fixed package and version constants with this device's ID,
            // firmware, language and SDK version.
            String packageName = "com.huawei.mytimeapp";
            String versionCode = MYTIME_VERSION_CODE;
            String versionName = MYTIME_VERSION_NAME;
            UpdateRequest request = new UpdateRequest(myDevice, myID, myVersion, myLocale, myOs, packageName, versionCode, versionName);
            UpdateRequestRules postData = new UpdateRequestRules(request);
            Map<String, String> headers = new HashMap();
            headers.put("content-type", CONTENT_TYPE_VALUE);
            String data = postData.getJsonString();
            HttpClientUtil clientUtil = new HttpClientUtil(this.mContext);
            StringBuffer backContent = new StringBuffer();
            LogUtil.e(TAG, "data = " + data);
            int backCode = clientUtil.post(checkUpdateURL, headers, data, backContent);
            if (HTTPRSQ_ERROR == backCode) {
                sendFail();
                LogUtil.e(TAG, "getMtResponse fail 1");
                return null;
            } else if (200 != backCode) {
                sendFail();
                LogUtil.e(TAG, "getMtResponse fail 2 backCode = " + backCode);
                return null;
            } else if (backContent.length() == 0) {
                sendFail();
                LogUtil.e(TAG, "getMtResponse fail 3");
                return null;
            } else {
                LogUtil.d(TAG, "getMtResponse backContent = " + backContent.toString());
                mtResponse.parseJsonString(backContent.toString());
                return mtResponse;
            }
        } catch (Exception e) {
            sendFail();
            LogUtil.e(TAG, "getMtResponse fail 4");
            return null;
        }
    }

    /**
     * Starts one check-and-download run on a new thread, so no network work happens on the
     * caller's thread. A fresh NotifyManager, with its own looper thread, replaces the reference
     * made by the constructor or by an earlier open().
     */
    public void open() {
        this.notifyManager = new NotifyManager(this.mContext);
        Runnable checkApkRunnable = new Runnable() {

            @Override
            public void run() {
                UpdateResponse mtResponse = getMtResponse(UNIFORM_UPDATE_URL);
                if (mtResponse != null) {
                    // result is true as soon as the download thread has started. Failures during
                    // the download report themselves through sendFail.
                    boolean result = downloadMt(mtResponse);
                    if (!result) {
                        sendFail();
                    }
                } else {
                    sendFail();
                }
            }
        };
        new Thread(checkApkRunnable).start();
    }


    /**
     * Builds the download URL from the first component's base URL, plus "full/", plus the chosen
     * entry's spath; dpath becomes the local file name. Returns false without reporting when
     * either part is missing, and leaves the report to open().
     */
    private boolean downloadMt(UpdateResponse mtResponse) {
        LogUtil.e(TAG, "downloadMt ");
        boolean result = false;
        if (mtResponse == null) {
            LogUtil.e(TAG, "downloadMt is null");
            return false;
        } else {
            String baseUrl = getMytimeBaseUrl(mtResponse);
            LogUtil.e(TAG, "downloadMt baseUrl = " + baseUrl);
            if (TextUtils.isEmpty(baseUrl)) {
                LogUtil.e(TAG, "baseUrl is null");
                return result;
            } else {
                ElementFile ef = getMytimeElementFile(mtResponse);
                if (ef == null ) {
                    LogUtil.e(TAG, "ef is null");
                    return result;
                } else {
                  String downloadUrl = baseUrl + "full/" + ef.getSpath();
                  LogUtil.e(TAG, "downloadMytimeApk downloadUrl = " + downloadUrl + ", fileName = " + ef.getDpath());
                  // Must be set before the download thread starts, because the loop compares the
                  // finished file against it.
                  mytimeMD5 = ef.getMD5();
                  downloadMytimeApk(downloadUrl,ef.getDpath());
                  result = true;
                }
            }
        }
        return result;
    }

    //注意， 现在传入参数为自动下载的URL。
    public void downloadMytimeApk(String baseUrl,String fileName)
    {
    	// A null URL or name starts nothing and reports nothing.
    	if(baseUrl == null || fileName == null)
    		return;
    	Runnable downApkRunnable = new Runnable()
        {
            public void run()
            {
            	boolean isUseSD = true;
            	// Always begins with external storage; the three-argument method falls back to
            	// internal storage by itself.
            	downloadMytimeApk(baseUrl,fileName,isUseSD);
            }
        };

        Thread downloadThread = new Thread(downApkRunnable);
        downloadThread.start();
    } 

    /**
     * Status 0 counts as success. Any other status, or a null or empty component array, gives "",
     * which callers test with TextUtils.isEmpty.
     */
    private String getMytimeBaseUrl(UpdateResponse mtResponse) {
        if (mtResponse.getStatus() == 0) {
            UpdateResponseComponents[] components = mtResponse.getComponents();
            if (components == null || components.length == 0) {
                return "";
            }
            return components[0].getUrl();
        }
        return "";
    }

    /**
     * Fetches full/filelist.xml under the base URL and returns the first file entry whose spath is
     * not changelog.xml, with its fields copied from child elements. Returns null for a non-zero
     * status, an empty base URL, any exception while parsing, or a list with no such entry.
     */
    private ElementFile getMytimeElementFile(UpdateResponse mtResponse) {
        StringBuffer xml = null;
        if (mtResponse.getStatus() == 0) {
            LogUtil.i("MyTimeManager", "sussss");
            String mUrl = getMytimeBaseUrl(mtResponse);
            LogUtil.i("MyTimeManager", "sussss mUrl = " + mUrl);
            if (TextUtils.isEmpty(mUrl)) {
                LogUtil.e(TAG, "getMytimeElementFile ef = null 2");
                return null;
            } else {
                HttpClientUtil clientUtil = new HttpClientUtil(this.mContext);
                xml = new StringBuffer();
                // The post's return code is ignored; only the text left in xml decides the result.
                clientUtil.post(mUrl + "full/filelist.xml",null,null,xml);
                try {
                    // Drops everything up to and including the first '>', such as an XML
                    // declaration: for '<?xml version="1.0"?><files>…' parsing starts at
                    // '<files>'. With no '>' at all, indexOf gives -1 and the whole text is
                    // parsed.
                    Element docElement = XMLParser.getDomElement(xml.substring(xml.indexOf(">") + 1)).getDocumentElement();
                    NodeList nl = docElement.getElementsByTagName("file");
                    ElementFile[] ef = new ElementFile[nl.getLength()];
                    LogUtil.i("MyTimeManager", "" + nl.getLength());
                    for (int i = 0; i < nl.getLength(); i++) {
                        String Spath = XMLParser.getValue((Element) nl.item(i), "spath");
                        ef[i] = new ElementFile(Spath);
                        ef[i].setDpath(XMLParser.getValue((Element) nl.item(i), "dpath"));
                        ef[i].setSize(XMLParser.getValue((Element) nl.item(i), "size"));
                        ef[i].setMD5(XMLParser.getValue((Element) nl.item(i), "md5"));
                        ef[i].setOperation(XMLParser.getValue((Element) nl.item(i), "operation"));
                        ef[i].setPackageName(XMLParser.getValue((Element) nl.item(i), "packageName"));
                        ef[i].setVersionName(XMLParser.getValue((Element) nl.item(i), "versionName"));
                        ef[i].setVersionCode(XMLParser.getValue((Element) nl.item(i), "versionCode"));
                        LogUtil.i("MyTimeManager", ef[i].getVersionName());
                        LogUtil.i("MyTimeManager", ef[i].getVersionCode());
                        LogUtil.e(TAG, "getMytimeElementFile ef spath = " + ef[i].getSpath());
                        // Entries are built in document order, and the loop returns at the first
                        // one that is not the changelog, so later entries are never read.
                        if (!ef[i].getSpath().equals(CHANGE_LOG)) {
                        	 LogUtil.e(TAG, "getMytimeElementFile ef[i] ");
                            return ef[i];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "getMytimeElementFile ef = null 1");
                    return null;
                }
                LogUtil.e(TAG, "getMytimeElementFile ef = null 4");
                return null;
            }
        } else {
            LogUtil.e(TAG, "getMytimeElementFile ef = null 3");
            return null;
        }
    }
    
    /**
     * Deletes any earlier copy of the file at the path the download will use, creating the
     * external directory first if needed. Names that resolve outside the chosen directory are
     * refused, and nothing is deleted.
     */
    public void clearFile(boolean isUseSD,String downloadFileName)
    {
        // This local shadows the field, so the field is left unchanged here.
        String mytimePath = "";
        boolean hasSDCard = "mounted".equals(Environment.getExternalStorageState());
        String dirPath = (hasSDCard && isUseSD)
                ? Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR
                : this.mContext.getFilesDir().getPath();
        if (!isInDirectory(dirPath, downloadFileName)) {
            LogUtil.e(TAG, "clearFile invalid file name");
            return;
        }
        if (hasSDCard && isUseSD) {
            mytimePath = Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR + downloadFileName;
            File file = new File(Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            mytimePath = this.mContext.getFilesDir() + File.separator + downloadFileName;
        }
        File apkFile = new File(mytimePath);
        apkFile.delete();
    }

    /**
     * Compares canonical paths so that "..", "." and links are resolved first. With dirPath "/d"
     * and name "a.apk" the target "/d/a.apk" starts with "/d/" and passes; "../a.apk" resolves to
     * "/a.apk" and fails. The added separator also rejects "/d2/x" for base "/d". A null name, or
     * an IOException while resolving, gives false.
     */
    private static boolean isInDirectory(String dirPath, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(dirPath, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
 
    /**
     * Downloads the file, sending a Range header from the stored length;
     * falls back to internal storage when the SD card lacks space.
     * @param downloadApkURL
     * @param isUseSD
     */
    public synchronized void downloadMytimeApk(String downloadApkURL, String downloadFileName,boolean isUseSD) {
        // Synchronized, so a second download on this instance waits for the first to finish; the
        // fallback to internal storage re-enters the same lock on the same thread. Errors end in
        // sendFail, while a cancel just leaves the loop.
        LogUtil.e("MyTimeManager", "downloadMytimeApk downloadApkURL = " + downloadApkURL + " , downloadFileName = " + downloadFileName);
        // Deletes any existing file first, so the append-mode stream below normally starts on an
        // empty file.
        clearFile(isUseSD,downloadFileName);
        File apkFile=null;
        BufferedOutputStream bos = null;
        HttpClient httpclient=null;
        Long downloadlength = (long) 0;
    	boolean hasSDCard = false;
    	// Holds per-file values under a key prefix plus the file name: total length, success flag,
    	// and the partial lengths read for resuming.
    	SharedPreferences dataprefs = this.mContext.getSharedPreferences(UPDATE_SHARED_MYTIME_PERFERENCE, 0);
        try
        {
            hasSDCard = "mounted".equals(Environment.getExternalStorageState());
            String dirPath = (hasSDCard && isUseSD)
                    ? Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR
                    : this.mContext.getFilesDir().getPath();
            // The same path check as clearFile; here a refused name is reported as a failure.
            if (!isInDirectory(dirPath, downloadFileName)) {
                sendFail();
                LogUtil.e(TAG, " downloadMytimeApk fail 8");
                return;
            }
            if (hasSDCard && isUseSD) {
                this.mytimePath = Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR + downloadFileName;
                File file = new File(Environment.getExternalStorageDirectory().getPath() + EXTERNAL_DOWNLOAD_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                this.mytimePath = this.mContext.getFilesDir() + File.separator + downloadFileName;
            }
             apkFile = new File(this.mytimePath);
            ProxyUtil proxyUtil=new ProxyUtil(this.mContext);
            HttpGet httpget = new HttpGet(downloadApkURL);
            // Picks the resume offset. On external storage the stored SD length is used only if
            // the file exists. On internal storage the stored memory length is used only if the
            // file exists. Otherwise the offset stays 0.
            if ((hasSDCard && isUseSD) || !apkFile.exists()) {
                if (apkFile.exists()) {
                    downloadlength = dataprefs.getLong(DOWNLOAD_LENGTH_SD + downloadFileName, 0);
                }
            } else {
                downloadlength = dataprefs.getLong(DOWNLOAD_LENGTH_MEM + downloadFileName, 0);
            }
            // With offset 0 this asks for the whole file ("bytes=0-"); the server may answer 200
            // or 206, and both are accepted below.
            httpget.addHeader("Range", "bytes=" + downloadlength + "-");
            httpclient= proxyUtil.getHttpClient();
            HttpResponse response = httpclient.execute(httpget);
            LogUtil.e(TAG, " downloadMytimeApk hResponse.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 206) {
                sendFail();
                LogUtil.e(TAG, " downloadMytimeApk fail 1");
                return;
            }
            // A fresh download takes the size from Content-Length and stores it. A resumed one
            // reuses the stored size, because a 206 reply's Content-Length covers only the
            // remaining bytes. A missing header throws and ends in the generic failure branch.
            if (0 == downloadlength) {
                this.fileLength = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
                dataprefs.edit().putInt(DOWNLOAD_FILE_LENGTH + downloadFileName, this.fileLength).commit();
            } else {
                this.fileLength = dataprefs.getInt(DOWNLOAD_FILE_LENGTH + downloadFileName, 0);
            }
            if (this.fileLength == 0) {
                sendFail();
                LogUtil.e(TAG, " downloadMytimeApk fail 2");
                return;
            }
            // If free external space is below the file size, the whole download is retried on
            // internal storage, and this call returns without reporting anything itself.
            if (hasSDCard && isUseSD) {
                long available = Util.getAvaiableSDSize();
                if (available < this.fileLength) {
                    downloadMytimeApk(downloadApkURL,downloadFileName,false);
                    return;
                }
            }
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
            // Opened in append mode, so a resumed download adds bytes after the ones already on
            // disk.
            bos = new BufferedOutputStream(new FileOutputStream(apkFile, true), DOWNLOAD_BUFFER * 4);
            int count = 0;
            int lastProgress = 0;
            byte[] buf=new byte[DOWNLOAD_BUFFER];
            while (true){
                // At end of stream numread is -1, and it is still added to count.
                int numread = bis.read(buf);
                count += numread;
                // Percentage of the whole file, including bytes from an earlier run: with
                // fileLength 65536, offset 0 and count 16384 this is 25.
                this.mProgress = (int) (((float) (((long) count) + downloadlength) / ((float) this.fileLength)) * 100.0f);
                Message msg = this.mHandler.obtainMessage();
                if (numread < 0) {
                    // At end of stream count is the number of bytes read minus 1, so adding 1 back
                    // gives the true total. For a 65536-byte file read from offset 0, count ends
                    // at 65535, and 65535 + 0 + 1 matches; any other total is a failure.
                    if (((long) this.fileLength) != ((((long) count) + downloadlength) + 1)) {
                        sendFail();
                        break;
                    }     
                    // Runs chmod 705 through Util.exec only on files kept in internal storage;
                    // external files are left as they are.
                    if (!hasSDCard || !isUseSD)
                    {
                    	// SD 卡不存在则重设权限
                        String[] args = { "chmod", "705", this.mytimePath };
                        Util.exec(args);
                    }
                    
                    // Flushes before hashing, so the checksum covers every byte written, including
                    // those still in the output buffer.
                    bos.flush();
                    // a file whose MD5 is not the file list's is not installed
                    if (!Util.getMD5Checksum(this.mytimePath).equalsIgnoreCase(this.mytimeMD5)) {
                        sendFail();
                        break;
                    }
                    // On success, in order: tell the caller with code 1 and progress 100, store
                    // the success flag, switch the notification to its done view, and mark
                    // DOWNFINISH so a later tap reinstalls. Then open the installer at once.
                    msg.what = DIALOG_UPDATE_REMIND_DOWN_DONE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", 100);
                    bundle.putString("name", downloadFileName);
                    msg.setData(bundle);
                    if (this.mHandler != null) {
                        this.mHandler.sendMessage(msg);
                    }
                    dataprefs.edit().putBoolean(IS_DOWNLOAD_SUCCESS + downloadFileName, true).commit();
                    if (this.notifyManager != null) {
                        this.notifyManager.updateNotificationBar(NotifyManager.NOTIFICATON_SEND_UPDATE_FINISH,true,null);
                    }
                    downStatus = DOWNFINISH;
                    installApk(this.mytimePath);
                    break;
                }
                // Each chunk builds a progress message for the caller. The notification is updated
                // only when the whole-number percentage changes, so a read that leaves it at 25
                // posts nothing there.
                msg.what = DIALOG_UPDATE_REMIND_DOWN_BEGIN;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", this.mProgress);
                bundle.putString("name", downloadFileName);
                LogUtil.v("MyTimeManager", "progress=" + this.mProgress + "  lastProgress = " + lastProgress + "  name=" + downloadFileName);
                msg.setData(bundle);
                if (lastProgress != this.mProgress) {
                    lastProgress = this.mProgress;
                    if (this.notifyManager != null) {
                        this.notifyManager.updateNotificationBar(NotifyManager.NOTIFICATON_SEND_UPDATE, mProgress, downloadFileName);
                    }
                }
                // After a cancel, downStatus keeps the value the receiver set, and the caller gets
                // no progress message for this last chunk.
                if (!this.stopFlag) {
                    downStatus = DOWNLOADING;
                }
                LogUtil.e(TAG, " download stopFlag = " + this.stopFlag);
                if (this.mHandler != null && !this.stopFlag) {
                    LogUtil.e(TAG, " download success mProgress = " + this.mProgress);
                    this .mHandler.sendMessage(msg);
                }
                // The chunk is written before the stop check, so a cancelled file keeps every byte
                // read so far.
                bos.write(buf, 0, numread);
                if (this.stopFlag) {
                    this.stopFlag = false;
                    LogUtil.e(TAG, "~~~~~~~~~~~~~~~~~~~ stopFlag = " + this.stopFlag);
                    break;
                }
            }
        }catch (SocketTimeoutException ex1) {
            ex1.printStackTrace();
            sendFail();
            LogUtil.e(TAG, " downloadMytimeApk fail 3");
        }catch (ConnectTimeoutException ex2) {
            ex2.printStackTrace();
            sendFail();
            LogUtil.e(TAG, " downloadMytimeApk fail 4");
        }catch (SocketException ex3) {
            ex3.printStackTrace();
            sendFail();
            LogUtil.e(TAG, " downloadMytimeApk fail 5");
        }catch (IOException ex4) {
            ex4.printStackTrace();
            // An I/O error when there is too little external space is handled like the space check
            // above: the download is retried on internal storage without reporting a failure here.
            if (hasSDCard && isUseSD) {
                long available = Util.getAvaiableSDSize();
                if (available < this.fileLength) {
                    downloadMytimeApk(downloadApkURL,downloadFileName,false);
                    return;
                }
            }
            sendFail();
            LogUtil.e(TAG, " downloadMytimeApk fail 6");
        }catch (Exception e) {
            e.printStackTrace();
            sendFail();
            LogUtil.e(TAG, " downloadMytimeApk fail 7");
        }finally {
            // Runs on every exit, including early returns and after a fallback call, so a stop
            // request this run did not consume is cleared.
            this.stopFlag = false;
            if (httpclient != null) {
                // Shutting down the connection manager closes its connections, including the one
                // the response body was read from.
                httpclient.getConnectionManager().shutdown();
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        LogUtil.i("currentThreadId", Thread.currentThread().getId()+"");
    }
 

    /**
     * Reports failure in three ways: status DOWNERROR, so a later notification tap clears it; the
     * notification's error view; and message DOWNLOAD_FAIL to the caller's Handler. It also clears
     * stopFlag and is called from both the check thread and the download thread.
     */
    public void sendFail() {
        this.downStatus = DOWNERROR;
        this.stopFlag = false;
        if(this.notifyManager!= null){
        this.notifyManager.updateNotificationBar(NotifyManager.NOTIFICATON_SEND_UPDATE_FINISH,false,null);
        }
        if (this.mHandler != null) {
            this.mHandler.sendMessage(this.mHandler.obtainMessage(DOWNLOAD_FAIL));
        }
    }

    /**
     * Hands the file to the package installer through a VIEW intent with the APK MIME type and a
     * file URI. A null path or a missing file does nothing. It is called from the download thread
     * and from the receiver, always with mContext.
     */
    public void installApk(String file) {
        if (file != null) {
            File apkfile = new File(file);
            if (apkfile.exists()) {
                Intent i = new Intent("android.intent.action.VIEW");
                String type = "application/vnd.android.package-archive";
                i.setDataAndType(Uri.fromFile(apkfile), type);
                i.addFlags(268435456);
                this.mContext.startActivity(i);
            }
        }
    }

    /**
     * Reports only the DOWNLOADING state; finished, failed and not-started all give false.
     */
    public boolean isDownloading() {
        boolean downloading;
        if (this.downStatus == DOWNLOADING) {
            LogUtil.i("MyTimeManager", "isdownloading ...");
            downloading = true;
        } else {
            downloading = false;
        }
        return downloading;
    }
}
