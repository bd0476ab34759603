/*
 * Collects a password for the phone number passed in the launching intent, registers that number
 * as an account, and then logs in with it. A click on submit starts a chain of asynchronous
 * requests. An IP-country lookup supplies a site ID, registration uses that site ID, and a
 * successful registration, or error 70002002 for a non-hottalk account, triggers a login. The
 * login callback decides which screen or result comes next from the intent flags. The callbacks
 * share mOpLogItem, the intent-supplied fields, and one progress dialog that stays up from submit
 * until a callback dismisses it.
 */
package com.huawei.hwid.ui.common.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetIpCountryRequest;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.model.http.request.RegisterRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.manager.IHwAccountManager;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;

public class RegisterPhoneNumActivity extends LoginRegisterCommonActivity
{
    
    private static final String TAG = "RegisterPhoneNumActivity";
    private Button mSubmitButton = null;
    
    private PasswordStyleAdapter mPasswordStyleAdapter;
    
    private EditText mPasswordEdit;
    
    private String mUserName;
    
    /**
     * Operation-log entry for the current attempt. It is created with type "3" on submit and again
     * when the site ID arrives. Later callbacks stamp it with a response time and any error code,
     * then record it.
     */
    private OpLogItem mOpLogItem;
    
    /**
     * Read from the intent. When registration fails with code 70002002, this flag makes the
     * activity clear the password instead of attempting a login.
     */
    private boolean mIsHottalkAccount = false;
    
    /**
     * When true, a successful login skips the Huawei-account checks and either returns to
     * RegisterTypeActivity or completes with no result intent.
     */
    private boolean isEmotionIntroduce = false;
    
    /**
     * Verification code from the intent, passed unchanged to RegisterRequest.
     */
    private String mAuthCode;
    
    private TextView displayPassWord;
    
    /**
     * Used only by getShortUserName, to strip a leading country code from mUserName for the login
     * request and the success toast.
     */
    private String mCountryCode;
    
    /**
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_set_password"),
            ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this,
            "cs_register_reset_phone_number"));
        // If there is no intent, every extra keeps its default: null strings and false flags. A
        // null mUserName then reaches userRegister, whose isEmpty check leaves the account null.
        Intent it = getIntent();
        if (null != it)
        {
            mUserName = it.getStringExtra("user_phone");
            mIsHottalkAccount = it.getBooleanExtra("is_hottalk_account", false);
            mAuthCode = it.getStringExtra("verifycode");
            mCountryCode = it.getStringExtra("country_code");
            isEmotionIntroduce = it.getBooleanExtra("isEmotionIntroduce", false);
        }
        // Must run after setContentView, because it looks up views in the layout inflated there.
        initResourceRefs();
    }
    
    /**
     * @see BaseActivity#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides any password tip the adapter is showing when the configuration changes; the null
        // check covers a call before initResourceRefs has created the adapter.
        if(null != mPasswordStyleAdapter){
            mPasswordStyleAdapter.dismissTips();
        }
    }
    
    private void initResourceRefs()
    {
        mSubmitButton = (Button) findViewById(
            ResourceLoader.loadIdResourceId(this, "btn_submit"));
        mPasswordEdit = (EditText) findViewById(ResourceLoader.loadIdResourceId(this,
            "input_password"));
        mSubmitButton.setOnClickListener(mSubmitBtnListener);
        // Stays disabled until validCheck sees at least six characters, all of them allowed.
        mSubmitButton.setEnabled(false);
        
        // Overrides text handling to give three states. Characters that are not allowed set an
        // error and hide the tip. One to five characters show a "too short" tip. An empty field or
        // six or more valid characters clear both. Every change then re-evaluates the submit
        // button.
        mPasswordStyleAdapter = new PasswordStyleAdapter(RegisterPhoneNumActivity.this, mPasswordEdit, true){
            @Override
            public void afterTextChanged(Editable s) {
                if(null != textView){
                    if(!StringUtil.isAllInuptAllowed(textView.getText().toString())){
                        textView.setError(RegisterPhoneNumActivity.this.getString(ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_password_input_invalid")));
                        dismissTips();
                    }else{
                        // Length zero falls through to the clearing branch, so an empty field
                        // shows no tip, but validCheck still keeps submit disabled.
                        if (textView.length() < 6&& textView.length() > 0){
                            showTips(RegisterPhoneNumActivity.this.getString(ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_password_too_short")));
                        }else{
                            dismissTips();
                            textView.setError(null);
                        }
                    }
                }
                RegisterPhoneNumActivity.this.validCheck();
            }
        };
        
        //小眼睛功能键
        displayPassWord = (TextView) findViewById(ResourceLoader.loadIdResourceId(this,
                "display_pass"));
        displayPassWord.setOnClickListener(mDisplayPasswordListener);
        
    }
    
    /**
     * The visibility state lives inside the listener and starts hidden. Each click flips it,
     * switches the input type, and swaps the icon: the "cs_pass_undisplay" drawable while the
     * password is shown, "cs_pass_display" while it is hidden.
     */
    private View.OnClickListener mDisplayPasswordListener = new View.OnClickListener() {
        private boolean isDisplay = false;

        @Override
        public void onClick(View v) {
            isDisplay = !isDisplay;
            UIUtil.changeInputType(mPasswordEdit, isDisplay);
            if (isDisplay) {
                displayPassWord.setBackgroundResource(ResourceLoader
                        .loadDrawableResourceId(
                               RegisterPhoneNumActivity.this,
                                "cs_pass_undisplay"));
            } else {
                displayPassWord.setBackgroundResource(ResourceLoader
                        .loadDrawableResourceId(
                                RegisterPhoneNumActivity.this,
                                "cs_pass_display"));
            }
        }
    };
    
