/*
 * Shows a login form inside a CustomAlertDialog hosted by this activity and reports how the login
 * ended. onCreate builds the themed dialog, and initResourceRefs then wires the views and shows
 * it. initResourceRefs must run after the dialog exists, because it configures and shows
 * mLoginDialog. The cancel listener and onNewIntent decide the outcome by checking whether the
 * account app is installed and in use, how the activity was started, and whether it came from the
 * account manager. Depending on that, they broadcast to the requesting package, broadcast to this
 * package, or set the activity result, and then finish.
 */
package com.huawei.hwid.ui.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.BroadcastUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.ui.common.UIUtil;
import com.huawei.hwid.ui.common.customctrl.CustomAlertDialog;
import com.huawei.hwid.ui.common.style.PasswordStyleAdapter;
import com.huawei.hwid.ui.common.style.TextEditStyleAdapter;

public class LoginDialog extends LoginBaseActivity {
    private static final String TAG = "LoginDialog";

    /**
     * Zero does two jobs here: it is the value getIdentifier returns when the theme resource is
     * absent, and it is the theme id passed to the dialog to leave its theme unset.
     */
    private static final int NEEDLESS_SETTING_THEME = 0;

    /**
     * Created in onCreate and then used by onDestroy, onNewIntent and uiProcessAfterLoginBtnClick.
     */
    private CustomAlertDialog mLoginDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before any content is attached, which is why it precedes building the
        // dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int themeID = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        // On SDK 15, or when the theme is missing (themeID 0), the dialog uses Holo Light; on SDK
        // 16 or later with the theme present, it gets theme 0.
        if (Build.VERSION.SDK_INT < 16 || themeID == NEEDLESS_SETTING_THEME) {
            mLoginDialog = new CustomAlertDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            mLoginDialog = new CustomAlertDialog(this, NEEDLESS_SETTING_THEME);
        }
        initResourceRefs();

        OpLogItem item = new OpLogItem(this, "8");
        // Launches from setup flag the op log item as OOBE before it is recorded.
        if (StartActivityWay.FromSetup == getStartActivityWay()) {
            item.setOOBE(true);
        }
        OpLogUtil.recordOpLog(item, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard covers destruction before onCreate has assigned the dialog.
        if (mLoginDialog != null) {
            mLoginDialog.cleanupDialog(true);
        }
    }

