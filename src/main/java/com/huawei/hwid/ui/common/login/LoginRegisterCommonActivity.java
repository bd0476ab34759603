/*
 * Holds the settings each sign-in and register screen is started with, read once from the intent
 * in onCreate, and the common way the flow ends. The getters return defaults when extras are
 * missing (Default, this app's package, false, false), so they only hold real values after
 * onCreate has run. BaseLoginCallback turns a login reply into an HwAccount and saves it through
 * the account manager it is given. It keeps both the account and the save result for the screen's
 * own callback, which calls its onSuccess first and then reads them.
 */
package com.huawei.hwid.ui.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.IHwAccountManager;
import com.huawei.hwid.ui.common.BaseActivity;

/**
 * Base of the sign-in and register screens: reads how the flow was started (extras
 * "startActivityWay", "requestTokenType", "isFromManager", "isFromApk"), keeps the account a login
 * returns, and reports the end of the flow to the screen that started it.
 */
public class LoginRegisterCommonActivity extends BaseActivity {
    private static final String TAG = "LoginRegisterCommonActivity";

    /** How CheckLoginedPassword was started, sent as its ordinal. */
    public enum StartCheckLoginPasswordWay {
        FromApp, FromHwIDAccountManagerActivity
    }

    private StartActivityWay mStartActivityWay = StartActivityWay.Default;

    private String mRequestTokenType;

    private boolean mFromAccountMgr;

    private boolean mFromAPK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int way = intent.getIntExtra("startActivityWay", StartActivityWay.Default.ordinal());
        StartActivityWay[] ways = StartActivityWay.values();
        // The way arrives as an ordinal. A value outside the enum, such as -1 or one past the last
        // constant, falls back to Default instead of throwing.
        mStartActivityWay = way >= 0 && way < ways.length ? ways[way] : StartActivityWay.Default;
        mRequestTokenType = intent.getStringExtra("requestTokenType");
        // An empty string is treated the same as a missing extra.
        if (TextUtils.isEmpty(mRequestTokenType)) {
            mRequestTokenType = getPackageName();
        }
        mFromAccountMgr = intent.getBooleanExtra("isFromManager", false);
        mFromAPK = intent.getBooleanExtra("isFromApk", false);
    }

    public StartActivityWay getStartActivityWay() {
        return mStartActivityWay;
    }

    /** The app the token is asked for (its package name); this app when none was given. */
    public String getRequestTokenType() {
        return mRequestTokenType;
    }

    public boolean getFromAccountMgr() {
        return mFromAccountMgr;
    }

    public boolean getFromAPK() {
        return mFromAPK;
    }

    /** Whether the action bar's home button goes back (set before the title). */
    public void setBackEnabled(boolean enabled) {
        mBackEnabled = enabled;
    }

    /** Ends the flow: the result (RESULT_OK with the data, or RESULT_CANCELED) goes to the starter. */
    protected void onLoginedComplete(boolean success, Intent data) {
        LogX.i(TAG, "login complete: " + success);
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * Result of a login request: the account it returns (keys of LoginRequest's bundle) is stored
     * through the account manager; screens read it with getLoginedHwAccount.
     */
    public class BaseLoginCallback extends ForegroundRequestCallback {
        /**
         * Where the account is saved. LoginBaseActivity passes the HwAccountManagerBuilder
         * instance.
         */
        private final IHwAccountManager mAccountManager;

        /**
         * Null until onSuccess has run.
         */
        private HwAccount mAccount;

        private boolean mSaved;

        public BaseLoginCallback(Context context, IHwAccountManager accountManager) {
            super(context);
            mAccountManager = accountManager;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            super.onSuccess(bundle);
            // Built from the reply keys userName, tokenType, token, userId, siteId, cookie,
            // deviceId and deviceType. A missing siteId reads as 0.
            mAccount = BaseUtil.buildHwAccount(bundle.getString("userName"), bundle.getString("tokenType"),
                    bundle.getString("token"), bundle.getString("userId"), bundle.getInt("siteId"),
                    bundle.getString("cookie"), bundle.getString("deviceId"), bundle.getString("deviceType"));
            // The save result is kept because the login screen reports it. A false here gives
            // completed=false, or RESULT_CANCELED when the flow ends through onLoginedComplete.
            mSaved = mAccountManager.saveAccount(mAccount);
        }

        public boolean isSaveAccountSuccess() {
            return mSaved;
        }

        public HwAccount getLoginedHwAccount() {
            return mAccount;
        }
    }
}
