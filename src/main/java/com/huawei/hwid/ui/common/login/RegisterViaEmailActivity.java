/*
 * Registers a new account by email address and then signs it straight in. Edits to the email and
 * password fields and changes to the agreement checkbox re-run validButton, which enables submit
 * only when every check passes. Submit stores the name and the encrypted password in fields, then
 * chains three asynchronous requests through callbacks: an IP-country request for a site ID, the
 * register request, and then a login request. Each callback reads the shared mUserName, mPassword
 * and mOpLogItem. After login the next screen depends on how this activity was started.
 */
package com.huawei.hwid.ui.common.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.datatype.SMSCountryInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetIpCountryRequest;
import com.huawei.hwid.core.model.http.request.LoginRequest;
import com.huawei.hwid.core.model.http.request.RegisterRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.manager.IHwAccountManager;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.ClickSpan;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.customctrl.AutoCompleteEmailEdit;
import com.huawei.hwid.ui.common.customctrl.ListViewAdapter;
import com.huawei.hwid.ui.common.customctrl.ListViewItem;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;
import com.huawei.hwid.ui.common.style.TextEditStyleAdapter;

import java.util.ArrayList;

public class RegisterViaEmailActivity extends LoginRegisterCommonActivity
{
    private static final String TAG = "RegisterViaEmailActivity";
    
    private EditText mPasswordEdit = null;
    
    private AutoCompleteEmailEdit mUserNameEdit = null;
    
    private Button mSubmitButton = null;
    
    private String mUserName = null;

    /**
     * Holds the encrypted form produced on submit, not the typed text; the same value is sent in
     * both the register and the login request.
     */
    private String mPassword = null;
    
    /**
     * Replaced twice per submission: GetIpcallBack creates one with type "3" that the register
     * callbacks fill in and record, then eMailUserLogin creates one with type "1" for the login
     * callback.
     */
    private OpLogItem mOpLogItem = null;
    
    private CheckBox mAgreeCheckBox;

    private TextView mCloudPolicy;
    
    private TextView displayPassWord;

    /**
     * Read once from the launching intent; it is passed into both policy ClickSpans and also
     * decides where the login callback goes.
     */
    private boolean isEmotionIntroduce = false;
    
    private PasswordStyleAdapter mPasswordStyleAdapter;
        
