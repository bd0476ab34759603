/*
 * Manages two app lists: the apps installed on a remote device, and a paged cache of apps from a
 * market. Each request goes through a controller object, and its callback updates shared state and
 * notifies a listener or an Android Handler. Installed apps are fetched in pages of appListSize up
 * to appTotalNum, with appListIndex as the next offset. Missing icons are downloaded and written
 * under the app's files directory on a background thread. Operations go out by package name,
 * install progress is routed by state to proc methods, and market pages are deduplicated by
 * package name into a static list served 20 entries per page.
 */
package com.huawei.gateway.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.app.bean.App;
import com.huawei.gateway.app.bean.AppInfo;
import com.huawei.gateway.app.bean.AppInstallStatus;
import com.huawei.gateway.app.bean.AppStatus;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.bean.Category;
import com.huawei.gateway.app.bean.DetailAppInfo;
import com.huawei.gateway.app.bean.PageinationContainer;
import com.huawei.gateway.app.controller.AppInstallStatusController;
import com.huawei.gateway.app.controller.AppOperateController;
import com.huawei.gateway.app.controller.AppRunningStatusController;
import com.huawei.gateway.app.controller.InstalledAppIconController;
import com.huawei.gateway.app.controller.InstalledAppsInfoController;
import com.huawei.gateway.app.market.DataSourceService;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManager {

	private static final String TAG = "AppManager";

	private DataSourceService mMarketDataSource;

	/**
	 * Static, so every AppManager instance shares it. The synchronizedList wrapper locks single
	 * calls only. Entries keep the order in which getAppList callbacks added them, and the
	 * index-based lookups getCurrentApp and getAppStatus(int) depend on that order.
	 */
	private static List<App> installAppsList = Collections
			.synchronizedList(new ArrayList<App>());

	/**
	 * Static market cache shared by all instances. Entries are unique by packageName because
	 * addAppsToCache skips known names. Pages are cut by position, 20 entries each. Loops over it
	 * lock the list itself, because the synchronizedList wrapper does not lock iteration.
	 */
	private static List<Application> marketAppsList = Collections
			.synchronizedList(new ArrayList<Application>());

	private InstalledAppsInfoController mAppsInfoController;

	/**
	 * Number of installed apps loaded so far, and the offset getMoreAppList asks for next. A
	 * refresh sets it to the first page size, each later page adds its requested size, and each
	 * uninstall that removes a listed app subtracts one.
	 */
	private int appListIndex = 0;

	/**
	 * Upper bound on offsets. Once the requested index reaches it, getAppList reports onNoMoreApps
	 * without sending a request. The no-argument constructor leaves it 0, so nothing is fetched
	 * until initIndex sets it.
	 */
	private int appTotalNum;

	private int appListSize;

	/**
	 * Single receiver for every result of operate(). When it is null, the outcomes of stop,
	 * uninstall, cleanmemory and cleandata are dropped without notice.
	 */
	private IOperateAppListener  mOperateAppListner;

	/**
	 * One-based number of the market page last delivered to the handler, or 0 before any page.
	 * getNextPage and getLastPage step from it.
	 */
	private int currentPageIndex = 0;

	public interface IGetApplistListener {
		/**
		 * Receives the whole shared installed list, not just the page just loaded.
		 */
		void onGetAppsSuccess(List<App> appList);

		void onGetAppsFail();

		void onNoMoreApps();
	}

	public interface IOperateAppListener {
		void onAppStoped();
		void onAppUninstall();
		void onAppCleanMemory();
		void onAppCleanData();

		/**
		 * The argument is the localized name of the action that failed, or an empty string when
		 * the action matched none of the known names.
		 */
		void onAppOperateFail(String appOperate);
	}

	public void clearInstalledList() {
		installAppsList.clear();
	}

	public void clearMarketList() {
		marketAppsList.clear();
	}

	/**
	 * Total and size start at zero, so any fetch reports onNoMoreApps until initIndex is called.
	 */
	public AppManager() {
		this(0, 0);
	}

	public AppManager(final int total, final int size) {
		appTotalNum = total;
		appListSize = size;
		mAppsInfoController = new InstalledAppsInfoController();
	}

	/**
	 * Only the bounds change here; appListIndex keeps its value until a refresh (index 0) resets
	 * it.
	 */
	public void initIndex(final int total, final int size) {
		appTotalNum = total;
		appListSize = size;
	}

	public void setIOperateAppListener(IOperateAppListener listener) {
		mOperateAppListner = listener;
	}

	/**
	 * Returns null only when the list is empty. A non-empty list with an index out of range makes
	 * List.get throw IndexOutOfBoundsException.
	 */
	public App getCurrentApp(int index) {
		App app = null;
		if (installAppsList != null && !installAppsList.isEmpty()) {
			app = installAppsList.get(index);
		}
		return app;
	}

	/**
	 * Always requests from offset 0, so the success callback clears and rebuilds the shared list
	 * instead of appending.
	 */
	public void getRefreshAppList(final IGetApplistListener igetAppList,
			final Handler handler, final IGetAppStatusListener igetAppStatus) {
		if (installAppsList.isEmpty()) {
			initIconDir();
		}

		LogUtil.d("AppManager", "getRefreshAppList");
		getAppList(igetAppList, handler, igetAppStatus, 0);
	}

	public void getMoreAppList(final IGetApplistListener igetAppList,
			final Handler handler, final IGetAppStatusListener igetAppStatus) {

		LogUtil.d("AppManager", "getMoreAppList index = " + appListIndex);
		// Appends the next page, starting where the previous pages stopped.
		getAppList(igetAppList, handler, igetAppStatus, appListIndex);
	}

	/**
	 * The page size is the smaller of appListSize and the entries left. With total 25 and size 10:
	 * index 20 requests 5 entries; index 25 requests nothing and calls onNoMoreApps.
	 */
	private void getAppList(final IGetApplistListener igetAppList,
			final Handler handler, final IGetAppStatusListener igetAppStatus,
			final int index) {
		LogUtil.d(TAG, "---1---getAppList index = " + index);
		if (index < appTotalNum) {

			int tempSize = appTotalNum - index;
			if (tempSize > appListSize) {
				tempSize = appListSize;
			}

			// The anonymous callback below can only capture a final local, so the clamped size is
			// copied here.
			final int getsize = tempSize;

			LogUtil.d(TAG, "---2---getAppList index = " + index + ", size = "
					+ getsize);

			mAppsInfoController.getInstalledAppsInfo(index, getsize,
					new IControllerCallback() {

						@Override
						public void onRequestSuccess(int controlId,
								int subId, Object result) {
							LogUtil.d(TAG, "getAppList onRequestSuccess = "
									+ result.toString() + "i=" + index);

							List<AppInfo> getAppInfolist = (ArrayList<AppInfo>) result;
							// When the result is null, neither onGetAppsSuccess nor onGetAppsFail
							// is called.
							if (getAppInfolist != null) {

								// On a refresh the list is cleared inside the callback, so the old
								// entries stay readable until new data arrives. The offset
								// advances by the requested getsize, not by the count actually
								// returned.
								if (index == 0) {
									appListIndex = getsize;
									installAppsList.clear();
								} else {
									appListIndex += getsize;
								}

								for (AppInfo info : getAppInfolist) {
									App app = new App();
									app.info = info;
									// Seeds the status from the list entry's State; getAppStatus
									// later replaces this object with the controller's own
									// AppStatus.
									AppStatus appStatus = new AppStatus();
									appStatus.State = info.State;
									app.status = appStatus;
									LogUtil.d(TAG, "app.name = "
											+ app.info.Name + ", app.type = "
											+ app.info.Type + " , info.State = "
											+ info.State);
									installAppsList.add(app);
									// An icon file already on disk is reused. Otherwise a download
									// starts, and iconLocalUrl is filled in later on the writer
									// thread, so the listener may first see the app without a
									// local icon path.
									String icon = isIconExist(info.IconURL);
									if (TextUtils.isEmpty(icon)) {
										getAppIcon(app, handler);
									} else {
										app.iconLocalUrl = icon;
									}
								}
								if (igetAppList != null) {
									igetAppList.onGetAppsSuccess(installAppsList);
								}
							}
						}

						@Override
						public void onRequestFailure(int controlId,
								int subId, Object result) {
							LogUtil.d(TAG, "getAppList onRequestFailure. "
									+ subId);
							if (igetAppList != null) {
								igetAppList.onGetAppsFail();
							}
						}

					});
		} else {
			if (igetAppList != null) {
				igetAppList.onNoMoreApps();
			}
		}
	}

	/**
	 * Asks the controller for the icon bytes with the query "url=" plus IconURL. A null or empty
	 * byte array sends no handler message at all. Otherwise the file is written on a new thread.
	 * Message 20000 follows a completed write, and 20001 follows any failure to create, write or
	 * close the file, or a failed request.
	 */
	public void getAppIcon(final App app, final Handler handler) {
		LogUtil.d(TAG, "getAppIcon url = " + app.info.IconURL);
		InstalledAppIconController appIconController = new InstalledAppIconController();

		appIconController.getByteArrayData("url=" + app.info.IconURL,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
						byte[] fileByte = (byte[]) result;
						if (fileByte != null && fileByte.length != 0) {
							LogUtil.d(TAG, "getAppIcon success. Url = "
									+ app.info.IconURL + ", size =  "
									+ fileByte.length);

							new Thread(new Runnable() {

								@Override
								public void run() {
									// Null means the icon path resolved outside the files
									// directory, so nothing is written.
									File icon = createIconFile(app.info.IconURL);
									if (icon == null) {
										if (handler != null) {
											handler.sendEmptyMessage(20001);
										}
										return;
									}
									// The local path is set before the bytes are written, so
									// another thread can read the path while the file is still
									// empty.
									app.iconLocalUrl = icon.getPath();
									LogUtil.d(TAG, "getAppIcon success. iconLocalUrl="
											+ icon.getPath());
									if (icon != null && fileByte.length != 0) {
										FileOutputStream outStream = null;
										try {
											outStream = new FileOutputStream(
													icon);
											outStream.write(fileByte);
											if (handler != null) {
												handler.sendEmptyMessage(20000);
											}
										} catch (IOException e) {
											if (handler != null) {
												handler.sendEmptyMessage(20001);
											}
											e.printStackTrace();
										} finally {
											// A close failure also sends 20001, so the handler can
											// get 20000 and then 20001 for the same icon.
											if (outStream != null) {
												try {
													outStream.close();
												} catch (IOException e) {
													if (handler != null) {
														handler.sendEmptyMessage(20001);
													}
													e.printStackTrace();
												}
											}
										}
									}
								}
							}).start();
						}
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {
						LogUtil.d(TAG, "getAppIcon fail. " + subId);
						if (handler != null) {
							handler.sendEmptyMessage(20001);
						}
					}

				});
	}

	private void initIconDir() {
	}

	/**
	 * The files directory path and the url are joined with no separator added, so a url such as
	 * "/icons/a.png" maps to files-dir + "/icons/a.png". Returns that path string, or null when it
	 * lies outside the files directory or no file exists there.
	 */
	private String isIconExist(final String url) {
		File file = GatewyApplication.getInstance().getFilesDir();
		String icon = file.getPath() + url;
		File iconf = new File(icon);
		if (!isInsideDir(file, iconf)) {
			LogUtil.v(TAG, "icon " + icon + " is outside files dir..");
			return null;
		}
		if (iconf.exists()) {
			LogUtil.v(TAG, "icon " + icon + " exist..");
		} else {
			LogUtil.v(TAG, "icon " + icon + " is not exist..");
			icon = null;
		}
		return icon;
	}

	/**
	 * The parent directory is the url up to its last '/', so "/icons/a.png" gives files-dir +
	 * "/icons". A url with no '/' makes lastIndexOf return -1, and substring(0, -1) throws.
	 */
	private File createIconFile(final String url) {

		File file = GatewyApplication.getInstance().getFilesDir();
		String iconDir = file.getPath()
				+ url.substring(0, url.lastIndexOf("/"));

		String icon = file.getPath() + url;

		// The containment check runs before any directory or file is created, so an escaping url
		// leaves the disk untouched.
		if (!isInsideDir(file, new File(icon))) {
			LogUtil.v(TAG, "icon " + icon + " is outside files dir");
			return null;
		}

		File iconfileFile = new File(iconDir);
		if (!iconfileFile.exists()) {
			try {
				iconfileFile.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File iconf = new File(icon);
		// A createNewFile failure is swallowed and the File is still returned. The later
		// FileOutputStream then fails and reports 20001.
		if (!iconf.exists()) {
			try {
				iconf.createNewFile();
				LogUtil.v(TAG, "create icon file " + icon);
			} catch (Exception e) {

			}
		}
		return iconf;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links resolve first. The trailing
	 * separator stops the base itself and siblings such as "files2" from matching. Example: base
	 * /a/files and target /a/files/../x resolve to /a/x, which gives false. An IOException also
	 * yields false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public interface IGetAppStatusListener {
		void onStoped();

		void onRunning();

		void onGetStatusFailed();
	}

	public void getAppStatus(final int index,
			final IGetAppStatusListener igetAppStatus) {
		// The index must be valid for the shared installed list.
		App app = installAppsList.get(index);
		getAppStatus(app, igetAppStatus);
	}

	/**
	 * Stores the returned status on the app even when no listener is given; start(App) depends on
	 * that when it passes null. State 0 calls onStoped, and any other value calls onRunning. A
	 * null status calls nothing.
	 */
	public void getAppStatus(final App app, final IGetAppStatusListener igetAppStatus) {
		AppRunningStatusController statusController = new AppRunningStatusController();
		statusController.getInfo("packageName=" + app.info.PackageName,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
						LogUtil.d(TAG, "getAppStatus onRequestSuccess = "
								+ result.toString());
						AppStatus status = (AppStatus) result;
						if (status != null) {
							app.status = status;
							if (status.State == 0) {
								if (igetAppStatus != null) {
									igetAppStatus.onStoped();
								}
							} else {
								if (igetAppStatus != null) {
									igetAppStatus.onRunning();
								}
							}
						}
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {

						LogUtil.d(TAG, "getAppStatus onRequestFailure = ");
						if (igetAppStatus != null) {
							igetAppStatus.onGetStatusFailed();
						}
					}

				});
	}

	public interface IStartAppListener {
		void onAppStart();

		void onAppStartFail(String appOperate);
	}

	/**
	 * Clears isStarting on every outcome. A failed result or request passes the localized start
	 * label to onAppStartFail.
	 */
	public void start(final App app, final IStartAppListener startlistener) {
		AppOperateController operateController = new AppOperateController();
		operateController.operate("start",app.info.PackageName,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
						LogUtil.d(TAG, "operate onRequestSuccess = "
								+ result.toString());
						app.isStarting = false;
			            ErrorCodeBean error = (ErrorCodeBean) result;
			            if (error != null && error.isSuccess()) {
			                if (null != startlistener) {
			                    // Only with a listener present: sets State to 1 at once, then asks
			                    // for the real status, which overwrites app.status when it
			                    // arrives.
			                    if(null != app.status) {
			                        app.status.State = 1;
			                        getAppStatus(app,null);
			                    }
			                    startlistener.onAppStart();
			                }
			            } else {
			                String actions = GatewyApplication.getInstance().getString(R.string.app_start);
			                if (null != startlistener) {
			                    startlistener.onAppStartFail(actions);
			                }
			            }
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {
						LogUtil.d(TAG, "start onRequestFailure ");
						app.isStarting = false;
						String actions = GatewyApplication.getInstance().getString(R.string.app_start);
	                    if (null != startlistener) {
	                        startlistener.onAppStartFail(actions);
	                    }
					}

				});
	}

    /**
     * Same request as the App overload, but a market entry has no status to update.
     */
    public void start(final Application app, final IStartAppListener startlistener) {
        AppOperateController operateController = new AppOperateController();
        operateController.operate("start",app.packageName,
                new IControllerCallback() {

                    @Override
                    public void onRequestSuccess(int controlId, int subId,
                            Object result) {
                        LogUtil.d(TAG, "start onRequestSuccess = "
                                + result.toString());
                        app.isStarting = false;
                        ErrorCodeBean error = (ErrorCodeBean) result;
                        if (error != null && error.isSuccess()) {
                            if (null != startlistener) {
                                startlistener.onAppStart();
                            }
                        } else {
                            String actions = GatewyApplication.getInstance().getString(R.string.app_start);
                            if (null != startlistener) {
                                startlistener.onAppStartFail(actions);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure(int controlId, int subId,
                            Object result) {
                        LogUtil.d(TAG, "start onRequestFailure ");
                        app.isStarting = false;
                        String actions = GatewyApplication.getInstance().getString(R.string.app_start);
                        if (null != startlistener) {
                            startlistener.onAppStartFail(actions);
                        }
                    }

                });
    }

	/**
	 * stop, uninstall, cleanMemory and cleanData pass no callback, so their results reach only
	 * mOperateAppListner.
	 */
	public void stop(final App app) {
		operate("stop", null, app);
	}

	public void install(final Application application,
			final Handler handler, final IAppInstallListener appInstallListener) {
		installOperate(application, handler, appInstallListener);
	}

	public void uninstall(final App app) {
		operate("uninstall", null, app);
	}

	/**
	 * The callback's onComplete runs on a final success and on any failure, but not when the
	 * result only signals continue.
	 */
	public void getUninstallResult(final App app, final IAppUpdateCallback callback) {
		operate("getuninstallresult", callback, app);
	}

	public void cleanMemory(final App app) {
		operate("cleanmemory", null, app);
	}

	public void cleanData(final App app) {
		operate("cleandata", null, app);
	}

	public interface IAppInstallListener {
		void onAppInstallBegin();

		void onAppInstallFail();
	}

	/**
	 * Sends the package name and download url. When the controller accepts, the app is marked
	 * installing, the listener is told, and an AppInstallingThread is started with this manager,
	 * the app and the handler. A refused or failed request clears isInstalling and calls
	 * onAppInstallFail.
	 */
	private void installOperate(final Application app, final Handler handler,
			final IAppInstallListener appInstallListener) {
		AppOperateController operateController = new AppOperateController();
		operateController.operate("install",app.packageName, app.downUrl,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
						LogUtil.d(TAG, "installOperate onRequestSuccess = "
								+ result.toString());
						ErrorCodeBean error = (ErrorCodeBean) result;
                        if (error != null && error.isSuccess()) {
                            app.isInstalling = true;

                            if (null != appInstallListener) {
                                appInstallListener.onAppInstallBegin();
                            }

                            new AppInstallingThread(AppManager.this, app, handler).start();
                        } else {
                            app.isInstalling = false;
                            LogUtil.d(TAG, "isInstalling 2 isInstalling = "
                                    + app.isInstalling);
                            if (null != appInstallListener) {
                                appInstallListener.onAppInstallFail();
                            }
                        }
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {
						app.isInstalling = false;
						LogUtil.d(TAG, "isInstalling 1 isInstalling = "
								+ app.isInstalling);
                        if (null != appInstallListener) {
                            appInstallListener.onAppInstallFail();
                        }
					}

				});
	}

	/**
	 * One controller request per action, keyed by package name. A result counts as accepted when
	 * it reports success or continue. Accepted results are routed by action name, and the rest map
	 * the action to a localized label for onAppOperateFail.
	 */
	private void operate(final String action,
	        final IAppUpdateCallback callback,
			final App app) {
		LogUtil.d(TAG, "action = " + action + ", app = " + app.info.Name
				+ ", packagename = " + app.info.PackageName);
		AppOperateController operateController = new AppOperateController();
		operateController.operate(action,app.info.PackageName,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
					    // isStoping is cleared for stop on every path: here, in the error branch
					    // and in onRequestFailure.
					    if (action == "stop") {
					        app.isStoping = false;
					    }
						ErrorCodeBean error = (ErrorCodeBean) result;
						LogUtil.d(TAG, "operate onRequestSuccess = "
								+ error.errcode + ", " + error.isSuccess());

						if (error != null && (error.isSuccess() || error.isContinus())) {
						    if (action == "stop") {
						        if (null != app.status) {
					                app.status.State = 0;
					            }
						        if (null != mOperateAppListner) {
						            mOperateAppListner.onAppStoped();
						        }
						    } else if (action == "uninstall") {

						        // A continue result hands the app to an UninstallAppThread. A
						        // final success removes the app and notifies the listener
						        // directly.
						        if (error.isContinus()) {
						            new UninstallAppThread(AppManager.this, app).start();
						        } else {
						            // The contains check keeps appListIndex and appTotalNum from
						            // dropping twice when both uninstall and getuninstallresult
						            // report the same app. Decrementing both keeps the next
						            // getMoreAppList offset and the end bound in step with the
						            // shorter list.
						            if (installAppsList.contains(app)) {
	                                    installAppsList.remove(app);
	                                    uninstallUpdateMarkList(app);
	                                    appListIndex--;
	                                    appTotalNum--;
	                                }
						            if (null != mOperateAppListner) {
	                                    mOperateAppListner.onAppUninstall();
	                                }
						        }
						    } else if (action == "getuninstallresult") {
						        // A continue-only result for getuninstallresult falls through and
						        // notifies no one.
						        if (error.isSuccess()) {
                                    
                                    if (null != callback) {
                                        callback.onComplete();
                                    }
                                    
                                    if (installAppsList.contains(app)) {
                                        installAppsList.remove(app);
                                        uninstallUpdateMarkList(app);
                                        appListIndex--;
                                        appTotalNum--;
                                    }
                                
                                    if (null != mOperateAppListner) {
                                        mOperateAppListner.onAppUninstall();
                                    }
                                }
						    } else if (action == "cleanmemory") {
						    	if (null != mOperateAppListner) {
		                            mOperateAppListner.onAppCleanMemory();
		                        }
						    } else if (action == "cleandata") {
						    	if (null != mOperateAppListner) {
		                            mOperateAppListner.onAppCleanData();
		                        }
						    }
						} else {
							// An action outside the known names leaves actions empty, so the
							// listener receives "".
							String actions = "";
							if (action == "stop") {
							    app.isStoping = false;
								actions = GatewyApplication.getInstance().getString(R.string.app_stop);
                            } else if (action == "uninstall") {
                                actions = GatewyApplication.getInstance().getString(R.string.app_uninstall);
                            } else if (action == "cleanmemory") {
                                actions = GatewyApplication.getInstance().getString(R.string.app_clear_cache);
                            } else if (action == "cleandata") {
                                actions = GatewyApplication.getInstance().getString(R.string.app_clear_data);
                            } else if (action == "getuninstallresult") {
                                if (null != callback) {
                                    callback.onComplete();
                                }

                                actions = GatewyApplication.getInstance().getString(R.string.app_uninstall);
                            }
							if (null != mOperateAppListner) {
								mOperateAppListner.onAppOperateFail(actions);
							}
						}
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {
						// A failed request is reported the same way as a refused result, including
						// onComplete for getuninstallresult.
						LogUtil.d(TAG, "install onRequestFailure ");
						String actions = "";
						if (action == "stop") {
						    app.isStoping = false;
							actions = GatewyApplication.getInstance().getString(R.string.app_stop);
                        } else if (action == "uninstall") {
                            actions = GatewyApplication.getInstance().getString(R.string.app_uninstall);
                        } else if (action == "cleanmemory") {
                            actions = GatewyApplication.getInstance().getString(R.string.app_clear_cache);
                        } else if (action == "cleandata") {
                            actions = GatewyApplication.getInstance().getString(R.string.app_clear_data);
                        } else if (action == "getuninstallresult") {
                            if (null != callback) {
                                callback.onComplete();
                            }

                            actions = GatewyApplication.getInstance().getString(R.string.app_uninstall);
                        }
						if (null != mOperateAppListner) {
                            mOperateAppListner.onAppOperateFail(actions);
                        }
					}

				});
	}

	/**
	 * A failed request is ignored, so neither the handler nor updateCallback hears about it. A
	 * null status on success goes to procFailMsg.
	 */
	public void getAppInstallStatus(final Application app,final IAppUpdateCallback updateCallback, final Handler handler) {
		AppInstallStatusController statusController = new AppInstallStatusController();
		statusController.getInstallStatus(app.packageName,
				new IControllerCallback() {

					@Override
					public void onRequestSuccess(int controlId, int subId,
							Object result) {
						AppInstallStatus installStatus = (AppInstallStatus) result;
						if (installStatus != null) {
							LogUtil.d(TAG, "onRequestSuccess InstallProcess = " + installStatus.InstallProcess + " , "
									+ "ErrorCode = " + installStatus.ErrorCode + " , "
									+ "status = " + installStatus.State);
						}
						procInstallMsg(app, installStatus, handler, updateCallback);
					}

					@Override
					public void onRequestFailure(int controlId, int subId,
							Object result) {

					}

				});
	}

	// States: 1 downloading, 2 download finished, 3 installing, 4 install finished
	public void procInstallMsg(Application app, AppInstallStatus installStatus, Handler handler, IAppUpdateCallback updateCallback) {
		// Failure is checked first (null status or nonzero ErrorCode), then states 4, 3, 1 and 2.
		// Any other State value changes nothing and sends no message.
		if (app != null) {
			if (installStatus == null) {
				procFailMsg(app, handler, updateCallback);
			} else if (installStatus.ErrorCode != 0) {
				LogUtil.d(TAG, "procInstallMsg ErrorCode = "
						+ installStatus.ErrorCode);
				procFailMsg(app, handler, updateCallback);
			} else if (4 == installStatus.State) {
				procInstallFinishMsg(app, installStatus, handler, updateCallback);
			} else if (3 == installStatus.State) {
				procInstallingMsg(app, installStatus, handler, updateCallback);
			} else if (1 == installStatus.State) {
				procDownloadingMsg(app, installStatus, handler, updateCallback);
			} else if (2 == installStatus.State) {
				procDownloadFinishMsg(app, installStatus, handler, updateCallback);
			}
		}
	}

	/**
	 * Stores a status with State 4 and progress 0, sends 30001 and completes the callback. Because
	 * State becomes 4, later procInstallingMsg updates for this app are ignored.
	 */
	public void procFailMsg(Application app, Handler handler, IAppUpdateCallback updateCallback) {
		if (app != null) {
			app.isInstalling = false;
			LogUtil.d(TAG, "isInstalling 4 isInstalling = " + app.isInstalling);
		}

		AppInstallStatus failStatus = new AppInstallStatus();
		failStatus.InstallProcess = 0;
		failStatus.State = 4;
		app.installStatus = failStatus;
		if (handler != null) {
			handler.sendEmptyMessage(30001);
		}

		if (updateCallback != null) {
			updateCallback.onComplete();
		}
	}

	/**
	 * Marks the app installed (isinstall 1, which isInstalled checks) and no longer needing an
	 * update, then sends 30002 and completes the callback.
	 */
	public void procInstallFinishMsg(Application app, AppInstallStatus installStatus, Handler handler, IAppUpdateCallback updateCallback) {
		app.installStatus = installStatus;
		app.isInstalling = false;
		LogUtil.d(TAG, "isInstalling 5 isInstalling = " + app.isInstalling);
		app.isinstall = 1;
		app.needUpdate = false;
		if (handler != null) {
			handler.sendEmptyMessage(30002);
		}

		if (updateCallback != null) {
			updateCallback.onComplete();
		}
	}

	/**
	 * Copies only State and keeps any earlier progress value. Sends 30000 but does not call
	 * updateCallback.
	 */
	public void procDownloadFinishMsg(Application app, AppInstallStatus installStatus, Handler handler, IAppUpdateCallback updateCallback) {
		if (app.installStatus != null) {
			app.installStatus.State = installStatus.State;
		} else {
			AppInstallStatus appInstallStatus = new AppInstallStatus();
			appInstallStatus.State = installStatus.State;
			app.installStatus = appInstallStatus;
		}
		app.isInstalling = true;
		if (handler != null) {
			handler.sendEmptyMessage(30000);
		}
	}

	/**
	 * A new status is taken when none is stored, or when the stored one is not 4 and either is not
	 * 3 or has lower progress. Example: stored 3 at 40; a new 3 at 30 is ignored and a new 3 at 55
	 * is taken. The else branch is reached only by direct callers, because procInstallMsg sends a
	 * nonzero ErrorCode to procFailMsg.
	 */
	public void procInstallingMsg(Application app, AppInstallStatus installStatus, Handler handler, IAppUpdateCallback updateCallback) {
		if (installStatus.ErrorCode == 0) {
		    if (app.installStatus == null ||
		            ((app.installStatus.State != 4)
		                    && (app.installStatus.State != 3
		                     || app.installStatus.InstallProcess < installStatus.InstallProcess))) {
                app.installStatus = installStatus;
                app.isInstalling = true;
                if (handler != null) {
                    handler.sendEmptyMessage(30000);
                }
		    }
		} else {
			app.isInstalling = false;
			LogUtil.d(TAG, "isInstalling 6 isInstalling = " + app.isInstalling);
			if (handler != null) {
				handler.sendEmptyMessage(30001);
			}

			if (updateCallback != null) {
				updateCallback.onComplete();
			}
		}
	}

	/**
	 * Same monotonic rule for the download phase: a stored State 2 blocks updates, and a stored
	 * State 1 accepts only higher progress. Example: stored 1 at 70; a new 1 at 60 is ignored and
	 * a new 1 at 80 is taken.
	 */
	public void procDownloadingMsg(Application app, AppInstallStatus installStatus, Handler handler, IAppUpdateCallback updateCallback) {
		if (installStatus.ErrorCode == 0) {
		    if (app.installStatus == null ||
                    ((app.installStatus.State != 2)
                            && (app.installStatus.State != 1
                             || app.installStatus.InstallProcess < installStatus.InstallProcess))) {
		        app.installStatus = installStatus;
		        app.isInstalling = true;
		        if (handler != null) {
		            handler.sendEmptyMessage(30000);
		        }
		    }
		} else {
			app.isInstalling = false;
			LogUtil.d(TAG, "isInstalling 3 isInstalling = " + app.isInstalling);
			if (handler != null) {
				handler.sendEmptyMessage(30001);
			}

			if (updateCallback != null) {
				updateCallback.onComplete();
			}
		}
	}

	public boolean isInstalled(Application app) {
		boolean isinstall = false;
		if (app != null) {
			// Only the value 1 counts as installed; any other value, or a null app, gives false.
			isinstall = app.isinstall == 1;
		}
		return isinstall;
	}

	public boolean isNeedUpdate(final Application app) {
		if (null == app) {
			return false;
		}
		return app.needUpdate;
	}

	/**
	 * Resets isinstall to 0 on every market entry with the uninstalled package name, holding the
	 * list's lock while iterating.
	 */
	private void uninstallUpdateMarkList(App installedApp) {
	    if (null != installedApp && null != installedApp.info
	            && null != installedApp.info.PackageName
	            && null != marketAppsList) {
	        synchronized (marketAppsList) {
	            for (Application application : marketAppsList) {
	                if (null != application) {
	                    if (installedApp.info.PackageName
	                            .equals(application.packageName)) {
	                        application.isinstall = 0;
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * With an empty cache the page counter resets and page 1 comes from the market. Otherwise the
	 * next page comes from the cache when cached, else from the market. Example: 45 cached entries
	 * make 3 pages; from page 2 the cache serves page 3, and from page 3 the market is asked for
	 * page 4.
	 */
	public void getNextPage(final Context context, final Handler handler) {
		LogUtil.d(TAG, "getNextPage currentPageIndex = " + currentPageIndex + " ,maxPageIndex = " + getCachePageNum());
		if (getCachePageNum() == 0) {
			currentPageIndex = 0;
			LogUtil.d(TAG, "getNextPage getMaxPage != 0 nextPageIndex = " + (currentPageIndex + 1) + " ,maxPageIndex = " + getCachePageNum());
			getAppsFromMarket(context, currentPageIndex+1, handler);
		} else {
			if (currentPageIndex + 1 <= getCachePageNum()) {
				getAppsFromCache(context, currentPageIndex + 1, handler);
			} else {
				LogUtil.d(TAG, "getNextPage getMaxPage != 0 nextPageIndex = " + (currentPageIndex + 1) + " ,maxPageIndex = " + getCachePageNum());
				getAppsFromMarket(context, currentPageIndex+1, handler);
			}
		}
	}

	/**
	 * Steps back one cached page; at page 0 it behaves like getNextPage.
	 */
	public void getLastPage(final Context context, final Handler handler) {
		LogUtil.d(TAG, "getLastPage currentPageIndex = " + currentPageIndex);
		if (currentPageIndex > 0) {
			getAppsFromCache(context, currentPageIndex-1, handler);
		} else {
			getNextPage(context, handler);
		}
	}

	public int getCachePageNum() {
		if (null == marketAppsList || marketAppsList.size() == 0) {
			return 0;
		}
		// Rounds up: 45 entries give (45 + 19) / 20 = 3 pages, and 40 give 59 / 20 = 2.
		return (marketAppsList.size() + 20 - 1) / 20;
	}

	/**
	 * Adds each app whose packageName is not yet cached. isExist sees earlier adds, so duplicates
	 * inside the same batch are skipped too. An app with a null packageName is never found by
	 * isExist and is always added. Returns true even when nothing was added.
	 */
	public boolean addAppsToCache(ArrayList<Application> apps) {
		if (null == apps) {
			LogUtil.e(TAG, "addAppsToCache apps = null");
			return false;
		} else {
			if (null == marketAppsList) {
				marketAppsList = new ArrayList<Application>();
				LogUtil.e(TAG, "addAppsToCache new marketAppsList");
			}

			synchronized (marketAppsList) {
				for (Application app : apps) {
					if (!isExist(app)) {
						marketAppsList.add(app);
					}
				}
			}
			LogUtil.v(TAG, "marketAppsList = " + marketAppsList);
			return true;
		}
	}

	public List<Application> getOnePageAppsFromCache(int pageIndex) {
		LogUtil.d(TAG, "getOnePageAppsFromCache pageIndex = " + pageIndex);
		if (null == marketAppsList) {
			LogUtil.d(TAG, "getOnePageAppsFromCache marketAppsList == null ");
			return null;
		} else {
			int size = marketAppsList.size();
			// Pages are one-based: page 3 of a 45-entry cache starts at 40, its end 60 is clamped
			// to 45, and page 0 gives -20 and returns null.
			int startIndex = (pageIndex - 1) * 20;
			if (startIndex >= size
					|| startIndex < 0) {
				LogUtil.d(TAG, "getOnePageAppsFromCache startIndex >= size ");
				return null;
			} else {
				int endIndex = startIndex + 20;
				if (endIndex >= size) {
					LogUtil.d(TAG, "getOnePageAppsFromCache endIndex >= size  endIndex = " + endIndex);
					endIndex = size;
				}
				LogUtil.d(TAG, "getOnePageAppsFromCache subList startIndex = " + startIndex + " , endIndex = " + endIndex);

				// Returns all cached apps up to the end of the requested page
				return new ArrayList<Application>(marketAppsList.subList(0, endIndex));
			}
		}
	}

	/**
	 * Posts message 10000 whose payload may be null when the page is out of range.
	 * currentPageIndex changes only when a handler is present.
	 */
	public void getAppsFromCache(final Context context, int pageIndex, final Handler handler) {
		LogUtil.d(TAG, "getAppsFromCache pageIndex = " + pageIndex + " , maxPageIndex = " + getCachePageNum());
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            msg.obj = getOnePageAppsFromCache(pageIndex);
            handler.sendMessage(msg);
            currentPageIndex = pageIndex;
        }
	}

	/**
	 * Linear scan by packageName without taking the lock; addAppsToCache calls it while already
	 * holding the lock.
	 */
	public boolean isExist(Application app) {
		boolean isExist = false;
		if (app != null && app.packageName != null && marketAppsList != null) {
			for (Application application : marketAppsList) {
				if (app.packageName.equals(application.packageName)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * Returns the first cached entry with an equal package name, or null for an empty name or no
	 * match.
	 */
	public Application getAppByPackageName(String packageName) {
		Application application = null;
		if (TextUtils.isEmpty(packageName)) {
			return application;
		} else {
			if (marketAppsList != null) {
				synchronized (marketAppsList) {
					for (Application app : marketAppsList) {
						if (packageName.equals(app.packageName)) {
							application = app;
							return application;
						}
					}
				}
			}
		}
		return application;
	}

	/**
	 * Runs on a new thread and replaces mMarketDataSource on each call. It picks the first
	 * category whose serviceYype equals "3" and fetches that category's apps for pageIndex. On a
	 * non-empty page, message 10000 carries the whole shared cache, not just the new page.
	 * Exceptions and missing data send 10001. A null or empty category list returns with no
	 * message.
	 */
	public void getAppsFromMarket(final Context context, final int pageIndex, final Handler handler) {
		LogUtil.d(TAG, "getAppsFromMarket");
		mMarketDataSource = new DataSourceService(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Prepares a Looper on the fresh worker thread; loop() is never called on it.
					Looper.prepare();
					PageinationContainer wapContainer = mMarketDataSource.getWapCategoryList(
							context, 1, 1);
					List<Category> cats = wapContainer.categoryList;
					if (cats == null || cats.isEmpty()) {
						return;
					} else {
						Category cat = null;
						for (Category c : cats) {
							if ("3".equals(c.serviceYype)) {
								cat = c;
								LogUtil.d(TAG, "found router app .....");
								break;
							}
						}

						if (cat == null) {
							if (handler != null) {
								handler.sendEmptyMessage(10001);
							}
							return;
						}
					    PageinationContainer marketPagerContainer = mMarketDataSource.getAppsList(context, cat.id, pageIndex);
					    if (marketPagerContainer != null) {
                            ArrayList<Application> list = marketPagerContainer.appList;

                            // Runs before addAppsToCache. Cached entries with the same package
                            // stay in the cache and the new copies are skipped, so this only
                            // copies isInstalling onto the returned objects.
                            updateAppsStatus(list);

                            addAppsToCache(list);
                            LogUtil.d(TAG, "list 3 = " + list);
                            if (list == null || list.size() == 0) {
                                LogUtil.d(TAG, "list = null");
                                handler.sendEmptyMessage(10001);
                                return;
                            } else {
                                if (handler != null) {
                                    LogUtil.d(TAG, "list != null");
                                    Message msg = handler.obtainMessage();
                                    msg.what = 10000;
                                    msg.obj = marketAppsList;
                                    handler.sendMessage(msg);
                                    currentPageIndex = pageIndex;
                                    LogUtil.d(TAG, "getAppsFromMarket currentPageIndex = " + currentPageIndex);
                                }
                            }
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(10001);
                            }
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(10001);
					}
				}
			}
		}).start();
	}

	public void updateAppsStatus(List<Application> list) {
	    if (null == list) {
	        LogUtil.e(TAG, "list = null");
	        return;
	    } else {
	        LogUtil.e(TAG, "list.size = " + list.size());
	        for (Application app : list) {
                updateInstallingStatus(app);
            }
	    }
	}

	/**
	 * Copies isInstalling from the first cached entry with the same package name; apps not in the
	 * cache keep their own value.
	 */
	public void updateInstallingStatus(Application newApp) {
		LogUtil.e(TAG, "updateInstallingStatus");
		if (newApp == null || newApp.packageName == null) {
			LogUtil.e(TAG, "newApp = null");
			return;
		}

		if (null != marketAppsList) {
			LogUtil.e(TAG, " marketAppsList size = " + marketAppsList.size());
			synchronized (marketAppsList) {
				for (Application app : marketAppsList) {
					if (newApp.packageName.equals(app.packageName)) {
						newApp.isInstalling = app.isInstalling;
						LogUtil.v(TAG, " is installing name = " + newApp.packageName);
						break;
					}
				}
			}
		} else {
			LogUtil.e(TAG, "updateInstallingStatus marketAppsList = null");
		}
	}

	/**
	 * Fetches the detail on a new thread and copies the local install, progress and start state
	 * onto the returned Application. A null detail.application throws inside the try and is
	 * reported as GET_DETAIL_FAIL.
	 */
	public void getMarketAppDetail(final Context context, final Handler handler, final Application app){
	    mMarketDataSource = new DataSourceService(context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                try {
                    LogUtil.d(TAG, "appName=" + app.name + ",appPackage=" + app.packageName + ",appId=" + app.id);
                    DetailAppInfo detailappInfo = DataSourceService.getInstance(context).getDetailInfoById(context, app.id, "");
                    if (detailappInfo != null) {
                        Application _app = detailappInfo.application;
                        _app.isInstalling = app.isInstalling;
                        _app.installStatus = app.installStatus;
                        _app.isStarting = app.isStarting;
                        // nor show an app the router has as not installed
                        _app.isinstall = app.isinstall;
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.obj = _app;
                            // GET_DETAIL_SUCCESS carries the merged Application; GET_DETAIL_FAIL
                            // covers both a null result and an exception.
                            msg.what = MarketAppDetailActivity.GET_DETAIL_SUCCESS;
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(MarketAppDetailActivity.GET_DETAIL_FAIL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(MarketAppDetailActivity.GET_DETAIL_FAIL);
                    }
                }
            }
        }).start();
    }
}
