/*
 * Runs the app's self-update flow on top of UpdateManager. It starts a version check and turns the
 * results that arrive on its own handler into CALL_FLAG_* messages for the caller's handler. When
 * a newer version is announced it shows an upgrade dialog. Accepting the dialog either installs a
 * package that UpdateManager reports as present or starts a download, with progress shown in a
 * status-bar notification driven by the nested NotifyManager thread. The check handler, the dialog
 * callback and the notification receiver all share the download state in downStatus and
 * lastProgress. Callers get an instance from getUpdateUI, start with doUpdateCheck, and call close
 * so the receiver is unregistered and later handler messages are ignored.
 */
package com.huawei.gateway.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.gateway.home.HomeActivityNew;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;
import com.huawei.rumate.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the dialog callback, so button presses and dismissals on dialogs shown with this
 * object arrive in processDialog and onDismiss.
 */
public class UpdateUI implements DialogCreater.GateWayDialog.IDialogCallback
{
	private static final String TAG = "---------UpdateUI----------";
	/**
	 * Holds the most recently built instance; getUpdateUI overwrites it on every call.
	 */
	private static UpdateUI updateUI = null;
	private Context mContext = null;
	private UpdateManager update = null;
	/**
	 * The caller's handler that receives the CALL_FLAG_* codes; close sets it to null, and every
	 * send checks it first.
	 */
	private Handler mHandler = null;
	/**
	 * Set from the argument of doUpdateCheck. When true, handlerCheck offers the update without
	 * consulting preferences and leaves showing the dialog to the caller; onDismiss also reads it.
	 */
	private boolean checkfromHelpActivity = false;
	private Timer timer;
	private NotifyBroadcast notifyBroadcast;
    /**
     * upContent, versionSize, versionName, sha256, fileName and versioncode are filled by
     * handlerCheck; the positive button of the update dialog needs sha256 and fileName.
     */
    private String upContent;
    private String versionSize;
	private String versionName;
	private String sha256;
	private String fileName;
	private String versioncode;
	private NotifyManager notifyManager;
	/**
	 * Download states. downStatus starts at DOWNNOTSTART, becomes DOWNLOADING on each progress
	 * message, DOWNFINISH on completion and DOWNERROR on failure, and the notification receiver
	 * sets it back to DOWNNOTSTART.
	 */
	private static int DOWNLOADING = 0;
	private static int DOWNERROR = 1;
	private static int DOWNFINISH = 2;
	private static int DOWNNOTSTART = -1;
	private int downStatus = DOWNNOTSTART;
	/**
	 * The last percentage pushed to the notification; it is reset to -1 before each download so
	 * the first 0% value is not skipped as a repeat.
	 */
	private int lastProgress = -1;

