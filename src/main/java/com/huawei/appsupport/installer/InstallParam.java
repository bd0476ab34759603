/*
 * Holds the inputs for one install request. It is built only through Builder, which requires a
 * context, package name and archive path, and optionally takes an app name, notify flag and source
 * tag. Fields are fixed after build except packageName, which getPackageName fills lazily from the
 * archive, and versionCode, which setVersionCode changes. validateParam is the check
 * InstallPackageManager.install runs before queuing anything.
 */
package com.huawei.appsupport.installer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.LangUtil;

/**
 * 封装需要的参数
 */
public class InstallParam {

    private static String TAG = "InstallParam";
    private Context context;
    private String appName;
    private String packageName;
    private String installPath;
    private int notifyFlag;
    /**
     * Not copied from Builder, so it stays 0 until setVersionCode is called. The installed-package
     * check treats 0 as matching any installed version.
     */
    private int versionCode;
    private int sourceTag;

    /**
     * 
     * get sourceTag
     * 
     * @return sourceTag
     */
    public int getSourceTag() {
        return sourceTag;
    }

    /**
     * 
     * Description: Private construct
     * 
     * @param builder builder
     */
    private InstallParam(Builder builder) {
        // versionCode is not set here and keeps its default of 0.
        this.context = builder.context;
        this.appName = builder.appName;
        this.packageName = builder.packageName;
        this.installPath = builder.installPath;
        this.notifyFlag = builder.notifyFlag;
        this.sourceTag = builder.mSourceTag;
    }

    /**
     * 
     * @return context Field
     */
    public Context getContext() {
        return context;
    }

    /**
     * 
     * @return appName Field
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 包名为空时从安装包中解析
     * 
     * @return packageName Field
     */
    public String getPackageName() {
        // When the stored name is empty, the archive at installPath is parsed and the result is
        // cached in the field, so later calls skip the parse. If parsing fails, the stored value
        // is returned unchanged.
        if (LangUtil.isNull(packageName)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(installPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                packageName = info.packageName;
            }
        }
        return packageName;
    }

    /**
     * 
     * @return installPath Field
     */
    public String getInstallPath() {
        return installPath;
    }

    /**
     * Get the install notification config
     * 
     * @return notifyFlag Field
     */
    public int getNotifyFlag() {
        return notifyFlag;
    }

    /**
     * toString
     * 
     * @return value
     */
    @Override
    public String toString() {
        // versionCode and sourceTag are not included.
        return "InstallParam [context=" + context + ", appName=" + appName + ", packageName=" + packageName
                + ", installPath=" + installPath + ", notifyFlag=" + notifyFlag + "]";
    }

    /**
     * 用来校验
     * 
     * @return true or false
     */
    protected boolean validateParam() {
        // Reads the fields directly rather than calling getPackageName, so a null packageName
        // fails here even when the archive could supply one. Checks stop at the first null field,
        // and only that field is logged as the cause.
        boolean flag = false;

        if (context == null) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, TAG + " : " + " context can not be null ." + this.toString());
            }
        } else if (packageName == null) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, TAG + " : " + " packageName can not be null ." + this.toString());
            }
        } else if (installPath == null) {
            if (DebugLog.isDebug()) {
                DebugLog.e(TAG, TAG + " : " + " installPath can not be null ." + this.toString());
            }
        } else {
            flag = true;
        }
        return flag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * 
     * Class Description: builder
     */
    public static class Builder {

        private Context context;
        private String appName;
        private String packageName;
        private String installPath;
        private int mSourceTag;
        private int notifyFlag;

        /**
         * 
         * Description: Constructs .
         *
         * @param context
         * @param packageName
         * @param installPath
         */
        public Builder(Context context, String packageName, String installPath) {
            // The defaults assigned first are all replaced except appName, mSourceTag and
            // notifyFlag, which stay null, 0 and 0 until set.
            this.context = null;
            this.appName = null;
            this.packageName = "";
            this.installPath = "'";
            this.mSourceTag = 0;
            this.notifyFlag = 0;
            this.context = context;
            this.packageName = packageName;
            this.installPath = installPath;
        }

        /**
         * 
         * Description: Constructs .
         *
         * @param context
         * @param packageName
         * @param installPath
         * @param mSourceTag
         */
        public Builder(Context context, String packageName, String installPath, int mSourceTag) {
            // Same as the three-argument constructor, but also sets the source tag that the inner
            // install path passes to PackageInstallObserver.
            this.context = null;
            this.appName = null;
            this.packageName = "";
            this.installPath = "'";
            this.mSourceTag = 0;
            this.notifyFlag = 0;
            this.context = context;
            this.packageName = packageName;
            this.installPath = installPath;
            this.mSourceTag = mSourceTag;
        }

        /**
         * 
         * @param appName appName
         * @return Builder
         */
        public Builder appName(String appName) {
            // Each setter returns this so that calls can be chained before build.
            this.appName = appName;
            return this;
        }

        /**
         * 
         * @param notifyConfig notifyConfig
         * @return Builder
         */
        public Builder notifyFlag(int notifyConfig) {
            this.notifyFlag = notifyConfig;
            return this;
        }

        /**
         * 
         * @return InstallParam
         */
        public InstallParam build() {
            return new InstallParam(this);
        }
    }

}
