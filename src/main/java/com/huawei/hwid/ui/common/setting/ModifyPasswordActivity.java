/*
 * Lets the user change their account password by entering the old password, a new one and a
 * confirmation. Text watchers on the three fields show inline tips and errors, and they re-run
 * validateModifyButton so that the button is enabled only when the input passes basic checks. A
 * click compares the fields, encrypts both passwords with PasswordEncrypter and sends an
 * UpdateUserPwdByOldRequest asynchronously. UpdatePwdcallBack then either updates the stored
 * account password and shows a success dialog whose dismissal finishes the activity, or flags the
 * old-password field.
 */
package com.huawei.hwid.ui.common.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.hwid.core.encrypt.MD5;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.UpdateUserPwdByOldRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;

/**
 * 
 * activity for modifying password
 */
public class ModifyPasswordActivity extends BaseActivity {
   
	private EditText mOldPwdEdit;
    
    private EditText mNewPwdEdit;
    
    private EditText mConfirmPwdEdit;
    
    private PasswordStyleAdapter mNewPwdStyleAdapter;
    
    private PasswordStyleAdapter mConfirmPwdStyleAdapter;
    
    /**
     * Set on click and read again in UpdatePwdcallBack.onSuccess to store the new password
     * locally, so it must still hold the submitted value when the response arrives.
     */
    private String mNewPassword;
    
    private String mOldPassword;
    
    /**
     * Taken from the intent's accountName extra or from getAccountName(), and used both as the
     * request's user name and as the local account name.
     */
    private String mUserName;
   
    private Button mModifyButton;
    
