/*
 * Receives the package manager's result for a silent uninstall and sends a success or failure
 * broadcast for the package given at construction.
 */
package com.huawei.appsupport.installer;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;

/**
 * 静默卸载的结果：以广播告知卸载成功或失败
 */
public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

    private final Context mContext;

    private final String mPackageName;

    public PackageDeleteObserver(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) {
        if (returnCode == PackageManager.DELETE_SUCCEEDED) {
            // mPackageName is reported, not the packageName argument, so the broadcast names the
            // package this observer was made for.
            InstallationUtil.sendBroadCast(mContext, InstallationConstants.UNINSTALL_SUCCEED, mPackageName,
                    InstallationConstants.InstallerBroadcast.ACTION_UNINSTALL_SUCCEED);
        } else {
            // Any return code other than DELETE_SUCCEEDED counts as a failure.
            InstallationUtil.sendBroadCast(mContext, InstallationConstants.UNINSTALL_FAIL, mPackageName,
                    InstallationConstants.InstallerBroadcast.ACTION_UNINSTALL_FAIL);
        }
    }
}