	/**
	 * 通知按了确定按钮
	 */
	public static final int CALL_FLAG_BUTTON_POSITIVE = 268435474;
	/**
	 * 通知按了取消按钮
	 */
	public static final int CALL_FLAG_BUTTON_NEGATIVE = 268435475;
	/**
	 * 检查失败
	 */
	public static final int CALL_FLAG_CHECK_ERROR = 268435476;
	/**
	 * 定时器检查
	 */
	public static final int CALL_FLAG_TIMER_CALL = 268435477;
	/**
	 * 已经是最新版本
	 */
	public static final int CALL_FLAG_HAVE_NOUPDATE = 268435478;
	/**
	 * 检查结束了
	 */
	public static final int CALL_FLAG_CLOSE_WAITING = 268435479;
	/**
	 * 回到mainActivity显示升级框
	 */
	public static final int CALL_FLAG_SHOW_UPDATE_DIALOG = 268435480;
	/**
	 * 没有可用的新版本
	 */
	public static final int CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE = 268435481;
	/**
	 * 网络RST
	 */
	public static final int CALL_NETWORK_ERROR_NOT_UPDATE_SHOW = 268435488;
	/**
	 * dialog ID 
	 */
	//有新版本
	public static final int DIALOG_UPDATE_REMIND_HAVE_NEWVERSION = 8193;
	//已经是最新版本
	public static final int DIALOG_UPDATE_REMIND_HAVE_NOUPDATE = 8192;
	//不能检查更新
	public static final int DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE = 8208;
	//没有新版本
	public static final int DIALOG_UPDATE_NOT_AVAILABLE = 8209;
	/**
	 * Network failure during the check; forwarded to the caller as
	 * CALL_NETWORK_ERROR_NOT_UPDATE_SHOW.
	 */
	public static final int NETWORK_ERROR_NOT_UPDATE_SHOW = 8210;
	//版本提示对话框
	public static final int DIALOG_UPDATE_REMIND = 222;
	//更新期间网络错误
	public static final int DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR = 230;
	//下载初始化
	public static final int DIALOG_UPDATE_REMIND_DOWN_BEGIN = 8194;
	//下载完成
	public static final int DIALOG_UPDATE_REMIND_DOWN_DONE = 8195;
	//下载出错
	public static final int DIALOG_UPDATE_REMIND_NET_ERROR = 8196;
	//定时器提示
	public static final int DIALOG_UPDATE_REMIND_TIMER_CALL = 225;
	//提示IMEI确定框
	public static final int DIALOG_CONFIRM_IMEI = 211;
	//通知进度
	public final static int NOTIFICATON_SEND_UPDATE = 231;
	//通知下载结束
	public final static int NOTIFICATON_SEND_UPDATE_FINISH = 232;
	//检查时是否需要提示IMEI  true则不提示。
	private boolean isConfirmIMEI = false;
	//界面handler是否执行检测更新的handler响应消息
	private boolean canUpdateHandler = true;
	/**
	 * Field initializers run before this body, so updateHandler already exists when it is handed
	 * to UpdateManager, and check and download results come back to it. A single receiver is
	 * registered for both notification actions.
	 */
	private UpdateUI(Context con)
	{
		mContext = con;
		update = new UpdateManager(mContext, updateHandler);
		mUpdatePreferences = new PreUtil.UpdateSelf_Preferences(con, 0);
		IntentFilter intentfilter = new IntentFilter(
				NotifyManager.NOTIFY_BROADCAST);
		IntentFilter intentfilterCancle = new IntentFilter(
				NotifyManager.NOTIFY_CANCLE);
		notifyBroadcast = new NotifyBroadcast();
		mContext.registerReceiver(notifyBroadcast, intentfilter);
		mContext.registerReceiver(notifyBroadcast, intentfilterCancle);
		
	}
	
	/**
	 * Builds a fresh instance on every call, each with its own UpdateManager and registered
	 * receiver; the previous instance is replaced but not closed here.
	 */
	public static UpdateUI getUpdateUI(Context con, Handler handler){
		updateUI = null;
		updateUI = new UpdateUI(con);
		updateUI.setParameters(handler);
		return updateUI;
	}
	
	/**
	 * The receiver is unregistered inside try because unregistering a receiver that is not
	 * registered throws; the exception is only logged. The download and the timer are left
	 * running.
	 */
	public void close() {
		if(mHandler != null){
			mHandler = null;
		}
		
		if(notifyBroadcast != null){
			try{
				mContext.unregisterReceiver(notifyBroadcast);
			}catch(Exception e){
				LogUtil.e(TAG, e.getMessage());
			}
		}
		//关闭界面的handler更新请求
		canUpdateHandler = false;
	}

	/**
	 * Called by the notification's cancel action while a download is in progress.
	 */
	public void closeDown() {
		if(update != null){
			update.cancleDownload();
		}
		
	}
	
	private void setParameters(Handler mHandler){
		this.mHandler = mHandler;
		canUpdateHandler = true;
	}

