/*
 * Holds the permission names, Bundle keys, state codes and broadcast actions shared by the
 * installer classes. The state codes travel in the TAG_INSTALL_STATE extra of broadcasts sent by
 * InstallationUtil.sendBroadCast, inside the Bundle stored under INSTALL_BUNDLE_FLAG.
 */
package com.huawei.appsupport.installer;

public class InstallationConstants {

    public static final String INSTALL_PERMISSION = "android.permission.INSTALL_PACKAGES";
    
    /**
     * Checked by InstallPackageManager.unInstall to choose direct deletion over the system dialog.
     */
    public static final String UNINSTALL_PERMISSION = "android.permission.DELETE_PACKAGES";

    public static final String INSTALL_BUNDLE_FLAG = "install_bundle";

    /**
     * Key for the package name inside the broadcast Bundle.
     */
    public static final String TAG_INSTALL_PACKAGENAME = "install_packageName";

    public static final String TAG_INSTALL_STATE = "install_state";


    public static final int INSTALL_DEFAULT_RETURNCODE = -9999;

    /**
     * INSTALL_FAIL
     */
    public static final int INSTALL_FAIL = 8;

    /**
     * INSTALLING
     */
    public static final int INSTALLING = 10;

    /**
     * 自定义安装状态的变量
     */
    public static int ABLE_INSTALL_STATE = 21;

    /**
     * Also written into InstallTask.installState when the installed-package check in
     * InstallPackageManager finds the package.
     */
    public static final int INSTALL_SUCCEED = 9;

    public static final int UNINSTALL_FAIL = 11;

    public static final int UNINSTALL_SUCCEED = 12;

    /**
     * 应用卸载中
     */
    public static final int UNINSTALLING = 13;
    
    public static final String TAG_INSTALL_PATH = "install_path";

    
    public static final String TAG_INSTALL_APPNAME = "installAppName";

    public static final String TAG_INSTALL_NOTIFICATION = "installNotifyFlag";
    
    

    public static final int PACKAGE_INSTALL = 2;

    /**
     * InstallerBroadcast
     */
    public static class InstallerBroadcast {
        /**
         * ACTION_INSTALLING
         */
    	public static String ACTION_INSTALLING = "com.huawei.installing";
        /**
         * ACTION_INSTALL_SUCCEED
         */
    	public static String ACTION_INSTALL_SUCCEED = "com.huawei.installsucceed";
        /**
         * ACTION_INSTALL_FAIL
         */
    	public static String ACTION_INSTALL_FAIL = "com.huawei.installfail";
        /**
         * ACTION_UNINSTALLING
         */
    	public static String ACTION_UNINSTALLING = "com.huawei.uninstalling";
        /**
         * ACTION_UNINSTALL_SUCCEED
         */
    	public static String ACTION_UNINSTALL_SUCCEED = "com.huawei.uninstallsucceed";
        /**
         * ACTION_UNINSTALL_FAIL
         */
    	public static String ACTION_UNINSTALL_FAIL = "com.huawei.uninstallfail";

    }


}
