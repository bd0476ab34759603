/*
 * Shows the new account's formatted phone number and its generated initial password after a quick
 * registration. The user either starts using the account or opens QuickResetPasswordActivity,
 * which receives the same three extras this screen was given. Result 19 is set on create, on
 * start, after a reset returns 33, and on destroy; QuickRegisterActivity takes that code as the
 * signal to broadcast login success.
 */
package com.huawei.hwid.ui.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.ui.common.password.QuickResetPasswordActivity;

public class QuickRegisterConfirmActivity extends Activity {

    /**
     * These three extra keys must match the ones QuickRegisterActivity uses when starting this
     * screen.
     */
    private final String PARA_HUAWEIID = "huaweiid";

    private final String PARA_PASSWORD = "password";

    private final String PARA_ORI_PHONENUM = "ori_phoneNum";

    private final int RESETPSWD_REQ_CODE = 25;

    /**
     * Only this result from QuickResetPasswordActivity closes this screen; any other result brings
     * the user back here.
     */
    private final int RESETPSWD_RES_CODE = 33;

    private final int QUICKREGISTER_RESULTCODE = 19;

    private String mHuaweiId;

    private String mOriPassword;

    private Button startUse_btn;

    private Button changePassword_btn;

    private TextView hwid_tv;

    private TextView hwpassword_tv;

    private String mUserAcct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(QUICKREGISTER_RESULTCODE);
        setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_quick_register_confirm"));
        initResources();
    }

    private void initResources() {
        // mUserAcct keeps the unformatted number for the reset screen, while mHuaweiId holds the
        // formatted one used for display.
        mUserAcct = getIntent().getStringExtra(PARA_ORI_PHONENUM);
        mHuaweiId = getIntent().getStringExtra(PARA_HUAWEIID);
        mOriPassword = getIntent().getStringExtra(PARA_PASSWORD);
        startUse_btn = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "start_use_btn"));
        changePassword_btn = (Button) findViewById(ResourceLoader.loadIdResourceId(this,
                "change_password_btn"));
        hwid_tv = (TextView) findViewById(ResourceLoader.loadIdResourceId(this,
                "quickregister_hwid_tv"));
        hwpassword_tv = (TextView) findViewById(ResourceLoader.loadIdResourceId(this,
                "quickregister_showpswd_tv"));
        hwid_tv.setText(mHuaweiId);
        hwpassword_tv.setText(getString(ResourceLoader.loadStringResourceId(this,
                "CS_quickregister_initpswd"))
                + mOriPassword);

        startUse_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(QUICKREGISTER_RESULTCODE);
                finish();
            }
        });

        changePassword_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent resetPswdIntent = new Intent(QuickRegisterConfirmActivity.this,
                        QuickResetPasswordActivity.class);
                resetPswdIntent.putExtra(PARA_HUAWEIID, mHuaweiId);
                resetPswdIntent.putExtra(PARA_PASSWORD, mOriPassword);
                resetPswdIntent.putExtra(PARA_ORI_PHONENUM, mUserAcct);
                startActivityForResult(resetPswdIntent, RESETPSWD_REQ_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RESETPSWD_REQ_CODE && resultCode == RESETPSWD_RES_CODE) {
            setResult(QUICKREGISTER_RESULTCODE);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Result 19 is set in onCreate as well, so the caller gets that code whichever way this
        // screen is closed.
        setResult(QUICKREGISTER_RESULTCODE);
    }
}
