/*
 * Shows a password re-entry dialog for the account named in the "authAccount" intent extra, and
 * the OK button is enabled only while the typed password is non-empty and passes the
 * allowed-character check. On OK, the password is encrypted and sent asynchronously, either as a
 * full login request or as a verify-only request, depending on the StartCheckLoginPasswordWay
 * ordinal read from the intent. CheckPasswordCallBack handles the reply: in the account-manager
 * flow a success stores the token and cookie in AccountManager and completes login, and otherwise
 * a success broadcast goes to the package returned by getRequestTokenType. The cancel button and
 * dialog cancellation both end in sendCancelBroadcastAndFinish, which branches on the same flow
 * value.
 */
package com.huawei.hwid.ui.common.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.model.http.request.VerifyPasswordRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.BroadcastUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.customctrl.CustomAlertDialog;
import com.huawei.hwid.ui.common.customctrl.ListViewAdapter;
import com.huawei.hwid.ui.common.customctrl.ListViewItem;
import com.huawei.hwid.ui.common.password.FindpwdByHwIdActivity;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;

import java.util.ArrayList;

public class CheckLoginedPassword extends LoginRegisterCommonActivity {
    private static final String TAG = "CheckLoginedPassword";
    /**
     * Created in initResourceRefs and cleaned up with cleanupDialog(true) on cancel, on success
     * and in onDestroy; the OK listener calls cleanupDialog(false) before sending the request.
     */
    private CustomAlertDialog mCheckLoginedDialog;

    private EditText mPasswordEdit;

    /**
     * Taken from the intent; it fills the read-only user name field, is passed to password
     * recovery, and names the AccountManager account on success.
     */
    private String mUserName;

    private EditText mUserNameEdit;

    private ListViewAdapter mListAdapter;

    private Button mOkButton;

    /**
     * Passed to CustomAlertDialog as its theme argument, and also compared against the
     * getIdentifier result, which is 0 when the style resource does not exist.
     */
    private static final int NEEDLESS_SETTING_THEME = 0;

    private static final int LAST_THEME = 3;

    // 登录成功之前开始CheckLoginedPassword的方式
    private StartCheckLoginPasswordWay startCheckLoginPasswordWay = StartCheckLoginPasswordWay.FromApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 if the style is absent on the device, which sends
        // initResourceRefs to the LAST_THEME branch.
        int themeID = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        // Must run before any content is attached to the window, so it comes before
        // initResourceRefs builds and shows the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initResourceRefs(themeID);

        LogX.d(TAG, "enter " + TAG + ":" + "onCreate(bundle:" + Proguard.getProguard(getIntent()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCheckLoginedDialog != null){
            mCheckLoginedDialog.cleanupDialog(true);
        }
    }

    private void initResourceRefs(int themeID) {
        // Example: on API 16 or later with the style found (themeID non-zero), the dialog gets
        // theme 0; on an older API, or with themeID 0, it gets LAST_THEME, 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && themeID != NEEDLESS_SETTING_THEME) {
            mCheckLoginedDialog = new CustomAlertDialog(this, NEEDLESS_SETTING_THEME);
        } else {
            mCheckLoginedDialog = new CustomAlertDialog(this, LAST_THEME);
        }
        View dialogView = View.inflate(this,
                ResourceLoader.loadLayoutResourceId(this, "cs_check_logined_dialog"), null);
        ListView forgetPwdTextView = (ListView)dialogView.findViewById(ResourceLoader.loadIdResourceId(this,"textView_forget_password"));
        // The list holds a single item keyed "forget"; mItemClickListener matches on that key, not
        // on the row position.
        ArrayList<ListViewItem> data = new ArrayList<ListViewItem>();
        ListViewItem forgetItem = new ListViewItem("forget",getString(ResourceLoader.loadStringResourceId(this, "CS_forget_password")));
        data.add(forgetItem);
        mListAdapter = new ListViewAdapter(this, data);
        forgetPwdTextView.setAdapter(mListAdapter);
        forgetPwdTextView.setOnItemClickListener(mItemClickListener);

        displayPassWord = (TextView) dialogView.findViewById(ResourceLoader.loadIdResourceId(this, "display_pass"));
        displayPassWord.setOnClickListener(mDisplayPasswordListener);

