/*
 * A Next press trims the typed account and, if it is not blank, sends an asynchronous account
 * check and shows a progress dialog. The reply picks one of four outcomes: an error on the field,
 * an SMS request whose success opens the phone reset screen, the e-mail reset screen, or a notice
 * that neither way is open. Both reset screens use the same request code. Their result either
 * closes this screen with success or puts their error text on the field.
 */
package com.huawei.hwid.ui.common.password;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.CheckHasPwdAccountRequest;
import com.huawei.hwid.core.model.http.request.GetSMSAuthCodeRequest;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

/**
 * Forgotten password, first step: the account ("userAccount" fills it in) is looked up, then the
 * password is reset through the security phone of a phone account (an SMS code is sent to it, then
 * ResetPwdByPhoneNumberVerificationActivity) or, for an e-mail account, by e-mail
 * (FindpwdbyEmailActivity). The check names no security phone, so no other account can use one.
 */
public class FindpwdByHwIdActivity extends BaseActivity {
    /**
     * Shared by the phone and e-mail reset screens, so onActivityResult treats their results
     * alike.
     */
    private static final int REQUEST_RESET = 1;

    /** Result of the reset screens when the account does not exist; "error_prompt" tells why. */
    private static final int RESULT_USER_NOT_EXIST = 1;

    private EditText mAccountEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_reset_pwd_label"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_findpwd_by_hwid"));
        mAccountEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this, "user_name"));
        // Prefilled by the caller; when the extra is absent the field starts empty.
        mAccountEdit.setText(getIntent().getStringExtra("userAccount"));
        Button next = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_next"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an all-blank entry counts as empty and surrounding spaces never go
                // into a request.
                String account = mAccountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    setAccountError("CS_reset_name_hint");
                } else {
                    checkAccount(account);
                }
            }
        });
    }

    /**
     * stringName is a resource name looked up at run time; focus moves to the field so its error
     * shows.
     */
    private void setAccountError(String stringName) {
        mAccountEdit.setError(getString(ResourceLoader.loadStringResourceId(this, stringName)));
        mAccountEdit.requestFocus();
    }

    private void checkAccount(final String account) {
        RequestManager.sendRequestAsyn(this, new CheckHasPwdAccountRequest(this, account), null,
                getHandler(new ForegroundRequestCallback(this) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        super.onSuccess(bundle);
                        // getInt gives 0 when the reply has no siteID; the value is passed on to
                        // either reset screen.
                        int siteId = bundle.getInt("siteID");
                        // A missing isAccountExist is treated the same as the not-exist value.
                        if (TextUtils.isEmpty(bundle.getString("isAccountExist"))
                                || CheckHasPwdAccountRequest.ACCOUNT_NOT_EXIST.equals(bundle.getString("isAccountExist"))) {
                            setAccountError("CS_username_not_exist");
                        } else if (CheckHasPwdAccountRequest.SEC_FLAG_EXIST.equals(bundle.getString("acctSecurityPhoneFlag"))
                                && PhoneNumberUtils.isGlobalPhoneNumber(account)) {
                            sendSmsCode(account, siteId);
                        } else if (CheckHasPwdAccountRequest.SEC_FLAG_EXIST.equals(bundle.getString("acctSecurityEmailFlag"))) {
                            Intent intent = new Intent(FindpwdByHwIdActivity.this, FindpwdbyEmailActivity.class);
                            intent.putExtra("hwid", account);
                            intent.putExtra("siteId", siteId);
                            // The entered account is passed as the only security e-mail.
                            intent.putExtra("securityEmails", new String[] { account });
                            startActivityForResult(intent, REQUEST_RESET);
                        } else {
                            // Neither flag applies, so a notice dialog says the account has no
                            // security e-mail or phone.
                            AlertDialog dialog = UIUtil.createCommonDialog(FindpwdByHwIdActivity.this,
                                    ResourceLoader.loadStringResourceId(FindpwdByHwIdActivity.this, "CS_notification"),
                                    getString(ResourceLoader.loadStringResourceId(FindpwdByHwIdActivity.this,
                                            "CS_no_security_Email_Phone"))).create();
                            addManagedDialog(dialog);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFail(Bundle bundle) {
                        // The failure is shown on the field only when isRequestSuccess is true
                        // (false if absent); the base callback is called either way.
                        if (bundle.getBoolean("isRequestSuccess", false)) {
                            setAccountError("CS_username_not_exist");
                        }
                        super.onFail(bundle);
                    }
                }));
        showRequestProgressDialog(null);
    }

    /** The code goes to the account's number, a phone account's name with the country code. */
    private void sendSmsCode(final String account, final int siteId) {
        // Numbers that start with + or 00 are used as typed; any other number gets the calling
        // code from IpCountryUtil put in front.
        final String phone = account.startsWith("+") || account.startsWith("00") ? account
                : IpCountryUtil.getIpCountryCallingCode(this) + account;
        RequestManager.sendRequestAsyn(this, new GetSMSAuthCodeRequest(this, account, phone, "1"), null,
                getHandler(new ForegroundRequestCallback(this) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        super.onSuccess(bundle);
                        Intent intent = new Intent(FindpwdByHwIdActivity.this,
                                ResetPwdByPhoneNumberVerificationActivity.class);
                        // The reset screen gets the number the code was sent to, not the bare
                        // entry.
                        intent.putExtra("phoneNumber", phone);
                        intent.putExtra("hwid", account);
                        intent.putExtra("siteId", siteId);
                        startActivityForResult(intent, REQUEST_RESET);
                    }

                    @Override
                    public void onFail(Bundle bundle) {
                        if (bundle.getBoolean("isRequestSuccess", false)) {
                            setAccountError("CS_send_verification_error");
                        }
                        super.onFail(bundle);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the base class.
        if (requestCode != REQUEST_RESET) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // A finished reset ends this screen too, passing RESULT_OK on to its own caller.
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_USER_NOT_EXIST && data != null) {
            mAccountEdit.setError(data.getStringExtra("error_prompt"));
        }
    }
}