    private void initResourceRefs() {
        // The view is inflated with no parent; it is attached later through mLoginDialog.setView.
        View dialogView = View.inflate(this, ResourceLoader.loadLayoutResourceId(this, "cs_login_dialog"), null);

        // 登录按钮
        mLoginBtn = (Button) dialogView.findViewById(ResourceLoader.loadIdResourceId(this, "btn_login"));
        mRegisterForgetListView = (ListView) dialogView.findViewById(ResourceLoader
                .loadIdResourceId(this, "listview_register_reset"));
        mUserNameEdit = (EditText) dialogView.findViewById(ResourceLoader.loadIdResourceId(this, "user_name"));
        mPasswordEdit = (EditText) dialogView.findViewById(ResourceLoader.loadIdResourceId(this, "user_password"));

        // 注册或者重置帮助
        setListViewAdapter();
        mRegisterForgetListView.setDividerHeight(0);
        mRegisterForgetListView.setOnItemClickListener(mItemClickListener);

        // The button starts disabled, and both text watchers call validLoginButton to re-enable it
        // as input changes.
        mLoginBtn.setEnabled(false);
        mLoginBtn.setOnClickListener(mLoginBtnListener);

        new TextEditStyleAdapter(mUserNameEdit) {
            @Override
            public void onFocusChangeCheck(View v, boolean hasFocus) {
                // The check runs only when the field loses focus and is not empty; leaving an
                // empty field changes no error state.
                if (!hasFocus && mUserNameEdit.getText().length() != 0) {
                    if (!StringUtil.isValidUsername(mUserNameEdit.getText().toString())) {
                        mUserNameEdit.setError(getString(ResourceLoader.loadStringResourceId(LoginDialog.this,
                                "CS_login_username_error")));
                    } else {
                        mUserNameEdit.setError(null);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                validLoginButton();
            }
        };

        // The listener is wired through the adapter's constructor, so the instance itself is never
        // stored.
        new PasswordStyleAdapter(LoginDialog.this, mPasswordEdit, false) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // 密码变化时，刷新登录按钮状态
                validLoginButton();
            }
        };

        String userName = getIntent().getStringExtra("authAccount");
        // The name is locked only when authAccount is non-empty and allowChangeAccount is present
        // and false; if the extra is absent, the field stays editable.
        if (!TextUtils.isEmpty(userName) && getIntent().hasExtra("allowChangeAccount")) {
            boolean isAllowChangeAccount = getIntent().getBooleanExtra("allowChangeAccount", true);
            if (!isAllowChangeAccount) {
                mUserNameEdit.setText(userName);
                mUserNameEdit.setFocusableInTouchMode(false);
                mUserNameEdit.setEnabled(false);
            }
        }
        // 对话框样式
        mLoginDialog.setCanceledOnTouchOutside(false);
        mLoginDialog.setView(dialogView);
        // Icon id 0 is passed, so the dialog has no icon.
        mLoginDialog.setIcon(0);
        mLoginDialog.setTitle(ResourceLoader.loadStringResourceId(this, "CS_log_in"));
        mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Intent newIntent = new Intent();
                // Cancelling takes one of three paths depending on account-app availability, start
                // mode, and the account-manager flag.
                if (BaseUtil.checkIsInstallHuaweiAccount(LoginDialog.this)
                        && BaseUtil.checkIsUseHuaweiAccount(LoginDialog.this)) {

                    // For an app launch not from the account manager, a cancel broadcast carrying
                    // errorcode 3002 goes to the requesting package; any other launch goes through
                    // onLoginedComplete(false, null).
                    if (getStartActivityWay() == StartActivityWay.FromApp && !getFromAccountMgr()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorcode", 3002);
                        bundle.putString("errorreason", "getAuthTokenByFeatures : OperationCanceledException occur");
                        newIntent.putExtra("bundle", bundle);
                        newIntent.putExtra("isUseSDK", false);

                        newIntent.setPackage(getRequestTokenType());
                        BroadcastUtil.sendLoginCancelBroadcast(LoginDialog.this, newIntent);
                    } else {
                        onLoginedComplete(false, null);
                    }
                } else {
                    // When the account app is missing or not in use, the SDK path broadcasts
                    // completed=false to this app's own package.
                    newIntent.putExtra("isUseSDK", true);
                    newIntent.putExtra("completed", false);

                    newIntent.setPackage(getPackageName());
                    BroadcastUtil.sendLoginCancelBroadcast(LoginDialog.this, newIntent);
                }
                // Every cancel path ends the activity.
                finish();
            }
        });

        mLoginDialog.getWindow().setGravity(Gravity.CENTER);

        // The dialog is registered with the base activity before it is shown.
        addManagedDialog(mLoginDialog);

        mLoginDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogX.v(TAG, "LoginDialog onNewIntent");
        // A "completed" extra ends the flow; the tokenInvalidate and loginWithUserName extras
        // update the form; any other intent closes the screen.
        if (intent.hasExtra("completed")) {

            if (BaseUtil.checkIsInstallHuaweiAccount(LoginDialog.this)
                    && BaseUtil.checkIsUseHuaweiAccount(LoginDialog.this)) {
                // Launches not from an app store the new intent and return RESULT_OK with it,
                // whatever the completed value is.
                if (getStartActivityWay() != StartActivityWay.FromApp) {
                    setIntent(intent);
                    mLoginDialog.cleanupDialog(true);
                    setResult(Activity.RESULT_OK, getIntent());
                } else if (!getFromAccountMgr()) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("isUseSDK", false);

                    newIntent.setPackage(getRequestTokenType());
                    if (intent.getBooleanExtra("completed", false)) {
                        newIntent.putExtra("isChangeAccount", false);
                        newIntent.putExtra("currAccount", intent.getStringExtra("accountName"));
                        // The incoming extras are copied after isChangeAccount and currAccount, so
                        // any matching keys from the intent overwrite them. Next, "bundle" is
                        // replaced by UIUtil.getLoginBundle's result.
                        newIntent.putExtras(intent);
                        newIntent.putExtra("bundle",
                                UIUtil.getLoginBundle(intent.getBundleExtra("bundle"), getRequestTokenType()));
                        BroadcastUtil.sendLoginSuccessBroadcast(LoginDialog.this, newIntent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorcode", 3002);
                        bundle.putString("errorreason", "getAuthTokenByFeatures : OperationCanceledException occur");
                        newIntent.putExtra("bundle", bundle);
                        BroadcastUtil.sendLoginCancelBroadcast(LoginDialog.this, newIntent);
                    }
                }
            } else {
                // If the account app is unavailable, a broadcast goes to this package only when
                // the launch did not come from the account manager.
                if (!getFromAccountMgr()) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("isUseSDK", true);

                    newIntent.setPackage(getPackageName());
                    if (intent.getBooleanExtra("completed", false)) {
                        newIntent.putExtra("isChangeAccount", false);
                        newIntent.putExtra("currAccount", intent.getStringExtra("accountName"));
                        newIntent.putExtras(intent);
                        BroadcastUtil.sendLoginSuccessBroadcast(LoginDialog.this, newIntent);

                    } else {
                        BroadcastUtil.sendLoginCancelBroadcast(LoginDialog.this, newIntent);
                    }
                }
            }
            // All branches for a "completed" intent end the activity.
            finish();
        } else if (intent.hasExtra("tokenInvalidate")) {
            // The password is cleared, and the dialog stays open for another try.
            mPasswordEdit.setText("");
        } else if (intent.hasExtra("loginWithUserName")) {
            // The username is prefilled only when authAccount is non-empty, so an empty value
            // keeps the current text.
            String userName = intent.getExtras().getString("authAccount");
            if (!TextUtils.isEmpty(userName)) {
                mUserNameEdit.setText(userName);
            }
        }
        else {
            // The dialog is cleaned up before finishing, the same sequence onDestroy later
            // repeats.
            mLoginDialog.cleanupDialog(true);
            finish();
        }
    }

    @Override
    protected void uiProcessAfterLoginBtnClick() {
        // The dialog is cleaned up with false, unlike the true used when closing, and the base
        // login handling then runs.
        mLoginDialog.cleanupDialog(false);
        super.uiProcessAfterLoginBtnClick();
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rather than rebuilding the dialog from saved state, the activity just closes.
        LogX.v(TAG, "onRestoreInstanceState");
        // 恢复状态时直接关闭界面
        finish();
    }

}
