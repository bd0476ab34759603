// Stand-in for the account SDK's CloudAccount (com.huawei.cloudservice), a sign-in service that
// cannot be had here. The signed-in account is the one the SDK's sign-in screens (com/huawei/hwid/ui)
// stored with a service token in its account store (or one a test sets). With none, a login opens
// the SDK's sign-in screen (LoginActivity) as an app's request does and waits for its broadcast:
// success reports the newly signed-in account, cancel reports error 3002.
package com.huawei.cloudservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.BroadcastUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.login.LoginActivity;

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

    /** For tests: the account taken as signed in, before the account store's; null: the store's. */
    public static void setSignedInAccount(CloudAccount account) {
        signedIn = account;
    }

    /** The test's account, or the first in the SDK's account store that holds a service token. */
    private static CloudAccount signedIn(Context context) {
        if (signedIn != null) {
            return signedIn;
        }
        for (HwAccount account : HwAccountManagerBuilder.getInstance(context).getAccountsByType(null)) {
            if (!TextUtils.isEmpty(account.getTokenOrST())) {
                return new CloudAccount(account.getBundleFromAccountExcludeCookie());
            }
        }
        return null;
    }

    public static void getAccountsByType(Context context, String packageName, Bundle bundle, final LoginHandler handler) {
        CloudAccount account = signedIn(context);
        if (account != null) {
            report(account, handler);
            return;
        }
        final Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BroadcastUtil.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastUtil.ACTION_LOGIN_CANCEL);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                CloudAccount account = signedIn(app);
                if (BroadcastUtil.ACTION_LOGIN_SUCCESS.equals(intent.getAction()) && account != null) {
                    report(account, handler);
                } else {
                    handler.onError(new ErrorStatus(ERROR_CANCELLED, "sign-in cancelled"));
                }
            }
        }, filter);
        Intent login = new Intent(context, LoginActivity.class);
        login.putExtra("startActivityWay", BaseActivity.StartActivityWay.FromApp.ordinal());
        login.putExtra("requestTokenType", packageName);
        context.startActivity(login);
    }

    private static void report(CloudAccount account, LoginHandler handler) {
        CloudAccount[] accounts = new CloudAccount[] { account };
        handler.onLogin(accounts, 0);
        handler.onFinish(accounts);
    }

    /** Checks the service token against the signed-in account and reports the result. */
    public static void serviceTokenAuth(Context context, String packageName, String serviceToken, int siteId,
            CloudRequestHandler handler) {
        CloudAccount account = signedIn(context);
        if (account != null && serviceToken != null && serviceToken.equals(account.getServiceToken())) {
            Bundle result = new Bundle();
            result.putBoolean("isSuccess", true);
            result.putString("userId", account.getUserId());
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