	private void callNoUpdate(){
		if(mHandler!=null){
		    mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
		  }
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this UpdateUI. It receives UpdateManager results and the timeout timer's message, and after
	 * close it drops every message.
	 */
	private Handler updateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg == null ||!canUpdateHandler) return;
			switch (msg.what) {
				case DIALOG_UPDATE_REMIND_HAVE_NEWVERSION:
					LogUtil.i(TAG, " DIALOG_UPDATE_REMIND_HAVE_NEWVERSION");
					handlerCheck(msg);
					break;
					
				case DIALOG_UPDATE_REMIND_HAVE_NOUPDATE:
					LogUtil.i(TAG, " DIALOG_UPDATE_REMIND_HAVE_NOUPDATE");
					if(mHandler!=null){
						mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
					}
					break;					
				case DIALOG_UPDATE_NOT_AVAILABLE:
					LogUtil.i(TAG, " DIALOG_UPDATE_NOT_AVAILABLE");
					if(mHandler!=null){
						mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE);
					}
					break;	
				case NETWORK_ERROR_NOT_UPDATE_SHOW:
					LogUtil.i(TAG, " NETWORK_ERROR_NOT_UPDATE_SHOW");
					if(mHandler!=null)
					{
						mHandler.sendEmptyMessage(CALL_NETWORK_ERROR_NOT_UPDATE_SHOW);
					}
					break;	
				case DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE:	
					LogUtil.i(TAG, " DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE");
					if(mHandler!=null)
					{
						mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
					}
					break;
				case DIALOG_UPDATE_REMIND_TIMER_CALL:
					LogUtil.i(TAG, " DIALOG_UPDATE_REMIND_TIMER_CALL");
					if(mHandler!=null)
					{
						mHandler.sendEmptyMessage(CALL_FLAG_TIMER_CALL);
					}
					break;
				case DIALOG_UPDATE_REMIND_DOWN_BEGIN:
				{	
					LogUtil.i(TAG, "DIALOG_UPDATE_REMIND_DOWN_BEGIN");
					// A progress message without the "progress" key is ignored entirely, so
					// downStatus is left unchanged.
					if(msg.getData()!=null&&msg.getData().containsKey(PROGRESS))
					{

						LogUtil.i(TAG, msg.getData().getInt(PROGRESS)+" %");
						int value =  msg.getData().getInt(PROGRESS);
						String name = msg.getData().getString("name");
						downStatus = DOWNLOADING;
						// Repeated percentages are dropped, e.g. 37, 37, 38 refreshes the
						// notification only for 37 and 38.
						if(lastProgress != value){
							lastProgress = value;
							if(notifyManager!=null)
							{
								notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, value,name);
							}
						}
					}
										
				}
				break;
				case DIALOG_UPDATE_REMIND_DOWN_DONE:
				{		
					LogUtil.i(TAG, "DIALOG_UPDATE_REMIND_DOWN_DONE");
					
					// DOWNFINISH is set before install so that a later tap on the notification
					// calls install again.
					downStatus = DOWNFINISH;
					if(notifyManager!=null)
					{
						notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH,true,null);
					}
					install();
				}
				break;
				case DIALOG_UPDATE_REMIND_NET_ERROR:
					LogUtil.i(TAG, "DIALOG_UPDATE_REMIND_NET_ERROR");
					// With DOWNERROR, the next tap on the notification removes it and resets the
					// state, so the user can accept the update again.
					downStatus = DOWNERROR;
					if(notifyManager!=null)
					{
						notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH,false,null);
					}
					Toast.makeText(mContext, mContext.getString(R.string.update_down_error),
							Toast.LENGTH_LONG).show();
					break;	
				default:
					break;
			}
		}
    };
    /**文件信息项维护*/
	private PreUtil.UpdateSelf_Preferences mUpdatePreferences;    
    

    
    /**
	 * 解析新版本信息，并决定是否提示升级
	 * @param msg 检查结果消息
	 */
	public void handlerCheck(Message msg) {

		// 取文件数组上的最后一个值 也就是最新的配置文件
		if(msg.getData()==null||!msg.getData().containsKey("fileCount"))
		{
			// Without "fileCount" the result has no file list, so it is reported as no update.
			callNoUpdate();
			return;
		}	
		
		int count = msg.getData().getInt("fileCount");

		// The bundle holds entries versionInfo0 to versionInfo(count-1), and only the last is
		// used, e.g. fileCount 3 reads versionInfo2. A fileCount of 0 looks up versionInfo-1,
		// which is absent, and ends as no update.
		int i = count - 1;
		if(!msg.getData().containsKey("versionInfo" + i) || !(msg.getData().getSerializable("versionInfo" + i) instanceof ElementFile))
		{
			callNoUpdate();
			return;
		}
		ElementFile mElementFile = (ElementFile) msg.getData().getSerializable("versionInfo" + i);
		if(mElementFile == null){
			callNoUpdate();
			return;
		}
		versioncode = mElementFile.getVersionCode();
		versionName = mElementFile.getVersionName();		
		int size = 0;
		if(mElementFile.getSize()!=null){
			// The size text is parsed as a byte count and integer-divided to whole megabytes, e.g.
			// "5767168" gives 5, so anything under 1 MB shows as "0 M ".
			size = (Integer.valueOf(mElementFile.getSize()).intValue()) / (1024 * 1024);
		}
		versionSize = size + " M ";

		// When the changelog is absent, upContent keeps whatever value it already had.
		String changelog = msg.getData().getString("changelog.xml");
		if(changelog !=null)
		{
			upContent = pullParse(new ByteArrayInputStream(changelog
				.getBytes()));
		}
		
		sha256 = mElementFile.getSHA256();
		fileName = mElementFile.getDpath();

		// All four values are required; the file-exists check and the download both use sha256 and
		// fileName.
		if(versioncode == null ||
		versionName == null ||
		sha256 == null ||
		fileName == null){			
			callNoUpdate();
			return;
		}
		
		// 检查是否有版本更新
		if ((checkfromHelpActivity || !checkfromHelpActivity
				&& mUpdatePreferences.NeedShowUpdate(versioncode)))
		{
			// Reached when checkfromHelpActivity is true, or when NeedShowUpdate accepts
			// versioncode. The caller first closes its waiting indicator and then is told to show
			// the update dialog.
			if(mHandler!=null)
			{
				mHandler.sendEmptyMessage(CALL_FLAG_CLOSE_WAITING);
				mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_DIALOG);
			}					
			// When the caller did not ask for the dialog, this object shows it only if
			// HomeActivityNew reports it is resumed. Otherwise it sets that activity's flag for it
			// to act on later.
			if(!checkfromHelpActivity){
				//如果该界面还是当前最前面的Activity 则进行dialog提示 否则直接修改updateFlag 在执行resume的时候根据这个值显示升级报告。
				if (HomeActivityNew.isHasResume()) {
					showDialog(false);
				} else {
					HomeActivityNew.setHaveUpdate(true);
				}
			}

		}
		else
		{
			if(mHandler!=null)
			{
				mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
			}
		}
	}
    
    /**
     * Collects the text of each feature element, one per line, while the most recent language
     * element's name attribute is "zh-cn". Every features start tag begins a new builder, so the
     * result comes from the last features element in the document, e.g. one zh-cn block with
     * features A and B yields "A\nB". Parse errors are printed and whatever was built so far is
     * returned.
     */
    public String pullParse(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		StringBuilder builder = null;
		try {
			parser.setInput(is, "UTF-8");
			int type = parser.getEventType();
			String lan = "";
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("language".equals(parser.getName())) {
						lan = parser.getAttributeValue(null, "name");
					} else if ("features".equals(parser.getName())) {
						builder = new StringBuilder();
					} else if ("feature".equals(parser.getName())) {
						// Advances from the feature start tag to its text event so getText returns
						// the element's content.
						parser.next();
						if (builder != null && "zh-cn".equals(lan)) {
							builder.append(parser.getText() + "\n");
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("features".equals(parser.getName())) {
						if (builder != null && builder.length() > 0) {
							// Drops the newline appended after the last feature.
							builder.delete(builder.length() - 1, builder.length());
						}
					}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If no features tag was seen or parsing failed before one, builder is still null and an
		// empty string is returned.
		return builder == null ? "" : builder.toString();
	}
	
    
    /**
     * The dialog is shown only when the context is an Activity that is not finishing. Its id,
     * DIALOG_UPDATE_REMIND, routes the button presses to processDialog.
     */
    public void showDialog(Boolean cBox_ui) {
		if(mContext instanceof Activity && !((Activity) mContext).isFinishing())
		{
			DialogCreater.GateWayDialog.showDialog(mContext,
					mContext.getString(R.string.firm_update_dialog_title),
					updateDialogView(cBox_ui), this, null, DIALOG_UPDATE_REMIND,
					mContext.getString(R.string.update_dialog_update_now),
					mContext.getString(R.string.btn_cancel));
		}		
	}

    /**
     * Fills the dialog layout from the fields set by handlerCheck: upContent as the change list,
     * and versionName with versionSize in the version label.
     */
    private View updateDialogView(Boolean cBox_ui) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.update_dialog_layout, null);
		TextView changeView = (TextView) view
				.findViewById(R.id.update_detail_tx1);
		LogUtil.e(TAG, "upContent = " + upContent);

		changeView.setText(upContent);

		TextView txtVersion = (TextView) view
				.findViewById(R.id.update_version_label);
		txtVersion.setText(mContext.getString(
				R.string.update_dialog_newVersion, versionName, versionSize));

		return view;
	}
    
    /**检测升级超时处理*/
    public void checkTimeOut(int timeout) {
    	// The timeout is in seconds, e.g. 30 schedules the task after 30000 ms. The task runs on
    	// the Timer's own thread and only posts DIALOG_UPDATE_REMIND_TIMER_CALL, which
    	// updateHandler forwards as CALL_FLAG_TIMER_CALL on its own thread. A timeout of zero or
    	// less schedules nothing.
    	timer = new Timer();
  		if(timeout >0)
  		{
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					Message message = Message.obtain();						
					message.what = DIALOG_UPDATE_REMIND_TIMER_CALL;
					if (updateHandler != null)
					{
						updateHandler.sendMessage(message);
					}
				}
			}, timeout *1000);
  		}			
	}  
    
    /**
     * 取消计时器
     */
    public void cancleTimer(){
    	// Each checkTimeOut call replaces the timer field, so only the most recently created timer
    	// is cancelled here.
    	if(timer != null){
    		timer.cancel();
    	}    	    	
    }
    
	@Override
	public void processDialog(int id, View parentView, int which)
	{
		// Every handled dialog id closes its dialog before acting on the button.
		switch(id)
		{
			case DIALOG_CONFIRM_IMEI:
				DialogCreater.GateWayDialog.closeDialog(mContext);
				if(DialogInterface.BUTTON_POSITIVE == which){
					// Set before the check starts so that onDismiss, which fires for this same
					// dialog, does not tell the caller to close its waiting indicator.
					isConfirmIMEI = true;
					confirmUpdateCheck();
				}
				break;
			case DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR:
				DialogCreater.GateWayDialog.closeDialog(mContext);
				break;
			case DIALOG_UPDATE_REMIND:
				DialogCreater.GateWayDialog.closeDialog(mContext);
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					if(sha256 == null || fileName == null || update == null){
						return;
					}
					LogUtil.i(TAG, sha256);
					String isExit;
					try{
						// A null result aborts silently, "false" means the package must be
						// downloaded, and any other value is passed to installApk. An exception is
						// reported to the caller as CALL_FLAG_CHECK_ERROR.
						isExit = update.isUpdateFileExist(sha256, fileName);				
						if(isExit == null){
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
						if(mHandler!=null)
						{
							mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
						}
						return;
					}
					if(!"false".equals(isExit)){
						//安装
						update.installApk(isExit);
					}else{
						//下载安装
						notifyManager = new NotifyManager(mContext); //start notify thread
						
						// While a download is running, a second press does not start another one.
						if(downStatus == DOWNLOADING){
							LogUtil.i(TAG, "isdownloading ..." );
						}else{
							
							if(notifyManager!=null)
							{
								// 开启数据通知，启动notification
								notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, 0,null);
							}
							LogUtil.i(TAG, "start down ...." );
							// Reset so the first progress value of the new download is not dropped
							// as a repeat.
							lastProgress = -1;
							update.canDownload();
							update.downloadApk();
						}
					}
					
					break;
				default:
					break;
				}
				break;
			default:
				break;
		}

		
	}	
	
	/**
	 * Installs through UpdateManager; called both when a download finishes and when the finished
	 * notification is tapped.
	 */
	public void install(){
		if(update!=null)
		{
			update.installApk();	
		}
		
	}
	
	public void downloadApk(){
		if(update!=null)
		{
			update.downloadApk();	
		}
		
	}
	
	/**
	 * Handles taps on the notification body (NOTIFY_BROADCAST) and on its cancel button
	 * (NOTIFY_CANCLE). Intents whose token extra does not match NotifyManager.TOKEN are ignored.
	 */
	public class NotifyBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null
					|| !NotifyManager.TOKEN.equals(intent.getStringExtra(NotifyManager.EXTRA_TOKEN)))
			{
				return;
			}

			if (NotifyManager.NOTIFY_BROADCAST.equals(intent.getAction()))
			{
				// Tapping after completion installs; tapping after an error clears the
				// notification and resets the state; tapping while downloading does nothing.
				if(downStatus == DOWNFINISH)
				{
					install();
				}
				if(downStatus == DOWNERROR)
				{
					LogUtil.i(TAG, "neterror");
					downStatus = DOWNNOTSTART;
					if(notifyManager!=null)
					{
						notifyManager.cancel();
					}
				}
			}
			if (NotifyManager.NOTIFY_CANCLE.equals(intent.getAction()))
			{
				// Cancel acts only while downloading: it stops the transfer, removes the
				// notification, ends its thread and resets the state.
				if(downStatus == DOWNLOADING)
				{
					LogUtil.i(TAG, "stop");
					closeDown();
					if(notifyManager!=null)
					{
						notifyManager.cancel();
					}
					downStatus = DOWNNOTSTART;
				}
			}
		}
	}
	
	/**
	 * Bundle key shared by the int percentage in progress messages and the boolean result in
	 * finish messages.
	 */
	private static final String PROGRESS = "progress";	
	
	/**
	 * A thread with its own Looper. updateNotificationBar can be called from any thread and posts
	 * to sendNotifyHandler, which rebuilds the RemoteViews and reposts the notification under the
	 * fixed NOTIFICATION_ID. The constructor starts the thread.
	 */
	public static class NotifyManager extends Thread
	{
		public static final String NOTIFY_BROADCAST = "UPDATE_BACKUP_NOTIFICATION_BROADCAST";
		public static final String NOTIFY_CANCLE = "UPDATE_BACKUP_NOTIFICATION_CANCEL";
		private static final String EXTRA_TOKEN = "notify_token";
		/**
		 * Generated once per process when the class loads, and placed in both PendingIntents so
		 * the receiver can tell its own intents apart.
		 */
		private static final String TOKEN = UUID.randomUUID().toString();
		private NotificationManager mNotificationManager;
		private Notification notification;
		private RemoteViews views;
		private Context mContext;
		private Handler sendNotifyHandler;
		private final static int NOTIFICATION_ID = 11;
		private Bitmap mRuMateIcon;
		
		/**
		 * Converts dp to pixels, rounding to the nearest pixel, e.g. 7 dp at density 1.5 gives
		 * 10.5 + 0.5 = 11.
		 */
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
				
		/**
		 * The launcher icon is decoded and scaled only once and then cached. The target is the
		 * app_icon_width dimension minus 10 pixels on both sides, e.g. a 144-pixel source with a
		 * 48-pixel dimension scales by 38/144. The progress bar max is 100, so percent is expected
		 * in the 0 to 100 range.
		 */
		public void setView(int percent,String name)
		{
			if(mRuMateIcon == null)
			{
				dip2px(mContext,10);
				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
			                R.drawable.ic_launcher);
			    int width = bm.getWidth();
			    int height = bm.getHeight();
		        int newWidth = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_width) -10;
		        int newHeight = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_width) -10;

		        // 计算缩放比例  
		        float scaleWidth = ((float)newWidth) / width;  
		        float scaleHeight = ((float)newHeight) / height;   
		        
		        // 取得想要缩放的matrix参数  
		        Matrix matrix = new Matrix();  
		        matrix.postScale(scaleWidth, scaleHeight);
		        // 得到新的图片   
		        mRuMateIcon = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
			}
			
			views.setImageViewBitmap(R.id.my_notifi_icon, mRuMateIcon);
			
			views.setViewVisibility(R.id.notify_cancle, View.VISIBLE);
			views.setViewVisibility(R.id.mytext, View.VISIBLE);
			views.setViewVisibility(R.id.mypro, View.VISIBLE);
			views.setViewVisibility(R.id.update_done_text, View.GONE);
			
			views.setTextViewText(R.id.mytext, name+" "+mContext.getString(R.string.thunder_downloading) + percent + "%");			
			views.setProgressBar(R.id.mypro, 100, percent, false);
		}
		
		/**
		 * Swaps the progress text, the bar and the cancel button for a single result line saying
		 * success or failure.
		 */
		public void setDownFinishView(boolean downSuccess)
		{
			if(downSuccess)
			{
				views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_finsh));
				
			}
			else
			{
				views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_error));
			}
			views.setViewVisibility(R.id.mytext, View.GONE);
			views.setViewVisibility(R.id.mypro, View.GONE);
			views.setViewVisibility(R.id.notify_cancle, View.GONE);
			views.setViewVisibility(R.id.update_done_text, View.VISIBLE);
		}
		@Override
		public void run()
		{
			// prepare must run before the Handler is created so that the Handler binds to this
			// thread's looper. loop then blocks until close quits it.
			Looper.prepare();
			sendNotifyHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg == null)
					{
						return;
					}
					int progress = 0;
					String name = "";
					if (msg.what == NOTIFICATON_SEND_UPDATE && msg.obj != null
							&& msg.obj instanceof Bundle)
					{
						Bundle b = (Bundle) msg.obj;
						Object o = b.get(PROGRESS);
						if (o instanceof Integer)
						{
							progress = (Integer) o;
						}
						name = b.getString("name");
						setView(progress,name);
						send();
					}
					// After showing the result, close quits the looper so the thread ends, and
					// later updateNotificationBar calls find no handler and do nothing.
					if (msg.what == NOTIFICATON_SEND_UPDATE_FINISH && msg.obj != null
							&& msg.obj instanceof Bundle)
					{
						Bundle b = (Bundle) msg.obj;
						Object o = b.get(PROGRESS);
						boolean state = (Boolean) o;
						setDownFinishView(state);
						send();
						close();
					}
				}

			};

			Looper.loop();
		}
		
		/**
		 * Stores the value under PROGRESS as a boolean or an int, with the name alongside. Any
		 * other type leaves the key absent, which a progress message then treats as 0.
		 */
		public void updateNotificationBar(int msgWhat, Object o, String name)
		{
			if (sendNotifyHandler != null)
			{
				Message msg = new Message();
				msg.what = msgWhat;
				Bundle b = new Bundle();
				b.putString("name",name);
				if (o instanceof Boolean)
				{
					b.putBoolean(PROGRESS, (Boolean) o);
				}
				else if (o instanceof Integer)
				{
					b.putInt(PROGRESS, (Integer) o);
				}
				msg.obj = b;
				sendNotifyHandler.sendMessage(msg);
			}
		}
		
		private void send()
		{
			if (mNotificationManager != null)
			{
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
		
		/**
		 * The handler field is cleared before the looper quits, so messages sent afterwards are
		 * dropped by the null check in updateNotificationBar.
		 */
		public void close()
		{
			if (sendNotifyHandler != null)
			{
				Looper looper = sendNotifyHandler.getLooper();
				sendNotifyHandler = null;
				if (looper != null)
				{
					looper.quit();
				}
			}
		}
		
		/**
		 * Removes the notification and stops the thread; it does nothing if no NotificationManager
		 * was obtained.
		 */
		public void cancel()
		{
			if (mNotificationManager != null)
			{
				mNotificationManager.cancel(NOTIFICATION_ID);
				close();
			}
		}
		
		/**
		 * Both PendingIntents use request code 0 but have different actions, so they remain
		 * distinct. FLAG_UPDATE_CURRENT refreshes the token extra on an existing one. A tap on the
		 * body sends NOTIFY_BROADCAST, and the cancel button sends NOTIFY_CANCLE.
		 */
		public NotifyManager(Context con)
		{
			mContext = con;
			mNotificationManager = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.stat_sys_download;
			notification.tickerText = con.getResources().getString(R.string.update_down_waiting);
			Intent intent = new Intent(NOTIFY_BROADCAST);
			intent.setPackage(con.getPackageName());
			intent.putExtra(EXTRA_TOKEN, TOKEN);

			views = new RemoteViews(con.getPackageName(), R.layout.notify);

			PendingIntent contentIntent = PendingIntent.getBroadcast(con, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent cancletent = new Intent(NOTIFY_CANCLE);
			cancletent.setPackage(con.getPackageName());
			cancletent.putExtra(EXTRA_TOKEN, TOKEN);

			PendingIntent cancleIntent = PendingIntent.getBroadcast(con, 0,
					cancletent, PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(R.id.notify_cancle, cancleIntent);
			notification.contentView = views;
			notification.contentIntent = contentIntent;
			// Started last, once the notification, views and intents are in place for the handler
			// to use.
			start();
		}
	}	
	
	/**
	 * Records where the check came from. When the phone language is not "en" the check starts
	 * immediately; otherwise an IMEI confirmation dialog is shown, and its positive button starts
	 * the check through processDialog.
	 */
	public void doUpdateCheck(boolean isFromMain){
		checkfromHelpActivity = isFromMain;
		TextView confirmContent = new TextView(mContext);
		confirmContent.setTextSize(16);
		confirmContent.setTextColor(mContext.getResources().getColor(R.color.black_65alpha));
		/** 
		 * 如果需要显示是否为IMEI 请修改R.string.confirm_imei string
		 */
		confirmContent.setText(R.string.confirm_imei);
		// 非英文语言直接检查更新，英文先提示IMEI确认框
		if(!"en".equals(Util.getTelephoneLanguage())){
			confirmUpdateCheck();
		}else{
			//确认IMEI之间 不执行进度框
			isConfirmIMEI = false; 
			DialogCreater.GateWayDialog.showDialog(mContext, 
				mContext.getString(R.string.firm_check_dialog_title), 
				confirmContent, this, 
				null, 
				DIALOG_CONFIRM_IMEI, 
				mContext.getString(R.string.btn_ok),  
				mContext.getString(R.string.btn_cancel));
		}

	}
	
	/**
	 * Results of the check arrive asynchronously in updateHandler.
	 */
	public  void confirmUpdateCheck(){
		if(update!=null) {
			update.checkApk();
		}
	} 
	@Override
	public void onDismiss(int id) {		
		// Only a dismissed IMEI confirmation that was not accepted, on a check the caller asked
		// for, tells the caller to close its waiting indicator.
		if((id == DIALOG_CONFIRM_IMEI )  && checkfromHelpActivity && !isConfirmIMEI){
			if(mHandler != null){
				mHandler.sendEmptyMessage(CALL_FLAG_CLOSE_WAITING);
			}
		}
	}
}
