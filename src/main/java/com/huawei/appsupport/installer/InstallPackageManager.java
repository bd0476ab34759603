/*
 * Runs APK installs and uninstalls for a caller and reports progress through one static
 * InstallListener plus broadcasts. install validates the InstallParam, then on a new thread
 * records the task in the shared InstallTaskQuene, loosens file modes, and picks a path from
 * getInstallType. INNER calls PackageManager.installPackage with an observer, ROOT hands off to
 * PackageUtils, and SYSTEM opens the platform package installer screen. unInstall deletes directly
 * when the app is a system app with the delete permission, and otherwise opens the system
 * uninstall dialog. mCheckHandler polls for the packages queued in mNeedCheckApp and reports each
 * one it finds installed.
 */
package com.huawei.appsupport.installer;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.appsupport.utils.DebugLog;

import java.io.File;
import java.util.Vector;

public class InstallPackageManager {
    private static final String TAG = "InstallPackageManager";

    /**
     * 安装包监听
     */
    private static InstallListener listener = null;

    /**
     * 自定义错误码
     */
    public static final int CUSTOM_ERROR_CODE = 0;

    /**
     * 自定义错误码
     */
    public static final int ROOT_INSTALL_FAILED_CODE = 10000;

    /**
     * 自定义错误码
     */
    public static final int SYSTEM_INSTALL_FAILED_CODE = 10001;

    /**
     * @return listener
     */
    public static InstallListener getListener() {
        // getListener and getInstallListener both return the same static field.
        return listener;
    }

    /**
     * @param mlistener listener
     */
    public static void setInstallListener(final InstallListener mlistener) {
        listener = mlistener;
    }

    /**
     * @return listener
     */
    public static InstallListener getInstallListener() {
        return listener;
    }