    private ListViewAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_register_email"),
                ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_register_email"));
        // Must be read before initResourceRefs, because setCloudPolicyText builds the ClickSpans
        // from this flag.
        isEmotionIntroduce = getIntent().getBooleanExtra("isEmotionIntroduce", false);
        initResourceRefs();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(mPasswordStyleAdapter != null)
        {
            // Any password tip still showing is closed when the configuration changes.
            mPasswordStyleAdapter.dismissTips();
        }
    }
    
    private void initResourceRefs()
    {
        mUserNameEdit = (AutoCompleteEmailEdit)findViewById(ResourceLoader.loadIdResourceId(this, "eMail_name"));
        mUserNameEdit.init();
        // The instance is not stored; it exists for its overridden hooks: an error on focus loss,
        // trimming a leading space, and clearing the error while typing.
        new TextEditStyleAdapter(mUserNameEdit)
        {
            @Override
            public String getEmptyInputErr()
            {
                return getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_email_address_error"));
            }
            
            @Override
            public void onFocusChangeCheck(View v, boolean hasFocus)
            {
                // Checks run only when focus leaves a non-empty field. The registration-name rule
                // is tested before the email format, so only the first failing message is shown.
                if(!hasFocus && mUserNameEdit != null && mUserNameEdit.getText()!= null && mUserNameEdit.getText().length() != 0)
                {
                    if (!StringUtil.isValidUsernameRegiste(mUserNameEdit.getText().toString()))
                    {
                        mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_username_error")));
                    }
                    else if (!StringUtil.isValidEmail(mUserNameEdit.getText().toString()))
                    {
                        mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_email_address_error")));
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            	if(s != null && s.toString() != null && s.toString().startsWith(" ") && s.toString().trim() != null 
            			&& s.toString().trim().length() > 0 && mUserNameEdit != null)
                {
            		mUserNameEdit.setText(s.toString().trim());
                    mUserNameEdit.setSelection(s.toString().trim().length());
                }
                validButton();
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                super.onTextChanged(s, start, before, count);
                if(!TextUtils.isEmpty(s) && s.toString() != null && s.toString().trim().length() > 0 
                		&& mUserNameEdit != null)
                {
                	// Suggestions are built from the trimmed text, so surrounding spaces do not
                	// affect them.
                	mUserNameEdit.createCandidateEmail(s.toString().trim());
                }
                // Clearing the error on every change lets validButton, which requires getError()
                // to be null, enable the button again; the error only returns on the next focus
                // loss.
                mUserNameEdit.setError(null);
            }
        };
        
        mPasswordEdit = (EditText)findViewById(ResourceLoader.loadIdResourceId(this, "input_password"));
        mPasswordStyleAdapter = new PasswordStyleAdapter(this, mPasswordEdit, true)
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                deleteExtraText(s);
                if(textView != null)
                {
                	// Three outcomes. Disallowed characters set an error and hide the tip. A
                	// length from 1 to 5, such as "abc" with length 3, shows the too-short tip.
                	// Anything else, including an empty field, clears both the tip and the error.
                	if(!StringUtil.isAllInuptAllowed(textView.getText().toString()))
                    {
                      	textView.setError(getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_password_input_invalid")));
                      	dismissTips();
                    }
                	else if (textView.length() < 6 && textView.length() > 0)
                    {
                        showTips(getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_password_too_short")));
                    }
                    else
                    {
                        dismissTips();
                        textView.setError(null);
                    }
                }
                // Runs after every edit so the submit button follows the current password.
                validButton();
            }
            
        }; 
                    
        mSubmitButton = (Button)findViewById(ResourceLoader.loadIdResourceId(this, "btn_submit"));
        // Starts disabled; only validButton enables it.
        mSubmitButton.setEnabled(false);
        mSubmitButton.setOnClickListener(mSubmitBtnListener);

        mCloudPolicy = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "intro_agent_email"));
        setCloudPolicyText();

        ListView rigisterByPhone = (ListView) findViewById(ResourceLoader.loadIdResourceId(this, "jump_phone_register"));
        // The link to phone registration is made visible only when the IP country's calling code
        // is one that SMS registration supports. Otherwise the list keeps the visibility set in
        // the layout.
        if (hasIpCountryCallingCodeInCountryInfoList(this))
        {
            rigisterByPhone.setVisibility(View.VISIBLE);
            setListView(rigisterByPhone);
        }

        mAgreeCheckBox = (CheckBox) findViewById(ResourceLoader.loadIdResourceId(this, "agree_policy_email"));
        mAgreeCheckBox.setOnCheckedChangeListener(mAgreePolicyListener);
        
        displayPassWord = (TextView)findViewById(ResourceLoader.loadIdResourceId(this, "display_pass"));
        displayPassWord.setOnClickListener(mDisplayPasswordListener);

    }

    private void setListView(ListView listview)
    {
        // One entry keyed "register"; listItenListener matches on this key.
        ArrayList<ListViewItem> data = new ArrayList<ListViewItem>();
        ListViewItem forgetItem = new ListViewItem("register",
                getString(ResourceLoader.loadStringResourceId(this, "CS_phone_register")));
        data.add(forgetItem);
        mListAdapter = new ListViewAdapter(this, data);
        listview.setAdapter(mListAdapter);
        listview.setOnItemClickListener(listItenListener);
    }

    protected AdapterView.OnItemClickListener listItenListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
        {
            if ("register".equals(((ListViewItem) (mListAdapter.getItem(position))).mKey))
            {
                Intent intent = new Intent();
                // Copying this activity's extras passes the same launch parameters to the phone
                // screen. CLEAR_TOP and finish() keep this email screen from staying behind it.
                intent.putExtras(getIntent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(RegisterViaEmailActivity.this, RegisterViaPhoneNumberActivity.class);
                startActivity(intent);
                finish();
            }
        }

    };

    private boolean hasIpCountryCallingCodeInCountryInfoList(Context context)
    {
        String ipCountryCallingCode = IpCountryUtil.getIpCountryCallingCode(context);
        LogX.i(TAG, "ipCountryCallingCode =" + ipCountryCallingCode);
        ArrayList<SMSCountryInfo> list = IpCountryUtil.getSMSAvailableCountryInfo(context);
        // Returns true at the first SMS country whose calling code equals the IP country's code;
        // an empty list gives false.
        if (!list.isEmpty())
        {
            for (SMSCountryInfo smsCountryInfo : list)
            {
                if (smsCountryInfo.getCallingCode().equals(ipCountryCallingCode))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void setCloudPolicyText()
    {
        // The confirmation text is formatted with the terms and policy titles, and each title is
        // then made clickable in turn.
        mCloudPolicy.setText(getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policyConfirm"),
                new String[]
                { getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_terms")),
                        getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policy")) }));

        // 0: terms, 2: privacy statement
        initClickPrivacyText(mCloudPolicy, getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_terms")),
                new ClickSpan(this, 0, isEmotionIntroduce));
        initClickPrivacyText(mCloudPolicy, getString(ResourceLoader.loadStringResourceId(this, "CS_hwid_policy")),
                new ClickSpan(this, 2, isEmotionIntroduce));
    }

    private void initClickPrivacyText(TextView clickText, String policy, ClickableSpan clickableSpan)
    {
        // Building the SpannableString from the view's current text keeps spans that are already
        // set, so the second call adds the policy link without losing the terms link. For example,
        // in "Agree to Terms" the title "Terms" starts at 9, giving a span from 9 to 14. The title
        // must occur in the text, since indexOf returns -1 otherwise.
        SpannableString spanableInfo = new SpannableString(clickText.getText());
        int startIndex = clickText.getText().toString().indexOf(policy);
        int endIndex = startIndex + policy.length();
        spanableInfo.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickText.setText(spanableInfo);
        // LinkMovementMethod is what routes taps on the text to the ClickSpans.
        clickText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CompoundButton.OnCheckedChangeListener mAgreePolicyListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            validButton();
        }

    };

    private void validButton()
    {
        if (mSubmitButton != null)
        {
            // Every condition must hold: no error on the email field, a password of at least 6
            // allowed characters, a name that passes both the email and the registration-name
            // checks, and the box checked. The state is recomputed in full on each call, so any
            // single failure disables the button.
            if (mUserNameEdit != null && mUserNameEdit.getError() == null && mPasswordEdit != null
                    && mPasswordEdit.getText() != null
                    && mPasswordEdit.getText().length() >= 6
                    && mUserNameEdit.getText() != null
                    && StringUtil.isValidEmail(mUserNameEdit.getText().toString())
                    && StringUtil.isAllInuptAllowed(mPasswordEdit.getText().toString())
                    && StringUtil.isValidUsernameRegiste(mUserNameEdit.getText().toString())
                    && mAgreeCheckBox != null && mAgreeCheckBox.isChecked())
            {
                mSubmitButton.setEnabled(true);
            }
            else
            {
                mSubmitButton.setEnabled(false);
            }
        }
    }
    
    private View.OnClickListener mDisplayPasswordListener = new View.OnClickListener()
    {
        // Visibility state lives in this listener instance and starts hidden, so the first click
        // shows the password.
        private boolean isDisplay = false;
        
        @Override
        public void onClick(View v)
        {
            isDisplay = !isDisplay;
            UIUtil.changeInputType(mPasswordEdit, isDisplay);
            // While the password is visible the "undisplay" icon is set; hiding it restores the
            // "display" icon.
            if(isDisplay)
            {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(RegisterViaEmailActivity.this, "cs_pass_undisplay"));
            }
            else
            {
                displayPassWord.setBackgroundResource(ResourceLoader.loadDrawableResourceId(RegisterViaEmailActivity.this, "cs_pass_display"));
            }
        }
    };

    private View.OnClickListener mSubmitBtnListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Both values are captured once at submit. The callbacks use these fields rather than
            // reading the views again, so later edits do not change the request chain.
            mUserName = mUserNameEdit.getText().toString();
            mPassword = PasswordEncrypter.encrypter(RegisterViaEmailActivity.this, mPasswordEdit.getText().toString());
            getSiteID();
        }
    };
    
    private void getSiteID()
    {
        // The user cannot cancel the progress dialog while the chained requests run. It is closed
        // by the failing callbacks or by the login callback; register success leaves it showing
        // across into the login.
        setProgressDialogAutoCancelable(false);

        HttpRequest requestHandler = new GetIpCountryRequest(this, new Bundle());
        // Registration needs a site ID, so this request comes first, and GetIpcallBack then calls
        // userRegister.
        RequestManager.sendRequestAsyn(this, requestHandler, null, getHandler(new GetIpcallBack(this)));

        String regtip = getString(ResourceLoader.loadStringResourceId(this, "CS_registering_message"));
        showRequestProgressDialog(regtip);
    }
    
    private void userRegister(String userName, String password, int siteID)
    {
        Bundle bundle = new Bundle();
        HttpRequest requestHandler;
        // The request carries the encrypted password and the site ID from the IP-country response,
        // together with an empty bundle.
        requestHandler = new RegisterRequest(this, userName, password, siteID, getRequestTokenType(), null, bundle);
        RequestManager.sendRequestAsyn(this, requestHandler, null, getHandler(new CloudRegistecallBack(this)));
    }
    private void eMailUserLogin()
    {
        Bundle bundle = new Bundle();

        HttpRequest requestHandler = new LoginRequest(this, mUserName, mPassword, getRequestTokenType(), bundle);
        // The encrypted password is also passed as sendRequestAsyn's third argument, alongside the
        // handler that wraps the login callback.
        RequestManager.sendRequestAsyn(this, requestHandler, mPassword,
                                       getHandler(new CloudLogincallBack(this, HwAccountManagerBuilder.getInstance(this))));

        // Created right after the login request is sent; CloudLogincallBack stamps its response
        // time and records it.
        mOpLogItem = new OpLogItem(this, "1", mUserName);
    }
    
    class CloudLogincallBack extends BaseLoginCallback
    {

        public CloudLogincallBack(Context c, IHwAccountManager mgr)
        {
            super(c, mgr);
        }

        public void onSuccess(Bundle bundle)
        {
            // The superclass runs first, because the checks below rely on isSaveAccountSuccess and
            // getLoginedHwAccount.
            super.onSuccess(bundle);
            dismissRequestProgressDialog();
            //登录操作结束，埋点
            mOpLogItem.setRspTime(BaseUtil.getTimeString());
            OpLogUtil.recordOpLog(mOpLogItem, RegisterViaEmailActivity.this);

            /* 账号保存成功后，更新缓存的账号信息*/
            if (isSaveAccountSuccess())
            {
                HwAccount account = getLoginedHwAccount();
                setCacheAccountInfo(account);

                if (isEmotionIntroduce)
                {
                    // With the old-introduce extra, RegisterTypeActivity is brought to the front
                    // with emotionRegisterOk; neither branch of this flag calls finish().
                    boolean osOldIntroduce = getIntent().getBooleanExtra("isOldIntroduce", false);
                    if (osOldIntroduce)
                    {
                        Intent i = new Intent();
                        i.putExtra("emotionRegisterOk", true);
                        i.setClass(RegisterViaEmailActivity.this, RegisterTypeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(i);
                    }
                    else
                    {
                        onLoginedComplete(true, null);
                    }
                }
                else
                {
                    // When both checks pass, the login response bundle is handed back through
                    // onLoginedComplete as it is.
                    if (BaseUtil.checkIsInstallHuaweiAccount(RegisterViaEmailActivity.this)
                            && BaseUtil.checkIsUseHuaweiAccount(RegisterViaEmailActivity.this))
                    {
                        Intent i = new Intent();
                        i.putExtra("bundle", bundle);
                        onLoginedComplete(true, i);
                    }
                    else
                    {
                        if (getFromAPK())
                        {
                            // When started from an APK, the account's token is converted for the
                            // requested token type before the account is passed on.
                            String msg = BaseUtil.getCloudServiceToken(account.getTokenOrST(),
                                    getRequestTokenType());
                            account.setTokenType(getRequestTokenType());
                            account.setTokenOrST(msg);
                        }

                        Intent i = new Intent();
                        i.putExtra("hwaccount", account);
                        // Three destinations: back to the account manager, the broadcast-style
                        // action for callers started from an app, or LoginActivity marked
                        // completed. The finish() below runs after each of them.
                        if(getFromAccountMgr())
                        {
                            onLoginedComplete(true, i);
                        }
                        else if (StartActivityWay.FromApp == getStartActivityWay())
                        {
                            // start APK by old way
                            i.setAction("com.huawei.cloudserive.loginSuccess");
                            i.putExtra("bundle", account.getBundleFromAccountExcludeCookie());
                            onLoginedComplete(true, i);
                            LogX.i(TAG, "start APK by old way, start activity to StartUpGuideLoginActivity");
                        }
                        else
                        {
                            i.putExtra("completed", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.setClass(RegisterViaEmailActivity.this, LoginActivity.class);

                            startActivity(i);
                        }
                        finish();
                    }
                }
            }
        }
        
        public void onFail(Bundle bundle)
        {
            // Only failures flagged isRequestSuccess are handled here: the dialog is closed and
            // LoginActivity opens with the new email filled in, so the account can be signed in by
            // hand. super.onFail runs in either case.
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                dismissRequestProgressDialog();
                Intent i = new Intent();
                i.setClass(RegisterViaEmailActivity.this, LoginActivity.class);
                i.putExtra("loginWithUserName", true);
                i.putExtra("loginWithUserType", "1");
                i.putExtra("authAccount", mUserName);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            super.onFail(bundle);
            // 登录失败直接关闭当前REG 界面，跳转到LoginActivity界面
        }
    }
    
    class CloudRegistecallBack extends ForegroundRequestCallback
    {

        public CloudRegistecallBack(Context context)
        {
            super(context);
        }
        
        public void onSuccess(Bundle bundle)
        {
            // Records the registration time, shows a toast with the address and starts the login;
            // the progress dialog stays open for it.
            super.onSuccess(bundle);
            mOpLogItem.setRspTime(BaseUtil.getTimeString());
            String toastText = getString(ResourceLoader.loadStringResourceId(getApplicationContext(), "CS_register_success"), mUserName);
            UIUtil.makeToast(getApplicationContext(), toastText, Toast.LENGTH_LONG);
            
            OpLogUtil.recordOpLog(mOpLogItem, RegisterViaEmailActivity.this);

            eMailUserLogin();
        }
        
        public void onFail(Bundle bundle)
        {
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                // The error is read from the bundle only on this flagged path.
                ErrorStatus error = bundle.getParcelable("requestError");
                dismissRequestProgressDialog();
                mOpLogItem.setRspTime(BaseUtil.getTimeString());
                // 70002002: user name already exists
                if (70002002 == error.getErrorCode())
                {
                    // The email field is focused with its text selected so a new address can be
                    // typed over it, and the password is cleared.
                    mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_username_already_exist")));
                    mUserNameEdit.requestFocus();
                    mUserNameEdit.selectAll();
                    mPasswordEdit.setText("");
                    mOpLogItem.setError(String.valueOf(error.getErrorCode()));
                }
                else
                {
                    // Any other code shows a server-unavailable dialog; addManagedDialog registers
                    // it with the activity.
                    AlertDialog a = UIUtil.createCommonDialog(RegisterViaEmailActivity.this,
                            ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_server_unavailable_message"),
                            ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_server_unavailable_title")).create();
        
                    addManagedDialog(a);
                    a.show();
                    mOpLogItem.setError(String.valueOf(error.getErrorCode()));
                }
                // Recorded in both branches, after the error code has been set.
                OpLogUtil.recordOpLog(mOpLogItem, RegisterViaEmailActivity.this);
            }
            super.onFail(bundle);
            
        }
    }
    
    class GetIpcallBack  extends ForegroundRequestCallback
    {
        public GetIpcallBack(Context context)
        {
            super(context);
        }
        
        public void onSuccess(Bundle bundle)
        {
            super.onSuccess(bundle);

            // Bundle.getInt returns 0 when the key is absent, so a response without a site ID
            // registers with 0.
            int siteID = bundle.getInt("siteID");
           
            mOpLogItem = new OpLogItem(RegisterViaEmailActivity.this, "3", mUserName);
            // Registrations started from setup are marked OOBE in the op log.
            if (StartActivityWay.FromSetup == getStartActivityWay())
            {
                mOpLogItem.setOOBE(true);
            }
            // Uses the name and encrypted password captured at submit.
            userRegister(mUserName, mPassword, siteID);
        }
        
        public void onFail(Bundle bundle)
        {
            boolean isRequestSuccess = bundle.getBoolean("isRequestSuccess", false);
            if (isRequestSuccess)
            {
                // On a flagged failure the chain stops here, so no register request is sent; the
                // dialog explains the failure instead.
                dismissRequestProgressDialog();
                AlertDialog a = UIUtil.createCommonDialog(RegisterViaEmailActivity.this,
                        ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_server_unavailable_message"),
                        ResourceLoader.loadStringResourceId(RegisterViaEmailActivity.this, "CS_server_unavailable_title")).create();

                addManagedDialog(a);
                a.show();
            }
            super.onFail(bundle);
        }
    }
}
