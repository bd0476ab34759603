/*
 * Lets a user choose a new password after phone verification and submits it to the server. The
 * account id, site id and verified code arrive as intent extras from the previous screen. Each
 * edit is checked and drives the tips and the submit button. On submit the password is encrypted
 * and sent asynchronously. On success the screen shows a toast, sets RESULT_OK and finishes.
 */
package com.huawei.hwid.ui.common.password;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.ResetPwdBySMSRequest;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;

/**
 * Reset password activity via phone number.
 */
public class ResetPwdByPhoneNumberActivity extends BaseActivity {
    private String TAG = "ResetPwdByPhoneNumberActivity";

    private EditText mPasswordEdit;

    private TextView displayPassWord;

    private Button mSubmitButton;

    private String mHwID;

    private String mAuthCode;

    private PasswordStyleAdapter mPasswordStyleAdapter;

    /**
     * Starts at 0 and is overwritten in initResourceRefs from the "siteId" extra, which uses the
     * same default when the extra is absent.
     */
    private int mSiteID = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_set_password"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_register_reset_phone_number"));
        initResourceRefs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides any tip the adapter is showing on a configuration change. The null check covers a
        // call that arrives before initResourceRefs has built the adapter.
        if (mPasswordStyleAdapter != null) {
            mPasswordStyleAdapter.dismissTips();
        }
    }

    private void initResourceRefs() {
        Intent it = getIntent();
        // A missing "hwid" or "verifycode" extra leaves the field null, and that null is passed
        // unchanged into the reset request.
        mHwID = it.getStringExtra("hwid");
        mSiteID = it.getIntExtra("siteId", 0);
        mAuthCode = it.getStringExtra("verifycode");

        mPasswordEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this, "input_password"));

        // 输入密码编辑框
        mPasswordStyleAdapter = new PasswordStyleAdapter(this, mPasswordEdit, true) {

            @Override
            public void afterTextChanged(Editable s) {
                // Lets the base adapter adjust the editable first, so the checks below read the
                // adjusted text.
                super.deleteExtraText(s);
                if (null != textView) {
                    // Disallowed characters take priority: the field error is set and any tip is
                    // hidden. Otherwise 1 to 5 characters show the too-short tip, for example
                    // "abc" with length 3. Empty text or 6 or more characters clear both the tip
                    // and the error.
                    if (!StringUtil.isAllInuptAllowed(textView.getText().toString())) {
                        textView.setError(getString(ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberActivity.this,
                                "CS_password_input_invalid")));
                        dismissTips();
                    } else if (textView.length() < 6 && textView.length() > 0) {
                        showTips(getString(ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberActivity.this,
                                "CS_password_too_short")));
                    } else {
                        dismissTips();
                        textView.setError(null);
                    }
                }
                // Runs outside the null check so the button state follows every edit.
                validSubmitButton();
            }

        };

        // 提交按钮
        mSubmitButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_submit"));
        mSubmitButton.setOnClickListener(mSubmitBtnListener);
        mSubmitButton.setEnabled(false);

        // 显示或隐藏密码按钮
        displayPassWord = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "display_pass"));
        displayPassWord.setOnClickListener(mDisplayPasswordListener);
    }

    private View.OnClickListener mDisplayPasswordListener = new View.OnClickListener() {
        // Held in the listener instance and starting false, so the first click reveals the
        // password and switches to the "undisplay" icon. The second click hides it again.
        boolean isDisplay = false;

        @Override
        public void onClick(View v) {
            isDisplay = !isDisplay;
            UIUtil.changeInputType(mPasswordEdit, isDisplay);
            if (isDisplay) {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(
                        ResetPwdByPhoneNumberActivity.this, "cs_pass_undisplay"));
            }
            else {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(
                        ResetPwdByPhoneNumberActivity.this, "cs_pass_display"));
            }
        }
    };

    private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the encrypted form leaves this listener; the plain text is read from the field
            // at click time and is not kept.
            resetPwd(PasswordEncrypter.encrypter(ResetPwdByPhoneNumberActivity.this, mPasswordEdit
                    .getText()
                    .toString()));
        }
    };

    private void resetPwd(String newPassword) {
        Bundle mResetPwdCodeBundle = new Bundle();
        // The empty bundle goes to the request constructor and is not read again here.
        HttpRequest request = new ResetPwdBySMSRequest(this, mHwID, newPassword, mAuthCode, mSiteID,
                mResetPwdCodeBundle);
        RequestManager.sendRequestAsyn(this, request, null, getHandler(new ResetPwdCodeCallback(this, request)));
        showRequestProgressDialog(null);
    }

    /**
     * On success the toast is shown, then RESULT_OK is set before finish so the verification
     * screen's onActivityResult sees it and closes too. Failures are handled by the base callback
     * only.
     */
    class ResetPwdCodeCallback extends ForegroundRequestCallback {

        public ResetPwdCodeCallback(Context context, HttpRequest request) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {

            super.onSuccess(bundle);

            UIUtil.makeToast(ResetPwdByPhoneNumberActivity.this, getString(ResourceLoader.loadStringResourceId(
                    ResetPwdByPhoneNumberActivity.this, "CS_reset_pwd_succ_message")), Toast.LENGTH_LONG);

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFail(Bundle bundle) {
            super.onFail(bundle);
        }

    }

    /**
     * Uses the same rules as afterTextChanged. "abcde" (5 chars) keeps the button disabled.
     * "abcdef" with allowed characters enables it.
     */
    private void validSubmitButton() {
        if (mPasswordEdit.getText().length() >= 6
                && StringUtil.isAllInuptAllowed(mPasswordEdit.getText().toString())) {
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }
}
