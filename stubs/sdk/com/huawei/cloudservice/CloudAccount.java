// Stand-in for the account SDK's CloudAccount (com.huawei.cloudservice), a sign-in service that
// cannot be had here. It holds one signed-in account, which a test sets; with none, a login is
// cancelled (error 3002) as when the user closes the sign-in window.
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class CloudAccount {
    /** Error code the SDK gives when the user cancels the sign-in. */
    public static final int ERROR_CANCELLED = 3002;

    private static CloudAccount signedIn;

    private final HwAccount accountData = new HwAccount();
    private int siteId;

    public CloudAccount(Bundle bundle) {
        if (bundle != null) {
            accountData.setAccountName(bundle.getString("accountName"));
            accountData.setUserId(bundle.getString("userId"));
            accountData.setTokenOrST(bundle.getString("serviceToken"));
            accountData.setDeviceId(bundle.getString("deviceId"));
            accountData.setDeviceType(bundle.getString("deviceType"));
            siteId = bundle.getInt("siteId");
        }
    }

    /** Sets the account the stand-in signs in with; null makes every sign-in a cancel. */
    public static void setSignedInAccount(CloudAccount account) {
        signedIn = account;
    }

    public static void getAccountsByType(Context context, String packageName, Bundle bundle, LoginHandler handler) {
        if (signedIn == null) {
            handler.onError(new ErrorStatus(ERROR_CANCELLED, "sign-in cancelled"));
            return;
        }
        CloudAccount[] accounts = new CloudAccount[] { signedIn };
        handler.onLogin(accounts, 0);
        handler.onFinish(accounts);
    }

    /** Checks the service token against the signed-in account and reports the result. */
    public static void serviceTokenAuth(Context context, String packageName, String serviceToken, int siteId,
            CloudRequestHandler handler) {
        if (signedIn != null && serviceToken != null && serviceToken.equals(signedIn.getServiceToken())) {
            Bundle result = new Bundle();
            result.putBoolean("isSuccess", true);
            result.putString("userId", signedIn.getUserId());
            handler.onFinish(result);
        } else {
            handler.onError(new ErrorStatus(70002016, "service token invalid"));
        }
    }

    public HwAccount getAccountData() {
        return accountData;
    }

    public String getAccountName() {
        return accountData.getAccountName();
    }

    public String getUserId() {
        return accountData.getUserId();
    }

    public String getServiceToken() {
        return accountData.getTokenOrST();
    }

    public String getDeviceId() {
        return accountData.getDeviceId();
    }

    public String getDeviceType() {
        return accountData.getDeviceType();
    }

    public int getSiteId() {
        return siteId;
    }
}