    private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Only the first request is started here; registration and login continue from the
            // callbacks.
            mOpLogItem = new OpLogItem(RegisterPhoneNumActivity.this,
                    "3", mUserName);
            getSiteID();
        }
    };
    
    private void validCheck()
    {
        // Repeats the adapter's rules. For example, "abc12" has 5 characters and disables the
        // button; "abc123" has 6 and enables it.
        if (mPasswordEdit.getText().length() >= 6 && StringUtil.isAllInuptAllowed(mPasswordEdit.getText().toString()))
        {
            mSubmitButton.setEnabled(true);
        }
        else
        { 
            mSubmitButton.setEnabled(false);
        }
    }

    private void getSiteID()
    {
        // The dialog is non-cancelable and is shown right after the lookup is sent. It stays up
        // through registration and is dismissed by a later callback on failure or after login.
        setProgressDialogAutoCancelable(false);
        Bundle params = new Bundle();
        HttpRequest getIpCountryRequest = new GetIpCountryRequest(this, params);
        RequestManager.sendRequestAsyn(this, getIpCountryRequest,
            null, getHandler(new GetIpcallBack(this)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this, "CS_registering_message")));
    }
    
    private void userRegister(String account, int siteId)
    {
        String regAccount = account;
        // Turns an international "+" prefix into "00". For example, "+8613800000000" becomes
        // "008613800000000". String.replace changes every "+", not just the first.
        if(!TextUtils.isEmpty(account) && account.contains("+"))
        {
            regAccount = account.replace("+", "00");
        }
        
        UserInfo hwid = new UserInfo();
        hwid.setLanguageCode(BaseUtil.getLanguage(this));
        Bundle params = new Bundle();
        
        // The password is read from the field and encrypted at request time, so it reflects the
        // field as it stands when the site ID arrives.
        HttpRequest registerReq = new RegisterRequest(RegisterPhoneNumActivity.this, regAccount,
            PasswordEncrypter.encrypter(this, mPasswordEdit.getText().toString()), siteId, getRequestTokenType(),
            mAuthCode, params);
        RequestManager.sendRequestAsyn(RegisterPhoneNumActivity.this,
            registerReq, null,
            getHandler(new RegistercallBack(RegisterPhoneNumActivity.this)));
    }
    
    /**
     * Brings both values to the "00" form, then removes the country code when the number starts
     * with it. For example, country "+86" and phone "+8613800000000" become "0086" and
     * "008613800000000", which returns "13800000000". If either value is empty, the normalized
     * phone number is returned unchanged.
     */
    private String getShortUserName(String userCountryCode, String phoneNumber)
    {
        if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("+"))
        {
            phoneNumber = phoneNumber.replace("+", "00");
        }
        
        if(!TextUtils.isEmpty(userCountryCode) && userCountryCode.contains("+"))
        {
            userCountryCode = userCountryCode.replace("+", "00");
        }
        
        String shortNumber = phoneNumber;
        if(!TextUtils.isEmpty(userCountryCode) && !TextUtils.isEmpty(phoneNumber))
        {
            String tempCountryCode = userCountryCode;
            // Only a leading match is stripped; a number that does not start with the country code
            // is returned whole.
            if(phoneNumber.startsWith(tempCountryCode))
            {
                // 去掉号码前面的国家码
                shortNumber = phoneNumber.replaceFirst(tempCountryCode, "");
            }
        }
        return shortNumber;
    }
    
    private void userLogin()
    {
        Bundle parmas = new Bundle();
        // Logs in with the short user name, not the full international form that was used for
        // registration.
        HttpRequest loginReq = new LoginRequest(RegisterPhoneNumActivity.this,
            getShortUserName(mCountryCode, mUserName),
            PasswordEncrypter.encrypter(RegisterPhoneNumActivity.this,
                mPasswordEdit.getText().toString()), getRequestTokenType(), parmas);
                
        // The encrypted password is also passed to sendRequestAsyn. The callback receives the
        // shared account manager instance so the base login callback can save the account.
        RequestManager.sendRequestAsyn(RegisterPhoneNumActivity.this,
                loginReq,
                PasswordEncrypter
                    .encrypter(RegisterPhoneNumActivity.this, mPasswordEdit
                        .getText().toString()), getHandler(new LoginProcesscallBack(
                    RegisterPhoneNumActivity.this,
                    loginReq,
                    HwAccountManagerBuilder.getInstance(RegisterPhoneNumActivity.this))));
    }
    
    class GetIpcallBack extends ForegroundRequestCallback
    {
        public GetIpcallBack(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(Bundle result)
        {
            super.onSuccess(result);
            // A missing "siteID" defaults to 0, and registration still proceeds with that value.
            int siteID = result.getInt("siteID", 0);
            // Recreates the log entry so its timing starts with the registration request rather
            // than the click.
            mOpLogItem = new OpLogItem(RegisterPhoneNumActivity.this,
                "3", mUserName);
            userRegister(mUserName, siteID);
        }
        @Override
        public void onFail(Bundle result)
        {
            boolean isRequestSuccess = result.getBoolean("isRequestSuccess",
                    false);
            // The server-unavailable dialog appears only when the result reports isRequestSuccess
            // as true; in every case the base class's onFail still runs afterward.
            if(isRequestSuccess)
            {
                dismissRequestProgressDialog();
                AlertDialog dialog = UIUtil.createCommonDialog(RegisterPhoneNumActivity.this,
                    ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_server_unavailable_message"),
                    ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_server_unavailable_title")).create();
                // Registers the dialog with the activity's managed dialogs before showing it.
                addManagedDialog(dialog);
                dialog.show();
            }
            super.onFail(result);
        }
    }
    
    class LoginProcesscallBack extends BaseLoginCallback
    {
        
        public LoginProcesscallBack(Context context, HttpRequest request,
                IHwAccountManager accountManager)
        {
            super(context,  accountManager);
        }
        
        @Override
        public void onSuccess(Bundle result)
        {
            super.onSuccess(result);
            
            // Closes the progress dialog that has stayed up since getSiteID, through registration
            // and this login.
            dismissRequestProgressDialog();
            
            mOpLogItem.setRspTime(BaseUtil.getTimeString());
            OpLogUtil.recordOpLog(mOpLogItem, RegisterPhoneNumActivity.this);
            
            // Nothing is routed unless the base callback saved the account.
            if (isSaveAccountSuccess())
            {
                // 已经登录完成，跳转后续业务界面
                HwAccount account = getLoginedHwAccount();
                setCacheAccountInfo(account);
                if(isEmotionIntroduce)
                {
                    // With the old-introduce extra, RegisterTypeActivity is reopened with
                    // emotionRegisterOk, the stack above it is cleared, and this activity
                    // finishes.
                    boolean isOldIntroduce = getIntent().getBooleanExtra("isOldIntroduce", false);
                    if(isOldIntroduce)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("emotionRegisterOk", true);
                        intent.setClass(RegisterPhoneNumActivity.this, RegisterTypeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        RegisterPhoneNumActivity.this.startActivity(intent);
                        RegisterPhoneNumActivity.this.finish();
                    }
                    else
                    {
                        onLoginedComplete(true, null);
                    }
                }
                else if (!BaseUtil.checkIsInstallHuaweiAccount(RegisterPhoneNumActivity.this) || !BaseUtil.checkIsUseHuaweiAccount(RegisterPhoneNumActivity.this))
                {
                    // 如果setting切换帐号功能 帐号关闭 则走老流程
                    // 判断接口来源，如果来自登录界面，则返回LoginActivity
                    // 如果来自account manager，则需要返回account
                    Intent i = new Intent();
                    // Callers that come through the APK receive a cloud service token, derived
                    // from the login token and the request token type, in place of the raw token.
                    if(getFromAPK())
                    {
                        String st = BaseUtil.getCloudServiceToken(account.getTokenOrST(),
                            getRequestTokenType());
                        account.setTokenType(getRequestTokenType());
                        account.setTokenOrST(st);
                    }
                    
                    i.putExtra("hwaccount", account);
                    
                    // Account-manager callers get the account back as a result, app callers get a
                    // loginSuccess action with a cookie-free bundle, and all other callers return
                    // to LoginActivity marked completed.
                    if (getFromAccountMgr())
                    {
                        onLoginedComplete(true, i);
                    }
                    else if (StartActivityWay.FromApp == getStartActivityWay())
                    {
                        i.setAction("com.huawei.cloudserive.loginSuccess");
                        i.putExtra("bundle", account.getBundleFromAccountExcludeCookie());
                        onLoginedComplete(true, i);
                    }
                    else
                    {
                        i.putExtra("completed", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setClass(RegisterPhoneNumActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                }
                else
                {
                    // When the Huawei-account checks pass, the raw login result bundle is handed
                    // back instead of the account object.
                    onLoginedComplete(true, new Intent().putExtra("bundle", result));
                }
            }
        }
        @Override
        public void onFail(Bundle result)
        {
            boolean isRequestSuccess = result.getBoolean("isRequestSuccess",
                    false);
            // After registration, a failed login sends the user to LoginActivity prefilled with
            // mUserName and user type "1", and this screen closes.
            if(isRequestSuccess)
            {
                dismissRequestProgressDialog();
                Intent i = new Intent();
                i.setClass(RegisterPhoneNumActivity.this, LoginActivity.class);
                i.putExtra("loginWithUserName", true);
                i.putExtra("loginWithUserType", "1");
                i.putExtra("authAccount", mUserName);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            super.onFail(result);
        }
    }
    
    class RegistercallBack extends ForegroundRequestCallback
    {
        public RegistercallBack(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(Bundle result)
        {
            super.onSuccess(result);
            // The success toast shows the short number. The login starts while the progress dialog
            // from getSiteID is still up, and the log entry is recorded after the login request
            // has been sent.
            mOpLogItem.setRspTime(BaseUtil.getTimeString());
            UIUtil.makeToast(RegisterPhoneNumActivity.this, getString(ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_register_success"), getShortUserName(mCountryCode, mUserName)),
                Toast.LENGTH_LONG);
            userLogin();
            OpLogUtil.recordOpLog(mOpLogItem, RegisterPhoneNumActivity.this);
        }
        @Override
        public void onFail(Bundle result)
        {
            boolean isRequestSuccess = result.getBoolean("isRequestSuccess",
                    false);
            if(isRequestSuccess)
            {
                // The error is read from the "requestError" parcelable and is only looked at when
                // isRequestSuccess is true.
                ErrorStatus error = (ErrorStatus) result.getParcelable("requestError");
                dismissRequestProgressDialog();
                mOpLogItem.setRspTime(BaseUtil.getTimeString());
                // For code 70002002, a non-hottalk account tries to log in with the entered
                // password, and the progress dialog is shown again under a logging-in message. A
                // hottalk account only has its password cleared.
                if (70002002 == error.getErrorCode())
                {
                    if (mIsHottalkAccount)
                    {
                        cleanAllValue();
                    }
                    else
                    {
                        userLogin();
                        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(RegisterPhoneNumActivity.this, "CS_logining_message")));
                    }
                    mOpLogItem.setError(String.valueOf(error.getErrorCode()));
                }
                else
                {
                    // Any other code clears the password, so the user must enter it again before
                    // submitting.
                    cleanAllValue();
                    mOpLogItem.setError(String.valueOf(error.getErrorCode()));
                }
                // The log entry is recorded on each failure path that reports isRequestSuccess,
                // carrying the numeric error code.
                OpLogUtil.recordOpLog(mOpLogItem, RegisterPhoneNumActivity.this);
            }
            super.onFail(result);
        }
    }
    
    private void cleanAllValue()
    {
        // The password field is the only state reset here; the intent-supplied fields are kept for
        // a retry.
        mPasswordEdit.setText("");
    }
}
