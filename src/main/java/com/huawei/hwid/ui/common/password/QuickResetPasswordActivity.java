/*
 * Lets a user replace a password: the old password, account and ID arrive as intent extras, and
 * the new one is typed into a field. The OK button stays disabled until the field holds at least
 * six characters, and a click also checks the allowed characters before sending an asynchronous
 * update request with both passwords passed through PasswordEncrypter. On success, the callback
 * stores the new password in the matching system account while keeping its "cloud" auth token. It
 * then shows a dialog whose dismissal returns result code 33 and finishes the activity.
 */
package com.huawei.hwid.ui.common.password;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.hwid.core.encrypt.MD5;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.UpdateUserPwdByOldRequest;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

public class QuickResetPasswordActivity extends BaseActivity
{
    private static final String TAG = "QuickResetPasswordActivity";

    private EditText password_et;

    private CheckBox showPswd_chk;

    private Button ok_btn;

    private Button cancel_btn;

    /**
     * Intent extra keys read in initResources; a missing extra leaves the matching field null.
     */
    private final String PARA_ORI_PHONENUM = "ori_phoneNum";

    private final String PARA_HUAWEIID = "huaweiid";

    private final String PARA_PASSWORD = "password";

    private AlertDialog mSuccDialog;

    private String mUserAcct;

    private String mPassword;

    private String mOriPassword;

    private String mHuaweiID;

    /**
     * Result code reported to the caller only when the success dialog is dismissed; the cancel
     * button finishes without setting any result.
     */
    private final int RESETPSWD_RES_CODE = 33;

    /**
     * Last enable state computed by mPasswordWatcher; it is kept when the field reference is still
     * null.
     */
    private boolean ok_btn_enable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_quick_resetpassword"));
        initResources();
    }

    private void initResources()
    {
        mUserAcct = getIntent().getStringExtra(PARA_ORI_PHONENUM);
        mHuaweiID = getIntent().getStringExtra(PARA_HUAWEIID);
        mOriPassword = getIntent().getStringExtra(PARA_PASSWORD);

        password_et = (EditText)findViewById(ResourceLoader.loadIdResourceId(this, "quick_pswd_et"));
        showPswd_chk = (CheckBox)findViewById(ResourceLoader.loadIdResourceId(this, "display_pwd"));
        ok_btn = (Button)findViewById(ResourceLoader.loadIdResourceId(this, "ok_btn"));
        // Starts disabled because the watcher only runs on text changes, so an untouched empty
        // field never enables it.
        ok_btn.setEnabled(false);
        cancel_btn = (Button)findViewById(ResourceLoader.loadIdResourceId(this, "cancel_btn"));

        password_et.addTextChangedListener(mPasswordWatcher);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Captured at click time; the success callback reuses mPassword to update the
                // system account, so it must be set before resetPswd runs.
                mPassword = password_et.getText().toString();
                if (verifyPassword(mPassword))
                {
                    resetPswd();
                }
            }
        });
        
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        showPswd_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UIUtil.changeInputType(password_et, isChecked);
            }
        });

    }

	/**
	 * Enables OK only at six or more characters: typing "abcde" (length 5) keeps it disabled, and
	 * the sixth character enables it. Deleting back below six disables it again.
	 */
	private final TextWatcher mPasswordWatcher = new TextWatcher() 
	{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
        	if(password_et != null)
        	{
        		if(password_et.getText().length() < 6)
        		{
        			ok_btn_enable = false;
        		}
        		else
        		{
        			ok_btn_enable = true;
        		}
        	}
        	ok_btn.setEnabled(ok_btn_enable);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {

        }
		@Override
		public void afterTextChanged(Editable s) 
		{

		}
    };
    
    /**
     * Character check that complements the watcher's length rule; on failure the error is shown on
     * the field and no request is sent.
     */
    private boolean verifyPassword(String password)
    {
        boolean isValid = false;
        if (!StringUtil.isAllInuptAllowed(password))
        {
            password_et.setError(getString(ResourceLoader.loadStringResourceId(this, "CS_password_input_invalid")));
        }
        else
        {
            isValid = true;
        }
        return isValid;

    }

    private void resetPswd()
    {
        Bundle resetPswdBundle = new Bundle();
        // Old and new passwords go through the same encrypter before sending; the bundle is passed
        // in empty.
        HttpRequest request = new UpdateUserPwdByOldRequest(this, mUserAcct, PasswordEncrypter.encrypter(this,
                mOriPassword), PasswordEncrypter.encrypter(this, mPassword), resetPswdBundle);
        RequestManager.sendRequestAsyn(this, request, mUserAcct, getHandler(new ResetPswdcallBack(this, request)));
        showRequestProgressDialog(null);
    }

    class ResetPswdcallBack extends BaseActivity.ForegroundRequestCallback
    {
        public ResetPswdcallBack(Context context, HttpRequest request)
        {
            super(context);
        }

        @Override
        public void onSuccess(Bundle bundle)
        {
            super.onSuccess(bundle);
            LogX.v(TAG, "reset password succ");
            UIUtil.makeToast(QuickResetPasswordActivity.this, "reset password succ",Toast.LENGTH_LONG);

            AccountManager acctMgr = AccountManager.get(QuickResetPasswordActivity.this);
            // Only an account of this type whose name equals mHuaweiID is updated. If none match,
            // or mHuaweiID is null, nothing is stored locally but the success dialog still
            // appears.
            Account[] accts = acctMgr.getAccountsByType("com.huawei.hwid");
            for (Account acct : accts)
            {
                if (!acct.name.equals(mHuaweiID))
                {
                    continue;
                }
                // The stored password is the MD5 of the encrypted form, not the typed text.
                String newPswd = MD5.getMD5str(PasswordEncrypter.encrypter(QuickResetPasswordActivity.this, mPassword));
                // The token is read before setPassword and written back afterwards because setting
                // an account's password clears its stored auth tokens; without this the "cloud"
                // token would be lost.
                String authToken = acctMgr.peekAuthToken(acct, "cloud");
                acctMgr.setPassword(acct, newPswd);
                acctMgr.setAuthToken(acct, "cloud", authToken);
                break;
            }
            
            mSuccDialog = createSuccDialog();
            addManagedDialog(mSuccDialog);
            mSuccDialog.show();
        }
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing here fires mModifyPwdSuccListener, so leaving the screen after success also
        // reports code 33 and finishes the activity. Clearing the field stops a second dismissal
        // on a later pause.
        if (null != mSuccDialog)
        {
            mSuccDialog.dismiss();
            mSuccDialog = null;
        }
    };
    
    private DialogInterface.OnDismissListener mModifyPwdSuccListener = new DialogInterface.OnDismissListener()
    {
        
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            setResult(RESETPSWD_RES_CODE);
            QuickResetPasswordActivity.this.finish();
        }
    };
    
    /**
     * The title is passed as a resource id while the message is resolved to a string first; the
     * dismiss listener is attached so that every way of closing the dialog ends the activity.
     */
    private AlertDialog createSuccDialog()
    {
        AlertDialog.Builder builder = UIUtil.createCommonDialog(QuickResetPasswordActivity.this,
                ResourceLoader.loadStringResourceId(this, "CS_prompt_dialog_title"),
                getString(ResourceLoader.loadStringResourceId(this, "CS_modify_pwd_succ")));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(mModifyPwdSuccListener);
        return dialog;
    }
    
}
