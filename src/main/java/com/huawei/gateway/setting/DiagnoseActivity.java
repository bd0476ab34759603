/*
 * Runs an internet-connection diagnosis screen that starts a WAN check or goes straight to a final
 * success or failure page, depending on the launch extras. A check asks the wizard controller for
 * WAN info, and its success callback passes the WAN ID to the detect controller. The detect
 * callback then switches among the progress, line-down, authentication-failed, final-failed and
 * success panels. Each panel switch records a STATE value, and onNext reads that value to decide
 * what the shared next and connect buttons do. The isCancel flag, set on back navigation, makes
 * the callbacks ignore late results.
 */
package com.huawei.gateway.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.atp.bean.WanBean;
import com.huawei.atp.common.Constant;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.wan.WanDetectController;
import com.huawei.atp.controller.wan.WanWizardController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.controller.LoginController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.rumate.R;

import java.util.Timer;

/**
 * Listens to its own buttons and the password checkbox, so every click in the layout, and the
 * number views in the call dialog, arrives in onClick.
 */
public class DiagnoseActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DiagnoseActivity";
    private static final int MODE_IDLE = -1;
    /**
     * Each value except DEFAULT matches a screen state that onNext switches on; PROGESS and
     * DEFAULT fall to onNext's default branch and do nothing.
     */
    enum STATE {
        DEFAULT,
        FAILLED,
        SUCCESS,
        AUTHFAILED,
        FINALFAILED,
        FINALSUCCESS,
        PROGESS
    };
    private STATE state;
    CustomTitle title;
    FrameLayout proLayout;
    FrameLayout lineDownLayout;
    FrameLayout authLayout;
    FrameLayout finalLayout;
    FrameLayout successLayout;
    EditText nameEt;
    EditText pwdEt;
    CheckBox showPwdCb;
    private Button btnFailedWConn;

    private Button btnFailedconnect; // 连接

    private Button btnFailedRetry;// 重试

    private Button btnFailedSkip;// 跳过

    private TextView btnNoDialing;// 从路由器未发现账号

    private Button btnSuccess;// 成功

    private Button btnFinish;

    private Button btnCustomerService;
    private Button btnReconnect;
    private Button btnRumateInfo;

    private Button otherInternetWay;
    private TextView progressTx;
    private TextView successTx;
    private TextView tvPrompt;
    WanWizardController mWanWizardController;
    WanDetectController mWanDetectController;
    /**
     * Set true when leaving through back, and false again before each new request; while true,
     * both WAN callbacks return at once, so a late answer neither changes panels nor opens another
     * screen.
     */
    private boolean isCancel = false;
    private int currMode = MODE_IDLE;
    private Timer mSearchTimer;
    private Timer mSearchTimeOut;
    private Timer mConnectTimer;
    private Timer mConnectTimeOut;
    /**
     * Read from the ISFRIST extra and also set by wlanConnSuccess; when true, results go on to the
     * Wi-Fi setting screen instead of returning home.
     */
    private boolean isFrist = false;
    /**
     * The first authentication failure shows the credential panel without field errors; every
     * later failure marks both fields with an error.
     */
    private boolean isFirstAuth = true;
    /**
     * The first "not connected" detect result is treated as an authentication failure, so the user
     * gets one chance to enter credentials; a second one moves on to Wi-Fi setup with failure.
     */
    private boolean isFirstDetectFail = true;
    private boolean isChannelGuide = false;// 引导页管理标志
    /**
     * Comes from the "settingwifi_key" extra, default 0; value 1 with is_success_key set shows the
     * success panel, and value 2 makes Next on the final-failure page return home.
     */
    private int wifiSettingState = 0;
    private static final String FRIST = "ISFRIST";
    /**
     * Counts authFailed calls for the life of the activity, for example 1 and 2 keep the skip
     * button hidden and 3 shows it with an error tip.
     */
    private int pppFailedCount = 0;

    private void setState(STATE state) {
        this.state = state;
    }

    /**
     * Handles the wizard's getInfo request; success chains straight into detection on the returned
     * WAN ID, and failure moves on to Wi-Fi setup with failure.
     */
    IControllerCallback mWanConnTypePassCallback = new IControllerCallback() {
        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            if (isCancel) {
                return;
            }
            // The result must be a WanBean; any other type would throw ClassCastException here.
            final WanBean wan = (WanBean) result;
            mWanDetectController.detect(wan.ID, mWanDetectCallback);
        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            if (isCancel) {
                return;
            }
            setWifi(false);
            resetState();
        }
    };
    /**
     * Maps the detect result to a panel: statusCode -1 shows line-down, -2 shows authentication
     * failure, and any other code checks the WanBean's connection state. A failed request is also
     * treated as an authentication failure, so the user can retry with credentials.
     */
    IControllerCallback mWanDetectCallback = new IControllerCallback() {
        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            if (isCancel) {
                return;
            }
            if (statusCode == -1) {
                layer2Down();
            } else if (statusCode == -2) {
                authFailed();
            } else {
                final WanBean wan = (WanBean) result;
                if (wan.isConnected()) {
                    diagSuccess();
                } else {
                    // For example, the first unconnected result opens the credential panel and
                    // clears the flag, so the next unconnected result calls setWifi(false)
                    // instead.
                    if (isFirstDetectFail) {
                        authFailed();
                        isFirstDetectFail = false;
                    } else {
                        setWifi(false);
                    }

                }
            }
        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            if (isCancel) {
                return;
            }
            authFailed();
        }
    };

    /**
     * Missing extras default to false, false and 0. In the guided flow swipe-back is disabled so
     * that leaving must go through onBackPressed and its confirmation dialog.
     */
    @Override
    protected void initData() {
        isFrist = getIntent().getBooleanExtra(FRIST, false);
        isChannelGuide = getIntent().getBooleanExtra("is_channel_guide", false);//引导页管理标志
        wifiSettingState =
            getIntent().getIntExtra("settingwifi_key", 0);

        //引导页管理
        if (isChannelGuide) {
            setSwipeBackEnable(false);
        }
    }

    /**
     * Binds the five panels and their buttons, sending all clicks to onClick; initComplete writes
     * to progressTx and the panels, so they must be bound before it runs.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.diagnose_activity);
        title = (CustomTitle) findViewById(R.id.login_custom_title);
        title.setBackgroundColor(Color.TRANSPARENT);

        proLayout = (FrameLayout) findViewById(R.id.progress_layout);
        lineDownLayout = (FrameLayout) findViewById(R.id.line_down_layout);
        authLayout = (FrameLayout) findViewById(R.id.auth_fail_layout);
        finalLayout = (FrameLayout) findViewById(R.id.final_failed_layout);
        successLayout = (FrameLayout) findViewById(R.id.diagnose_success_layout);

        btnFailedRetry = (Button) findViewById(R.id.diagnose_line_btn_retry);
        btnFailedRetry.setOnClickListener(this);
        btnFailedSkip = (Button) findViewById(R.id.diagnose_line_btn_skip);
        btnFailedSkip.setOnClickListener(this);
        btnNoDialing =
            (TextView) findViewById(R.id.diagnose_line_tv_nodialing);

        btnNoDialing.setOnClickListener(this);
        btnFailedWConn = (Button) findViewById(R.id.diagnose_line_btn_wlan_connect);
        btnFailedWConn.setOnClickListener(this);
        btnFailedconnect = (Button) findViewById(R.id.diagnose_line_btn_connect);
        btnFailedconnect.setOnClickListener(this);
        DeviceManager deviceMng = DeviceManager.getInstance();
        // Each link of the chain is null-checked, so the WLAN-connect button and its info view
        // become visible only when a bound device reports WLAN-connection support, and otherwise
        // keep their layout visibility.
        if (null != deviceMng && null != deviceMng.getBindDevice() &&
                null != deviceMng.getBindDevice().getDeviceCapability() &&
                    deviceMng.getBindDevice().getDeviceCapability().getSupportWlanConn()) {
            if (null != findViewById(R.id.wlan_conn_info)) {
                findViewById(R.id.wlan_conn_info).setVisibility(View.VISIBLE);
            }
            btnFailedWConn.setVisibility(View.VISIBLE);
        }
        
        btnSuccess =
            (Button) findViewById(R.id.connect_txt_next);
        btnSuccess.setOnClickListener(this);
        btnFinish =
            (Button) findViewById(R.id.finish);
        btnFinish.setOnClickListener(this);
        tvPrompt =
            (TextView) findViewById(R.id.diagnose_line_tv_prompt);
        showPwdCb = (CheckBox) findViewById(R.id.diagnose_chk_pwd);
        showPwdCb.setOnCheckedChangeListener(this);
        nameEt = (EditText) findViewById(R.id.connect_edt_uname);
        pwdEt = (EditText) findViewById(R.id.auth_edt_pwd);
        btnCustomerService = (Button) findViewById(R.id.connect_btn_failed_customer_service);
        btnReconnect = (Button) findViewById(R.id.connect_btn_failed_wlan);
        btnReconnect.setText(R.string.reconfig_internet);
        btnRumateInfo = (Button) findViewById(R.id.connect_btn_failed_rumate_info);
        otherInternetWay = (Button) findViewById(R.id.connect_failed_tx_other_way);
        otherInternetWay.setOnClickListener(this);
        progressTx = (TextView) findViewById(R.id.progress_tx);
        progressTx.setText(R.string.diagnose_detect);
        successTx = (TextView) findViewById(R.id.connect_txt_finish);
        // In the first-run flow the success panel gets its own text and icon above it.
        if (isFrist) {
            successTx.setText(R.string.diagnose_success);
            successTx.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_success), null, null);
        }
        if (wifiSettingState != 0) {
        }
        btnCustomerService.setOnClickListener(this);
        btnReconnect.setOnClickListener(this);
        btnRumateInfo.setOnClickListener(this);
        title.setMenuBtnVisible(false);
    }

    /**
     * Repeats the first-run start from initComplete: show progress, clear isCancel, then begin the
     * getInfo-then-detect chain. Clearing isCancel before the request keeps the callbacks from
     * discarding the new result.
     */
    private void retry() {
        progressTx.setText(R.string.diagnose_detect);
        diagnosing();
        isCancel = false;
        mWanWizardController.getInfo(mWanConnTypePassCallback);
    }

    /**
     * Builds the controllers here, with the detect controller wrapping the wizard controller, so
     * they exist before any request. First run starts a check; wifiSettingState 1 with
     * is_success_key shows success; every other case shows the final-failure panel.
     */
    @Override
    protected void initComplete() {
        boolean isSuccess = getIntent().getBooleanExtra("is_success_key", false);
        mWanWizardController = new WanWizardController();
        mWanDetectController = new WanDetectController(mWanWizardController);
        if (isFrist) {
            progressTx.setText(R.string.diagnose_detect);
            diagnosing();
            isCancel = false;
            mWanWizardController.getInfo(mWanConnTypePassCallback);
        } else if (wifiSettingState == 1 && isSuccess) {
            diagSuccess();
        } else if (wifiSettingState == 2) {
            finalFailed();
        } else {
            finalFailed();
        }
    }

    /**
     * Shared by the success button and the connect button, so the action depends on the panel
     * shown. For example, AUTHFAILED submits the typed credentials, SUCCESS in the first run opens
     * Wi-Fi setup with success true, and FAILLED outside the first run returns home.
     */
    public void onNext(View v) {
        switch (state) {
            case FINALFAILED:
                if (wifiSettingState == 2) {
                    returnToHomeNoChange();
                } else {
                    onBackPressed();
                }
                break;
            case FINALSUCCESS:
                // Calling super directly skips this class's guided-flow dialog and timer cleanup.
                super.onBackPressed();
                break;
            case FAILLED:
                if (isFrist) {
                    setWifi(false);
                } else {
                    returnToHomeNoChange();
                }
                break;
            case AUTHFAILED:
                pppconnect();
                break;
            case SUCCESS:
                if (isFrist) {
                    setWifi(true);
                } else {
                    returnToHomeNoChange();
                }
                break;
            default:
                break;
        }
    }

    private void resetState() {
        currMode = MODE_IDLE;
    }

    /**
     * Routes the back key through onBackPressed so that the guided-flow dialog and the cancel flag
     * apply to it as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * In the guided flow, back only shows a dialog: its positive button sets isCancel and exits to
     * login, and its negative button leaves the screen as it is. Otherwise it cancels pending
     * callbacks, stops any timers and finishes.
     */
    @Override
    public void onBackPressed() {
        if (true == isChannelGuide) {//通道选择引导页，回退时不直接回退，给用户提示信息
            LogUtil.d(TAG, "----------no back------");
            showInGuidingAlertDialog(new SaveDialogInterface() {
                @Override
                public void onPositiveButtonClick() {
                    //点击退出引导页返回登录页
                    isCancel = true;
                    exitLogin(new LoginController());
                }

                @Override
                public void onNegativeButtonClick() {

                }
            });
        } else {
            resetState();
            isCancel = true;
            // Each timer is checked for null because it exists only if it was created; purge then
            // cancel stops it from running any further tasks.
            if (null != mSearchTimer) {
                mSearchTimer.purge();
                mSearchTimer.cancel();
            }
            if (null != mSearchTimeOut) {
                mSearchTimeOut.purge();
                mSearchTimeOut.cancel();
            }
            if (null != mConnectTimer) {
                mConnectTimer.purge();
                mConnectTimer.cancel();
            }
            if (null != mConnectTimeOut) {
                mConnectTimeOut.purge();
                mConnectTimeOut.cancel();
            }
            super.onBackPressed();
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Like the other panel methods, it records the state on the calling thread and posts the view
     * changes to the UI thread, because controller callbacks also call it. Afterwards exactly one
     * of the five panels is visible.
     */
    private void diagnosing() {
        setState(STATE.PROGESS);
        runOnUiThread(new Runnable() {
            public void run() {
                title.setMenuBtnVisible(false);
                authLayout.setVisibility(View.GONE);
                lineDownLayout.setVisibility(View.GONE);
                finalLayout.setVisibility(View.GONE);
                proLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
            }
        });
    }

    private void layer2Down() {
        setState(STATE.FAILLED);
        runOnUiThread(new Runnable() {
            public void run() {
                title.setMenuBtnVisible(true);
                title.setMenuBtnText(R.string.btn_skip);
                authLayout.setVisibility(View.GONE);
                lineDownLayout.setVisibility(View.VISIBLE);
                finalLayout.setVisibility(View.GONE);
                proLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Increments the failure count before building the panel, so the threshold check below sees
     * the current attempt.
     */
    private void authFailed() {
        pppFailedCount++;
        setState(STATE.AUTHFAILED);
        runOnUiThread(new Runnable() {
            public void run() {
                title.setMenuBtnVisible(false);
                title.setMenuBtnText(R.string.btn_next);
                if (isFirstAuth) {
                    isFirstAuth = false;
                } else {
                    nameEt.setError(getResources().getString(
                        R.string.ppp_auth_failed_two));
                    pwdEt.setError(getResources().getString(
                        R.string.ppp_auth_failed_two));
                }
                authLayout.setVisibility(View.VISIBLE);
                // From the third failure on, the skip button appears and the prompt switches to
                // the error tip; on earlier failures the button stays hidden.
                if (pppFailedCount >= 3) {
                    btnFailedSkip.setVisibility(View.VISIBLE);
                    tvPrompt.setText(R.string.auth_tip_error);
                } else {
                    btnFailedSkip.setVisibility(View.GONE);
                }
                // The no-dialing link shows only when the detect controller reports supportBoth;
                // INVISIBLE keeps its space in the layout.
                if (mWanDetectController != null && mWanDetectController.supportBoth) {
                    btnNoDialing.setVisibility(View.VISIBLE);
                } else {
                    btnNoDialing.setVisibility(View.INVISIBLE);
                }
                lineDownLayout.setVisibility(View.GONE);
                finalLayout.setVisibility(View.GONE);
                proLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the Wi-Fi setting screen with the diagnosis result, always marking it as the first run
     * and passing the guided-flow flag on.
     */
    private void setWifi(boolean isSuccess) {
        Intent intent = new Intent();
        intent.setClass(DiagnoseActivity.this, WifiSettingActivity.class);
        intent.putExtra("is_success_key", isSuccess);
        intent.putExtra("ISFRIST", true);
        intent.putExtra("is_channel_guide", isChannelGuide); //引导页标志
        goToActivity(intent, true);
    }

    /**
     * Used by initComplete when the screen is opened outside the first run without a success
     * result; Next then returns home or goes back, depending on wifiSettingState.
     */
    private void finalFailed() {
        setState(STATE.FINALFAILED);
        runOnUiThread(new Runnable() {
            public void run() {
                title.setMenuBtnVisible(false);
                title.setMenuBtnText(R.string.btn_finish);
                authLayout.setVisibility(View.GONE);
                lineDownLayout.setVisibility(View.GONE);
                finalLayout.setVisibility(View.VISIBLE);
                proLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * In the first run, shows success with a Next label; with wifiSettingState 1, shows it with a
     * Finish label; in any other case it leaves through onBackPressed, which in the guided flow
     * shows the dialog instead.
     */
    private void diagSuccess() {
        setState(STATE.SUCCESS);
        runOnUiThread(new Runnable() {
            public void run() {
                if (isFrist) {
                    title.setMenuBtnVisible(false);
                    title.setMenuBtnText(R.string.btn_next);
                    btnSuccess.setText(R.string.btn_next);
                    authLayout.setVisibility(View.GONE);
                    lineDownLayout.setVisibility(View.GONE);
                    finalLayout.setVisibility(View.GONE);
                    proLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } else if (wifiSettingState == 1) {
                    title.setMenuBtnVisible(false);
                    title.setMenuBtnText(R.string.btn_finish);
                    btnSuccess.setText(R.string.btn_finish);
                    authLayout.setVisibility(View.GONE);
                    lineDownLayout.setVisibility(View.GONE);
                    finalLayout.setVisibility(View.GONE);
                    proLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.number_two:
                callNumber(getResources().getString(R.string.numeber_two));
                break;
            case R.id.number_three:
                callNumber(getResources().getString(R.string.numeber_three));
                break;
            case R.id.connect_btn_failed_wlan:
                goToActivity(InternetSettingActivity.class, true);
                break;
            case R.id.finish:
                returnToHomeNoChange();
                break;
            case R.id.connect_btn_failed_customer_service:
                showGuestNumber();
                break;
            case R.id.connect_btn_failed_rumate_info:
                goToActivity(AboutBoxActivity.class, false);
                break;
            case R.id.connect_failed_tx_other_way:
                // Opens the bound device's IP address over http in a browser; with no bound device
                // nothing happens, and any exception from startActivity, such as no browser, is
                // swallowed.
                if (null != DeviceManager.getInstance().getBindDevice()) {
                    String ip = DeviceManager.getInstance().getBindDevice().ip;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://" + ip));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;
            // Both buttons go through onNext, so what they do depends on the current state.
            case R.id.connect_txt_next:
            case R.id.diagnose_line_btn_connect:
                onNext(arg0);
                break;
            // Switches the WAN to DHCP and then queries WAN status whether or not the submission
            // succeeded; the progress panel is shown at once, without waiting for the request.
            case R.id.diagnose_line_tv_nodialing:
                hideSoftKeyboard(true);
                if (mWanWizardController != null) {
                    mWanWizardController.submitDHCP(new IControllerCallback() {
                        @Override
                        public void onRequestSuccess(int controlId, int statusCode, Object result) {
                            mWanDetectController.getWanStatus();
                        }

                        @Override
                        public void onRequestFailure(int controlId, int statusCode, Object result) {
                            mWanDetectController.getWanStatus();
                        }
                    });
                }
                diagnosing();
                break;
            case R.id.diagnose_line_btn_skip:
                if (isFrist) {
                    setWifi(false);
                } else {
                    returnToHomeNoChange();
                }
                break;
            case R.id.diagnose_line_btn_retry:
                retry();
                break;
            // Resets the saved WLAN connection state to 0 and uses request code 11, which
            // onActivityResult matches to read the outcome.
            case R.id.diagnose_line_btn_wlan_connect:
                WlanConnManager.saveWiFiConnState(0);
                Intent intent = new Intent(this, WlanConnectActivity.class);
                intent.putExtra("isFromDiagnose", true);
                intent.putExtra("is_channel_guide", isChannelGuide);
                goToActivity(intent, false, 11);
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from startActivity, such as a missing dialer or call permission, is caught,
     * leaving the screen unchanged.
     */
    public void callNumber(String number) {
        try {
            Intent phoneIntent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + number));
            startActivity(phoneIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Trims both fields and marks each empty one with an error; only when both are non-empty does
     * it store them in Constant, hide the keyboard, submit PPPoE and show progress. For example, a
     * name of spaces trims to empty, so nothing is submitted.
     */
    private void pppconnect() {
        isCancel = false;
        if (nameEt != null && pwdEt != null) {
            String strName = nameEt.getText().toString().trim();
            String strPwd = pwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(strName)) {
                nameEt.setError(getResources().getString(R.string.name_error));
            }
            if (TextUtils.isEmpty(strPwd)) {
                pwdEt.setError(getResources().getString(R.string.pwd_error));
            }
            if (!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(strPwd)) {
                Constant.connSetting_userName = strName;
                Constant.connSetting_passWord = strPwd;
                hideSoftKeyboard(true);
                if (mWanWizardController != null) {
                    mWanWizardController.submitPPPoE(strName, strPwd, new IControllerCallback() {
                        @Override
                        public void onRequestSuccess(int controlId, int statusCode, Object result) {
                            // WAN status is queried after both success and failure, so a failed
                            // submission still leads to a status check.
                            mWanDetectController.getWanStatus();
                        }

                        @Override
                        public void onRequestFailure(int controlId, int statusCode, Object result) {
                            mWanDetectController.getWanStatus();
                        }
                    });
                    diagnosing();
                }

            }
        }
    }

    /**
     * With no focused view getCurrentFocus returns null and the resulting exception is caught, so
     * in that case the keyboard is left as it is.
     */
    private void hideSoftKeyboard(boolean isHide) {
        if (isHide) {// 隐藏键盘
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        if (!isChecked) {
            this.showPwdCb.setTag(R.string.showpassword);
            // The password variation masks the text; the visible-password variation shows it. The
            // tag holds the opposite action's label.
            this.pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            this.showPwdCb.setTag(R.string.hidepassword);
            this.pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * Builds the call dialog; its two number views send clicks to this activity's onClick, which
     * dials the matching string resource, and the cancel button only dismisses the dialog.
     */
    public void showGuestNumber() {
        final Dialog model = new Dialog(DiagnoseActivity.this,
            R.style.MyDialog);
        Window mWindow = model.getWindow();
        mWindow.setContentView(R.layout.call_number);
        TextView nunberTwo = (TextView) mWindow.findViewById(R.id.number_two);
        nunberTwo.setOnClickListener(this);
        TextView nunberThree = (TextView) mWindow
            .findViewById(R.id.number_three);
        nunberThree.setOnClickListener(this);
        Button cancle = (Button) mWindow.findViewById(R.id.button_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                model.dismiss();
            }

        });
        model.show();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setWindowAnimations(R.style.CustomDialogAnim);
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setLayout(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    }


    /**
     * Only request 11 with RESULT_OK and non-null data is handled. The status extra's default
     * differs from the value checked for success, so a missing status leads, like any other value,
     * to Wi-Fi setup with failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            switch (resultCode) {
                case RESULT_OK:
                    if (null != data) {
                        int status = data.getIntExtra("status", -1577058304);
                        if (status == -1593835520) {
                            wlanConnSuccess();
                        } else {
                            setWifi(false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * Setting isFrist first makes diagSuccess show the first-run success panel, whose Next button
     * then opens Wi-Fi setup with success true.
     */
    private void wlanConnSuccess(){
        isFrist = true;
        diagSuccess();
    }
}
