/*
 * Checks the SMS code sent to the user's phone before a password reset. A 60-second countdown on
 * the retrieve button is driven by repeated handler messages timed against retrieve_click_time.
 * While the screen is started, an SMS content observer feeds codes back through the same handler
 * to fill the field. Submitting verifies the code on the server; on success it opens
 * ResetPwdByPhoneNumberActivity with the code, phone, account id and site id. A RESULT_OK coming
 * back from that screen is passed on and this screen finishes.
 */
package com.huawei.hwid.ui.common.password;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetSMSAuthCodeRequest;
import com.huawei.hwid.core.model.http.request.UserSMSAuthRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.VerifyCodeUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

/**
 * Reset password activity via phone number verification.
 */
public class ResetPwdByPhoneNumberVerificationActivity extends BaseActivity {
    /**
     * Message what-value for a code read from SMS, carried under "verifyCode" in the message data.
     */
    private static final int MSG_SMS_VERIFYCODE = 1;

    /**
     * Used both as the countdown tick message and as the startActivityForResult request code.
     * Handler messages and activity request codes are separate, so the two uses do not collide.
     */
    private static final int REQUEST_START_CODE = 2;

    private String TAG = "ResetPwdByPhoneNumberActivity";

    private String mPhone = "";

    private TextView phoneText;

    private EditText mAuthCodeEdit;

    private Button mRetrieveButton;

    private Button mSubmitButton;

    private String mHwID;

    private final int SEND_TIME = 2;

    // 点击重新获取时的系统时间，用于计算获取验证码的时间差值
    private long retrieve_click_time = System.currentTimeMillis();

    private int mSiteID = 0;

