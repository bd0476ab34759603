/*
 * Collects what a phone registration needs before the password step. The country spinner lists the
 * countries SMS is available for and preselects the one whose calling code matches the IP country.
 * A number without + or 00 gets that calling code in front. Retrieve asks the server for a code
 * and starts a countdown that keeps it disabled. Meanwhile an SMS observer, registered only
 * between onStart and onStop, posts any code it finds to mHandler, which fills the code field.
 * Next needs a valid number, a code and the terms checked, and its RESULT_OK is passed back to
 * this screen's starter.
 */
package com.huawei.hwid.ui.common.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.SMSCountryInfo;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpStatusCode;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetSMSAuthCodeRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.VerifyCodeUtil;
import com.huawei.hwid.ui.common.ClickSpan;
import com.huawei.hwid.ui.common.UIUtil;

import java.util.ArrayList;

/**
 * First step of registering a phone number: country, number, the SMS code the server sends to it
 * (read from the SMS store when it arrives) and the terms; Next opens RegisterPhoneNumActivity
 * (extras user_phone, verifycode, country_code), which sets the password and registers.
 */
public class RegisterViaPhoneNumberActivity extends LoginRegisterCommonActivity {
    /**
     * Request code of RegisterPhoneNumActivity. Only its RESULT_OK ends this screen.
     */
    private static final int REQUEST_SET_PASSWORD = 1;

    /** Seconds before another code may be asked for. */
    private static final int RETRIEVE_WAIT = 60;

    private Spinner mCountrySpinner;

    private EditText mPhoneEdit;

    private EditText mVerifyCodeEdit;

    private Button mRetrieveButton;

    private Button mNextButton;

    private CheckBox mAgreeCheckBox;

    /**
     * In the same order as the spinner items, so a spinner position indexes this list.
     */
    private ArrayList<SMSCountryInfo> mCountries;

    /**
     * Seconds left on the retrieve button, decremented by mCountDown once a second.
     */
    private int mWaitLeft;

    /**
     * A new observer is created on each onStart and unregistered in onStop, so codes are only read
     * while the screen is visible.
     */
    private VerifyCodeUtil.SmsContentObserver mSmsObserver;

