package com.huawei.appsupport.installer;

/**
 * Callbacks from InstallPackageManager; onStart, onSilentInstallStart and the SYSTEM-path
 * onFailure run on a background thread, and onFailure may receive a null param.
 */
public interface InstallListener {

    /**
     * 
     * @param installParams installParams
     */
    void onStart(InstallParam installParams);

    /**
     * 
     * @param installParams installParams
     */
    void onSuccess(InstallParam installParams);

    /**
     * 
     * @param installParams ins params
     */
    void onSilentInstallStart(InstallParam installParams);

    /**
     * 
     * @param installParams installParams
     * @param returnCode returnCode
     */
    void onFailure(InstallParam installParams, int returnCode);

    /**
     * 
     * @param key key
     * @return value
     */
    int getAppParam(String key);

    /**
     * @param packageName pkName
     */
    void onUninstallFauilure(String packageName);
}
