/*
 * Application subclass that holds process-wide state: a static instance and application context, a
 * list of registered Handlers, one standalone Handler, a GatewayService reference and several
 * flags set by other code. onCreate stores the instance, reads the device id, stores the
 * application context, records the package name as the app id in Cache, and then initializes the
 * crash handler. getInstance and getMainContext return null until onCreate has run.
 * broadcastWifiChange sends a message code to every registered handler, and registerHandler and
 * unregisterHandler maintain that list.
 */
package com.huawei.gateway;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.huawei.atp.service.GatewayService;
import com.huawei.gateway.crash.CrashHandler;
import com.huawei.gateway.util.Cache;

import java.util.ArrayList;

import org.json.JSONObject;

public class GatewyApplication extends Application {
	public static final int DE_BIND_SPID = -1; // / < none spid is bind.
	
	private static GatewyApplication instance;
	private static Context context = null;

	/**
	 * Created on the first registerHandler call; while it is null, broadcastWifiChange does
	 * nothing. Duplicates are allowed, so a handler registered twice gets each broadcast twice,
	 * and each unregisterHandler call removes only one occurrence.
	 */
	protected ArrayList<Handler> handlerList = null;
	private Handler mHandler = null;
	protected GatewayService mService = null;
	private boolean hasClientUpdate = false;
	private boolean hasBatch = false;
	private ArrayList<String> keywords = null;
	private JSONObject startJson = null;
	private boolean isStartInfoUpdate = false;

	/**
	 * Starts at DE_BIND_SPID (-1) and changes only through setmBind_Spid.
	 */
	private int mBind_Spid = DE_BIND_SPID;
	private boolean isStartExp = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance returns this object for anything called later in onCreate.
		instance = this;
		initDeviceId();
		context = getApplicationContext();
		initAppid(context, "APPKEY");

		// 捕获崩溃日志单例
		CrashHandler hander = CrashHandler.getInstance();
		// Installed last, so a crash inside the earlier onCreate steps is not captured by this
		// handler.
		hander.init(getApplicationContext());

	}

	public void addActivity(Activity activity) {
	}

	public void removeActivity(Activity activity) {
	}

	/**
	 * Sends an empty message whose what equals type to each non-null registered handler. Null
	 * entries are skipped because registerHandler accepts null. Each message is delivered on its
	 * own handler's looper.
	 */
	public void broadcastWifiChange(int type) {
		if (handlerList == null) {
			return;
		} else {
			for (Handler handler : handlerList) {
				if (handler != null) {
					handler.sendEmptyMessage(type);
				}
			}
		}
	}

	public void registerHandler(Handler handler) {
		if (handlerList == null) {
			handlerList = new ArrayList<Handler>();
		}
		handlerList.add(handler);
	}

	public void unregisterHandler(Handler handler) {
		if (handlerList != null) {
			handlerList.remove(handler);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public static GatewyApplication getInstance() {
		return instance;
	}

	public void setService(GatewayService service) {
		mService = service;
	}

	public GatewayService getService() {
		return mService;
	}

	/**
	 * Uses the base context's telephony service to read the device id, but the returned value is
	 * not stored in any field.
	 */
	private void initDeviceId() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);
		tm.getDeviceId();

	}

	/**
	 * Looks up this app's own PackageInfo and stores its package name as the app id in Cache. If
	 * the lookup throws NameNotFoundException, the trace is printed and Cache is left unchanged.
	 * The appKey argument is not read.
	 */
	private void initAppid(Context context, String appKey) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			Cache.getCache().setAppId(packageInfo.packageName);
		}
	}

	public void setStartExp(boolean isStartExp) {
		this.isStartExp = isStartExp;
	}

	public void setHasClientUpdate(boolean hasClientUpdate) {
		this.hasClientUpdate = hasClientUpdate;
	}

	public void setHasBatch(boolean hasBatch) {
		this.hasBatch = hasBatch;
	}

	public static Context getMainContext() {
		return context;
	}

	public void setStartJson(JSONObject json) {
		startJson = json;
	}

	public void setStartInfoUpdate(boolean isStartInfoUpdate) {
		this.isStartInfoUpdate = isStartInfoUpdate;
	}

	public void setKeyWords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}

	public int getmBind_Spid() {
		return mBind_Spid;
	}

	public void setmBind_Spid(int mBind_Spid) {
		this.mBind_Spid = mBind_Spid;
	}
	
	/**
	 * Returns the versionName from this package's PackageInfo, or an empty string when the lookup
	 * throws.
	 */
	public String getPackageVersionName() {

		String currentVersion = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageInfo(this.getPackageName(),
					0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersion;
	}
}