    /**
     * Created on the main thread with the activity. It fills the code field from SMS messages,
     * puts the cursor after the code, and also carries the countdown's delayed posts.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VerifyCodeUtil.MSG_SMS_VERIFYCODE) {
                String code = msg.getData().getString("verifyCode");
                mVerifyCodeEdit.setText(code);
                mVerifyCodeEdit.setSelection(code.length());
            }
        }
    };

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Decrements before showing. The run that reaches 0 re-enables the button, restores
            // its label and posts nothing more, which ends the countdown.
            if (--mWaitLeft > 0) {
                mRetrieveButton.setText(getString(ResourceLoader.loadStringResourceId(
                        RegisterViaPhoneNumberActivity.this, "CS_count_down"), String.valueOf(mWaitLeft)));
                mHandler.postDelayed(this, 1000);
            } else {
                mRetrieveButton.setEnabled(true);
                mRetrieveButton.setText(ResourceLoader.loadStringResourceId(RegisterViaPhoneNumberActivity.this,
                        "CS_retrieve"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_register_via_phone_number"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_register_via_phone_number"));
        initResourceRefs();
    }

    private void initResourceRefs() {
        mCountrySpinner = (Spinner) findViewById(ResourceLoader.loadIdResourceId(this, "id_country_code"));
        mCountries = IpCountryUtil.getSMSAvailableCountryInfo(this);
        ArrayList<String> names = new ArrayList<String>();
        int selected = 0;
        // With no matching country the first one stays selected. When several share the code, the
        // last one wins.
        String ipCallingCode = IpCountryUtil.getIpCountryCallingCode(this);
        for (int i = 0; i < mCountries.size(); i++) {
            SMSCountryInfo info = mCountries.get(i);
            names.add(info.getCountryName() + " (" + info.getCallingCode() + ")");
            if (info.getCallingCode().equals(ipCallingCode)) {
                selected = i;
            }
        }
        mCountrySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                names));
        mCountrySpinner.setSelection(selected);

        mPhoneEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this, "phone_number"));
        mVerifyCodeEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this, "verifycode_edittext"));
        mRetrieveButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_retrieve"));
        mNextButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "btn_next"));
        mAgreeCheckBox = (CheckBox) findViewById(ResourceLoader.loadIdResourceId(this, "agree_policy"));
        mPhoneEdit.addTextChangedListener(mWatcher);
        mVerifyCodeEdit.addTextChangedListener(mWatcher);
        mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validNextButton();
            }
        });
        mRetrieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSetPassword();
            }
        });
        // Disabled until the watcher and the check box call validNextButton.
        mNextButton.setEnabled(false);

        TextView policy = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "intro_agent_phonenumber"));
        String terms = getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_terms"));
        String privacy = getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policy"));
        String text = getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policyConfirm"), terms, privacy);
        boolean emotion = getIntent().getBooleanExtra("isEmotionIntroduce", false);
        SpannableString span = new SpannableString(text);
        // Each span covers the first place its name appears in the formatted text. The 0 and 2
        // given to ClickSpan match the privacyType values PrivacyPolicyActivity tells apart, terms
        // and policy.
        span.setSpan(new ClickSpan(this, 0, emotion), text.indexOf(terms), text.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickSpan(this, 2, emotion), text.indexOf(privacy), text.indexOf(privacy) + privacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(span);
        // Without LinkMovementMethod the click spans would not react to taps.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shared by the phone and code fields, so any edit rechecks the Next button.
     */
    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validNextButton();
        }
    };

    private String getCountryCode() {
        int index = mCountrySpinner.getSelectedItemPosition();
        // Empty when nothing is selected (position -1), and the number is then used as typed.
        return index >= 0 && index < mCountries.size() ? mCountries.get(index).getCallingCode() : "";
    }

    /** The number with its country code ("+86..."); null when it is no phone number. */
    private String getFullPhoneNumber() {
        String number = mPhoneEdit.getText().toString().trim();
        // Accepts 5 to 20 digits, optionally led by + or 00, so spaces or dashes inside make it
        // invalid. For example, "0044123456" is kept as typed, while "123456" gets the selected
        // calling code in front.
        if (!number.matches("(\\+|00)?[0-9]{5,20}")) {
            return null;
        }
        return number.startsWith("+") || number.startsWith("00") ? number : getCountryCode() + number;
    }

    private void validNextButton() {
        // The code only has to be non-empty here; its format is not checked.
        mNextButton.setEnabled(getFullPhoneNumber() != null && mVerifyCodeEdit.length() > 0
                && mAgreeCheckBox.isChecked());
    }

    private void getAuthCode() {
        final String phone = getFullPhoneNumber();
        if (phone == null) {
            mPhoneEdit.setError(getString(ResourceLoader.loadStringResourceId(this, "CS_enter_right_phonenumber")));
            return;
        }
        // reqType "0": a code to register the number.
        RequestManager.sendRequestAsyn(this, new GetSMSAuthCodeRequest(this, phone, phone, "0"), null,
                getHandler(new ForegroundRequestCallback(this) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        super.onSuccess(bundle);
                        UIUtil.makeToast(RegisterViaPhoneNumberActivity.this, getString(ResourceLoader
                                .loadStringResourceId(RegisterViaPhoneNumberActivity.this, "CS_verification_send"),
                                BaseUtil.fomatPhoneNumberToPlus(phone)), Toast.LENGTH_LONG);
                        mRetrieveButton.setEnabled(false);
                        // One more than the wait because mCountDown decrements before it shows
                        // anything. Starting at 61, the button reads 60, 59 … 1 and is re-enabled
                        // on the 61st run, about 60 seconds later.
                        mWaitLeft = RETRIEVE_WAIT + 1;
                        // Stops a countdown that is already running, so a second success does not
                        // leave two of them ticking.
                        mHandler.removeCallbacks(mCountDown);
                        mCountDown.run();
                    }

                    @Override
                    public void onFail(Bundle bundle) {
                        // Only a server answer that carries an error code marks the phone field.
                        // An existing account gets its own message, and any other code gets the
                        // generic send error.
                        if (bundle.getBoolean("isRequestSuccess", false)) {
                            ErrorStatus error = bundle.getParcelable("requestError");
                            mPhoneEdit.setError(getString(ResourceLoader.loadStringResourceId(
                                    RegisterViaPhoneNumberActivity.this,
                                    error.getErrorCode() == HttpStatusCode.USERNAME_EXIST
                                            ? "CS_username_already_exist" : "CS_send_verification_error")));
                        }
                        super.onFail(bundle);
                    }
                }));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this, "CS_verification_requesting")));
    }

    private void goToSetPassword() {
        Intent intent = new Intent(this, RegisterPhoneNumActivity.class);
        // Copies this screen's extras, such as the start way and token type, so the password
        // screen sees the same flow settings.
        intent.putExtras(getIntent());
        // Recomputed at click time. Next is enabled only while this is non-null.
        intent.putExtra("user_phone", getFullPhoneNumber());
        intent.putExtra("verifycode", mVerifyCodeEdit.getText().toString().trim());
        intent.putExtra("country_code", getCountryCode());
        startActivityForResult(intent, REQUEST_SET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new account signed in: the result goes on to the screen that started registering.
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSmsObserver = new VerifyCodeUtil.SmsContentObserver(this, mHandler);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart. Each start creates a new observer, so the one
        // unregistered here is always the current one.
        getContentResolver().unregisterContentObserver(mSmsObserver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer touches the button after the screen is gone.
        mHandler.removeCallbacks(mCountDown);
        super.onDestroy();
    }
}
