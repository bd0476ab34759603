/*
 * Checks a remote service for a newer app package, downloads it and starts its installation, and
 * reports every outcome to the caller's Handler as a Message whose what is a UpdateUI code.
 * checkApk runs on a worker thread: checkVersion posts device and package details as JSON, and
 * handleCheckVersion reads the returned file list, records one download URL and file name, and
 * bundles the newer entries. A check must set that URL and name before downloadApk does anything.
 * download then resumes through an HTTP Range header from byte counts stored per file name in the
 * "updateInfo" SharedPreferences, falling back from external to internal storage when space is
 * short. stopFlag is shared between the download loop and the cancel methods.
 */
package com.huawei.gateway.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.atp.common.SHA256;
import com.huawei.gateway.update.util.HttpClientUtil;
import com.huawei.gateway.update.util.ProxyUtil;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.update.util.XMLParser;
import com.huawei.gateway.util.LogUtil;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateManager {

	/**
	 * Compared with the code returned by HttpClientUtil.post; a match gets its own network-error
	 * message, ahead of the generic cannot-check message sent for any other non-200 code.
	 */
	private static final int HTTPRSQ_ERROR = -2;
	private static final String TAG = "UpdateManager";
	private Context mContext;
	
	/**
	 * Written by cancleDownload and canDownload on the caller's thread and read by the download
	 * loop on the worker thread, so volatile makes the change visible; the loop is a do-while, so
	 * it still writes one chunk before it tests this flag.
	 */
	private volatile boolean stopFlag;
	/**
	 * Set only by handleCheckVersion, together with mDownloadFileName; downloadApk returns at once
	 * while either is null.
	 */
	private String mDownLoadApkUrl;
	private String mDownloadFileName;
	private String mCheckURL="http://query.hicloud.com/RuMate/v2/check.action?latest=true";
	private Thread downloadThread;
	/**
	 * Percentage from 0 to 100, recomputed for every chunk read and reset to 0 when a check finds
	 * a newer version.
	 */
	private int mProgress;
	private Handler mHandler;
    
    /**
     * Total byte count of the file, taken from Content-Length on a fresh start or from the stored
     * downloadFileLength<name> value on a resume.
     */
    private int fileLength;
    Util util;
    
	public UpdateManager(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		this.mProgress = 0;
		this.stopFlag = false;
		util = new Util(mContext);
	}
	
	private void setDownLoadApkUrl(String url){
		this.mDownLoadApkUrl = url;
	}
	
	private void setDownloadFileName(String fileName){
		this.mDownloadFileName = fileName;
	}
	
	// 检测软件更新
	public void checkApk() {
		Runnable checkApkRunnable = new Runnable(){
			public void run() {
				// Network work stays off the calling thread; handleCheckVersion also runs here
				// because it makes further HTTP posts.
				UpdateResponse ur = checkVersion(mCheckURL);
				// no reply: checkVersion has already reported why (a "no update" here would hide it)
				if (ur != null) {
					handleCheckVersion(ur);
				
				}
			}
		};
		
		new Thread(checkApkRunnable).start();
	}
	
	public void downloadApk() {
		
		if (null == mDownLoadApkUrl || null == mDownloadFileName)
			return;
		
		Runnable downApkRunnable = new Runnable(){
			public void run() {
				download(mDownLoadApkUrl, mDownloadFileName, true);
			}
		};
        
		// Each call starts a new thread, and download is synchronized, so a second call waits
		// until the first download has finished.
		downloadThread = new Thread(downApkRunnable);
		downloadThread.start();
	}
	
	/**
	 * Returns null after sending exactly one message: network error for -2, cannot-check for other
	 * non-200 codes or any exception, and no-update for an empty 200 body; it returns the parsed
	 * response without sending anything.
	 */
	private UpdateResponse checkVersion(String checkUpdateURL) {
		UpdateResponse updateResponse = new UpdateResponse();
		try {
			String devType = "RuMate";
			String cid = util.getDeviceID();
			String pmodel = Util.getFirmWare();
			String language = Util.getTelephoneLanguage();
			String os = Util.getDeviceSDKVersion();
			String pkgId = util.getPackageName();
			String fromVersionCode = util.getPackageVersionCode();
			String fromVersionName = util.getPackageVersionName();

			UpdateRequest updateRequest = new UpdateRequest(devType, cid, pmodel, language, os, pkgId, fromVersionCode, fromVersionName);
			UpdateRequestRules updateRequestRules = new UpdateRequestRules(updateRequest);

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("content-type", "text/json;charset=utf-8");

			String data = updateRequestRules.getJsonString();
			LogUtil.e(TAG, "<<===checkVersion===>> data = " + data);
			
			HttpClientUtil httpClient = new HttpClientUtil(mContext);
	        StringBuffer backContent = new StringBuffer();
	        int backCode = httpClient.post(checkUpdateURL, headers, data, backContent);
	        
	        // Tested before the 200 check, so a transport failure is reported apart from a server
	        // error status.
	        if (HTTPRSQ_ERROR == backCode) {
	        	Message msg = new Message();
	            msg.what = UpdateUI.NETWORK_ERROR_NOT_UPDATE_SHOW;
	            mHandler.sendMessage(msg);		
				return null;
			}

			if (200 != backCode) {
				Message msg = new Message();
				msg.what = UpdateUI.DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE;
				mHandler.sendMessage(msg);
				return null;
			}

			if (backContent.length() == 0) {
				LogUtil.d(TAG, "checkVersion(): backContent.length()=0");
				Message msg = new Message();
				msg.what = UpdateUI.DIALOG_UPDATE_REMIND_HAVE_NOUPDATE;
				mHandler.sendMessage(msg);		
				return null;
			}

			LogUtil.d(TAG, "checkVersion(): backContent = " + backContent.toString());
			updateResponse.parseJsonString(backContent.toString());

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			Message msg = new Message();
			msg.what = UpdateUI.DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE;
			if (null != mHandler) {
				mHandler.sendMessage(msg);
			}
			return null;
		}
		return updateResponse;
	}
	
	/**
	 * A non-zero status sends the default no-update message; status 0 with no components sends
	 * cannot-check; otherwise only the first component's URL is used as the base for
	 * "full/filelist.xml", "full/changelog.xml" and every download path.
	 */
	private void handleCheckVersion(UpdateResponse updateResponse) {
		ElementFile[] ef ;
		Message msg = new Message();
		msg.what = UpdateUI.DIALOG_UPDATE_REMIND_HAVE_NOUPDATE;
		
		if (updateResponse.getStatus() == 0) {
			LogUtil.i(TAG, "sussss");
			Bundle bundle = new Bundle();
			UpdateResponseComponents[] updateResponseComponents = updateResponse.getComponents();
			int fileNum = 0;
			String mUrl = null;
			
		
			if (updateResponseComponents != null && updateResponseComponents.length != 0) {
				mUrl = updateResponseComponents[0].getUrl();
				HttpClientUtil httpClient = new HttpClientUtil(mContext);
				StringBuffer xml = new StringBuffer();
				// The return code of this post is not checked; an empty or failed reply leaves a
				// buffer that fails to parse and ends in the cannot-check branch below.
				httpClient.post(mUrl + "full/" + "filelist.xml",
						null, null, xml);
				
				StringBuffer changeLog = new StringBuffer();

				// XML的解析
				try{
					// Drops everything up to and including the first '>', such as a leading XML
					// declaration; with no '>' at all, indexOf gives -1 and the whole text is
					// parsed.
					Document doc = XMLParser.getDomElement(xml.substring(xml.indexOf(">") + 1));
					NodeList nl = doc.getElementsByTagName("file");
					
					ef = new ElementFile[nl.getLength()];
					LogUtil.i(TAG , "" + nl.getLength());
					
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);

						String spath = XMLParser.getValue(e, "spath");
						ef[i] = new ElementFile(spath);
						ef[i].setDpath(XMLParser.getValue(e, "dpath"));
						ef[i].setSize(XMLParser.getValue(e, "size"));
						ef[i].setSHA256(XMLParser.getValue(e, "SHA-256"));
						ef[i].setOperation(XMLParser.getValue(e, "operation"));
						ef[i].setPackageName(XMLParser.getValue(e,
								"packageName"));
						ef[i].setVersionName(XMLParser.getValue(e,
								"versionName"));
						ef[i].setVersionCode(XMLParser.getValue(e,
								"versionCode"));
						
						LogUtil.i(TAG, ef[i].getVersionName());
						LogUtil.i(TAG, ef[i].getVersionCode());
				
						// Every entry other than the changelog overwrites the download URL and
						// name, so the last such entry in the list is the one downloadApk fetches.
						if (!ef[i].getSpath().equals("changelog.xml")) {
							setDownLoadApkUrl(mUrl + "full/" + ef[i].getSpath());
							setDownloadFileName(ef[i].getDpath());
							
							// An entry is offered when its versionCode is at least the installed
							// one and its versionName differs, e.g. installed 5/"1.2": entry
							// 5/"1.3" is added, 5/"1.2" and 4/"1.3" are not; a non-numeric code
							// throws and ends in cannot-check.
							if (Integer.parseInt(ef[i].getVersionCode()) >= Integer
									.parseInt(util.getPackageVersionCode()))
								if (!TextUtils.equals(ef[i].getVersionName(),
										util.getPackageVersionName())) {
									bundle.putSerializable("versionInfo" + fileNum++,
											ef[i]);
								}
						}

						// Fetched once for every file element into the same buffer, so the
						// bundle's "changelog.xml" value is whatever the buffer holds after the
						// last fetch.
						httpClient.post(mUrl + "full/" + "changelog.xml",
								null, null, changeLog);
						LogUtil.e(TAG, "changelog = " + changeLog.toString());
						bundle.putString("changelog.xml", changeLog.toString());
					}

					bundle.putString("downloadUrlPartial", mUrl);
					// fileCount equals the number of "versionInfo0", "versionInfo1", ... entries
					// added above.
					bundle.putInt("fileCount", fileNum);

					if (fileNum > 0) {
						mProgress = 0;
						msg.what = UpdateUI.DIALOG_UPDATE_REMIND_HAVE_NEWVERSION;
					}

					else
						msg.what = UpdateUI.DIALOG_UPDATE_REMIND_HAVE_NOUPDATE;

					msg.setData(bundle);
					if (mHandler != null)
						mHandler.sendMessage(msg);
					}catch(Exception e)
					{
						e.printStackTrace();
						Message errMsg=new Message();
						errMsg.what=UpdateUI.DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE;
						mHandler.sendMessage(errMsg);		
					}
			}else{
				Message errMsg=new Message();
				errMsg.what=UpdateUI.DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE;
				mHandler.sendMessage(errMsg);		
			}

		} else {
			if (mHandler != null)
				mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Reads the whole file into memory, hashes it with SHA256.sha and compares case-insensitively;
	 * read or hash failures are rethrown rather than reported as a mismatch.
	 */
	private boolean compareSHA256(String sha256, String fileName) throws Exception {
		boolean result = true;

		try {
			String fileSHA256 = SHA256.sha(Util.file2ByteArray(fileName));

			LogUtil.i(TAG, fileSHA256);

			if (!fileSHA256.equalsIgnoreCase(sha256)) {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

	/**
	 * Same comparison as compareSHA256 but with Util.getMD5Checksum.
	 */
	private boolean compareMD5(String MD5, String fileName) throws Exception {
		boolean result = true;

		try {
			String fileMD5 = Util.getMD5Checksum(fileName);

			LogUtil.i(TAG, fileMD5);

			if (!fileMD5.equalsIgnoreCase(MD5)) {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}
	
	/**
	 * Returns the path of a copy whose SHA-256 matches, checking the external download folder
	 * before the internal files folder; otherwise returns the string "false", which callers have
	 * to compare against rather than test for null.
	 */
	public String isUpdateFileExist(String SHA256,String downloadFileName) throws Exception {
		String path;
		boolean isSDExist = "mounted".equals(Environment
				.getExternalStorageState());
		File fileSD = null;

		if (isSDExist) {
			path= Environment.getExternalStorageDirectory().getPath() + "/Rumate/downloadApk/"
					+ downloadFileName;
			fileSD = new File(path);
			if (fileSD.exists()) {
				if (compareSHA256(SHA256, path) == true) {
					return path;
				}
			}

		}
		
		path = mContext.getFilesDir() + File.separator + downloadFileName;
		File fileMem = new File(path);
		if (fileMem.exists()) {
			if (compareSHA256(SHA256, path) == true) {
				return path;
			}
		}
		
		SharedPreferences sp = mContext.getSharedPreferences("updateInfo",
				Context.MODE_PRIVATE);
	    // A download that was marked finished but has no matching copy is reset: both stored
	    // lengths go back to 0 and both copies are deleted so the next download starts from byte
	    // 0; isSDExist is tested first because fileSD stays null when external storage is not
	    // mounted.
	    if (sp.getBoolean("isDownloadSuccess" + downloadFileName, false)) {
	    	sp.getBoolean("isDownloadSuccess" + downloadFileName, false);
			sp.edit().putLong("downloadLengthMem" + downloadFileName, 0).commit();
			sp.edit().putLong("downloadLengthSD" + downloadFileName, 0).commit();
			if (isSDExist && fileSD.exists())
				fileSD.delete();
			if (fileMem.exists())
				fileMem.delete();
	    }
		
		return String.valueOf(false);
	}
	
	/**
	 * The target is the external "/Rumate/downloadApk/" folder when storage is mounted and isUseSD
	 * is true, otherwise the internal files folder; the fallback calls back into this method,
	 * which works because synchronized locks are reentrant.
	 */
	public synchronized void download(String downloadApkURL, String downloadFileName, boolean isUseSD) {
		boolean isSDExist;
		HttpClient client = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis;
		File apkFile;
		ProxyUtil proxy;

		SharedPreferences sp = mContext.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
		Long downloadlength = (long) 0;
		isSDExist = false;
		
		try {
			isSDExist = "mounted".equals(Environment.getExternalStorageState());

			if (isSDExist && isUseSD) {
				localfile = Environment.getExternalStorageDirectory().getPath() + "/Rumate/downloadApk/" + downloadFileName;
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/Rumate/downloadApk/");
				if (!file.exists()) {
					file.mkdirs();
				}
	
			} else {
				localfile = mContext.getFilesDir() + File.separator + downloadFileName;
			}
	
			apkFile = new File(localfile);
			proxy = new ProxyUtil(mContext);
			HttpGet get = new HttpGet(downloadApkURL);
	
			// resume from the length already stored for this file
			if (!(!isSDExist || !isUseSD) || !apkFile.exists()) {
				// Reached when external storage is in use or no file exists yet, so an absent file
				// keeps offset 0; an existing internal file goes to the else branch and reads
				// downloadLengthMem<name> instead.
				if (apkFile.exists()) {
					downloadlength = Long.valueOf(sp.getLong("downloadLengthSD" + downloadFileName, 0));
				}
	
			} else {
				downloadlength = Long.valueOf(sp.getLong("downloadLengthMem" + downloadFileName, 0));
			}
	
			// A stored offset of 40960 gives "bytes=40960-"; offset 0 asks for the whole file.
			get.addHeader("Range", (new StringBuilder()).append("bytes=").append(downloadlength).append("-").toString());
			client = proxy.getHttpClient();
			HttpResponse mResponse = client.execute(get);
	
			if (mResponse.getStatusLine().getStatusCode() != 200 && 
				mResponse.getStatusLine().getStatusCode() != 206) {
				sendTerminateMessage("File error");
				return;
			}
			
			// On a resume the stored total is used, because a 206 reply's Content-Length covers
			// only the remaining bytes.
			if (0L == downloadlength.longValue()) {
				fileLength = Integer.parseInt(mResponse.getFirstHeader("Content-Length").getValue());
				sp.edit().putInt((new StringBuilder()).append("downloadFileLength").append(downloadFileName).toString(), fileLength).commit();
			} else {
				fileLength = sp.getInt((new StringBuilder()).append("downloadFileLength").append(downloadFileName).toString(), 0);
			}
			
			if (fileLength == 0) {
				sendTerminateMessage("File size is not correct");
				return;
			}
			
			// Compares free space with the full fileLength, not the remaining bytes; the retry
			// passes false, so it skips this check and recurses at most once.
			if (isSDExist && isUseSD) {
				long mSize = Util.getAvaiableSDSize();
				if (mSize < fileLength) {
					download(downloadApkURL, downloadFileName, false);
					return;
				}
			}
			
			if (!apkFile.exists())
				apkFile.createNewFile();
			
			bis = new BufferedInputStream(mResponse.getEntity().getContent());

			// Append mode lets a resumed download add to the bytes already on disk.
			bos = new BufferedOutputStream(new FileOutputStream(apkFile, true),
					131072);
			int count = 0;
			byte[] buf = new byte[32768];

			do {
				int numread = bis.read(buf);
				// count also takes the -1 returned at end of stream; e.g. 50000 new bytes on a
				// 50000 offset of a 200000-byte file gives a progress of 50.
				count += numread ;
				mProgress = (int) (((float)(count + downloadlength) / fileLength) * 100.0F); 

				Message msg = new Message();
				if (numread < 0) {
					// count already includes the -1 returned at end of stream
					if (fileLength == count + downloadlength + 1L) {
						if (!isSDExist || !isUseSD) {
							String[] args = { "chmod", "705", localfile };
							Util.exec(args);
						}
						
						bos.flush();
						msg.what = UpdateUI.DIALOG_UPDATE_REMIND_DOWN_DONE;
						Bundle bundle = new Bundle();
						bundle.putInt("progress", 100);
						// The name comes from the field set by the last check, not from the
						// downloadFileName parameter.
						bundle.putString("name", mDownloadFileName);
						msg.setData(bundle);
						if (mHandler != null)
							mHandler.sendMessage(msg);
						sp.edit().putBoolean((new StringBuilder()).append("isDownloadSuccess").append(downloadFileName).toString(), true).commit();
						
					} else {
						sendTerminateMessage("Socket is finished but file is unfinished");
					}

					break;
				}	
				
				msg.what = UpdateUI.DIALOG_UPDATE_REMIND_DOWN_BEGIN;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", mProgress);
				bundle.putString("name", mDownloadFileName);
				LogUtil.v(TAG, "progress=" + mProgress + "  name=" + mDownloadFileName);
				msg.setData(bundle);
				
				// Once cancelled, the progress message is skipped, but the chunk is still written
				// and its length stored.
				if (mHandler != null && !stopFlag) 
					mHandler.sendMessage(msg);
				
				bos.write(buf, 0, numread);
				
				// The length stored after each chunk is the offset the next call resumes from,
				// kept under separate keys for external and internal copies.
				if (isSDExist && isUseSD) {
					sp.edit().putLong((new StringBuilder())
						.append("downloadLengthSD")
						.append(downloadFileName)
						.toString(), count + downloadlength).commit();
				} else {
					sp.edit().putLong((new StringBuilder())
						.append("downloadLengthMem")
						.append(downloadFileName)
						.toString(), count + downloadlength).commit();
				}
			} while (!stopFlag);
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();			
			sendTerminateMessage("SocketTimeoutException");
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();			
			sendTerminateMessage("ConnectTimeoutException");
		
		} catch (SocketException e) {
			e.printStackTrace();
			sendTerminateMessage("SocketException");
			
		} catch (IOException e) {
			// SocketTimeoutException, ConnectTimeoutException and SocketException are all
			// IOExceptions, so they are caught before this branch; any other I/O failure retries
			// on internal storage when external space is short.
			e.printStackTrace();
			
			if (isSDExist && isUseSD) {
				long mSize = Util.getAvaiableSDSize();
				if (mSize < fileLength) {
					download(downloadApkURL, downloadFileName, false);
					return;
				}
			}
			sendTerminateMessage("IOException");
			
		} catch (Exception e) {
			e.printStackTrace();
			sendTerminateMessage("Exception");
			
		} finally {
			// Also runs when the internal-storage retry returns from inside the try block.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
				
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		LogUtil.i(TAG, "" + Thread.currentThread().getId());
	}

	/**
	 * The reason string goes into the bundle under "downloadCancleReason" with the net-error code.
	 */
	private void sendTerminateMessage(String reason) {
		Message msg = new Message();
		msg.what = UpdateUI.DIALOG_UPDATE_REMIND_NET_ERROR;
		Bundle bundle = new Bundle();
		bundle.putString("downloadCancleReason", reason);
		LogUtil.i(TAG, reason);
		msg.setData(bundle);
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}
	
	public void cancleDownload() {
		stopFlag = true;
	}
	
	public boolean isCanceled(){
		return stopFlag;
	}
	
	/**
	 * Must be called before a new download after a cancel; otherwise the loop stops after its
	 * first chunk.
	 */
	public void canDownload() {
		stopFlag = false;
	}
	
	/**
	 * Does nothing for a null or missing path; FLAG_ACTIVITY_NEW_TASK is required when mContext is
	 * not an Activity.
	 */
	public void installApk(String file) {
    	if (file == null)
    		return;
    	
    	File apkfile = new File(file);  
        if (!apkfile.exists()) {  
            return;  
        }  
        
        Intent i = new Intent(Intent.ACTION_VIEW);  
        String type = "application/vnd.android.package-archive"; 
        i.setDataAndType(Uri.fromFile(apkfile), type);  
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        mContext.startActivity(i);
	}
	
	/**
	 * Static, so it holds the target path of the latest download call on any instance, set before
	 * any bytes arrive and switched to the internal path by a fallback.
	 */
	static private String localfile;
	
	/**
	 * Installs whatever path the latest download call chose.
	 */
	public void installApk() {
		installApk(localfile);
	}
	
}
