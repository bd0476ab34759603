/*
 * Runs the SMS quick registration and login screen. On start it checks the network, reads any
 * stored SMS auth code through SmsUtil, and then either shows the consent layout or sends a user
 * SMS auth request. From the layout, Next (enabled only while the policy box is ticked) gets an
 * upstream SMS access code if QuickLoginHelper has none, then has the helper send the SMS with
 * mHandler as its message target; those messages lead back into sendUserSmsAuthReqOrInitView. A
 * successful auth saves the account and opens a follow-up screen, whose result 19 triggers the
 * login-success broadcast built from innerIntent.
 */
package com.huawei.hwid.ui.common.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.OpLogItem;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.GetUpSMSAccessCodeRequest;
import com.huawei.hwid.core.model.http.request.UserSMSAuthRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.BroadcastUtil;
import com.huawei.hwid.core.utils.QuickLoginHelper;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.SmsUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.core.utils.log.OpLogUtil;
import com.huawei.hwid.manager.HwAccountManagerBuilder;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.UIUtil;

public class QuickRegisterActivity extends LoginRegisterCommonActivity {
    private final static String TAG = "QuickRegisterActivity";

    private CheckBox policy_ck;

    private Button cancel_btn;

    private Button next_btn;

    private TextView intro_tv;

    private QuickLoginHelper mQuickLoginHelper;

    /**
     * Sent when the access-code request succeeds but leaves the helper's access code empty.
     */
    private final static int MSG_NOT_SUPPORT_UPSMS = 9;

    private String mRegisterAppName;

    private String mAppId;

    /**
     * Set only once the cs_quick_register layout is shown. While false, an empty auth code shows
     * the layout, and closing an error dialog finishes the activity.
     */
    private boolean isInitialed = false;

    private static final String PARA_HUAWEIID = "huaweiid";

    private static final String PARA_PASSWORD = "password";

    private static final String PARA_ORI_PHONENUM = "ori_phoneNum";

    /**
     * The same request code is used to start both QuickRegisterConfirmActivity and
     * QuickLoginActivity.
     */
    private static final int QUICKREGISTER_REQUESTCODE = 18;

    /**
     * Matches the result code that QuickRegisterConfirmActivity sets, so both classes must keep
     * the same value.
     */
    private static final int QUICKREGISTER_RESULTCODE = 19;

    /**
     * Sent to PrivacyPolicyActivity as the string extra "privacyType", here "0"; HWID_POLICY sends
     * "2".
     */
    private static final int HWID_TERMS = 0;

    private static final int HWID_POLICY = 2;

    /**
     * Built in the auth success callback and holds the login data, with its possibly shortened
     * serviceToken, for the success broadcast in onActivityResult.
     */
    private Intent innerIntent;

    private GetUpSMSAccessCodeRequest mGetUpSmsAccCodeReq;

    private UserSMSAuthRequest mUserSmsAuth;

    /**
     * A new random password is made for each auth request. It is sent encrypted, and the plain
     * text is passed to the confirm screen for display.
     */
    private String mPassword;

    /**
     * Compared with the request's getIfSetPassword(); any value other than "1" or "0" starts no
     * follow-up screen.
     */
    private final static String SET_PASSWORD_YES = "1";

    private final static String SET_PASSWORD_NO = "0";

