/*
 * Holds the install tasks still in progress, keyed by package name, behind a lazily created
 * singleton. The map is static, so every caller sees the same tasks. A caller registers a task
 * with setTask, looks it up while it runs, and drops it with removeTaskbyPackagename or
 * clearCache. updateHandler walks the whole map to rebind each task to new handlers and listeners.
 */
package com.huawei.gateway.app.util;

import android.os.Handler;

import com.huawei.gateway.app.AppManager;
import com.huawei.gateway.app.task.AppInstallTask;
import com.huawei.gateway.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppCache {
	private static final String TAG = "AppCache";
	private static AppCache cache;
	private static Map<String, AppInstallTask> installingTaskMap = new HashMap<String, AppInstallTask>();

	
	public static AppCache getInstance() {
		if (cache == null) {
			cache = new AppCache();
		}
		return cache;
	}
	
	/**
	 * Returns null when no task is registered for the package.
	 */
	public AppInstallTask getTaskbyPackagename(String packageName) {
		AppInstallTask appInstallTask = null;
		if (installingTaskMap.containsKey(packageName)) {
			appInstallTask = installingTaskMap.get(packageName);
		}
		return appInstallTask;
	}

	/**
	 * A second call for the same package is ignored, so the first registered task stays until it
	 * is removed.
	 */
	public void setTask(String packageName, AppInstallTask appInstallTask) {
		if (!installingTaskMap.containsKey(packageName)) {
			installingTaskMap.put(packageName, appInstallTask);
		}
	}
	
	public void removeTaskbyPackagename(String packageName) {
		if (installingTaskMap.containsKey(packageName)) {
			installingTaskMap.remove(packageName);
		}
	}
	
	public void clearCache() {
		installingTaskMap.clear();
	}
	
	/**
	 * Each handler and listener pair is applied only when both parts are non-null, so passing
	 * nulls for one pair updates just the other on every task.
	 */
	public void updateHandler(Handler handler, AppManager.IAppInstallListener listener, Handler detailhandler, AppManager.IAppInstallListener detaillistener) {
		
		if (installingTaskMap != null) {
			Iterator<Map.Entry<String, AppInstallTask>> iter = installingTaskMap.entrySet().iterator();
			while (iter.hasNext()) {
				HashMap.Entry entry = (HashMap.Entry) iter.next();
				if (entry != null) {
					LogUtil.e(TAG, "entry key" + entry.getKey());
					AppInstallTask aInstallTask = (AppInstallTask) entry.getValue();
					if (aInstallTask != null) {
						if (handler != null && listener != null)
						{
							aInstallTask.initUIInfo(handler, listener);
						}
						if (detailhandler != null && detaillistener != null)
						{
							
							aInstallTask.initDetailInfo(detailhandler, detaillistener);
						}
					}
						
				}
			}
		}
	}
	
}
