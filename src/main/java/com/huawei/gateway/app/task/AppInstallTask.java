/*
 * Runs one app installation off the UI thread and relays its progress to up to two screens, a list
 * view and a detail view. doInBackground passes the app, an internal Handler and an internal
 * listener to AppManager.install. The Handler forwards status codes 30000 to 30002 to whichever
 * screen handlers are set, and the listener forwards begin and failure callbacks to whichever
 * screen listeners are set. On a finish or failure message, or a failure callback, the app's task
 * entry is removed from AppCache by package name. The screen fields are read each time an event
 * arrives, so a screen attached later only sees later events.
 */
package com.huawei.gateway.app.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.gateway.app.AppManager;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.util.AppCache;
import com.huawei.gateway.util.LogUtil;

/**
 * 后台完成安装业务
 */
public class AppInstallTask extends AsyncTask<Void, Integer, Void> {
	private AppManager mAppManager;
	private Application mApp;
	private static final String TAG = "AppInstallTask";
	private Handler mUIhander;// install in ui
	private AppManager.IAppInstallListener mInstallListener;
	private ProgressBar mProgressBar;
	private TextView mProgressTV;
	// install in detail
	private Handler mDetailhander;
	private AppManager.IAppInstallListener mDetailInstallListener;
	private ProgressBar mDetailProgressBar;
	private TextView mDetailProgressTV;
	// install listener
	private AppManager.IAppInstallListener listener;

	public AppInstallTask(AppManager manage, Application app) {
		this.mApp = app;
		this.mAppManager = manage;
		// One internal listener lets several screens follow the same install: each callback checks
		// both screen listeners for null and calls whichever are present.
		listener = new AppManager.IAppInstallListener() {

			@Override
			public void onAppInstallFail() {// 安装失败
				
				
				// A failure callback removes this app's entry from AppCache, the same cleanup the
				// Handler does for codes 30001 and 30002.
				if (mApp != null) {
					AppCache.getInstance().removeTaskbyPackagename(mApp.packageName);
				}
				if (mInstallListener != null) {

					mInstallListener.onAppInstallFail();
				}
				if (mDetailInstallListener != null) {
					mDetailInstallListener.onAppInstallFail();
				}
			}

			@Override
			public void onAppInstallBegin() {
				
				if (mInstallListener != null) {

					mInstallListener.onAppInstallBegin();
				}
				if (mDetailInstallListener != null) {
					mDetailInstallListener.onAppInstallBegin();
				}
			}
		};
	}

	public void initUIInfo(Handler instance, AppManager.IAppInstallListener appInstallListener) {
		
		
		this.mUIhander = instance;
		this.mInstallListener = appInstallListener;
		
	}

	public void initDetailInfo(Handler instance, AppManager.IAppInstallListener appInstallListener) {
		this.mDetailhander = instance;
		this.mDetailInstallListener = appInstallListener;
	}

	public void initDetailInfo(Handler instance, AppManager.IAppInstallListener appInstallListener, ProgressBar progressBar, TextView progresstv) {
		this.mDetailhander = instance;
		this.mDetailInstallListener = appInstallListener;
		this.mDetailProgressBar = progressBar;
		this.mDetailProgressTV = progresstv;
	}

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * task; install messages are handled on that thread, and constructing on a thread without a
	 * Looper throws.
	 */
	private Handler mhander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				// Progress update: it is only forwarded, and the AppCache entry is kept.
				case 30000: { // install status update

					if (mUIhander != null) {

						LogUtil.v("Observation info handler", " 2 mUIhander = " + mUIhander);
						mUIhander.sendEmptyMessage(msg.what);

					}

					LogUtil.v(TAG, "handleMessage mDetailhander INSTALL_STATUS_UPDATE =" + mDetailhander);
					if (mDetailhander != null) {

						LogUtil.v(TAG, "handleMessage mDetailhander INSTALL_STATUS_UPDATE sendEmptyMessage code =" + msg.what);
						mDetailhander.sendEmptyMessage(msg.what);
						
					}
					break;
				}
				// Finish and failure share the cleanup, and the cache entry is removed before the
				// screens are messaged, so a screen reacting to the message no longer finds the
				// task in AppCache.
				case 30001: // install finished
				case 30002: { // install failed

					// remove task bu packageName
					if (mApp != null) {
						AppCache.getInstance().removeTaskbyPackagename(mApp.packageName);
					}

					if (mUIhander != null) {
						mUIhander.sendEmptyMessage(msg.what);
					}
					LogUtil.v(TAG, "handleMessage mDetailhander INSTALL_FINISH or INSTALL_STATUS_FAIL =" + mDetailhander);
					if (mDetailhander != null) {

						LogUtil.v(TAG, "handleMessage mDetailhander  INSTALL_FINISH or INSTALL_STATUS_FAIL  sendEmptyMessage code = " + msg.what);
						mDetailhander.sendEmptyMessage(msg.what);
						
					}
					break;
				}
				default:

					LogUtil.v(TAG, "handleMessage mDetailhander default ");
					break;
			}

			// Returning false also lets the Handler's own handleMessage run, which adds nothing
			// here.
			return false;
		}

	});

	@Override
	protected Void  doInBackground(Void... params) {
		// Runs on the background thread; mhander and listener are the only routes from the install
		// back to the screens.
		mAppManager.install(mApp, mhander, listener);
		LogUtil.d(TAG, "app.isInstalling 1 = " + mApp.isInstalling);
		
		return null;
	}
}
