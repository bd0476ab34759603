/*
 * Fetches an XML version document, reads a download URL from it, downloads the package file to
 * external storage, and opens it with the system installer. startCheckDownload shows a spinner and
 * makes the request. Every later UI change goes through mAPPUpdateHandler, which acts on integer
 * codes posted by the HTTP callback, by DownloadApkThread and by timers. STARTDOWNLOAD swaps the
 * spinner for a progress dialog and starts the worker thread, which streams the file, posts
 * progress, and ends with a finish, failure or cancel code. The dialogs' cancel buttons and the
 * worker thread share the cancelUpdate flag and the conn connection, so the user can stop the
 * download.
 */
package com.huawei.gateway.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.update.util.XMLParser;
import com.huawei.gateway.util.FileHelperUtil;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 引导下载并安装HiLink应用的管理类
 */
public class GuideHiLinkManager
{

    private static final String TAG = "GuideHiLinkManager";
    
    private static final String DOWMLOAD_APP_PATH = "RuMate/download/";

    /**
     * File name inside mSavePath; the download, cleanup and install steps all build the same File
     * from it, so they must keep agreeing on this name.
     */
    private static String mNewApkName = "HiLink.apk";

    // 最新APP下载URL
    private static String mNewVersionUrl;

    // 下载APK文件对话框
    private CustomAlertDialog mDownloadDialog;

    // 取消升级对话框
    private CustomAlertDialog mCancelDownloadDialog;
    
    // 获取下载地址超时时间，单位 ms
    private static final int DEFAULT_HTTP_TIMEOUT = 10000;
    
    /**
     * Spinner dialog that is created once and then reused: showProgDialog dismisses it and shows
     * it again with new title and message text.
     */
    private CustomProgressDialog progressdlg;

    // 开始下载
    private static final int STARTDOWNLOAD = 1;

    // 正在下载
    private static final int DOWNLOAD = 2;

    // 下载完成
    private static final int DOWNLOAD_FINISH = 3;

    // 无足够空间存储文件
    private static final int DOWNLOAD_NO_SPACE = 4;

    // 下载失败
    private static final int DOWNLOAD_FAILED = 5;

    // SD卡不可用
    private static final int DOWNLOAD_SDCARD_FAILED = 6;

    // 网络不可用
    private static final int UPDATE_NO_NETWORK = 7;

    // 获取URL失败
    private static final int GET_URL_FAILED = 8;

    // 取消下载
    private static final int DOWNLOAD_CANCEL = 9;

    // 上下文申明
    private Context mContext;

    private TextView mMessageView;

    // 下载进度
    private ProgressBar mProgress;

    // 布局加载器
    private LayoutInflater mTipInflater = null;

    // 保存路径
    private String mSavePath;

    // 取消下载标志位
    private boolean cancelUpdate = false;

    /**
     * Version document requested by startCheckDownload; its body is parsed as XML whose android
     * elements each carry a url child.
     */
    private static final String GET_RESOURCE_URL = "http://consumer.huawei.com/minisite/mobilewifiapp/apk/version-information";

    /**
     * Set by the worker thread once the connection opens and null before that. The cancel buttons
     * run on the handler's thread and read it, calling disconnect on a separate thread so that
     * network teardown stays off the UI thread.
     */
    private HttpURLConnection conn = null;

    // 下载文件的总长度
    private int mDownLoadFileLength;

    /**
     * Filled by prepareWork before the connection is opened, then compared directly with
     * mDownLoadFileLength to decide whether the file fits.
     */
    private long SDFreeSize;

    /**
     * <默认构造函数>
     */
    public GuideHiLinkManager(Context context)
    {
        // The same context is used to inflate views, show dialogs and toasts, and start the
        // installer activity, so it must be able to do all of these.
        this.mContext = context;
        mTipInflater = LayoutInflater.from(mContext);
    }

