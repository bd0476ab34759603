/*
 * Lets the user choose one of the security email addresses passed in the launching intent and asks
 * the server to send a password-reset message to it. onCreate reads the account id, site id and
 * email list, then builds the screen. The submit button sends an asynchronous reset request; its
 * callback shows a confirmation dialog on success, or a toast when the server returns an error.
 * Closing the confirmation sets RESULT_OK and ends the activity. On a configuration change the
 * screen is rebuilt and the earlier spinner choice restored.
 */
package com.huawei.hwid.ui.common.password;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.ResetPwdByEMailRequest;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

public class FindpwdbyEmailActivity extends BaseActivity {

    private static final String TAG = "FindpwdbyEmailActivity";

    private String[] mEmailData = null;

    private Button mSumbitButton;

    /**
     * Stays 0 when the intent carries no "siteId" extra.
     */
    private int mSiteID = 0;

    private String mHwid;

    private Spinner mFindpwdbyEmailSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            mHwid = intent.getStringExtra("hwid");
            mSiteID = intent.getIntExtra("siteId", 0);
            mEmailData = intent.getStringArrayExtra("securityEmails");
        }
        initResourceRefs();
    }

    private void initResourceRefs() {
        // Without a "securityEmails" array no content view is set, so the spinner and submit
        // button stay null.
        if (null != mEmailData) {
            setTitle(ResourceLoader.loadStringResourceId(this, "CS_reset_pwd_label"),
                    ResourceLoader.loadDrawableResourceId(this, "cs_actionbar_icon"));
            setContentView(ResourceLoader.loadLayoutResourceId(this, "cs_findpwd_email"));


            mFindpwdbyEmailSpinner = (Spinner) findViewById(ResourceLoader
                    .loadIdResourceId(this, "email_findpwd"));
            mSumbitButton = (Button) findViewById(ResourceLoader.loadIdResourceId(this,
                    "Btn_submit"));
            mSumbitButton.setOnClickListener(mNextBtnListener);
            // Items keep the order of mEmailData, so spinner position i shows mEmailData[i].
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    ResourceLoader.loadLayoutResourceId(this, "cs_spinner_item"),
                    ResourceLoader.loadIdResourceId(this, "id_txt"), mEmailData);

            mFindpwdbyEmailSpinner.setAdapter(adapter);
        }
    }

    private View.OnClickListener mNextBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty string is sent when nothing is selected, for example when the email array
            // is empty.
            String selectedEmail = "";
            if (null != mFindpwdbyEmailSpinner.getSelectedItem()) {
                selectedEmail = mFindpwdbyEmailSpinner.getSelectedItem().toString();
            }
            sendEmail(selectedEmail);
        }
    };

    private void sendEmail(String msendEmail) {
        HttpRequest request = new ResetPwdByEMailRequest(this, msendEmail, mHwid,
                mSiteID);
        // The request runs asynchronously, so the progress dialog is shown right after it is sent,
        // and the result comes back through the activity's handler.
        RequestManager.sendRequestAsyn(this, request, null, getHandler(new ResetPwdByEMailCallBack(
                this, msendEmail)));
        showRequestProgressDialog(getString(ResourceLoader.loadStringResourceId(this, "CS_email_reset_pwd_submit")));
    }

    class ResetPwdByEMailCallBack extends ForegroundRequestCallback {
        private String mEmailAddress;

        /**
         * Keeps the address that was actually submitted, so the success dialog names it even if
         * the spinner selection changes meanwhile.
         */
        public ResetPwdByEMailCallBack(Context context, String emailAddress) {
            super(context);
            mEmailAddress = emailAddress;
        }

        @Override
        public void onSuccess(Bundle parameter) {
            super.onSuccess(parameter);
            showResetSuccesscDialog(mEmailAddress);
        }

        @Override
        public void onFail(Bundle parameter) {
            boolean isRequestSuccess = parameter.getBoolean("isRequestSuccess", false);
            // The toast appears only when the request reached the server and got an error back;
            // every failure is still passed on to super.onFail afterwards.
            if (isRequestSuccess) {
                ErrorStatus errorStatus = parameter.getParcelable("requestError");
                LogX.i(TAG, "sendEmailProcess ==> HttpStatusCode =" + errorStatus.getErrorCode());
                UIUtil.makeToast(FindpwdbyEmailActivity.this, FindpwdbyEmailActivity.this.getString(ResourceLoader.loadStringResourceId(FindpwdbyEmailActivity.this, "CS_security_email_error")), Toast.LENGTH_LONG);
            }
            super.onFail(parameter);
        }
    }

    private void showResetSuccesscDialog(String emaillist) {

        // The message resource is formatted with the chosen address as its single argument.
        AlertDialog mEmailSucessAlert = new AlertDialog.Builder(this)
                .setMessage(getString(ResourceLoader.loadStringResourceId(
                        this, "CS_email_reset_pwd_message"),
                        new String[]{emaillist}))
                .setTitle(ResourceLoader.loadStringResourceId(this, "CS_notification"))
                .setPositiveButton(android.R.string.ok, null).create();
        // Every dismissal, by the OK button or any other way, returns RESULT_OK and finishes the
        // activity.
        mEmailSucessAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_OK);
                FindpwdbyEmailActivity.this.finish();
            }
        });
        mEmailSucessAlert.show();
        addManagedDialog(mEmailSucessAlert);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The position is read before initResourceRefs creates a new spinner that starts at its
        // default selection; -1 means no spinner existed. For example, index 2 chosen before
        // rotation is set again with setSelection(2) afterwards.
        int email = mFindpwdbyEmailSpinner != null ? mFindpwdbyEmailSpinner.getSelectedItemPosition() : -1;
        super.onConfigurationChanged(newConfig);
        initResourceRefs();
        if (email != -1) {
            mFindpwdbyEmailSpinner.setSelection(email, true);
        }
    }
}
