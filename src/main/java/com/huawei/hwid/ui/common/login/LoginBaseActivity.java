/*
 * Runs the name-and-password sign-in for the screens that extend this class. A subclass finds the
 * button, list and fields in its layout, fills the list with setListViewAdapter and hooks up
 * mItemClickListener, mLoginBtnListener and validLoginButton. A login click checks the name, shows
 * a progress dialog the user cannot cancel, encrypts the password and sends a LoginRequest
 * asynchronously. LoginCallback then stores the account and logs the operation, and either ends
 * the flow with a result or hands a "completed" intent to onNewIntent. A register screen's success
 * comes back through onActivityResult and goes to onNewIntent in the same way.
 */
package com.huawei.hwid.ui.common.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpStatusCode;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.customctrl.ListViewAdapter;
import com.huawei.hwid.ui.common.customctrl.ListViewItem;
import com.huawei.hwid.ui.common.password.FindpwdByHwIdActivity;

import java.util.ArrayList;

/**
 * Sign-in with account name and password (the fields and buttons a subclass finds in its layout),
 * with links to register and to reset the password. A login that succeeds is stored and reported
 * as a "completed" intent, the one the register screens send back when they signed in.
 */
public class LoginBaseActivity extends LoginRegisterCommonActivity {
    /**
     * Request code of the register flow. onActivityResult matches it, so only that screen's
     * RESULT_OK becomes a "completed" intent.
     */
    private static final int REQUEST_REGISTER = 1;

    protected Button mLoginBtn;

    protected ListView mRegisterForgetListView;

    protected EditText mUserNameEdit;

    protected EditText mPasswordEdit;

    /**
     * Set by setListViewAdapter. The click listener reads item keys from it, so the list must be
     * filled before it can be clicked.
     */
    private ListViewAdapter mListAdapter;