    private VerifyCodeUtil.SmsContentObserver smsContentObserver;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_enter_verification_code"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_register_bind_via_phone_number_verification"));

        initResourceRefs();

    }

    private void initResourceRefs() {

        // 开始重新获取按钮的倒计时
        mHandler.sendEmptyMessageDelayed(REQUEST_START_CODE, 0);

        Intent it = getIntent();
        mPhone = it.getStringExtra("phoneNumber");
        mHwID = it.getStringExtra("hwid");
        mSiteID = it.getIntExtra("siteId", 0);

        mAuthCodeEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this, "verifycode_edittext"));
        mAuthCodeEdit.addTextChangedListener(authCodeTextWatcher);

        phoneText = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "register_phone_number_textview"));
        // mPhone is null if the "phoneNumber" extra is missing. initPhonenumberChangeColor then
        // adds no span.
        phoneText.setText(getString(
                ResourceLoader.loadStringResourceId(this, "CS_bind_reset_phonenumber_verification"), new String[] {mPhone
                }));
        initPhonenumberChangeColor(phoneText, mPhone, new ChangeColorSpan(ResourceLoader.loadColorResourceId(this,
                "CS_password_and_welcome_color")));

        // 重新获取验证码按钮
        mRetrieveButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_retrieve"));
        mRetrieveButton.setOnClickListener(mRreviousBtnListener);

        // 下一步按钮
        mSubmitButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_next"));
        mSubmitButton.setOnClickListener(mSubmitBtnListener);
        mSubmitButton.setEnabled(false);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMS_VERIFYCODE:
                    Bundle smsVerifyCodeBundle = msg.getData();
                    String verifyCode = smsVerifyCodeBundle.getString("verifyCode");
                    // An empty or absent code is ignored. setText also fires the text watcher,
                    // which enables the button as well.
                    if (!TextUtils.isEmpty(verifyCode)) {
                        mAuthCodeEdit.setText(verifyCode);
                        mAuthCodeEdit.setSelection(verifyCode.length());
                        mAuthCodeEdit.setError(null);
                        mSubmitButton.setEnabled(true);
                    }
                    break;
                case REQUEST_START_CODE:
                	// Whole seconds since the last retrieve click. For example, a click 12.3 s ago
                	// gives time_span 12 and leave_time 48. A new tick every 200 ms keeps the
                	// label within 0.2 s of each second. Once 60 s have passed, the button is
                	// re-enabled and no further tick is posted, which ends the loop.
                	long time_span = (System.currentTimeMillis() - retrieve_click_time) / 1000;
                	long leave_time = 60 - time_span;
                    if (leave_time > 0) {
                        mRetrieveButton.setEnabled(false);
                        mHandler.sendEmptyMessageDelayed(REQUEST_START_CODE, 200);
                        mRetrieveButton.setText(getString(
                                ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberVerificationActivity.this,
                                        "CS_count_down"), leave_time + ""));
                    } else {
                        mRetrieveButton.setEnabled(true);
                        mRetrieveButton.setText(getString(ResourceLoader.loadStringResourceId(
                                ResetPwdByPhoneNumberVerificationActivity.this, "CS_retrieve")));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    private View.OnClickListener mRreviousBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            LogX.i(TAG, "mPhone: " + Proguard.getProguard(mPhone));

            // Reset before the network check so a new countdown restarts from 60 seconds.
            retrieve_click_time = System.currentTimeMillis();

            if (BaseUtil.networkIsAvaiable(ResetPwdByPhoneNumberVerificationActivity.this)) {
                mHandler.sendEmptyMessageDelayed(REQUEST_START_CODE, 0);
            }
            else {
                // With no network the countdown is cancelled and the button stays usable for
                // another try. getAuthCode below is still called in both branches.
                mRetrieveButton.setEnabled(true);
                mRetrieveButton.setText(getString(ResourceLoader.loadStringResourceId(
                        ResetPwdByPhoneNumberVerificationActivity.this, "CS_retrieve")));
                mHandler.removeMessages(REQUEST_START_CODE);
            }
            getAuthCode();
        }

    };

    private void getAuthCode() {
        HttpRequest request = new GetSMSAuthCodeRequest(this, mHwID, mPhone, "1");

        RequestManager.sendRequestAsyn(this, request, null, getHandler(new GetAuthCodeCodeCallback(this, request)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this, "CS_verification_requesting")));

    }

    // 下一步按钮事件
    private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            checkAuthCode();
        }
    };

    public void checkAuthCode() {
        // Set before the progress dialog is shown by this request.
        setProgressDialogAutoCancelable(true);
        // Sends the field text as typed, without trimming.
        HttpRequest request = new UserSMSAuthRequest(this, UserSMSAuthRequest.USERSMSTYPE.FINDPASSWORD_VERIFY, mHwID,
                BaseUtil.getPackageNameEx(this), mAuthCodeEdit.getText().toString());

        RequestManager.sendRequestAsyn(this, request, null, getHandler(new CheckAuthCodecallBack(this)));
        showRequestProgressDialog(null);

    }

    private final TextWatcher authCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 根据验证码输入长度是否大于0，启用下一步按钮
            validSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing.
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }
    };

    /**
     * Colors the first occurrence of the phone number inside the already formatted text. For
     * example, in "Code sent to 123" with "123", startIndex is 13 and endIndex is 16.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
     */
    private void initPhonenumberChangeColor(TextView clickText, String phonenumber,

    ForegroundColorSpan foregroundColorSpan) {
        if (!TextUtils.isEmpty(phonenumber)) {
            SpannableString spanableInfo = new SpannableString(clickText.getText());
            int startIndex = clickText.getText().toString().indexOf(phonenumber);
            int endIndex = startIndex + phonenumber.length();
            spanableInfo.setSpan(foregroundColorSpan, startIndex, endIndex,

            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickText.setText(spanableInfo);
            clickText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The constructor receives a color resource id, which is also passed to super. updateDrawState
     * then resolves that id through getResources().getColor on every draw, so the resolved
     * resource color is what is drawn.
     */
    private class ChangeColorSpan extends ForegroundColorSpan {

        private int mColor;

        public ChangeColorSpan(int color) {
            super(color);
            mColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(mColor));

        }
    }

    /**
     * 重新获取验证码结果
     */
    class GetAuthCodeCodeCallback extends ForegroundRequestCallback {

        public GetAuthCodeCodeCallback(Context context, HttpRequest request) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {

            super.onSuccess(bundle);
            UIUtil.makeToast(ResetPwdByPhoneNumberVerificationActivity.this, getString(ResourceLoader
                    .loadStringResourceId(ResetPwdByPhoneNumberVerificationActivity.this, "CS_verification_send"),

            BaseUtil.fomatPhoneNumberToPlus(mPhone)), Toast.LENGTH_LONG);

        }

        @Override
        public void onFail(Bundle bundle) {
            // The error code is inspected only when isRequestSuccess is true. Code 70002001
            // returns result 1 with an "error_prompt" extra and finishes. super.onFail runs in
            // every case.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess) {
                ErrorStatus error = bundle.getParcelable("requestError");
                if (error.getErrorCode() == 70002001) {
                    Intent intent = new Intent();
                    intent.putExtra("error_prompt",
                            getString(ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberVerificationActivity.this,
                                    "CS_username_not_exist")));
                    setResult(1, intent);
                    finish();
                }
            }
            super.onFail(bundle);

        }
    }

    /**
     * 校验验证码结果
     */
    class CheckAuthCodecallBack extends ForegroundRequestCallback {

        public CheckAuthCodecallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle) {

            super.onSuccess(bundle);

            // The progress dialog is closed before the next screen starts. The request code
            // matches the check in onActivityResult.
            dismissRequestProgressDialog();

            Intent intent = new Intent(ResetPwdByPhoneNumberVerificationActivity.this,
                    ResetPwdByPhoneNumberActivity.class);
            // The code is read from the field when the callback runs, not when the request was
            // sent.
            intent.putExtra("verifycode", mAuthCodeEdit.getText().toString());
            intent.putExtra("phoneNumber", mPhone);
            intent.putExtra("hwid", mHwID);
            intent.putExtra("siteId", mSiteID);
            startActivityForResult(intent, REQUEST_START_CODE);
        }

        @Override
        public void onFail(Bundle bundle) {

            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess) {
                dismissRequestProgressDialog();
                ErrorStatus error = bundle.getParcelable("requestError");
                // For these three codes, the field shows an error, takes focus and has its text
                // selected for retyping. The submit button stays disabled until the next edit
                // re-enables it through the watcher.
                if (70002039 == error.getErrorCode()
                        || 70001201 == error.getErrorCode()
                        || 70002003 == error.getErrorCode()) {

                    mAuthCodeEdit.setError(getString(ResourceLoader.loadStringResourceId(
                            ResetPwdByPhoneNumberVerificationActivity.this, "CS_input_right_verifycode")));
                    mAuthCodeEdit.requestFocus();
                    mAuthCodeEdit.selectAll();
                    mSubmitButton.setEnabled(false);
                }
                else if (error.getErrorCode() == 70002001) {
                    Intent intent = new Intent();
                    intent.putExtra("error_prompt",
                            getString(ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberVerificationActivity.this,
                                    "CS_username_not_exist")));
                    setResult(1, intent);
                    finish();

                    // These steps still run after finish(). Removing pending ticks stops the
                    // countdown from re-posting itself.
                    mRetrieveButton.setEnabled(true);
                    mRetrieveButton.setText(getString(ResourceLoader.loadStringResourceId(
                            ResetPwdByPhoneNumberVerificationActivity.this, "CS_retrieve")));
                    mHandler.removeMessages(REQUEST_START_CODE);
                }
                else {
                    // Any other server error code shows a generic dialog. It is registered through
                    // addManagedDialog.
                    Dialog errorDialog = UIUtil.createCommonDialog(
                            ResetPwdByPhoneNumberVerificationActivity.this,
                            ResourceLoader.loadStringResourceId(ResetPwdByPhoneNumberVerificationActivity.this,
                                    "CS_server_unavailable_message"), ResourceLoader.loadStringResourceId(
                                    ResetPwdByPhoneNumberVerificationActivity.this,
                                    "CS_server_unavailable_title")).show();
                    addManagedDialog(errorDialog);
                }
            }
            super.onFail(bundle);
        }
    }

    private void validSubmitButton() {
        // Any non-empty input enables submit; length and format are left to the server check.
        if (mAuthCodeEdit.getText().toString().length() > 0) {
            mSubmitButton.setEnabled(true);
        }
        else {
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the reset screen closes this one. Any other result leaves the user
        // here to retry.
        if (REQUEST_START_CODE == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
        smsContentObserver = new VerifyCodeUtil.SmsContentObserver(this, mHandler);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        super.onStart();
    };

    @Override
    protected void onStop() {
        // Paired with onStart, so SMS changes are watched only while the activity is started.
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
        super.onStop();
    }
}
