/*
 * Obtains account credentials and requests the user's info, with the result leading to
 * PIMSettings. Credentials come either from a platform Account extra, whose cached auth token and
 * userId are read from AccountManager, or from a ready HwAccount extra. When the Account lacks a
 * token or userId, it is removed and addAccount starts a new login, and AuthTokenCallBack then
 * resumes with fresh credentials or finishes. In every path that reaches the request,
 * setCacheAccountInfo runs before RequestUserInfoTask sends it.
 */
package com.huawei.hwid.ui.common.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.task.RequestUserInfoTask;

import java.io.IOException;

public class RequestUserInfoActivity extends BaseActivity
{
    private static final String TAG = "RequestUserInfoActivity";

    /**
     * Query range flag passed unchanged with every user-info request from this activity.
     */
    private static final String RANGE_FLAG = "1010";

    /**
     * Set only in the "account" extra branch, which is the only branch that starts addAccount, so
     * AuthTokenCallBack can read its name.
     */
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = this.getIntent();
        LogX.v(TAG, "onCreate");
        if (intent.hasExtra("account"))
        {
            AccountManager accMgr = AccountManager.get(this);
            mAccount = (Account) intent.getParcelableExtra("account");
            String token = accMgr.peekAuthToken(mAccount, "cloud");
            String userId = accMgr.getUserData(mAccount, "userId");
            // A missing token or userId forces a new login: setInnerRemoveAccount(true) is called
            // before removeAccount. When the account name is known, the add options pin that name,
            // set allowChangeAccount false and show a toast.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId))
            {
                BaseUtil.setInnerRemoveAccount(this, true);
                accMgr.removeAccount(mAccount, null, null);
                String[] features = { "" };
                final Bundle addAccountOptions = new Bundle();
                addAccountOptions.putBoolean("popLogin", false);
                if (mAccount != null && mAccount.name != null)
                {
                    addAccountOptions.putString("accountName", mAccount.name);
                    addAccountOptions.putBoolean("allowChangeAccount", false);
                    UIUtil.makeToast(this, getString(ResourceLoader.loadStringResourceId(this, "CS_account_change")),
                            Toast.LENGTH_SHORT);
                }
                accMgr.addAccount("com.huawei.hwid",
                    "cloud", features, addAccountOptions,
                    this, new AuthTokenCallBack(), null);
            }
            else
            {
                // The cache is set before the request is built, and the user ID for the request is
                // then taken from getUserId_2().
                HwAccount hwAccount = new HwAccount();
                hwAccount.setAccountName(mAccount.name);
                hwAccount.setTokenOrST(token);
                hwAccount.setUserId(userId);
                setCacheAccountInfo(hwAccount);
                sendGetUserInfoRequest(getUserId_2(), RANGE_FLAG);
            }
        }
        else
        {
            // With no "hwaccount" extra either, onCreate sends no request and starts no login.
            HwAccount account = intent.getParcelableExtra("hwaccount");
            if (null != account)
            {
                setCacheAccountInfo(account);
                sendGetUserInfoRequest(account.getUserId(), RANGE_FLAG);
            }
        }
    }

    private void sendGetUserInfoRequest(String userID, String queryRangeFlag)
    {
        // The override ignores the account and activity name it receives, always targeting
        // PIMSettings with this activity's mAccount.
        RequestUserInfoTask requestUserinfoTask = new RequestUserInfoTask(
            RequestUserInfoActivity.this)
        {
            @Override
            public Intent buildSuccessTargetIntent(Bundle bundle, Account account,
                String activityName)
            {
                return super.buildSuccessTargetIntent(bundle, RequestUserInfoActivity.this.mAccount,
                    PIMSettings.class.getName());
            }
        };

        requestUserinfoTask.sendGetUserInfoRequest(userID, queryRangeFlag);
    }

    /**
     * Receives the result of addAccount. On a usable login, user info is requested; otherwise the
     * activity finishes, whether login failed or was cancelled.
     */
    private class AuthTokenCallBack implements AccountManagerCallback<Bundle>
    {

        @Override
        public void run(AccountManagerFuture<Bundle> amFuture)
        {
            Bundle bundle = null;
            try
            {
                // Any of the three exceptions below leaves bundle null, which leads to finish().
                bundle = amFuture.getResult();
            }
            catch (OperationCanceledException e)
            {
                LogX.e(TAG, "OperationCanceledException / " + e.toString(), e);
            }
            catch (AuthenticatorException e)
            {
                LogX.e(TAG, "AuthenticatorException / " + e.toString(), e);
            }
            catch (IOException e)
            {
                LogX.e(TAG, "IOException / " + e.toString(), e);
            }
            if (bundle != null)
            {
                String name = bundle.getString("authAccount");
                AccountManager accMgr = AccountManager.get(RequestUserInfoActivity.this);
                // Token and userId are looked up under an Account rebuilt from the returned name
                // and the fixed account type.
                String token = accMgr.peekAuthToken(new Account(name, "com.huawei.hwid"), "cloud");
                String userId = accMgr.getUserData(new Account(name, "com.huawei.hwid"), "userId");
                LogX.i(
                    TAG,
                    "AuthTokenCallBack userId:" + Proguard.getProguard(userId) + ", name:"
                        + Proguard.getProguard(name));
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token)
                    && !TextUtils.isEmpty(userId))
                {
                    HwAccount hwAccount = new HwAccount();
                    // The cached account name comes from mAccount, while the token and userId come
                    // from the account that addAccount returned.
                    hwAccount.setAccountName(mAccount.name);
                    hwAccount.setTokenOrST(token);
                    hwAccount.setUserId(userId);
                    setCacheAccountInfo(hwAccount);
                    sendGetUserInfoRequest(userId, RANGE_FLAG);
                    return;
                }
            }
            finish();
        }
    }
}