    /**
     * Log entry of the login in flight. Each login click creates a new one before sending the
     * request, and LoginCallback completes it with the response time, plus the error code on
     * failure.
     */
    private OpLogItem mOpLogItem;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started fresh with a register screen's result: handled as when it reaches a running one.
        if (getIntent().hasExtra("completed") || getIntent().hasExtra("loginWithUserName")) {
            onNewIntent(getIntent());
        }
    }

    /**
     * Clicks are dispatched on the item key, not on the position, so the order of the two items
     * only changes what is shown.
     */
    protected void setListViewAdapter() {
        ArrayList<ListViewItem> data = new ArrayList<ListViewItem>();
        data.add(new ListViewItem(ListViewItem.KEY_REGISTER,
                getString(ResourceLoader.loadStringResourceId(this, "CS_register_now"))));
        data.add(new ListViewItem(ListViewItem.KEY_FORGET,
                getString(ResourceLoader.loadStringResourceId(this, "CS_forget_password"))));
        mListAdapter = new ListViewAdapter(this, data);
        mRegisterForgetListView.setAdapter(mListAdapter);
    }

    /**
     * Register starts RegisterTypeActivity for a result, passing the flow settings this screen was
     * started with plus isFromManager. Forgot opens FindpwdByHwIdActivity with the name as typed
     * (not trimmed) and does not wait for a result.
     */
    protected AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String key = ((ListViewItem) mListAdapter.getItem(position)).mKey;
            if (ListViewItem.KEY_REGISTER.equals(key)) {
                Bundle extras = new Bundle();
                extras.putBoolean("isFromManager", getFromAccountMgr());
                RegisterTypeActivity.startRegistrActivity(LoginBaseActivity.this, REQUEST_REGISTER,
                        getStartActivityWay(), false, getRequestTokenType(), extras);
            } else if (ListViewItem.KEY_FORGET.equals(key)) {
                Intent intent = new Intent(LoginBaseActivity.this, FindpwdByHwIdActivity.class);
                intent.putExtra("userAccount", mUserNameEdit.getText().toString());
                startActivity(intent);
            }
        }
    };

    /**
     * An invalid trimmed name gets an error on its field and no request is sent. Otherwise the
     * progress dialog comes first, then the password (not trimmed) is encrypted and sent with the
     * name and the token type, and a login started from setup is marked OOBE in the log.
     */
    protected View.OnClickListener mLoginBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userName = mUserNameEdit.getText().toString().trim();
            if (!StringUtil.isValidUsername(userName)) {
                mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(LoginBaseActivity.this,
                        "CS_login_username_error")));
                return;
            }
            uiProcessAfterLoginBtnClick();
            String password = PasswordEncrypter.encrypter(LoginBaseActivity.this, mPasswordEdit.getText().toString());
            mOpLogItem = new OpLogItem(LoginBaseActivity.this, "1", userName);
            if (StartActivityWay.FromSetup == getStartActivityWay()) {
                mOpLogItem.setOOBE(true);
            }
            LoginRequest request = new LoginRequest(LoginBaseActivity.this, userName, password,
                    getRequestTokenType(), new Bundle());
            // The user name goes along with the request, and the reply reaches LoginCallback
            // through this activity's handler.
            RequestManager.sendRequestAsyn(LoginBaseActivity.this, request, userName,
                    getHandler(new LoginCallback(LoginBaseActivity.this)));
        }
    };

    /** Login is possible with a name and a password of allowed characters. */
    protected void validLoginButton() {
        String password = mPasswordEdit.getText().toString();
        // Only the name is trimmed for this check, so a password made only of spaces counts as
        // entered here. Whether it passes depends on isAllInuptAllowed.
        mLoginBtn.setEnabled(mUserNameEdit.getText().toString().trim().length() > 0 && password.length() > 0
                && StringUtil.isAllInuptAllowed(password));
    }

    protected void uiProcessAfterLoginBtnClick() {
        // Not cancelable, so the user cannot dismiss it while the login request runs.
        setProgressDialogAutoCancelable(false);
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this, "CS_logining_message")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A register screen that signed the new account in ends this sign-in too.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            // Copies the register screen's data, or uses an empty intent when none came back, so
            // extras such as the account are kept; "completed" is then set to true.
            Intent done = data == null ? new Intent() : new Intent(data);
            done.putExtra("completed", true);
            onNewIntent(done);
        }
    }

    /**
     * Adds this screen's logging, error display and result handling to the base callback, which
     * builds and saves the account.
     */
    class LoginCallback extends BaseLoginCallback {
        LoginCallback(Context context) {
            super(context, HwAccountManagerBuilder.getInstance(context));
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Must run first, because it builds and saves the account that getLoginedHwAccount and
            // isSaveAccountSuccess return below.
            super.onSuccess(bundle);
            mOpLogItem.setRspTime(BaseUtil.getTimeString());
            OpLogUtil.recordOpLog(mOpLogItem, LoginBaseActivity.this);
            HwAccount account = getLoginedHwAccount();
            setCacheAccountInfo(account);
            Intent done = new Intent();
            // "completed" is true only when the account was saved. The bundle extra holds the
            // account's data without its cookie.
            done.putExtra("completed", isSaveAccountSuccess());
            done.putExtra("accountName", account.getAccountName());
            done.putExtra("hwaccount", account);
            done.putExtra("bundle", account.getBundleFromAccountExcludeCookie());
            // Started from the account manager, and checkIsInstallHuaweiAccount and
            // checkIsUseHuaweiAccount do not both hold: the flow ends here with RESULT_OK if the
            // account was saved, else RESULT_CANCELED, with the same data. Every other case hands
            // the intent to onNewIntent, as a register screen's result is handled.
            if (getFromAccountMgr() && !(BaseUtil.checkIsInstallHuaweiAccount(LoginBaseActivity.this)
                    && BaseUtil.checkIsUseHuaweiAccount(LoginBaseActivity.this))) {
                onLoginedComplete(isSaveAccountSuccess(), done);
            } else {
                onNewIntent(done);
            }
        }

        @Override
        public void onFail(Bundle bundle) {
            // Errors are shown and logged only when the bundle marks isRequestSuccess and carries
            // an ErrorStatus under requestError. Otherwise only the base handling below runs.
            if (bundle.getBoolean("isRequestSuccess", false)) {
                dismissRequestProgressDialog();
                ErrorStatus error = bundle.getParcelable("requestError");
                int code = error.getErrorCode();
                mOpLogItem.setRspTime(BaseUtil.getTimeString());
                mOpLogItem.setError(String.valueOf(code));
                OpLogUtil.recordOpLog(mOpLogItem, LoginBaseActivity.this);
                // For a wrong password or wrong parameters, the password field is focused and
                // fully selected for retyping, and login stays disabled until validLoginButton
                // enables it again.
                if (code == HttpStatusCode.ERROR_PASSWORD || code == HttpStatusCode.ERROR_PARAMS) {
                    mPasswordEdit.setError(getString(ResourceLoader.loadStringResourceId(LoginBaseActivity.this,
                            "CS_error_login_pwd_message")));
                    mPasswordEdit.requestFocus();
                    mPasswordEdit.selectAll();
                    mLoginBtn.setEnabled(false);
                } else if (code == HttpStatusCode.USERNAME_NOT_EXIST) {
                    mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(LoginBaseActivity.this,
                            "CS_username_not_exist")));
                    mUserNameEdit.requestFocus();
                } else if (TextUtils.isEmpty(HttpStatusCode.getExpectedErrorPrompt(LoginBaseActivity.this, code))) {
                    AlertDialog dialog = UIUtil.createCommonDialog(LoginBaseActivity.this,
                            ResourceLoader.loadStringResourceId(LoginBaseActivity.this, "CS_server_unavailable_message"),
                            ResourceLoader.loadStringResourceId(LoginBaseActivity.this, "CS_server_unavailable_title"))
                            .create();
                    addManagedDialog(dialog);
                    dialog.show();
                }
            }
            // Runs after the handling above on every path, so the base class sees every failure.
            super.onFail(bundle);
        }
    }
}