    /**
     * Start install application 
     * and the interface is responsible for the implementation of the insertion of installation tasks
     * 
     * @param installParam installParam
     */
    public static void install(final InstallParam installParam) {
        // Validation runs on the caller's thread and fails before any thread starts. onFailure may
        // then receive a null InstallParam, so listeners must accept null.
        if (installParam == null || !installParam.validateParam()) {
            if (listener != null) {
                listener.onFailure(installParam, CUSTOM_ERROR_CODE);
            }
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, "InstallPackageManager : InstallParam is invalid. ");
            }
            return;
        }
        // Everything below runs on a new background thread, so install returns at once. onStart,
        // onSilentInstallStart and the later onFailure calls are made off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                final Context context = installParam.getContext();
                final String installPath = installParam.getInstallPath();
                final String packageName = installParam.getPackageName();
                int notifyFlag = installParam.getNotifyFlag();
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG, "insert install task ");
                }
                // The task is added before the lookup below so that it can be found there.
                // insertTask ignores a package name that is already queued, so an older entry and
                // its notifyFlag stay in place.
                InstallTaskQuene.insertTask(packageName, installPath, null, notifyFlag);
                
                // File modes are changed before any installer reads the file. chmod acts only when
                // the path lies under the app's own data directory.
                InstallationUtil.chmod(context, installPath);
                final InstallType type = getInstallType(context);
                if (listener != null) {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(TAG, "install listener is not null");
                    }
                    // For INNER and ROOT, the queued task is marked INSTALLING before onStart. For
                    // SYSTEM, its state is left as it was at insertion.
                    if (getInstallType(context) != InstallType.SYSTEM) {
                        InstallTaskQuene installTaskQuene = InstallTaskQuene.getInstance();                       
                        InstallTask installTask = installTaskQuene.queryTaskByPackageName(installParam.getPackageName());
                        if (DebugLog.isDebug()) {
                            DebugLog.d(TAG, "InstallPackageManager root start and system start");
                        }

                        if (installTask != null) {
                            if (DebugLog.isDebug()) {
                                DebugLog.d(TAG, "InstallPackageManager setting root task state installing");
                            }

                            installTask.installState = InstallationConstants.INSTALLING;
                        }
                    }
                    listener.onStart(installParam);
                }
                if (DebugLog.isDebug()) {
                    DebugLog.d("", "really install");
                }
                // Example: an app with the system flags always takes INNER. A normal app takes
                // ROOT only after setEnableRootInstallation(true), and SYSTEM otherwise.
                switch (type) {
                    case INNER:
                        innerInstall(installParam);
                        break;
                    case ROOT:
                        PackageUtils.install(context, installParam);
                        break;
                    case SYSTEM:
                        // sysInstall catches ActivityNotFoundException itself, so the broadcast
                        // that follows is sent even when the installer screen could not open.
                        sysInstall(context, packageName,
                                installPath);
                        // 发送一个广播，告知已调起系统安装
                        InstallationUtil.sendBroadCast(context, InstallationConstants.ABLE_INSTALL_STATE, packageName,
                                BroadcastAction.INSTALL_SYSTEM);
                        break;
                }
            }
        }).start();
    }

    /**
     * Sends the INSTALLING broadcast and calls onSilentInstallStart before the install is
     * requested, so receivers see the state change before any result arrives through the
     * PackageInstallObserver.
     */
    private static void innerInstall(InstallParam installParam) {
        Context context = installParam.getContext();
        String installPath = installParam.getInstallPath();
        String packageName = installParam.getPackageName();
        String appName = installParam.getAppName();
        int sourceTag = installParam.getSourceTag();
        int notifyFlag = installParam.getNotifyFlag();
      
        /**
         * 先发送installing的广播
         */
        InstallationUtil.sendBroadCast(context, InstallationConstants.INSTALLING, packageName,
                InstallationConstants.InstallerBroadcast.ACTION_INSTALLING);
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "InstallPackageManager innerInstall-> before onSilentInstallStart");
        }

        if (listener != null) {
            listener.onSilentInstallStart(installParam);
        }
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "InstallPackageManager innerInstall-> after onSilentInstallStart");
        }
        IPackageInstallObserver.Stub observer = new PackageInstallObserver(context, packageName, installPath, appName,
                notifyFlag, sourceTag);
        installPackage(observer, installParam);
    }

    /**
     * INSTALL_SYSTEM is the action sent after launching the system installer. ACTION_INSTALLING
     * holds the same string as InstallationConstants.InstallerBroadcast.ACTION_INSTALLING. These
     * fields are public and not final.
     */
    public static class BroadcastAction {
        public static String INSTALL_SYSTEM = "com.huawei.intent.systeminstall";
        public static String ACTION_INSTALLING = "com.huawei.installing";
    }

    /**
     * Reports a failure to the listener when the file at installPath does not exist, and then the
     * observer is never called.
     */
    private static void installPackage(IPackageInstallObserver observer, InstallParam installParam) {
        if(DebugLog.isDebug()){
            DebugLog.d(TAG, "InstallPackageManager installPackage-> ");
        
        }       
        String installPath = installParam.getInstallPath();
        Context context = installParam.getContext();
      
        File file = new File(installPath);
        if (file.exists()) {
            Uri mPackageURI = Uri.fromFile(file);
            // Starts at 0, which asks for a fresh install. INSTALL_REPLACE_EXISTING is added below
            // when the package manager already knows the package, including one uninstalled with
            // its data kept, since GET_UNINSTALLED_PACKAGES is passed. NameNotFoundException
            // leaves the flags at 0.
            int installFlags = 0;
            // 已安装的应用设置INSTALL_REPLACE_EXISTING标志进行覆盖安装
            PackageManager pm = context.getPackageManager();
            
            if (DebugLog.isDebug()) {
	            DebugLog.d(TAG, "InstallPackageManager installPackage->info == null  installPath="+installPath);
            }
            if (DebugLog.isDebug()) {
	            DebugLog.d(TAG, "InstallPackageManager installPackage->info != null");
            }
            try {
                PackageInfo pi = pm.getPackageInfo(installParam.getPackageName(),
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (pi != null) {
                    installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (DebugLog.isDebug()) {
	                DebugLog.d(TAG, "InstallPackageManager" + e.toString());
                }
            }
            if (DebugLog.isDebug()) {
	            DebugLog.d(TAG, "InstallPackageManager installPackage-> before installPackage");
            }
            // The call returns without waiting. The outcome reaches the observer built in
            // innerInstall, not this method.
            pm.installPackage(mPackageURI, observer, installFlags, installParam.getPackageName());
            if (DebugLog.isDebug()) {
	            DebugLog.d(TAG, "InstallPackageManager installPackage-> after installPackage");
            }
        } else if (listener != null) {
            listener.onFailure(installParam, CUSTOM_ERROR_CODE);
        }
    }

    /**
     * Also callable on its own, in which case it queues a task with notifyFlag 0. When reached
     * from install, the earlier entry with the caller's notifyFlag wins because insertTask skips
     * duplicates.
     */
    public static void sysInstall(Context context, String packageName, String installPath) {
        try {
            // 插入安装任务
            InstallTaskQuene.insertTask(packageName, installPath, null, 0);
            Intent mIntent = new Intent();
            // Names the platform installer component directly. FLAG_ACTIVITY_NEW_TASK lets the
            // start succeed from a Context that is not an Activity.
            ComponentName comp = new ComponentName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity");
            mIntent.setComponent(comp);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/vnd.android.package-archive";
            mIntent.setDataAndType(Uri.fromFile(new File(installPath)), type);
            mIntent.setAction("android.intent.action.MAIN");
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. The listener gets a null InstallParam
            // here, so the failing package name is not passed along.
            if (listener != null) {
                listener.onFailure(null, SYSTEM_INSTALL_FAILED_CODE);
            }          
        }
    }

    /**
     * Defaults to false, so an app without the system flags uses SYSTEM unless root installation
     * is switched on.
     */
    private static boolean rootEnabled = false;

    public static void setEnableRootInstallation(boolean symbol) {
        rootEnabled = symbol;
    }

    public static InstallType getInstallType(Context context) {
        // The system check runs first, so rootEnabled only matters for apps without the system
        // flags.
        return InstallationUtil.isInnerApp(context) ? InstallType.INNER : (rootEnabled ? InstallType.ROOT : InstallType.SYSTEM);
    }

    /**
     * Install Type
     */
    public static enum InstallType {
        INNER, ROOT, SYSTEM
    };

    /**
     * 卸载
     * 
     * @param context Unstall Activity's context
     * @param packageName Unstall apk package name
     */
    public static void unInstall(Context context, String packageName) {
       
        // checkPermission is true only for a system-flagged app that has been granted
        // DELETE_PACKAGES. Any other caller gets the user-facing dialog.
        if (InstallationUtil.checkPermission(context, InstallationConstants.UNINSTALL_PERMISSION)) {
            innerUnInstall(context, packageName);
        } else {
            sysUnInstall(context, packageName);
        }
    }



    private static void innerUnInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        InstallationUtil.sendBroadCast(context, InstallationConstants.UNINSTALLING, packageName,
                InstallationConstants.InstallerBroadcast.ACTION_UNINSTALLING);
        // DELETE_KEEP_DATA removes the package but keeps its data. The UNINSTALLING broadcast goes
        // out first, and the outcome arrives through PackageDeleteObserver.
        pm.deletePackage(packageName, new PackageDeleteObserver(context, packageName), PackageManager.DELETE_KEEP_DATA);
    }

    public static void sysUnInstall(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context passed in is expected to be an
        // Activity, as the javadoc of unInstall states.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * Parameters still waiting to be seen as installed. The handler holds this Vector's lock for
     * the whole pass.
     */
    private static Vector<InstallParam> mNeedCheckApp = new Vector<InstallParam>();
    
    private static final int ROOT_INSTALL_CHECKED_MSG = 5678912;
    
    /**
     * Delay in milliseconds between passes while entries remain.
     */
    private static final int ROOT_MSG_DELAYTIME = 2000;

    /**
     * Each ROOT_INSTALL_CHECKED_MSG runs one pass over mNeedCheckApp on this Handler's looper
     * thread. Other message ids are ignored.
     */
    static Handler mCheckHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (ROOT_INSTALL_CHECKED_MSG == msg.what) {
                synchronized (mNeedCheckApp) {
                    if (mNeedCheckApp.isEmpty()) {
                        return;
                    }
                    Vector<InstallParam> hasInstalledApp = new Vector<InstallParam>();
                    InstallTaskQuene installTaskQuene = InstallTaskQuene.getInstance();
                    for (InstallParam param : mNeedCheckApp) {
                        Context c = param.getContext();
                        // NameNotFoundException means the package is not installed yet, and the
                        // entry stays for the next pass.
                        try {
                            PackageInfo pi = c.getPackageManager().getPackageInfo(param.getPackageName(),
                                    PackageManager.GET_META_DATA);
                            // A versionCode of 0 matches any installed version. Example:
                            // versionCode 42 counts only when the installed versionCode is 42,
                            // while 0 accepts any installed copy.
                            if (pi != null
                                    && (param.getVersionCode() == 0 || param.getVersionCode() == pi.versionCode)) {
                                // The entry is marked as done even when no listener is set, so it
                                // is removed without a success report.
                                hasInstalledApp.add(param);
                                if (listener != null) {
                                    InstallTask installTask = installTaskQuene.queryTaskByPackageName(param.getPackageName());
                                    if (installTask != null) {
                                        installTask.installState = InstallationConstants.INSTALL_SUCCEED;                                        
                                    }
                                    listener.onSuccess(param);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                    // Removal happens after the loop because removing from mNeedCheckApp while
                    // iterating it with for-each would throw ConcurrentModificationException.
                    for (InstallParam succes : hasInstalledApp) {
                        mNeedCheckApp.remove(succes);
                    }
                    // 仍有未安装完成的应用时，延时后再次检查
                    if (!mNeedCheckApp.isEmpty()) {
                        Message tempMesg = new Message();
                        tempMesg.what = ROOT_INSTALL_CHECKED_MSG;
                        mCheckHandler.sendMessageDelayed(tempMesg, ROOT_MSG_DELAYTIME);
                    }
                }
            }
        }
    };
}