    private static int cycleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogX.v(TAG, "quickregister onCreate");
        mAppId = getRequestTokenType();
        mQuickLoginHelper = new QuickLoginHelper(this);
        checkInit();
        recordLog();
    }

    /**
     * Logs one operation item for the SMS registration entry and flags it as OOBE when the
     * activity was started from setup.
     */
    private void recordLog() {
        OpLogItem item = new OpLogItem(this, "7");
        if (BaseActivity.StartActivityWay.FromSetup == getStartActivityWay()) {
            item.setOOBE(true);
        }
        item.setOpDetail("smsRigister");
        OpLogUtil.recordOpLog(item, this);
    }

    /**
     * With no network a toast appears and the activity finishes without building a layout or
     * sending any request.
     */
    private void checkInit() {
        if (BaseUtil.networkIsAvaiable(this)) {
            sendUserSmsAuthReqOrInitView();
        } else {
            String msg = getString(ResourceLoader.loadStringResourceId(this, "CS_no_network_content"));
            UIUtil.makeToast(this, msg, Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Receives QuickLoginHelper's SMS messages and this class's own delayed retries, all on the
     * thread that created the handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // MSG_RECEIVERSMS re-reads the auth code after an SMS arrives. MSG_SENDUSERAUTHREQ is
            // a delayed retry. MSG_SENDINGSMS_TIMEOUT and MSG_SENDINGSMS_FAILED both funnel into
            // 9999, which closes the progress dialog and clears pending retries.
            switch (msg.what) {
                // The request that reports no upstream SMS support ends here with no message. The
                // progress dialog closes once that request's answer is handled.
                case MSG_NOT_SUPPORT_UPSMS:
                    break;
                // The helper handles the incoming SMS first, so the auth code re-read from SmsUtil
                // afterwards can include it.
                case QuickLoginHelper.MSG_RECEIVERSMS:
                    mQuickLoginHelper.smsReceiverHandlerProcess(mHandler);
                    sendUserSmsAuthReqOrInitView();
                    break;
                case QuickLoginHelper.MSG_SETTIMEOUT:
                    mQuickLoginHelper.smsSendHandlerProcess(mHandler);
                    break;
                case QuickLoginHelper.MSG_SENDINGSMS_TIMEOUT:
                case QuickLoginHelper.MSG_SENDINGSMS_FAILED:
                    mHandler.sendEmptyMessage(9999);
                    break;
                case QuickLoginHelper.MSG_SENDUSERAUTHREQ:
                    sendUserSmsAuthReqOrInitView();
                    break;
                case 9999:
                    dismissRequestProgressDialog();
                    mQuickLoginHelper.smsSendCompleteProcess();
                    // Pending retries and MSG_SENDINGSMS_TIMEOUT are dropped so they cannot fire
                    // after completion.
                    mHandler.removeMessages(QuickLoginHelper.MSG_SENDUSERAUTHREQ);
                    mHandler.removeMessages(QuickLoginHelper.MSG_SENDINGSMS_TIMEOUT);
                    break;
                // Any other message code only closes the progress dialog.
                default:
                    dismissRequestProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by every error dialog. Before the layout is shown, the screen has nothing else to
     * offer, so closing the dialog ends the activity; afterwards the user stays on the consent
     * screen.
     */
    DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!isInitialed) {
                LogX.v(TAG, "onCheckInitFinished()   finished");
                finish();
            }
        }
    };

    /**
     * Must run after setContentView with cs_quick_register, since every view is looked up in that
     * layout.
     */
    private void initResources() {
        policy_ck = (CheckBox) findViewById(ResourceLoader.loadIdResourceId(this, "policy_ck"));

        next_btn = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "next_btn"));
        cancel_btn = (Button) findViewById(ResourceLoader.loadIdResourceId(this, "cancel_btn"));
        intro_tv = (TextView) findViewById(ResourceLoader.loadIdResourceId(this, "qr_policy_tv"));
        // The full text must be set before the spans are added, because initClickPrivacyText
        // searches the view's current text for each link word.
        intro_tv.setText(getString(ResourceLoader.loadStringResourceId(this,
                "CS_hwid_policyConfirm"), getString(ResourceLoader.loadStringResourceId(this,
                "CS_hwid_terms")), getString(ResourceLoader.loadStringResourceId(this,
                "CS_hwid_policy"))));

        initClickPrivacyText(intro_tv, getString(ResourceLoader.loadStringResourceId(this,
                "CS_hwid_terms")), new ClickSpan(HWID_TERMS));
        // The second call wraps the already spanned text in a new SpannableString, which copies
        // the first span, so both links stay active.
        initClickPrivacyText(intro_tv, getString(ResourceLoader.loadStringResourceId(this,
                "CS_hwid_policy")), new ClickSpan(HWID_POLICY));

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed sends the cancel broadcast before the explicit finish.
                onBackPressed();
                finish();
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSmsAccessCode();
            }
        });

        policy_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                next_btn.setEnabled(isChecked);
            }
        });

    }

    /**
     * The progress dialog shown here is closed later by the request callbacks or by mHandler. If
     * the helper already holds an access code, no new request is made. Without a usable SIM, the
     * no-network dialog is shown instead.
     */
    private void checkSmsAccessCode() {
        if (BaseUtil.isSimCardOk(this, -999)) {
            showRequestProgressDialog(null);
            if (TextUtils.isEmpty(mQuickLoginHelper.getSmsAccessCode())) {
                getUpSmsAccCodeProcess();
            } else {
                mQuickLoginHelper.sendUpSMSProcess(mHandler, mAppId,
                        -999, QuickLoginHelper.QuickRegisterType.FROMFOREGROUND);
            }
        } else {
            int noSimContent = ResourceLoader.loadStringResourceId(this, "CS_no_network_content");
            int noSimTitle = ResourceLoader.loadStringResourceId(this, "CS_no_network_title");
            AlertDialog dialog = createDialog(mDismissListener, noSimContent, noSimTitle);
            dialog.show();
        }
    }

    /**
     * An async request for the upstream SMS access code. The helper reads the code out of the
     * finished request object; if it is still empty, MSG_NOT_SUPPORT_UPSMS is posted and no SMS is
     * sent.
     */
    private void getUpSmsAccCodeProcess() {
        mGetUpSmsAccCodeReq = new GetUpSMSAccessCodeRequest(this, mAppId, null,
                -999);
        RequestManager.sendRequestAsyn(QuickRegisterActivity.this, mGetUpSmsAccCodeReq, null,
                getHandler(new RequestCallback(this) {
                    @Override
                    public void onSuccess(Bundle data) {
                        mQuickLoginHelper.dealSmsAccessCode(mGetUpSmsAccCodeReq);
                        if (TextUtils.isEmpty(mQuickLoginHelper.getSmsAccessCode())) {
                            mHandler.sendEmptyMessage(MSG_NOT_SUPPORT_UPSMS);
                        } else {
                            mQuickLoginHelper.sendUpSMSProcess(mHandler, mAppId,
                                    -999, QuickLoginHelper.QuickRegisterType.FROMFOREGROUND);
                        }
                    }

                    @Override
                    public void onFail(Bundle errData) {
                        // The progress dialog closes before the error dialog appears; if the
                        // layout is not shown yet, dismissing that dialog finishes the activity.
                        dismissRequestProgressDialog();
                        int netErrMessageRes = ResourceLoader.loadStringResourceId(
                                QuickRegisterActivity.this, "CS_no_network_content");
                        int netErrTitleRes = ResourceLoader.loadStringResourceId(
                                QuickRegisterActivity.this, "CS_no_network_title");
                        AlertDialog alertDialog = createDialog(mDismissListener,
                                netErrMessageRes, netErrTitleRes);
                        alertDialog.show();
                    }
                }));

    }

    /**
     * Re-reads the stored auth code into the helper on every call. The layout is built only on a
     * call made before initialization with no code. Example: at start with no stored code it calls
     * displayView; after that, every call sends the auth request, even with an empty code.
     */
    private void sendUserSmsAuthReqOrInitView() {
        mQuickLoginHelper.setAuthCode(SmsUtil.getSmsAuthCode(QuickRegisterActivity.this));
        if (!isInitialed && TextUtils.isEmpty(mQuickLoginHelper.getAuthCode())) {
            displayView();
        } else {
            sendUserSmsAuthReq();
        }
    }

    /**
     * Each call, including each retry, makes a new password and overwrites mPassword and
     * mUserSmsAuth; the callbacks read those fields, so they see the latest request.
     */
    private void sendUserSmsAuthReq() {
        mPassword = SmsUtil.createRandomPassword();
        String pkgName = getPackageName();
        LogX.i(TAG, "sendUserSmsAuthReq, current pkgname is " + pkgName);
        mUserSmsAuth = mQuickLoginHelper.getUserSMSAuthRequest(pkgName,
                PasswordEncrypter.encrypter(QuickRegisterActivity.this, mPassword),
                -999, true);

        RequestManager.sendRequestAsyn(QuickRegisterActivity.this, mUserSmsAuth, null,
                getHandler(new RequestCallback(this) {
                    @Override
                    public void onSuccess(Bundle data) {
                        dismissRequestProgressDialog();
                        // The stored auth code and the helper's unverified code are cleared so a
                        // later attempt cannot reuse a code that has already been consumed.
                        SmsUtil.removeSmsAuthCode(QuickRegisterActivity.this);
                        mQuickLoginHelper.setLastNotVerifiedAuthCode("");
                        Bundle loginData = mQuickLoginHelper.getUserLoginInfoBundle(mUserSmsAuth,
                                mPassword, true);
                        loginData.putString("requestTokenType", mAppId);
                        HwAccount hwAccount = new HwAccount();
                        // siteId is added before getAccountFromBundle so that the saved and cached
                        // account include it.
                        loginData.putInt("siteId", mUserSmsAuth.getSiteID());
                        hwAccount = hwAccount.getAccountFromBundle(loginData);
                        setCacheAccountInfo(hwAccount);
                        HwAccountManagerBuilder.getInstance(QuickRegisterActivity.this).saveAccount(
                                hwAccount);
                        innerIntent = new Intent();

                        String authToken = loginData.getString("serviceToken");
                        String partAuthToken = authToken;
                        // Only when running inside the com.huawei.hwid package is the token
                        // replaced with the value derived for mAppId; other packages get the full
                        // service token.
                        if (getPackageName().equals("com.huawei.hwid")) {
                            partAuthToken = BaseUtil.getCloudServiceToken(authToken, mAppId);
                        }
                        loginData.putString("serviceToken", partAuthToken);
                        // The same bundle is attached twice: once as flat extras and once under
                        // the "bundle" key.
                        innerIntent.putExtras(loginData);
                        innerIntent.putExtra("bundle", loginData);
                        String ifSetPassword = mUserSmsAuth.getIfSetPassword();
                        // For "1" the confirm screen shows the formatted number and the plain
                        // password and keeps the original number for a password reset. For "0"
                        // QuickLoginActivity opens instead. Both use request code 18.
                        if (SET_PASSWORD_YES.equals(ifSetPassword)) {
                            LogX.v(TAG, "register succ!");
                            String oriMobilePhone = mUserSmsAuth.getMobilePhone();
                            String mobilePhone = mQuickLoginHelper
                                    .getSimpleFormatPhoneNumber(oriMobilePhone);
                            Intent confirmIntent = new Intent(QuickRegisterActivity.this,
                                    QuickRegisterConfirmActivity.class);
                            confirmIntent.putExtra(PARA_HUAWEIID, mobilePhone);
                            confirmIntent.putExtra(PARA_PASSWORD, mPassword);
                            confirmIntent.putExtra(PARA_ORI_PHONENUM, oriMobilePhone);
                            startActivityForResult(confirmIntent, QUICKREGISTER_REQUESTCODE);
                        } else if (SET_PASSWORD_NO.equals(ifSetPassword)) {
                            LogX.v(TAG, "login succ!");
                            Intent loginIntent = new Intent(QuickRegisterActivity.this,
                                    QuickLoginActivity.class);
                            loginIntent.putExtra("registerAppName", mRegisterAppName);
                            startActivityForResult(loginIntent, QUICKREGISTER_REQUESTCODE);
                        }
                    }

                    @Override
                    public void onFail(Bundle errData) {
                        int errCode = mUserSmsAuth.getErrorCode();
                        // Error code 70002039 never shows a dialog at once. Before initialization
                        // it builds the layout, as displayView does; after that it schedules a
                        // retry through mHandler.
                        if (errCode == 70002039) {
                            if (!isInitialed) {
                                dismissRequestProgressDialog();
                                LogX.v(TAG, "init layout");
                                int layout = ResourceLoader.loadLayoutResourceId(
                                        QuickRegisterActivity.this, "cs_quick_register");
                                setContentView(layout);
                                initResources();
                                isInitialed = true;
                            } else {
                                // cycleCount is static, so the count carries over across instances
                                // of this activity. It goes back to zero only when the limit is
                                // reached. Each pass waits 3000 ms before MSG_SENDUSERAUTHREQ asks
                                // for authentication again, so about ten retries span roughly
                                // thirty seconds before the dialog appears.
                                if (cycleCount < 5) {
                                    ++cycleCount;
                                    LogX.v(TAG, "retry userSmsAuth :" + cycleCount);
                                    mHandler.sendEmptyMessageDelayed(QuickLoginHelper.MSG_SENDUSERAUTHREQ, 3000L);
                                } else if (cycleCount < 10) {
                                    ++cycleCount;
                                    LogX.v(TAG, "retry userSmsAuth :" + cycleCount);
                                    mHandler.sendEmptyMessageDelayed(QuickLoginHelper.MSG_SENDUSERAUTHREQ, 3000L);
                                } else {
                                    LogX.v(TAG, "request reach the max times");
                                    dismissRequestProgressDialog();
                                    cycleCount = 0;
                                    int noNetworkContent = ResourceLoader.loadStringResourceId(
                                            QuickRegisterActivity.this, "CS_no_network_content");
                                    int noNoNetworkTitle = ResourceLoader.loadStringResourceId(
                                            QuickRegisterActivity.this, "CS_no_network_title");
                                    AlertDialog dialog = createDialog(mDismissListener,
                                            noNetworkContent, noNoNetworkTitle);
                                    dialog.show();
                                }
                            }
                        } else {
                            // Any other error code closes the progress dialog and shows the
                            // no-network dialog; before the layout exists, dismissing it finishes
                            // the activity.
                            dismissRequestProgressDialog();
                            int noNetworkContent = ResourceLoader.loadStringResourceId(
                                    QuickRegisterActivity.this, "CS_no_network_content");
                            int noNoNetworkTitle = ResourceLoader.loadStringResourceId(
                                    QuickRegisterActivity.this, "CS_no_network_title");
                            createDialog(mDismissListener, noNetworkContent, noNoNetworkTitle)
                                    .show();
                        }
                    }
                }));
    }

    /**
     * After this, isInitialed makes every later sendUserSmsAuthReqOrInitView call send the auth
     * request.
     */
    private void displayView() {
        int layout = ResourceLoader.loadLayoutResourceId(this, "cs_quick_register");
        setContentView(layout);
        initResources();
        isInitialed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == QUICKREGISTER_REQUESTCODE && resultCode == QUICKREGISTER_RESULTCODE) {
            BroadcastUtil.sendLoginSuccessBroadcast(QuickRegisterActivity.this, innerIntent);
            finish();
        }
    }

    private void initClickPrivacyText(TextView clickText, String policy,
                                      ClickableSpan clickableSpan) {
        // Uses the first occurrence of policy in the current text, with the span covering start up
        // to end. Example: in "Agree to Terms and Policy", "Terms" gives start 9 and end 14. If
        // the word is missing, start is -1, which setSpan rejects with an exception.
        SpannableString spanableInfo = new SpannableString(clickText.getText());
        int start = clickText.getText().toString().indexOf(policy);
        int end = start + policy.toString().length();
        spanableInfo.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickText.setText(spanableInfo);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        clickText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens PrivacyPolicyActivity with its type as a string extra. The super call applies the
     * default link style, and then the color is replaced with CS_blue.
     */
    private class ClickSpan extends ClickableSpan {

        private int privacyType = -1;

        public ClickSpan(int privacy) {
            privacyType = privacy;
        }

        @Override
        public void onClick(View widget) {
            final Intent intent = new Intent(QuickRegisterActivity.this, PrivacyPolicyActivity.class);
            intent.putExtra("privacyType", String.valueOf(privacyType));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(
                    ResourceLoader.loadColorResourceId(QuickRegisterActivity.this, "CS_blue")));
        }
    }

    private AlertDialog createDialog(DialogInterface.OnDismissListener dismissListener,
                                     int pNetErrMessageRes, int pNetErrTitleRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(pNetErrMessageRes));
        builder.setTitle(getString(pNetErrTitleRes));
        // The OK button has no listener of its own; it only dismisses the dialog, which runs the
        // dismiss listener passed in.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        addManagedDialog(dialog);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The extras mark the flow as not completed, and setPackage limits the cancel broadcast to
        // this app's own package. The cancel button also goes through this method.
        Intent canelIntent = new Intent();
        canelIntent.putExtra("isUseSDK", true);
        canelIntent.putExtra("completed", false);
        canelIntent.setPackage(getPackageName());
        BroadcastUtil.sendLoginCancelBroadcast(this, canelIntent);
        super.onBackPressed();
    }
}