    /**
     * Non-null only between a successful response and the next onPause; dismissing it triggers
     * mModifyPwdSuccListener.
     */
    private AlertDialog mSuccDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(ResourceLoader.loadStringResourceId(this, "CS_modify_pwd_title"),
        		ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_modify_password_activity"));
        // Must run after setContentView, because it looks up the views inflated from that layout.
        initResourceRefs();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Hides any tip the two adapters are showing when the configuration changes.
        if (mNewPwdStyleAdapter != null)
        {
            mNewPwdStyleAdapter.dismissTips();
        }
        if (mConfirmPwdStyleAdapter != null)
        {
            mConfirmPwdStyleAdapter.dismissTips();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // Dismissing the dialog also fires mModifyPwdSuccListener, so pausing while the success
        // dialog is up finishes the activity.
        if (mSuccDialog != null)
        {
        	mSuccDialog.dismiss();
        	mSuccDialog = null;
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    private void initResourceRefs()
    {
        mOldPwdEdit = (EditText)findViewById(ResourceLoader.loadIdResourceId(this, "old_pwd_edit"));
        mNewPwdEdit = (EditText)findViewById(ResourceLoader.loadIdResourceId(this, "new_pwd_edit"));
        mConfirmPwdEdit = (EditText)findViewById(ResourceLoader.loadIdResourceId(this, "confirm_pwd_edit"));
        
        mModifyButton = (Button)findViewById(ResourceLoader.loadIdResourceId(this, "btn_modify"));
        // Starts disabled, and only validateModifyButton enables it.
        mModifyButton.setEnabled(false);
        
        mModifyButton.setOnClickListener(mModifyPwdBtnListener);
        
        // 检测原密码输入
        new PasswordStyleAdapter(this, mOldPwdEdit, false) {
        	
        	@Override
        	public void afterTextChanged(Editable s) {
        		super.afterTextChanged(s);
	            validateModifyButton();
        	}
		};
		mNewPwdStyleAdapter = new PasswordStyleAdapter(this, mNewPwdEdit, true)
        {
           
            @Override
            public void afterTextChanged(Editable s)
            {
                deleteExtraText(s);
                if (textView != null)
                {
                    // Disallowed characters take priority over length: an error is set and the tip
                    // is hidden. For example, three allowed characters show the too-short tip,
                    // while an empty field falls through to the else branch and clears everything.
                    if (!StringUtil.isAllInuptAllowed(textView.getText().toString()))
                    {
                        textView.setError(getString(ResourceLoader.loadStringResourceId(ModifyPasswordActivity.this, ("CS_password_input_invalid"))));
                        dismissTips();
                    }                    
                    else if (textView.length() < 6 
                    		&& textView.length() > 0)
                    {
                        showTips(getString(ResourceLoader.loadStringResourceId(ModifyPasswordActivity.this, ("CS_password_too_short"))));
                    }
                    else
                    {
                        dismissTips();
                        textView.setError(null);
                    }
                }
                // Runs after every branch, so the button state always reflects the current text.
                validateModifyButton(); 
            }
        };
        // Applies the same character and length checks as the new-password field, independently.
        mConfirmPwdStyleAdapter = new PasswordStyleAdapter(this, mConfirmPwdEdit, true)
        {
            
            @Override
            public void afterTextChanged(Editable s)
            {
                deleteExtraText(s);
                if (textView != null)
                {
                    if (!StringUtil.isAllInuptAllowed(textView.getText().toString()))
                    {
                        textView.setError(getString(ResourceLoader.loadStringResourceId(ModifyPasswordActivity.this, ("CS_password_input_invalid"))));
                        dismissTips();
                    }                    
                    else if (textView.length() < 6 
                    		&& textView.length() > 0)
                    {
                        showTips(getString(ResourceLoader.loadStringResourceId(ModifyPasswordActivity.this, ("CS_password_too_short"))));
                    }
                    else
                    {
                        dismissTips();
                        textView.setError(null);
                    }
                }
                validateModifyButton();
            }
        };
        
        mOldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The accountName extra is used only when isFromApk is explicitly false; because the
        // default is true, a missing extra ignores accountName.
        if (getIntent() != null) {
			if (!getIntent().getBooleanExtra("isFromApk",
					true)) {
				mUserName = getIntent().getStringExtra(
						"accountName");
			}
		}
		// Falls back when the extra was skipped, missing or empty.
		if (TextUtils.isEmpty(mUserName)) {
			mUserName = getAccountName();
		}
    }
    
    private View.OnClickListener mModifyPwdBtnListener = new View.OnClickListener()
    {

		@Override
		public void onClick(View v) {
			mNewPassword = mNewPwdEdit.getText().toString();
			mOldPassword = mOldPwdEdit.getText().toString();

			// Content is compared only here, because validateModifyButton checks lengths alone.
			// For example, "abcdef" and "abcdeg" enable the button but are rejected at this point,
			// which clears both new fields and puts an error on the new-password field.
			if (!mNewPassword.equals(mConfirmPwdEdit.getText().toString())) {
				mConfirmPwdEdit.setText("");
				mConfirmPwdEdit.setError(null);
				mNewPwdEdit.setText("");
				mNewPwdEdit.requestFocus();
				mNewPwdEdit.setError(getString(ResourceLoader
						.loadStringResourceId(ModifyPasswordActivity.this,
								"CS_input_password_is_different")));
			} else if (mNewPassword.equals(mOldPassword)) {
				// A new password identical to the old one is rejected with the same field reset,
				// but with a different message.
				mConfirmPwdEdit.setText("");
				mConfirmPwdEdit.setError(null);
				mNewPwdEdit.setText("");
				mNewPwdEdit.requestFocus();
				mNewPwdEdit.setError(getString(ResourceLoader
						.loadStringResourceId(ModifyPasswordActivity.this,
								"CS_new_pwd_invalid")));
			} else {
				// Only the PasswordEncrypter output is sent; the plain texts stay in mOldPassword
				// and mNewPassword.
				updatePassword(mUserName,
						PasswordEncrypter.encrypter(
								ModifyPasswordActivity.this, mOldPassword),
						PasswordEncrypter.encrypter(
								ModifyPasswordActivity.this, mNewPassword));
			}
		}
    };
    
    private DialogInterface.OnDismissListener mModifyPwdSuccListener = new DialogInterface.OnDismissListener()
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Any way of closing the success dialog ends the activity.
            finish();
        }

    };

    private void  validateModifyButton()
    {
        // Enabled only when the old password is non-empty, the new and confirmation fields are at
        // least 6 long and of equal length, and all three contain only allowed characters. For
        // example, a new password of 6 characters with a confirmation of 7 leaves the button
        // disabled.
        if ((mOldPwdEdit.length() > 0)
                && (mNewPwdEdit.length() >= 6) 
                && (mConfirmPwdEdit.length() >= 6) 
                && (mNewPwdEdit.length() == mConfirmPwdEdit.length())
                && StringUtil.isAllInuptAllowed(mOldPwdEdit.getText().toString(), 
                        mNewPwdEdit.getText().toString(), mConfirmPwdEdit.getText().toString()))
        {
            mModifyButton.setEnabled(true);
        }
        else
        {
            mModifyButton.setEnabled(false);
        }
    }
    
    private AlertDialog createSuccDialog()
    {
        AlertDialog.Builder builder = 
            UIUtil.createCommonDialog(this, ResourceLoader.loadStringResourceId(this, "CS_prompt_dialog_title") ,
                    getString(ResourceLoader.loadStringResourceId(this, "CS_modify_pwd_succ")));
        AlertDialog dialog = builder.create();      
        dialog.setOnDismissListener(mModifyPwdSuccListener);
        return dialog;
    }
    
    private void updatePassword(String username,String oldPassword, String newPassword)
    {
        Bundle updatePwdBundle = new Bundle();
		HttpRequest request = new UpdateUserPwdByOldRequest(this, username,
				oldPassword, newPassword, updatePwdBundle);
		// The response reaches UpdatePwdcallBack through the handler from getHandler; the progress
		// dialog is shown right after the request is queued.
		RequestManager.sendRequestAsyn(ModifyPasswordActivity.this, request,
				username, getHandler(new UpdatePwdcallBack(this, request)));
		// ProgressDialog
		showRequestProgressDialog(null);
    }
    
    class UpdatePwdcallBack extends ForegroundRequestCallback
    {

		public UpdatePwdcallBack(Context ctx, HttpRequest request) {
			super(ctx);
		}

		@Override
		public void onSuccess(Bundle bundle) {
			super.onSuccess(bundle);
			AccountManager accountMgr = AccountManager
					.get(ModifyPasswordActivity.this);
			// The local account is touched only when a user name is known and both BaseUtil checks
			// pass; otherwise only the success dialog is shown.
			if (!TextUtils.isEmpty(mUserName)
					&& BaseUtil.checkIsInstallHuaweiAccount(ModifyPasswordActivity.this)
					&& BaseUtil.checkIsUseHuaweiAccount(ModifyPasswordActivity.this)) {
				Account account = new Account(mUserName,
						"com.huawei.hwid");
				// The cached "cloud" token is read before setPassword and written back afterwards,
				// because AccountManager.setPassword clears the account's auth tokens.
				String token = accountMgr.peekAuthToken(account,
						"cloud");
				// The stored password is the MD5 of the encrypted new password, not the plain
				// text.
				accountMgr.setPassword(
						account,
						MD5.getMD5str(PasswordEncrypter.encrypter(
								ModifyPasswordActivity.this, mNewPassword)));
				accountMgr.setAuthToken(account,
						"cloud", token);
			}
			// The dialog is registered with addManagedDialog and kept in mSuccDialog so that
			// onPause can dismiss it.
			mSuccDialog = createSuccDialog();
			addManagedDialog(mSuccDialog);
			mSuccDialog.show();
		}

		@Override
		public void onFail(Bundle bundle) {
			// A true isRequestSuccess flag is treated as the server rejecting the old password, so
			// that field is cleared, given an error and focused; super.onFail runs in every case.
			boolean isRequestSuccess = bundle.getBoolean(
					"isRequestSuccess", false);
			if (isRequestSuccess) {
				mOldPwdEdit.setText("");
				mOldPwdEdit
						.setError(getString(ResourceLoader
								.loadStringResourceId(
										ModifyPasswordActivity.this,
										"CS_error_old_pwd_message")));
				mOldPwdEdit.requestFocus();
			}
			super.onFail(bundle);
		}
    }
}
