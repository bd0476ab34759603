/*
 * Picks the account manager callers receive: the APK-backed instance when BaseUtil's package-name
 * check on the context passes, otherwise the SDK-backed instance.
 */
package com.huawei.hwid.manager;

import android.content.Context;

import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.manager.accountmgr.APKAccountManager;
import com.huawei.hwid.manager.sdkmgr.SDKAccountManager;

public class HwAccountManagerBuilder {

    /**
     * Private, so the class serves only through its static factory.
     */
    private HwAccountManagerBuilder() {
    }

    public static IHwAccountManager getInstance(Context context) {
        return BaseUtil.isAPKByPackageName(context) ? APKAccountManager.getInstance(context) : SDKAccountManager.getInstance(context);
    }

}