    /**
     * handler
     */
    private Handler mAPPUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The Handler was built with the no-argument constructor, so it is bound to the looper
            // of the thread that created this manager, and every case below runs there.
            LogUtil.v(TAG, "mAPPUpdateHandler msg= " + msg.what
                    + ", cancelUpdate=" + cancelUpdate);
            switch (msg.what)
            {
                // The spinner is closed and the progress dialog built before the thread starts, so
                // mProgress and mMessageView already exist when the first DOWNLOAD message
                // arrives.
                case GuideHiLinkManager.STARTDOWNLOAD:
                    closeProgressDialog();
                    showDownloadDialog();
                    startDownloadApk();
                    break;
                case GuideHiLinkManager.DOWNLOAD:
                    if (!cancelUpdate)
                    {
                        mProgress.setProgress(msg.arg1);
                        DecimalFormat df = new DecimalFormat("#.##");
                        // arg1 is a percentage. With 40 and a length of 5,000,000 the result is
                        // 2,000,000. The long cast keeps the product from overflowing int: 100 ×
                        // 30,000,000 is 3,000,000,000, which is above Integer.MAX_VALUE.
                        long currentDownloadSize = ((long) msg.arg1 * mDownLoadFileLength) / 100;
                        // Sizes are shown in decimal megabytes with at most two decimals and
                        // trailing zeros dropped, so 2,000,000 shows as "2" and 1,234,567 shows as
                        // "1.23".
                        String currentSize = df.format(currentDownloadSize / Math.pow(10, 6));
                        String totalSize = df.format(mDownLoadFileLength / Math.pow(10, 6));
                        mMessageView.setText(mContext.getString(R.string.firm_update_downloading_dialog_msg, currentSize, totalSize));
                    }
                    break;
                case GuideHiLinkManager.DOWNLOAD_FINISH:
                    // Finish is ignored once a cancel has been flagged, so a cancel that races
                    // with the last read does not launch the installer.
                    if (!cancelUpdate)
                    {
                        closeDownloadDialog();
                        closeCancelDialog();
                        installApk();
                    }
                    break;
                case GuideHiLinkManager.DOWNLOAD_NO_SPACE:
                    closeDownloadDialog();
                    closeCancelDialog();
                    showFailedDialog(R.string.no_enough_free_space);
                    break;
                case GuideHiLinkManager.DOWNLOAD_FAILED:
					// 下载文件失败
                    closeDownloadDialog();
                    closeCancelDialog();
                    showFailedDialog(R.string.firm_update_download_failed);
                    break;
                case GuideHiLinkManager.DOWNLOAD_SDCARD_FAILED:
                    closeDownloadDialog();
                    closeCancelDialog();
                    showFailedDialog(R.string.unknow);
                    break;
                case GuideHiLinkManager.UPDATE_NO_NETWORK:
                    // This code is only posted before any spinner is shown, so there is nothing to
                    // close here.
                    showFailedDialog(R.string.internet_connect_failed);
                    break;
                case GuideHiLinkManager.GET_URL_FAILED:
                    closeProgressDialog();
                    showFailedDialog(R.string.unknow);
                    break;

                // Replaces the progress dialog with a non-cancelable "cancelling" spinner. The
                // worker thread's delayed timer closes it 3 s after the thread finishes its
                // cleanup.
                case GuideHiLinkManager.DOWNLOAD_CANCEL:
                    closeDownloadDialog();
                    closeCancelDialog();
                    showProgDialog(mContext.getResources().getText(R.string.tips).toString(),
                            mContext.getResources().getText(R.string.common_cancelling).toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog()
    {
        // 构造软件下载对话框
        View mProgressView = mTipInflater.inflate(
                R.layout.update_progress_dialog, null);
        mProgress = (ProgressBar) mProgressView
                .findViewById(R.id.update_progress_percent);
        mMessageView = (TextView) mProgressView
                .findViewById(R.id.update_progress_tip); 
        mMessageView.setTextSize(16); 
        mMessageView.setTextColor(Color.BLACK);
        
        CustomAlertDialog.Builder mBuilder = new CustomAlertDialog.Builder(mContext);
		mDownloadDialog = mBuilder.create();
        mDownloadDialog.setNegativeButton(mContext.getString(R.string.cancel),new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The flag is raised before disconnecting so that the worker loop stops
                        // after its current write, and its cleanup then deletes the partial file.
                        cancelUpdate = true;
                        if(conn != null)
                        {
                            new Thread(new Runnable() {
                                public void run() {
                                    conn.disconnect();
                                }
                            }).start();
                            LogUtil.v(TAG, "cancel click here ~~~  disconnect ----");
                        }
                        else
                        {
                            LogUtil.e(TAG, "cancel click here ~~~  BUT conn is null !!!");
                        }
                        mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
                    }
                });
		mDownloadDialog.setTitle(R.string.host_detail_down);
        mDownloadDialog.setMessage(mContext.getString(R.string.update_down_waiting));
        mDownloadDialog.setView(mProgressView);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, so the back key never dismisses the download dialog
        // directly. Releasing back only opens the confirmation dialog.
        mDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    showCancelDownloadDialog();
                    LogUtil.d(TAG,"==<<appupdate>>==backkey====back=====");
                }
                return true;
            }
        });
        mDownloadDialog.show();
    }
    
    /**
     * 关闭下载等待对话框
     */
    private void closeDownloadDialog()
    {
        if (mDownloadDialog != null && mDownloadDialog.isShowing())
        {
            mDownloadDialog.dismiss();
        }
    }
    
    private void showCancelDownloadDialog()
    {
        LogUtil.d(TAG,"-----test---showCancelDownloadDialog---");
        // The confirmation appears only while the download dialog is still up, so pressing back
        // after it has closed does nothing.
        if (mDownloadDialog != null && mDownloadDialog.isShowing())
        {
        	LogUtil.d(TAG,"-----cancel--download-yes-");
            CustomAlertDialog.Builder mCancelBuilder = new CustomAlertDialog.Builder(mContext);
            mCancelDownloadDialog = mCancelBuilder.create();
            mCancelDownloadDialog.setTitle(mContext.getString(R.string.host_detail_down));  
            mCancelDownloadDialog.setMessage(mContext.getString(R.string.updateing_cancel_hint));
            mCancelDownloadDialog.setPositiveButton(mContext.getString(R.string.btn_ok),new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Takes the same steps as the download dialog's cancel button: raise
                            // the flag, disconnect off the UI thread, then post DOWNLOAD_CANCEL.
                            cancelUpdate = true; 
                            if(conn != null)
                            {
                                new Thread(new Runnable() {
                                    public void run() {
                                        conn.disconnect();
                                    }
                                }).start();
                            }
                            mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
                            dialog.dismiss();
                        }
                    });
            mCancelDownloadDialog.setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
            mCancelDownloadDialog.show();
        }
    }

    private void closeCancelDialog()
    {
        if (mCancelDownloadDialog != null && mCancelDownloadDialog.isShowing())
        {
            mCancelDownloadDialog.dismiss();
        }
    }

    /**
     * 开始检测是否有新版本
     */
    public void startCheckDownload()
    {
        // Without network, no request is made and only a toast follows. Otherwise the spinner
        // stays up until the handler gets STARTDOWNLOAD or GET_URL_FAILED.
        if (Util.isNetworkAvailable(mContext))
        {
            LogUtil.d(TAG,"----<< app update >>---network is available");
            showProgDialog(mContext.getResources().getText(R.string.tips).toString(),
                    mContext.getResources().getText(R.string.get_url_wait).toString());
            
	        AsyncHttpClient client = new AsyncHttpClient();
	        // Timeout of 10,000 ms for the request. A timeout is reported through onFailure, which
	        // maps to GET_URL_FAILED.
	        client.setTimeout(DEFAULT_HTTP_TIMEOUT);
	        // 访问服务器获取新版本下载地址
	        client.get(GET_RESOURCE_URL, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(responseBody != null && !responseBody.equals(""))
				{
					String str = new String(responseBody);
					
					Document doc;
					try {
					    // Everything up to and including the first '>' is cut off before parsing,
					    // which removes a leading XML declaration such as <?xml ...?> from the
					    // body.
					    doc = XMLParser.getDomElement(str.substring(str.indexOf(">")+1));
						NodeList nl = doc.getElementsByTagName("android");
						
						LogUtil.v(TAG, nl.getLength()+"");
				        // If several android elements exist, the url of the last one wins. If
				        // there are none, mNewVersionUrl keeps whatever it held before and
				        // STARTDOWNLOAD is still posted.
				        for (int i = 0; i < nl.getLength(); i++) {
				            Element e = (Element) nl.item(i);
				            mNewVersionUrl = XMLParser.getValue(e, "url");
				        }
				        mAPPUpdateHandler.sendEmptyMessage(GuideHiLinkManager.STARTDOWNLOAD);
					} catch (Exception e1) {
						LogUtil.e(TAG, e1.toString());
						e1.printStackTrace();
						// Any parsing or lookup exception ends the flow here: the spinner closes
						// and a toast appears, and the download dialog is never shown.
						mAPPUpdateHandler.sendEmptyMessage(GuideHiLinkManager.GET_URL_FAILED);
					}
				}
				else
				{
					LogUtil.e(TAG,"onSuccess response is NULL !");
					mAPPUpdateHandler.sendEmptyMessage(GuideHiLinkManager.GET_URL_FAILED);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtil.e(TAG,error,"statusCode: ",String.valueOf(statusCode));
				mAPPUpdateHandler.sendEmptyMessage(GuideHiLinkManager.GET_URL_FAILED);
			    }
	        });
        }
        else
        {
            LogUtil.d(TAG,"----<< app update >>---network is invalid");
            mAPPUpdateHandler.sendEmptyMessage(GuideHiLinkManager.UPDATE_NO_NETWORK);
        }
    }

    /**
     * 开始下载应用
     */
    private void startDownloadApk()
    {
        new DownloadApkThread().start();
    }
    
    private boolean checkSDcard()
    {
        // Only a fully mounted, writable state counts. Read-only or absent storage makes the
        // worker post DOWNLOAD_SDCARD_FAILED.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    } 
    
    /**
     * 下载进程启动前的准备工作
     */
    private void prepareWork()
    {
        // mSavePath is set only here, so cleanDownloadApk and installApk depend on this having run
        // first in the worker thread.
        FileHelperUtil mFileHelper = new FileHelperUtil(mContext);
        // apk保存路径
        mSavePath = mFileHelper.SDCardPath() + "/" + DOWMLOAD_APP_PATH;
        // 如果目录不存在，创建目录
        File file = new File(mSavePath);
        if (!file.exists())
        {
            // A failed mkdirs is only logged. Opening the output file later then throws an
            // IOException, which the worker reports as DOWNLOAD_FAILED.
            boolean mkdirs = file.mkdirs();
            if (!mkdirs)
            {
                LogUtil.d(TAG,"mPrepareWork : file mkdirs fail!");
            }
        }
        
        // 获取SD卡剩余空间
        SDFreeSize = mFileHelper.getSDfree();
    }

    /**
     * 清除已下载的应用
     */
    private void cleanDownloadApk()
    {
        // Removes the partial or unwanted file after a cancel or a watchdog timeout; a failed
        // delete is only logged.
        File apkfile = new File(mSavePath, mNewApkName);
        if (apkfile.exists())
        {
            boolean delete = apkfile.delete();
            if (!delete)
            {
                LogUtil.d(TAG,"cleanDownloadApk : apkfile delete fail!");
            }
        }
    }

    /**
     * 安装新的应用
     */
    private void installApk()
    {
        File apkfile = new File(mSavePath, mNewApkName);
        // Does nothing when the file is absent, for example after cleanup has already deleted it.
        if (!apkfile.exists())
        {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A VIEW intent with the package-archive MIME type hands the downloaded file to the system
        // package installer.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * 版本升级失败提示框
     * @param msgId
     */
    private void showFailedDialog(int msgId)
    {
        // Despite its name, every failure is shown as a short toast, not a dialog.
        ToastUtil.showShortToast(mContext, mContext.getString(msgId));
    }
    
    /**
     * 下载APP数据工作线程
     */ 
    private class DownloadApkThread extends Thread
    {
        @Override
        public void run()
        {
            LogUtil.v(TAG,"DownloadApkThread run - -- --->  cancelUpdate = " + cancelUpdate);
            FileOutputStream fos = null;
            InputStream is = null;
            Timer timer = null;
            // A labelled block lets the storage check jump past the rest of the try while the
            // finally and the post-download cleanup still run.
            download:
            try
            {
                // 判断SD卡是否存在，不存在时跳过下载，仍执行后续收尾工作
                if (!checkSDcard())
                {
                    mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_SDCARD_FAILED);
                    break download;
                }
                
                // 准备下载
                prepareWork();
                
                // 链接网络
                URL url = new URL(mNewVersionUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                
                // Watchdog of 5 × 60 × 1000 = 300,000 ms. If the thread is still running then, it
                // disconnects, raises cancelUpdate so that the partial file is deleted, and posts
                // DOWNLOAD_FAILED. The finally block cancels it on every path.
                timer = new Timer();
                timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						conn.disconnect();
						cancelUpdate = true;
						mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        LogUtil.v(TAG,"time end !!!");
					}
				}, 5 * 60 * 1000);
                
                // 获取文件大小
                mDownLoadFileLength = conn.getContentLength();
                // getContentLength returns -1 when the server sends no length, and then the
                // free-space check below always passes.
                LogUtil.i(TAG,"---<< app update >>--apklength:" + mDownLoadFileLength);
				// 判断存储空间是否足够
                if(SDFreeSize < mDownLoadFileLength)
                {
                    // 存储空间不足，取消下载，并发送msg
                    mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_NO_SPACE);
                    // Leaves run early. The finally block still cancels the watchdog and closes
                    // any open streams.
                    return;
                }
                
                is = conn.getInputStream();
                File apkFile = new File(mSavePath, mNewApkName);
                fos = new FileOutputStream(apkFile);
                // count is the running byte total used for the percentage. msgSendCount counts
                // reads and controls how often progress is posted.
                int count = 0;
                int msgSendCount = 0;
                byte[] buf = new byte[1024];
                
                while (true)
                {
                    int numread = is.read(buf);
                    count += numread;
                    msgSendCount++;
                    
					//通过消息队列，控制 msg 发送频率，防止没有办法暂停更新
                    if(msgSendCount%256 ==0)
                    {
                        // Progress is posted every 256th read, roughly every 256 KB with this 1 KB
                        // buffer. Example: 2,621,440 of 5,242,880 bytes gives 0.5 × 100 = 50.
                        int progress = (int) (((float) count / mDownLoadFileLength) * 100);
                        LogUtil.v(TAG,"DownloadApkThread run - -- --->  numread = " + numread);
						// 更新进度
                        Message msg = new Message();
                        msg.what = GuideHiLinkManager.DOWNLOAD;
                        msg.arg1 = progress;
                        mAPPUpdateHandler.sendMessage(msg);
                        try {
							// The short pause after each progress post lets the handler thread
							// process queued messages, including a cancel click, while the
							// download runs.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							LogUtil.e(TAG,"InterruptedException e=" + e);
							e.printStackTrace();
						}
					}
					
                    // 下载完成
                    if (numread <= 0)
                    {
                        // read returns -1 at end of stream, and the loop stops after posting the
                        // finish code, which the handler ignores if cancelUpdate is set.
                        mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    
                    fos.write(buf, 0, numread);
                    // 取消下载
                    if (cancelUpdate)
                    {
                        // The flag is checked only after each write, so at most one more buffer
                        // reaches the file once cancel is pressed or the watchdog fires.
                        break;
                    }
                } // end while(true)
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                LogUtil.e(TAG,"MalformedURLException e= " + e);
                mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                LogUtil.e(TAG,"IOException e= " + e);
                mAPPUpdateHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
            finally
            {
                // Cancelling the timer here stops the watchdog from firing after a normal finish
                // or an error.
                if(timer != null){
                    LogUtil.v(TAG, "timer cancel~~" );
                    timer.cancel();
                }
				try
                {
					if (is != null)
						is.close();

					if (fos != null)
						fos.close();
				} catch (IOException e)
                {
                }
            } // end try

            // 取消下载对话框显示
            closeDownloadDialog();
            closeCancelDialog();
            // 取消下载后，删除已下载的文件
            if (cancelUpdate)
            {
                // The flag is reset so that a later download can start clean, and the partial file
                // is removed. This also runs after a watchdog timeout, since the timer raises the
                // same flag.
                cancelUpdate = false;
                cleanDownloadApk();
            }
            
            // Closes the "cancelling" spinner shown by DOWNLOAD_CANCEL three seconds after the
            // thread ends. Any other spinner left open is closed the same way.
            Timer timerDialogDisconnect = new Timer();
            timerDialogDisconnect.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtil.v(TAG, "timerDialogDisconnect run~~");
                    closeProgressDialog();}
            }, 3000);
            
            LogUtil.v(TAG, "download thread  end ++++++++++++++++++++++++++++++++++++");
        }
    }
    
    /**
     *启动ProgressDialog 
     */ 
    private void showProgDialog(String title, String message)
    {
        // Keeps a single dialog instance. A dialog that is already showing is dismissed first, so
        // that show below presents it fresh with the new texts.
        if (progressdlg != null)
        {
            progressdlg.dismiss();
        }
        else
        {
            progressdlg = new CustomProgressDialog(mContext);
        }
        LogUtil.e(TAG,"showProgDialog title = " + title + ", msg = " + message);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg.setTitle(title);
        progressdlg.setMessage(message);
        progressdlg.setCanceledOnTouchOutside(false);
        // The user cannot close it with back or by touching outside. Only closeProgressDialog
        // removes it, from the handler or the delayed timer.
        progressdlg.setCancelable(false);
        progressdlg.show();
    }
    
    /**
     * 关闭ProgressDialog
     */
    private void closeProgressDialog()
    {
        if (progressdlg != null && progressdlg.isShowing())
        {
            progressdlg.dismiss();
        }
    }
}
