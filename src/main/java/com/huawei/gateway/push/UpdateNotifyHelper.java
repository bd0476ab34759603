/*
 * Receives the update library's callbacks for one component and drives a silent update. A new
 * version starts its download at once, without asking the user. Success and failure are the end
 * points, and both release the helper through UpdateHelper.onDestory. The start, progress and
 * up-to-date callbacks only log.
 */
package com.huawei.gateway.push;

import android.app.Activity;

import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.push.UpdateHelper;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.util.LogUtil;

import java.text.NumberFormat;

public class UpdateNotifyHelper implements IUpdateNotifier {

    private final static String TAG = UpdateNotifyHelper.class.getSimpleName();

    private Activity context = null;

    private CustomProgressDialog progressDialog = null;

    /**
     * Shared percent formatter that keeps at most one fraction digit, so in an English locale
     * 0.1234 formats as "12.3%".
     */
    private final static NumberFormat nf = NumberFormat.getPercentInstance();
    static {
        nf.setMaximumFractionDigits(1);
    }

    public UpdateNotifyHelper(Activity context) {
        this.context = context;
    }

    /**
     * A new version is available; starts the download right away.
     * @param ci the new component info
     */
    @Override
    public void thereAreNewVersion(final ComponentInfo ci, Runnable downloadHandler, boolean existsOldVersion) {
        LogUtil.d(TAG,"thereAreNewVersion:" + ci.getPackageName() +", versionCode:" + ci.getVersionCode());
        // The download runs with no user confirmation, on whatever thread the library calls from.
        downloadHandler.run();
    }

    @Override
    public void startDownload(ComponentInfo ci) {
        LogUtil.d(TAG,"startDownload:" + ci.getPackageName()+", versionCode:" + ci.getVersionCode());
    }

    @Override
    public void downloading(ComponentInfo ci, long downloadedSize, long totalSize) {
        LogUtil.d(TAG,"downloading:" + ci.getPackageName()+", versionCode:" + ci.getVersionCode());
    }

    @Override
    public void downloaded(ComponentInfo ci) {
        LogUtil.d(TAG,"downloaded:" + ci.getPackageName()+", versionCode:" + ci.getVersionCode());
        // Done with this update cycle, so the helper is released here and in downloadFailed.
        UpdateHelper.onDestory();
    }


    @Override
    public void downloadFailed(ComponentInfo ci, boolean existsOldVersion, int errorCode) {
        LogUtil.d(TAG,"downloadFailed:" + ci.getPackageName()+", versionCode:" + ci.getVersionCode() +",errorCode:"+errorCode);
        UpdateHelper.onDestory();
    }
    
    @Override
    public void localIsRecent(ComponentInfo ci) {
        
        // Nothing to download; unlike the other outcomes, this one does not release the helper.
        LogUtil.d(TAG,"localIsRecent:" + ci.getPackageName()+", versionCode:" + ci.getVersionCode());
        
    }

}
