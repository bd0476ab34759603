/*
 * Downloads an app package through the system DownloadManager into a fixed public external folder,
 * tracks each download by its id, and reports progress to a listener on the supplied Handler. The
 * constructor registers a completion broadcast receiver, and each enqueue registers a
 * ContentObserver on the downloads provider. Both paths call queryDownloadStatus, which copies the
 * provider row into the shared DownloadInfo and posts it through handlerDownload. mDownloadIdsMap
 * is the shared state that every path reads or changes. onDestroy must be called to undo the
 * registrations and remove tracked downloads. The class also reads an account JSON file, launches
 * an external activity with it, checks whether a package is installed and starts the package
 * installer.
 */
package com.huawei.gateway.thunder;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.huawei.gateway.app.bean.AppInfo;
import com.huawei.gateway.thunder.bean.ThunderAccountBean;
import com.huawei.gateway.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class ThunderDownloadManager{
	private static final String TAG = "ThunderDownloadManager";
	/**
	 * Passed as the public-directory type to both getExternalStoragePublicDirectory and
	 * setDestinationInExternalPublicDir, so getDownloadPath and download resolve the same folder.
	 */
	public static final String RUMATE_PATH = "/Rumate/thunder/";
	public static final String THUNDER_PACKAGENAME = "com.xunlei.tvassistant";
	public static final String THUNDER_XLBOXINFO = ".xlboxinfo";
	/**
	 * Appended to the app name, so a name "Foo" becomes the file "Foo_client.apk".
	 */
	public static final String THUNDER_SUFFIX = "_client.apk";

	/**
	 * Observers register on this URI with descendants enabled, so any row change under it fires
	 * every observer; each observer therefore re-queries only its own id.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath();
	private DownloadManager mDowanloadmanager = null;
	private Context mContext;
	private DownloadListener mDownloadListener;
	private Handler mHandler;
	/**
	 * Maps a download id to its DownloadInfo, which holds the observer that must later be
	 * unregistered; download, the queries, StopDownload and onDestroy all share it.
	 */
	private Map<Long, DownloadInfo> mDownloadIdsMap = new HashMap<Long, ThunderDownloadManager.DownloadInfo>();


	/**
	 * Registers the receiver at once, so onDestroy must pair with every instance; the handler must
	 * be non-null because handlerDownload posts to it without a check.
	 */
	public ThunderDownloadManager(Context context, DownloadListener downloadListener, Handler handler) {
		super();
		mContext = context;
		mDownloadListener = downloadListener;
		mHandler = handler;
		mDowanloadmanager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Builds the same path that download writes to when packageName equals appInfo.Name, e.g.
	 * ".../Rumate/thunder/Foo_client.apk", which suits installPhoneApp.
	 */
	public String getDownloadPath(String packageName){
		String downloadPath = Environment.getExternalStoragePublicDirectory(RUMATE_PATH).getPath() + File.separator + packageName + THUNDER_SUFFIX;
        LogUtil.e(TAG,"getExternalStoragePublicDirectory = " + Environment.getExternalStoragePublicDirectory(RUMATE_PATH).getPath());
		LogUtil.e(TAG,"getDownloadPath = " + downloadPath);
		return downloadPath;
	}

	@SuppressLint("NewApi")
	private boolean download(AppInfo appInfo, boolean isSingleTask){
		boolean isDownLoadSuceed = false;
		if(null == appInfo){
			return isDownLoadSuceed;
		}

		File file = Environment.getExternalStoragePublicDirectory(RUMATE_PATH);
		if (null == file) {
			return isDownLoadSuceed;
		}
		// A freshly created folder cannot hold an old file; otherwise any earlier copy at the
		// target name is deleted before downloading again.
		if (!file.exists()) {
			LogUtil.e(TAG, "not dir");
			try {
				boolean succese = file.mkdirs();
				if (!succese) {
					LogUtil.e(TAG, "mkdir fail..");
					return isDownLoadSuceed;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return isDownLoadSuceed;
			}
		}else{
			String downlaodPath = Environment.getExternalStoragePublicDirectory(RUMATE_PATH).getPath() + File.separator + appInfo.Name + THUNDER_SUFFIX;
			File file2 = new File(downlaodPath);
			if( file2.exists() ) {
				file2.delete();
			}
		}


		// Percent-encodes the path segments of the URL; a null URL becomes "".
		String url = encodeGB(appInfo.AndroidDownloadURL);

		Uri uri = Uri.parse(url);
		LogUtil.d(TAG, "URI = " + url);
		Request request = new Request(uri);
		// Allows mobile or Wi-Fi but not roaming, hides the running notification, and keeps the
		// entry visible in the downloads UI.
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setShowRunningNotification(false);
		request.setVisibleInDownloadsUi(true);
		request.setTitle(appInfo.Name);
		request.setDescription("this is " + appInfo.Name + ".apk");
		LogUtil.e(TAG, "BASE_PATH = " + BASE_PATH);
		LogUtil.e(TAG, "RUMATE_PATH = " + RUMATE_PATH );
		LogUtil.e(TAG, "appInfo.Name = " + appInfo.Name );
		request.setDestinationInExternalPublicDir(RUMATE_PATH, appInfo.Name + THUNDER_SUFFIX);
		if(null == mDowanloadmanager){
			return isDownLoadSuceed;
		}
		// The returned id is the map key, the observer's id and the query filter.
		Long downloadId = mDowanloadmanager.enqueue(request);
		DownloadInfo downloadInfo = new DownloadInfo(downloadId);
		// The observer gets no Handler, so its onChange is not posted to mHandler; only
		// handlerDownload moves results onto that handler.
		downloadInfo.downloadChangeObserver = new DownloadChangeObserver(downloadId, null);
		if(null == mDownloadIdsMap){
			mDownloadIdsMap = new HashMap<Long, ThunderDownloadManager.DownloadInfo>();
		}
		// unregisterObserver iterates the map, so it must run before clear or the old observers
		// would stay registered.
		if(isSingleTask){
			unregisterObserver();
			mDownloadIdsMap.clear();
		}
		mDownloadIdsMap.put(downloadId,downloadInfo);
		registerObserver();
		isDownLoadSuceed = true;
		return isDownLoadSuceed;
	}

	/**
	 * Serializes the account with Gson and passes it under the "xlboxinfo" extra to that package's
	 * LoadingActivity; with a null context or account it only logs.
	 */
	public void openTVAssistant(ThunderAccountBean account){
		if(null != mContext && null != account){
			Gson gson = new GsonBuilder().create();			
			String jsonString = gson.toJson(account);
			LogUtil.d(TAG, "openTVAssistant jsonString = " + jsonString );
			Intent intent = new Intent();
			String packageName = THUNDER_PACKAGENAME;
			String className = THUNDER_PACKAGENAME + ".loading.LoadingActivity";
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			intent.putExtra("xlboxinfo", jsonString);
			mContext.startActivity(intent);
		}else{
			LogUtil.e(TAG, "openTVAssistant is wrong");
		}

	}
	
	/**
	 * Reads ".xlboxinfo" at the external storage root, decodes it as UTF-8 and parses it; returns
	 * null when the file is missing, empty, unreadable or malformed, and always closes the stream
	 * in finally.
	 */
	public ThunderAccountBean readJsonFromFile() {
		ThunderAccountBean account = null;
		File file = Environment.getExternalStorageDirectory();
		if(null != file){
			String sdcardPath = file.getPath();
			File xlboxInfoFile = new File(sdcardPath + File.separator + THUNDER_XLBOXINFO);
			if( xlboxInfoFile.exists() ) {
				FileInputStream xlboxInfoInputStream = null;
				try {
					xlboxInfoInputStream = new FileInputStream(xlboxInfoFile);
					// Sizes the buffer from available() and fills it with a single read call.
					int length = xlboxInfoInputStream.available();
					byte[] buff = new byte[length];
					xlboxInfoInputStream.read(buff);
					String jsonString =  EncodingUtils.getString(buff, "UTF-8");
					if(!TextUtils.isEmpty(jsonString)){
						Gson gson = new Gson();
						account = gson.fromJson(jsonString, ThunderAccountBean.class);
					}
				} catch (FileNotFoundException e) {
					LogUtil.e(TAG, "xlboxinfo.read xlboxinfo failed");
					e.printStackTrace();
				} catch (JsonParseException e) {
					LogUtil.e(TAG, "xlboxinfo.read xlboxinfo failed");
					e.printStackTrace();
				} catch (IOException e) {
					LogUtil.e(TAG, "xlboxinfo.read xlboxinfo failed");
					e.printStackTrace();
				}finally {
					if(null != xlboxInfoInputStream){
						try {
							xlboxInfoInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return account;
	}
	
	/**
	 * Public entry point that always replaces earlier tracking (single task).
	 */
	public boolean download(AppInfo appInfo){
		return download(appInfo, true);
	}

	/**
	 * Registers the observer of every DownloadInfo currently in the map.
	 */
	private void registerObserver(){
		if(null == mDownloadIdsMap || null == mContext){
			return;
		}
		Set<Long> keySet = mDownloadIdsMap.keySet();
		for (Long id : keySet) {
			DownloadInfo downloadInfo = mDownloadIdsMap.get(id);
			if(null != downloadInfo){
				mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadInfo.downloadChangeObserver);
			}
		}
	}
	/**
	 * Unregisters every observer but leaves the map entries in place.
	 */
	private void unregisterObserver(){
		if(null == mDownloadIdsMap || null == mContext){
			return;
		}
		Set<Long> keySet = mDownloadIdsMap.keySet();
		for (Long id : keySet) {
			DownloadInfo downloadInfo = mDownloadIdsMap.get(id);
			if(null != downloadInfo){
				mContext.getContentResolver().unregisterContentObserver(downloadInfo.downloadChangeObserver);
			}
		}
	}

	@SuppressLint("NewApi")
	public void queryDownloadStatus(Long downloadId) {
		if(null == mDowanloadmanager){
			LogUtil.e(TAG,  " mDowanloadmanager is null");
			return;
		}
		if(!mDownloadIdsMap.containsKey(downloadId)){
			return;
		}
		if(null == mDownloadIdsMap){
			mDownloadIdsMap = new HashMap<Long, ThunderDownloadManager.DownloadInfo>();
		}else if(null == mDownloadIdsMap.get(downloadId)){
			mDownloadIdsMap.put(downloadId, new DownloadInfo(downloadId));
		}

		DownloadInfo downloadInfo = mDownloadIdsMap.get(downloadId);
		if(null == downloadInfo){
			return;
		}
		Query query = new Query();
		LogUtil.e(TAG, "queryDownloadStatus downloadId = " + downloadId);
		query.setFilterById(downloadInfo.id);
		Cursor c = mDowanloadmanager.query(query);
		if(c != null) {
			if(c.moveToFirst()) {
				downloadInfo.status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				downloadInfo.totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				downloadInfo.currentSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				LogUtil.e(TAG, "status = " + downloadInfo.status + 
						" totalSize = " +  downloadInfo.totalSize +
						" currentSize = "+ downloadInfo.currentSize);
			}
			c.close();
			// Runs whenever the cursor was non-null, even with no row, so the listener can then
			// receive the previous values.
			handlerDownload(downloadInfo);
		}

	}

	@SuppressLint("NewApi")
	private void handlerDownload(DownloadInfo downloadInfo){
		if(null != downloadInfo){
			mHandler.post(new Runnable() {
				public void run() {
					if (downloadInfo.status == DownloadManager.STATUS_FAILED) {
						if (null != mContext) {
							mContext.getContentResolver().unregisterContentObserver(downloadInfo.downloadChangeObserver);
						}
					} 
					if(null != mDownloadListener){
						mDownloadListener.onDownload(downloadInfo);
					}else{
						LogUtil.e(TAG,"mDownloadListener is null"); 
					}

				}
			});
		}
	}

	/**
	 * Observes the downloads provider for one id and turns every change into a status query for
	 * that id.
	 */
	private class DownloadChangeObserver extends ContentObserver {
		private Long downloadId;
		public DownloadChangeObserver(Long id, Handler handler) {
			super(handler);
			downloadId = id;
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.e(TAG, "onChange downloadId = " + downloadId);
			queryDownloadStatus(downloadId);
		}
	}
	/**
	 * totalSize and currentSize stay null and status stays 0 until a query finds the row.
	 */
	public static class DownloadInfo{
		public Long id;
		public Long totalSize;
		public Long currentSize;
		public int status;
		public DownloadChangeObserver downloadChangeObserver;
		public DownloadInfo(Long id) {
			super();
			this.id = id;
		}
		public DownloadInfo(Long id, Long totalSize, Long currentSize, int status) {
			super();
			this.id = id;
			this.totalSize = totalSize;
			this.currentSize = currentSize;
			this.status = status;
		}
	}
    /**
     * A missing EXTRA_DOWNLOAD_ID gives -1, which is never a map key, so the broadcast is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            LogUtil.e(TAG,"downloadId = " + downloadId);
			queryDownloadStatus(downloadId);

		}
	};
	public interface DownloadListener{
		void onDownload(DownloadInfo downloadInfo);
	}
	public static String encodeGB(String string)
	{
		if (string == null)
	    {
	        return "";
	    }

	    String query = "";
	    int queryIndex = string.indexOf('?');
	    if (queryIndex >= 0)
	    {
	        query = string.substring(queryIndex);
	        string = string.substring(0, queryIndex);
	    }
	    // A limit of -1 keeps trailing empty segments, so a trailing slash survives the rejoin.
	    String strArray[] = string.split("/", -1);
	    for (int i = 1; i < strArray.length; ++i)
	    {
	        // Indices 1 and 2 are the empty part between "//" and the host, and stay unencoded;
	        // index 0 accumulates the result.
	        if (i > 2)
	        {
	            try
	            {
	                strArray[i] = URLEncoder.encode(strArray[i],"GB2312");
	            }
	            catch (UnsupportedEncodingException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        strArray[0] = strArray[0] + "/" + strArray[i];
	    }
	    // URLEncoder writes spaces as "+" and a literal "+" as "%2B", so this only turns encoded
	    // spaces into "%20".
	    strArray[0] = strArray[0].replaceAll("\\+","%20");
	    return strArray[0] + query;
	}

	/**
	 * Observers are unregistered and downloads removed before the map is cleared, because both
	 * steps read it; unregisterReceiver is guarded because it throws when the receiver is no
	 * longer registered.
	 */
	public void onDestroy() {
		unregisterObserver();
		StopDownload();
		if(null != mDownloadIdsMap){
			mDownloadIdsMap.clear();
		}

		try{
			mContext.unregisterReceiver(receiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void StopDownload(){
		if(null != mDownloadIdsMap){
			Set<Long> keySet = mDownloadIdsMap.keySet();
			Long[] downloadIdLs = keySet.toArray(new Long[0]);
			int size = 0;
			if(null != downloadIdLs && (size = downloadIdLs.length) > 0){
				long [] downloadIds = new long[downloadIdLs.length];
				LogUtil.v(TAG,"downloadIdLs size = " + downloadIdLs.length );
				for(int i = 0 ; i < downloadIdLs.length; i ++){
					LogUtil.v(TAG,"downloadIdLs Long id = " + downloadIdLs[i] );
					Long downloadIdL = downloadIdLs[i];
					if(null == downloadIdL){
						continue;
					}
					downloadIds[i] = downloadIdLs[i];
					LogUtil.v(TAG,"downloadIdLs long id = " + downloadIds[i] );
				}
				if(null != downloadIds){
					mDowanloadmanager.remove( downloadIds );
				}
			}
		}
	}
	

	/**
	 * Returns true when getPackageInfo finds the package; GET_UNINSTALLED_PACKAGES also matches
	 * packages uninstalled with their data kept.
	 */
	public boolean isAppExist(String appPackageName) {
		boolean isInstalled = false;
		if (null ==mContext){
			return isInstalled;
		}
		
		if(TextUtils.isEmpty(appPackageName)){
			LogUtil.e(TAG, "isAppExist packageName = null");
			return isInstalled;
		}

		PackageInfo info = null;
		try {
			info = mContext.getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			LogUtil.e(TAG, "info.versionCode=" + info.versionCode);
			isInstalled = true;
		} catch (NameNotFoundException e) {
			LogUtil.e(TAG, "packageName NameNotFoundException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			LogUtil.e(TAG, "info NullPointerException");
			e.printStackTrace();
		}
		return isInstalled;
	}
	
	/**
	 * Opens the file as a package archive through a file Uri; FLAG_ACTIVITY_NEW_TASK lets a
	 * non-Activity context start it, and an empty path does nothing.
	 */
	public void installPhoneApp(String downlaodPath) {
		if(TextUtils.isEmpty(downlaodPath)){
			return;
		}
		Uri uri = Uri.fromFile(new File(downlaodPath));  
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