        mUserNameEdit = (EditText)dialogView.findViewById(
                ResourceLoader.loadIdResourceId(this, "user_name"));
        mPasswordEdit = (EditText)dialogView.findViewById(
                ResourceLoader.loadIdResourceId(this, "input_password"));
        // The anonymous subclass re-runs validCheckButton after each text change, so the OK
        // button's state follows every edit of the password.
        new PasswordStyleAdapter(this, mPasswordEdit, false) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validCheckButton();
            }
        };

        mUserName = getIntent().getStringExtra("authAccount");
        mUserNameEdit.setText(mUserName);
        // The user name is shown but cannot be edited, so the text later read from this field is
        // the "authAccount" value.
        mUserNameEdit.setFocusableInTouchMode(false);
        mUserNameEdit.setEnabled(false);
        // The flow arrives as an enum ordinal; a missing extra defaults to FromApp, and an
        // out-of-range value such as -1 or one past the last ordinal also falls back to FromApp
        // instead of throwing.
        int way = getIntent().getIntExtra("StartCheckLoginPasswordWay", StartCheckLoginPasswordWay.FromApp.ordinal());
        StartCheckLoginPasswordWay[] ways = StartCheckLoginPasswordWay.values();
        if (way >= 0 && way < ways.length) {
            startCheckLoginPasswordWay = ways[way];
        } else {
            startCheckLoginPasswordWay = StartCheckLoginPasswordWay.FromApp;
        }
        LogX.i(TAG, "the start CheckLoginPassword Way is : " + startCheckLoginPasswordWay);

        // Touching outside does not dismiss the dialog; only the cancel button or a cancel event
        // closes it, and both report cancellation.
        mCheckLoginedDialog.setCanceledOnTouchOutside(false);
        mCheckLoginedDialog.setView(dialogView);
        mCheckLoginedDialog.setIcon(0);
        mCheckLoginedDialog.setTitle(ResourceLoader.loadStringResourceId(this, "CS_input_password_title"));
        mCheckLoginedDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendCancelBroadcastAndFinish();
                    }
                }
        );
        mCheckLoginedDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel), mCancleListener);
        mCheckLoginedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok), mOkListener);
        mCheckLoginedDialog.getWindow().setGravity(Gravity.CENTER);
        addManagedDialog(mCheckLoginedDialog);
        mCheckLoginedDialog.show();
        // The positive button is looked up only after show(); it starts disabled because the
        // password field is still empty.
        mOkButton = mCheckLoginedDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (mOkButton != null)
            mOkButton.setEnabled(false);
    }

    protected AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens password recovery for the same account while this activity stays open behind
            // it.
            if ("forget".equals((((ListViewItem) mListAdapter.getItem(position)).mKey))){
                Intent intent = new Intent();
                intent.putExtra("userAccount", mUserName);
                intent.setClass(CheckLoginedPassword.this, FindpwdByHwIdActivity.class);
                startActivity(intent);
            }
        }
    };

    private void sendCancelBroadcastAndFinish() {
        // In the account-manager flow, cancellation is reported through onLoginedComplete(false,
        // null); in every other flow it goes out as a broadcast limited to the requesting package,
        // and the activity finishes.
        if (StartCheckLoginPasswordWay.FromHwIDAccountManagerActivity == startCheckLoginPasswordWay) {
            if (mCheckLoginedDialog != null && mCheckLoginedDialog.isShowing()) {
                mCheckLoginedDialog.cleanupDialog(true);
            }
            onLoginedComplete(false, null);
        } else {
            if (mCheckLoginedDialog != null && mCheckLoginedDialog.isShowing()) {
                mCheckLoginedDialog.cleanupDialog(true);
            }
            Intent intent = new Intent();
            intent.setPackage(getRequestTokenType());
            BroadcastUtil.sendCheckPassCancelBroadcast(this, intent);
            finish();
        }
    }

    private DialogInterface.OnClickListener mCancleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendCancelBroadcastAndFinish();
        }

    };

    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is cleaned up without the true flag before the request, and the password
            // is encrypted before it is passed on.
            mCheckLoginedDialog.cleanupDialog(false);
            String password = mPasswordEdit.getText().toString();
            verifyPassword(mUserNameEdit.getText().toString(), PasswordEncrypter.encrypter(CheckLoginedPassword.this, password));
        }
    };

    private TextView displayPassWord;

    private View.OnClickListener mDisplayPasswordListener = new View.OnClickListener() {
        // The toggle state lives in the listener and starts hidden, so the first tap reveals the
        // password and switches to the "cs_pass_undisplay" background, and a second tap reverses
        // both.
        private boolean isDisplay = false;

        @Override
        public void onClick(View v) {
            isDisplay = !isDisplay;
            UIUtil.changeInputType(mPasswordEdit, isDisplay);
            if (isDisplay) {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(
                        CheckLoginedPassword.this, "cs_pass_undisplay"));
            } else {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(
                        CheckLoginedPassword.this, "cs_pass_display"));
            }
        }
    };

    private void validCheckButton() {
        if (mOkButton != null) {
            // Rules: empty text disables OK; non-empty text with a disallowed character shows an
            // error and disables OK; otherwise OK is enabled. A null button, for example before
            // show(), skips all checks.
            if (mPasswordEdit.getText().length() > 0) {
                if (StringUtil.isAllInuptAllowed(mPasswordEdit.getText().toString())) {
                    mOkButton.setEnabled(true);
                } else {
                    mPasswordEdit.setError(getString(ResourceLoader.loadStringResourceId(this, "CS_password_input_invalid")));
                    mOkButton.setEnabled(false);
                }
            } else {
                mOkButton.setEnabled(false);
            }
        }
    }

    private void verifyPassword(String accountName, String password) {

        HttpRequest request;
        // The account-manager flow sends a real LoginRequest with an empty extra bundle so that
        // tokens come back; other flows only verify the password. Both use getRequestTokenType.
        if (StartCheckLoginPasswordWay.FromHwIDAccountManagerActivity == startCheckLoginPasswordWay) {
            Bundle verifyBundle = new Bundle();
            request = new LoginRequest(this, accountName, password, getRequestTokenType(), verifyBundle);
        } else {
            request = new VerifyPasswordRequest(this, accountName, password, getRequestTokenType());
        }
        // The request runs asynchronously and its result is delivered through the handler to
        // CheckPasswordCallBack, while the progress dialog is shown right after dispatch.
        RequestManager.sendRequestAsyn(this, request, accountName, this.getHandler(new CheckPasswordCallBack(this)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this,
                "CS_verify_waiting_progress_message")));
    }

    class CheckPasswordCallBack extends ForegroundRequestCallback {

        public CheckPasswordCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            super.onSuccess(bundle);
            if (StartCheckLoginPasswordWay.FromHwIDAccountManagerActivity == startCheckLoginPasswordWay) {
                String authToken = bundle.getString("token");
                String userId = bundle.getString("userId");
                String cookie = bundle.getString("cookie");
                // getInt returns 0 if the response has no siteId.
                int siteId = bundle.getInt("siteId");
                String userName = bundle.getString("userName");
                String tokenType = bundle.getString("tokenType");
                String deviceId = bundle.getString("deviceId");
                String deviceType = bundle.getString("deviceType");
                HwAccount hwAccount = BaseUtil.buildHwAccount(userName, tokenType, authToken, userId, siteId, cookie, deviceId, deviceType);
                setCacheAccountInfo(hwAccount);
                AccountManager accountManager = AccountManager.get(CheckLoginedPassword.this);
                // The account is keyed by mUserName from the intent, not by the userName in the
                // response, and its type is fixed as "com.huawei.hwid".
                Account mAccount = new Account(mUserName, "com.huawei.hwid");
                // Empty token or cookie values are not written to AccountManager.
                if (!TextUtils.isEmpty(authToken)) {
                    accountManager.setAuthToken(mAccount, "cloud", authToken);
                }
                if (!TextUtils.isEmpty(cookie)) {
                    accountManager.setUserData(mAccount, "Cookie", cookie);
                }
                Intent intent = new Intent();
                // Unlike the verify-only branch, the full server bundle is forwarded to
                // onLoginedComplete.
                intent.putExtra("bundle", bundle);
                mCheckLoginedDialog.cleanupDialog(true);
                // 输入密码框命令，输入密码后发送success
                onLoginedComplete(true, intent);
            } else {
                Intent intent = new Intent();
                // In the verify-only flow, the success broadcast is limited to the package given by
                // getRequestTokenType and carries only checkPsdResult set to true, not the server's bundle.
                intent.setPackage(getRequestTokenType());
                Bundle newBundle = new Bundle();
                newBundle.putBoolean("checkPsdResult", true);
                intent.putExtra("bundle", newBundle);
                mCheckLoginedDialog.cleanupDialog(true);
                BroadcastUtil.sendCheckPassSucBroadcast(CheckLoginedPassword.this, intent);
            }
            // Runs after either branch, so every success closes this activity.
            CheckLoginedPassword.this.finish();
        }

        @Override
        public void onFail(Bundle bundle) {
            // The error code is inspected only when the bundle marks isRequestSuccess; in every
            // other case only the base class handles the failure.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess) {
                ErrorStatus error = bundle.getParcelable("requestError");
                // For either of these two codes, the password field gets an error, its text is
                // selected for retyping, and OK is disabled until the next edit runs
                // validCheckButton again.
                if (error.getErrorCode() == 70002003 || error.getErrorCode() == 70001201) {
                    mPasswordEdit.setError(getString(ResourceLoader.loadStringResourceId(CheckLoginedPassword.this,
                        "CS_error_login_pwd_message")));
                    mPasswordEdit.selectAll();
                    if (mOkButton != null) {
                        mOkButton.setEnabled(false);
                    }
                }
            }
            // The base handling runs after the local UI changes for every failure, whether or not
            // a code matched.
            super.onFail(bundle);
        }
    }
}
