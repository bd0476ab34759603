/*
 * Lets the user pick the gateway's Wi-Fi transmit power mode (energy saving, normal or
 * through-wall) or turn Wi-Fi off, and previews the choice with a looping frame animation. On
 * start it asks the radio controller for the band state and power mode. When the "version2" extra
 * is false it then reads the mode from the WLAN list instead, before setView reveals the content.
 * Tapping an option only changes the mode field and the preview. Saving runs chooseWifiModel,
 * which may first re-enable both bands, then setWifiMode, whose callbacks report to handler as
 * POST_SUCCESS or POST_FAIL. After success, when DeviceManager.isbLocal() is true the phone
 * rejoins the SSID recorded by getCurrentWifiSsidPw; otherwise it shows a toast and goes back. The
 * fields mode and orignalMode are shared by all these steps and decide whether the save button
 * shows and what the back key does.
 */
package com.huawei.gateway.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.WifiRadioBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WifiRadioController;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Change wifi mode activity
 *
 */
public class WifiModeActivity extends BaseActivity implements View.OnClickListener {
    
    private final String TAG = "WiFi mode";
    
    /**
     * Mode codes used by the mode and orignalMode fields. UNKNOW (-2) is passed only from
     * checkWifiMode's failure path. CLOSE (-1) means both bands are off. 0, 1 and 2 are the values
     * written to the device on save and the cases getWifiBgs maps to animation tables.
     */
    private final int WIFIMODE_UNKNOW = -2;
    
    private final int WIFIMODE_CLOSE = -1;
    
    private final int WIFIMODE_ENERGE = 0;
    
    private final int WIFIMODE_NORMAL = 1;
    
    private final int WIFIMODE_THROUGHTWALL = 2;
    
    /**
     * Message codes for handler; handleMessage treats any code other than POST_SUCCESS as a
     * failure.
     */
    private final int POST_SUCCESS = 9;
    
    private final int POST_FAIL = 10;
    
    /**
     * The option currently selected on screen. It is overwritten with the device's value in
     * checkWifiMode or getTransmitPower, then by taps in onClick, and is the value sent when the
     * user saves.
     */
    private int mode = WIFIMODE_NORMAL;
    
    private WlanBasicController wlanController;
    
    private CustomTitle title;
    
    private RadioButton colseBt;
    
    private RadioButton energyBt;
    
    private RadioButton normalBt;
    
    private RadioButton throughwallBt;
    
    private LinearLayout colseBtLayout;
    
    private LinearLayout energyBtLayout;
    
    private LinearLayout normalBtLayout;
    
    private LinearLayout throughwallBtLayout;
    
    private LinearLayout wifimode_waiting;
    
    private RelativeLayout wifi_realcontent;
    
    private TextView modeCloseTitle;
    
    private TextView modeCloseSubtitle;
    
    private TextView wifiStatus;
    
    private TextView wifiModeType;
    
    private TextView bg1;
    
    private TextView bg2;
    
    private TextView bg3;
    
    private TextView bg4;
    
    private TextView wifiIcon;
    
    private View bar;
    
    private TextView empty_wait;
    
    private CustomProgressDialog progressdlg;
    
    /**
     * The mode as read from the device; onClick compares the selection against it to decide
     * whether the save menu button is shown.
     */
    private int orignalMode;
    
    /**
     * Taken from the "version2" intent extra. When true, the power mode is read and written
     * through WifiRadioController; otherwise through WlanBasicController, and the through-wall
     * option is hidden.
     */
    private boolean isSupportNewTransmitPower = false;
    
    private WifiRadioController wifiRadioController;
    
    /**
     * Taken from the "wifiSwitch" intent extra; when false, setView hides the turn-off option.
     */
    private boolean isSupportWifiSwitch = false;
    
    private Context mContext;
    
    /**
     * Built on the activity's thread during construction, so handleMessage runs on the UI thread.
     * It is the single place where the outcome of a save is turned into reconnecting, leaving, or
     * a failure toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == POST_SUCCESS) {
                // After a successful mode change, the local case rejoins the original network, and
                // the other case only confirms and goes back.
                if (DeviceManager.isbLocal()) {
                    reConnectWifi();
                }
                else {
                    remoteWifiChooseSucess();
                }
            }
            else {
                // A failure dismisses the spinner and calls enableHandleWifiDis before the toast;
                // chooseWifiModel called disableHandleWifiDis before the save began.
                LogUtil.e(TAG, "msg.what = fail ");
                progressdlg.dismiss();
                enableHandleWifiDis();
                ToastUtil.showShortToast(mContext,
                        getString(R.string.wifimode_change_mode_fail));
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * SSID and password of the phone's current network as listed by the gateway. They are filled
     * asynchronously by getCurrentWifiSsidPw, stay null if no entry matches, and become empty
     * strings if the request fails.
     */
    private String currentSsid;
    
    private String currentPw;
    
    /**
     * Thread that rejoins currentSsid after a local mode change; started in reConnectWifi.
     */
    private WifiConnectThread CthreadWifi;
    
    /**
     * SSID the phone reports, with the surrounding quotes removed so it can be compared with the
     * gateway's WLAN entries.
     */
    private String ssidFromDevice;
    
    /**
     * Runnable of the running preview animation, kept so startAnimation can cancel it before
     * starting a new one.
     */
    private Runnable currentWifiRunable;
    
    /**
     * Row of the current animation table to show next; shared with WifiAnimation and reset to 0 by
     * startAnimation.
     */
    private int index = 0;
    
    /**
     * Animation frames per mode: each row is one frame and holds the drawables for bg4, bg3, bg2
     * and bg1 in that order. Each successive row swaps one more close drawable for the mode's own,
     * so energy has 3 frames, normal 4 and through-wall 5.
     */
    private int[][] energe = { { R.drawable.close1, R.drawable.close2,
            R.drawable.close3, R.drawable.close4 },
            { R.drawable.wifi_energe1, R.drawable.close2, R.drawable.close3,
                    R.drawable.close4 },
            { R.drawable.wifi_energe1, R.drawable.wifi_energe2,
                    R.drawable.close3, R.drawable.close4 }, };
    
    private int[][] normal = { { R.drawable.close1, R.drawable.close2,
            R.drawable.close3, R.drawable.close4 },
            { R.drawable.normal1, R.drawable.close2, R.drawable.close3,
                    R.drawable.close4 },
            { R.drawable.normal1, R.drawable.normal2, R.drawable.close3,
                    R.drawable.close4 },
            { R.drawable.normal1, R.drawable.normal2, R.drawable.normal3,
                    R.drawable.close4 }, };
    
    private int[][] throughwall = { { R.drawable.close1, R.drawable.close2,
            R.drawable.close3, R.drawable.close4 },
            { R.drawable.throughwall1, R.drawable.close2, R.drawable.close3,
                    R.drawable.close4 },
            { R.drawable.throughwall1, R.drawable.throughwall2,
                    R.drawable.close3, R.drawable.close4 },
            { R.drawable.throughwall1, R.drawable.throughwall2,
                    R.drawable.throughwall3, R.drawable.close4 },
            { R.drawable.throughwall1, R.drawable.throughwall2,
                    R.drawable.throughwall3, R.drawable.throughwall4 }, };
    
    @Override
    protected void initData() {
        mContext = this;
        // The save spinner is created once here and reused by every save path, which only change
        // its message.
        progressdlg = new CustomProgressDialog(mContext);
        progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdlg
                .setMessage(getResources().getString(R.string.save_dialog));
        // Outside touches cannot dismiss it, so it stays up until a callback or handler dismisses
        // it.
        progressdlg.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void initView() {
        setContentView(R.layout.wifi_mode);
        title = (CustomTitle) findViewById(R.id.custom_title);
        title.setBackgroundResource(R.color.transparent);
        title.setMenuBtnVisible(false);
        final CustomTitle titleReload = (CustomTitle) findViewById(R.id.custom_title_search);
        // 去掉titleReload默认的白色背景
        titleReload.setBackgroundResource(R.color.transparent);
        // Both capability flags must be read before setView and checkWifiMode run, since they pick
        // the API and the visible options.
        isSupportNewTransmitPower = getIntent().getBooleanExtra("version2",
                false);
        isSupportWifiSwitch = getIntent().getBooleanExtra("wifiSwitch", false);
        
        colseBt = (RadioButton) findViewById(R.id.wifi_mode_close);
        energyBt = (RadioButton) findViewById(R.id.wifi_mode_1);
        normalBt = (RadioButton) findViewById(R.id.wifi_mode_2);
        throughwallBt = (RadioButton) findViewById(R.id.wifi_mode_3);
        
        colseBtLayout = (LinearLayout) findViewById(R.id.wifi_mode_close_layout);
        energyBtLayout = (LinearLayout) findViewById(R.id.wifi_mode_1_layout);
        normalBtLayout = (LinearLayout) findViewById(R.id.wifi_mode_2_layout);
        throughwallBtLayout = (LinearLayout) findViewById(R.id.wifi_mode_3_layout);
        
        wifimode_waiting = (LinearLayout) findViewById(R.id.wifimode_waiting);
        bar = (View) findViewById(R.id.empty_pb);
        wifi_realcontent = (RelativeLayout) findViewById(R.id.wifi_realcontent);
        // Content stays hidden until checkWifiMode or getTransmitPower calls setView with the
        // device's state.
        wifi_realcontent.setVisibility(View.GONE);
        empty_wait = (TextView) findViewById(R.id.empty_wait);
        
        wifiStatus = (TextView) findViewById(R.id.wifi_status);
        wifiModeType = (TextView) findViewById(R.id.wifi_mode_type);
        
        bg1 = (TextView) findViewById(R.id.bg1);
        bg2 = (TextView) findViewById(R.id.bg2);
        bg3 = (TextView) findViewById(R.id.bg3);
        bg4 = (TextView) findViewById(R.id.bg4);
        
        wifiIcon = (TextView) findViewById(R.id.wifi_icon);
        modeCloseTitle = (TextView) findViewById(R.id.mode_close_title);
        modeCloseSubtitle = (TextView) findViewById(R.id.mode_close_subtitle);
        
    }
    
    @Override
    protected void initComplete() {
        // getCurrentWifiSsidPw runs first so the SSID and password are likely known before any
        // save can trigger a reconnect. Both requests are asynchronous, so this order is not a
        // guarantee.
        getCurrentWifiSsidPw();
        checkWifiMode();
        setListener();
    }
    
    /**
     * Shows the options for the current mode when isGetData is true, or an error state when the
     * device state could not be read.
     */
    private void setView(boolean isGetData) {
        if (isGetData) {
            wifi_realcontent.setVisibility(View.VISIBLE);
            wifimode_waiting.setVisibility(View.GONE);
            // Options the device does not support are hidden, but their radio buttons are still
            // checked below if mode happens to equal their value.
            if (!isSupportNewTransmitPower) {
                throughwallBtLayout.setVisibility(View.GONE);
            }
            if (!isSupportWifiSwitch) {
                colseBtLayout.setVisibility(View.GONE);
            }
            // Exactly one radio is checked for -1, 0, 1 or 2. For -2, or any other power mode the
            // device returns, no radio is checked and the preview keeps its layout defaults.
            if (0 == mode) {
                colseBt.setChecked(false);
                energyBt.setChecked(true);
                normalBt.setChecked(false);
                throughwallBt.setChecked(false);
            }
            if (1 == mode) {
                colseBt.setChecked(false);
                energyBt.setChecked(false);
                normalBt.setChecked(true);
                throughwallBt.setChecked(false);
            }
            if (2 == mode) {
                colseBt.setChecked(false);
                energyBt.setChecked(false);
                normalBt.setChecked(false);
                throughwallBt.setChecked(true);
            }
            if (WIFIMODE_CLOSE == mode) {
                colseBt.setChecked(true);
                energyBt.setChecked(false);
                normalBt.setChecked(false);
                throughwallBt.setChecked(false);
            }
            // The static frame is drawn first, then the animation starts replacing it 300 ms
            // later.
            switchWifiState(mode);
            startAnimation(mode);
        }
        else {
            wifi_realcontent.setVisibility(View.GONE);
            wifimode_waiting.setVisibility(View.VISIBLE);
            // Error state: the progress bar is hidden and the wait text shows a failure icon above
            // the host info error message.
            bar.setVisibility(View.GONE);
            empty_wait.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_apply_fail, 0, 0);
            empty_wait.setText(getResources().getString(R.string.host_info_erro));
        }
    }
    
    /**
     * Both the row layouts and the radio buttons get the listener; onClick treats the two ids of
     * each option alike, so tapping anywhere in a row selects it.
     */
    private void setListener() {
        colseBt.setOnClickListener(this);
        energyBt.setOnClickListener(this);
        normalBt.setOnClickListener(this);
        throughwallBt.setOnClickListener(this);
        
        colseBtLayout.setOnClickListener(this);
        energyBtLayout.setOnClickListener(this);
        normalBtLayout.setOnClickListener(this);
        throughwallBtLayout.setOnClickListener(this);
        
    }
    
    /**
     * Turns both bands off after the user confirms in chooseWifiModel. On success it leaves the
     * screen; a non-success result goes to handler as POST_FAIL.
     */
    private void closeWifi() {
        progressdlg.show();
        // This calls enableHandleWifiDis, whereas chooseWifiModel calls disableHandleWifiDis on
        // the mode-change path.
        enableHandleWifiDis();
        progressdlg.setMessage(getResources().getString(
                R.string.wifimode_close_wifi));
        IControllerCallback closeWifiCallback = new IControllerCallback() {
            
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                progressdlg.dismiss();
                // Success needs a non-null ErrorCodeBean whose isSuccess is true. Any other result
                // counts as failure even though the request itself completed.
                if (result != null
                        && ((ErrorCodeBean) result).isSuccess()) {
                    ToastUtil.showShortToast(mContext,
                            getString(R.string.wifimode_close_wifi_suc));
                    if (DeviceManager.isbLocal()) {
                        returnToHome();
                    }
                    else {
                        finish();
                    }
                }
                else {
                    handler.sendEmptyMessage(POST_FAIL);
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                
                LogUtil.d(TAG, "closeWifi");
                progressdlg.dismiss();
                // A failed request is reported only when DeviceManager.isbLocal() is false; in the
                // local case the screen returns home as it does on success.
                if (!DeviceManager.isbLocal()) {
                    handler.sendEmptyMessage(POST_FAIL);
                }
                else {
                    returnToHome();
                }
            }
        };
        // The radio bean from checkWifiMode is preferred. When it is null, the WLAN controller
        // created in getTransmitPower is used instead.
        WifiRadioBean bean = (WifiRadioBean) wifiRadioController.content;
        if (bean != null) {
            bean.setEnable2G(false);
            bean.setEnable5G(false);
            wifiRadioController.update(bean, closeWifiCallback);
        }
        else {
            wlanController.setWifiEnable(false, closeWifiCallback);
        }
    }
    
    /**
     * Writes the new power mode to the device through whichever API isSupportNewTransmitPower
     * selects. Each outcome is posted to handler as POST_SUCCESS or POST_FAIL.
     */
    private void setWifiMode(final int mode) {
        final int modeForLog = mode;
        if (isSupportNewTransmitPower) {
            WifiRadioBean bean = (WifiRadioBean) wifiRadioController.content;
            // Without the radio bean from checkWifiMode there is nothing to update, so the save
            // fails at once without a request.
            if (bean == null) {
                handler.sendEmptyMessage(POST_FAIL);
            }
            else {
                // The cached bean is changed in place and sent whole, so its band flags, possibly
                // just re-enabled by chooseWifiModel, go with the new mode.
                bean.setPowerMode(mode);
                wifiRadioController.update(bean, new IControllerCallback() {
                    @Override
                    public void onRequestSuccess(int controlId,
                            int statusCode,
                            Object result) {
                        LogUtil.d(TAG,
                                "changemode success smart " + modeForLog);
                        if (result != null
                                && ((ErrorCodeBean) result).isSuccess()) {
                            if (DeviceManager.isbLocal()) {
                                progressdlg.setMessage(getResources()
                                        .getString(R.string.wifimode_reboot));
                            }
                            // On this API success is posted at once; the older API path waits 500
                            // ms before posting.
                            handler.sendEmptyMessage(POST_SUCCESS);
                        }
                        else {
                            LogUtil.d(TAG,
                                    "setWifiMode isSupportNewTransmitPower");
                            handler.sendEmptyMessage(POST_FAIL);
                        }
                    }
                    
                    @Override
                    public void onRequestFailure(int controlId,
                            int statusCode,
                            Object result) {
                        LogUtil.d(TAG,
                                "onRequestFailure isSupportNewTransmitPower = true");
                        if (!DeviceManager.isbLocal()) {
                            LogUtil.d(TAG,
                                    "setWifiMode onRequestFailure !DeviceManager.isbLocal()");
                            handler.sendEmptyMessage(POST_FAIL);
                        }
                        else {
                            // As on the older API, a local request failure is treated as success
                            // and goes on to reconnect.
                            handler.sendEmptyMessage(POST_SUCCESS);
                        }
                    }
                });
                // In the local case the reboot message is shown right after the request is sent,
                // before any reply arrives.
                if (DeviceManager.isbLocal()) {
                    progressdlg.setMessage(getResources().getString(
                            R.string.wifimode_reboot));
                }
            }
        }
        else {
            // Older API: the mode goes through WlanBasicController. That controller exists only if
            // getTransmitPower created it, which happens only when isSupportNewTransmitPower is
            // false.
            wlanController.setTransmitPowerMode(mode,
                    new IControllerCallback() {
                        
                        @Override
                        public void onRequestSuccess(int controlId,
                                int statusCode,
                                Object result) {
                            LogUtil.d(TAG,
                                    "changemode success " + modeForLog);
                            if (result != null
                                    && ((ErrorCodeBean) result)
                                            .isSuccess()) {
                                if (DeviceManager.isbLocal()) {
                                    progressdlg.setMessage(getResources()
                                            .getString(
                                                    R.string.wifimode_reboot));
                                }
                                // 等待500ms
                                handler.sendEmptyMessageDelayed(
                                        POST_SUCCESS, 500);
                            }
                            else {
                                handler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                        
                        @Override
                        public void onRequestFailure(int controlId,
                                int statusCode,
                                Object result) {
                            LogUtil.d(TAG,
                                    "onRequestFailure  isSupportNewTransmitPower = false");
                            
                            // On the older API a local request failure goes on to the reconnect
                            // step; a remote one is reported as a failure.
                            if (!DeviceManager.isbLocal()) {
                                handler.sendEmptyMessage(POST_FAIL);
                            }
                            else {
                                handler.sendEmptyMessage(POST_SUCCESS);
                            }
                            
                        }
                    });
        }
        
    }
    
    /**
     * Entry point of a save. Turning Wi-Fi off needs a confirmation dialog. Any other mode first
     * switches both bands back on if the radio reports Wi-Fi closed, then calls setWifiMode.
     */
    private void chooseWifiModel(final int mode) {
        if (mode == WIFIMODE_CLOSE) {
            CustomAlertDialog.Builder builer = new CustomAlertDialog.Builder(
                    mContext);
            builer.setTitle(getString(R.string.dialog_warning_title));
            builer.setMessage(getString(R.string.wifimode_changemode_close));
            builer.setPositiveButton(R.string.wifimode_close_wifi,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Nothing is sent to the device unless the user confirms; cancel only
                            // dismisses the dialog.
                            closeWifi();
                        }
                    });
            builer.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            CustomAlertDialog dialog = builer.create();
            dialog.show();
        }
        else {
            // The spinner is shown before any request so every later path can dismiss it.
            disableHandleWifiDis();
            progressdlg.show();
            final WifiRadioBean bean = (WifiRadioBean) wifiRadioController.content;
            // When both bands are off, a power mode alone would not bring Wi-Fi back, so the bands
            // are enabled first. setWifiMode runs only after that request succeeds, without
            // checking its result body.
            if (bean != null && !bean.isWiFiOpen()) {
                bean.setEnable2G(true);
                bean.setEnable5G(true);
                wifiRadioController.update(bean, new IControllerCallback() {
                    @Override
                    public void onRequestSuccess(int controlId,
                            int statusCode,
                            Object result) {
                        setWifiMode(mode);
                    }
                    
                    @Override
                    public void onRequestFailure(int controlId,
                            int statusCode,
                            Object result) {
                        LogUtil.d(TAG, "chooseWifiModel no open ");
                        handler.sendEmptyMessage(POST_FAIL);
                    }
                });
            }
            else {
                // Reached when the bean is null or Wi-Fi is already on. With a null bean, the
                // new-API path in setWifiMode fails immediately.
                setWifiMode(mode);
            }
        }
    }
    
    /**
     * Used by handler on success when DeviceManager.isbLocal() is false.
     */
    private void remoteWifiChooseSucess() {
        progressdlg.dismiss();
        enableHandleWifiDis();
        ToastUtil.showShortToast(mContext,
                getResources().getString(R.string.set_success));
        
        // onSaveClick has already set isSaveClicked, so this back press closes the screen without
        // the unsaved-changes dialog.
        onBackPressed();
    }
    
    /**
     * Rejoins the network the phone was on before the mode change, using credentials gathered by
     * getCurrentWifiSsidPw, on a WifiConnectThread.
     */
    private void reConnectWifi() {
        LogUtil.d(TAG, "reConnectWifi");
        progressdlg.setMessage(getResources().getString(R.string.reconnect_tip)
                + getString(R.string.dialog_waiting));
        IControllerCallback callback = new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                LogUtil.d(TAG, "reConnect success");
                enableHandleWifiDis();
                String[] data = CommonUtil.getCurrentWifiInfo(mContext);
                // The platform reports the SSID wrapped in quotes; they are stripped so it
                // compares equal to the gateway's SSID.
                String ssid = data[0].replace("\"", "");
                progressdlg.dismiss();
                // If the phone ended up on another network, or currentSsid stayed null because no
                // entry matched, the device list is cleared and the app returns home. For example,
                // a null currentSsid makes equals false and takes the else branch.
                if (ssid.equals(currentSsid)) {
                    ToastUtil.showShortToast(
                            mContext,
                            getResources().getString(
                                    R.string.reconnect_succ));
                    onBackPressed();
                }
                else {
                    LogUtil.d(TAG, "reConnect success ssid != currentSsid");
                    ToastUtil.showShortToast(
                            mContext,
                            getResources().getString(
                                    R.string.not_connect_orignal_wifi));
                    DeviceManager.getInstance().clearDevices();
                    returnToHome();
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                LogUtil.d(TAG, "reConnect fail");
                // The failure work is posted with runOnUiThread because it dismisses the dialog
                // and shows a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableHandleWifiDis();
                        ToastUtil.showShortToast(
                                mContext,
                                getResources().getString(
                                        R.string.not_connect_orignal_wifi));
                        progressdlg.dismiss();
                        DeviceManager.getInstance().clearDevices();
                        returnToHome();
                    }
                });
            }
        };
        CthreadWifi = new WifiConnectThread(mContext, currentSsid,
                currentPw, callback, null);
        CthreadWifi.start();
    }
    
    /**
     * Records the phone's current SSID, then asks the gateway for its WLAN list to find the
     * matching entry's SSID and password, which reConnectWifi needs later.
     */
    private void getCurrentWifiSsidPw() {
        String[] data = CommonUtil.getCurrentWifiInfo(mContext);
        ssidFromDevice = data[0].replace("\"", "");
        WlanBasicController controller = new WlanBasicController();
        IControllerCallback wificallback = new IControllerCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                ArrayList<WlanBean> wifiList = (ArrayList<WlanBean>) result;
                if (wifiList == null) {
                    return;
                }
                // The first entry whose SSID equals the phone's SSID wins. If none match,
                // currentSsid and currentPw are left unchanged.
                for (WlanBean wifi : wifiList) {
                    if (!ssidFromDevice.equals(wifi.getSSID())) {
                        continue;
                    }
                    currentSsid = wifi.getSSID();
                    // An open network is stored with an empty password rather than whatever the
                    // entry holds.
                    if (wifi.isOpen()) {
                        currentPw = "";
                    }
                    else {
                        currentPw = wifi.getPassword();
                    }
                    break;
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                currentSsid = "";
                currentPw = "";
            }
        };
        controller.getInfos(wificallback);
    }
    
    @Override
    public void onClick(View v) {
        // Each option's layout id and radio id share a case. The selection is stored only in mode;
        // nothing is sent until save.
        switch (v.getId()) {
            case R.id.wifi_mode_close_layout:
            case R.id.wifi_mode_close:
                mode = WIFIMODE_CLOSE;
                // The save menu button appears only when the selection differs from the device's
                // mode. Choosing a different mode also clears isSaveClicked so back asks before
                // discarding.
                if (WIFIMODE_CLOSE == orignalMode) {
                    title.setMenuBtnVisible(false);
                }
                else {
                    isSaveClicked = false;
                    title.setMenuBtnVisible(true);
                }
                energyBt.setChecked(false);
                normalBt.setChecked(false);
                throughwallBt.setChecked(false);
                colseBt.setChecked(true);
                // The turn-off labels use the exit colour only while that option is selected;
                // every other case restores the 65 percent black.
                modeCloseTitle.setTextColor(getResources().getColor(
                        R.color.exit_normal));
                modeCloseSubtitle.setTextColor(getResources().getColor(
                        R.color.exit_normal));
                break;
            case R.id.wifi_mode_1_layout:
            case R.id.wifi_mode_1:
                mode = WIFIMODE_ENERGE;
                if (orignalMode == mode) {
                    title.setMenuBtnVisible(false);
                }
                else {
                    isSaveClicked = false;
                    title.setMenuBtnVisible(true);
                }
                energyBt.setChecked(true);
                normalBt.setChecked(false);
                throughwallBt.setChecked(false);
                colseBt.setChecked(false);
                modeCloseTitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                modeCloseSubtitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                
                break;
            case R.id.wifi_mode_2_layout:
            case R.id.wifi_mode_2:
                mode = WIFIMODE_NORMAL;
                if (WIFIMODE_NORMAL == orignalMode) {
                    title.setMenuBtnVisible(false);
                }
                else {
                    isSaveClicked = false;
                    title.setMenuBtnVisible(true);
                }
                energyBt.setChecked(false);
                normalBt.setChecked(true);
                throughwallBt.setChecked(false);
                colseBt.setChecked(false);
                modeCloseTitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                modeCloseSubtitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                break;
            case R.id.wifi_mode_3_layout:
            case R.id.wifi_mode_3:
                mode = WIFIMODE_THROUGHTWALL;
                if (WIFIMODE_THROUGHTWALL == orignalMode) {
                    title.setMenuBtnVisible(false);
                }
                else {
                    isSaveClicked = false;
                    title.setMenuBtnVisible(true);
                }
                energyBt.setChecked(false);
                normalBt.setChecked(false);
                throughwallBt.setChecked(true);
                colseBt.setChecked(false);
                modeCloseTitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                modeCloseSubtitle.setTextColor(getResources().getColor(
                        R.color.black_65alpha));
                break;
            default:
                break;
        }
        // Whatever case ran, the preview is redrawn for the current mode, including for unknown
        // ids.
        switchWifiState(mode);
        startAnimation(mode);
    }
    
    /**
     * Older-API path that reads the power mode from the first WLAN entry. wifiClosed is the mode
     * checkWifiMode derived, or UNKNOW if the radio read failed. It ends by calling setView.
     */
    private void getTransmitPower(final int wifiClosed) {
        if (isSupportNewTransmitPower) {
            // With the new API, the mode from the radio bean is already final and setView was
            // called by checkWifiMode.
            return;
        }
        // Kept in a field because closeWifi and setWifiMode use this controller on the older API.
        wlanController = new WlanBasicController();
        wlanController.getInfos(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                if (result != null && wifiClosed != WIFIMODE_CLOSE) {
                    @SuppressWarnings("unchecked")
                    ArrayList<WlanBean> wlan = (ArrayList<WlanBean>) result;
                    // only the first entry is checked
                    Iterator<WlanBean> iterator = wlan.iterator();
                    if (iterator.hasNext()) {
                        WlanBean bean = iterator.next();
                        // A power mode of 50 maps to energy saving and any other value to normal.
                        // This path never yields through-wall, whose option setView hides on this
                        // API.
                        if (bean.getPowerMode() == 50) {
                            
                            mode = WIFIMODE_ENERGE;
                            orignalMode = mode;
                        }
                        else {
                            mode = WIFIMODE_NORMAL;
                            orignalMode = mode;
                        }
                    }
                    setView(true);
                }
                else if (result != null && wifiClosed == WIFIMODE_CLOSE) {
                    setView(true);
                }
                else {
                    // A null list is an error even if the radio read succeeded.
                    setView(false);
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                setView(false);
            }
        });
        
    }
    
    /**
     * First read of device state: the radio bean decides whether Wi-Fi is closed and, on the new
     * API, the power mode. The controller and its cached content are kept for saving later.
     */
    private void checkWifiMode() {
        wifiRadioController = new WifiRadioController();
        wifiRadioController.getInfo(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                // A successful reply with a null result leaves the screen in its hidden, waiting
                // state.
                if (result != null) {
                    WifiRadioBean bean = (WifiRadioBean) result;
                    // Wi-Fi counts as closed only when both bands are disabled; one enabled band
                    // uses the bean's power mode.
                    if (!bean.isEnable2G() && !bean.isEnable5G()) {
                        mode = WIFIMODE_CLOSE;
                    }
                    else {
                        mode = bean.getPowerMode();
                    }
                    orignalMode = mode;
                    if (isSupportNewTransmitPower) {
                        setView(true);
                    }
                    else {
                        // The derived mode is passed so getTransmitPower can tell whether Wi-Fi is
                        // closed before it overrides mode from the WLAN list.
                        getTransmitPower(mode);
                    }
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                if (isSupportNewTransmitPower) {
                    setView(false);
                }
                else {
                    // On the older API a failed radio read is not fatal; the WLAN list alone can
                    // still provide the mode.
                    getTransmitPower(WIFIMODE_UNKNOW);
                }
            }
        });
    }
    
    @Override
    public void finish() {
        // The spinner is dismissed before finishing so it is not left showing over a closing
        // activity.
        if (progressdlg != null) {
            progressdlg.dismiss();
        }
        super.finish();
    }
    
    /**
     * Starts the save for the selected mode; also called with a null view from the unsaved-changes
     * dialog.
     */
    public void onSaveClick(View v) {
        chooseWifiModel(mode);
        // This is set right after the asynchronous save starts, and also when only the
        // confirmation dialog for turning off was shown.
        isSaveClicked = true;
    }
    
    /**
     * Draws the static preview for a mode: label, icon and the four background layers. Status text
     * shows only for energy saving.
     */
    public void switchWifiState(int mode) {
        wifiStatus.setVisibility(View.INVISIBLE);
        // Status and icon are reset first. An unknown mode then keeps the previous backgrounds and
        // label with the default icon.
        wifiIcon.setBackgroundResource(R.drawable.ic_wifi_mode);
        switch (mode) {
            case WIFIMODE_CLOSE:// 关闭
                wifiModeType.setText(R.string.wifi_close);
                bg1.setBackgroundResource(R.drawable.close4);
                bg2.setBackgroundResource(R.drawable.close3);
                bg3.setBackgroundResource(R.drawable.close2);
                bg4.setBackgroundResource(R.drawable.close1);
                wifiIcon.setBackgroundResource(R.drawable.ic_wifi_close);
                break;
            case WIFIMODE_ENERGE:// 省电
                wifiStatus.setVisibility(View.VISIBLE);
                wifiModeType.setText(R.string.wifi_energe);
                bg1.setBackgroundResource(R.drawable.wifi_bg4);
                bg2.setBackgroundResource(R.drawable.wifi_bg3);
                bg3.setBackgroundResource(R.drawable.wifi_energe2);
                bg4.setBackgroundResource(R.drawable.wifi_energe1);
                break;
            case WIFIMODE_NORMAL:// 正常
                wifiModeType.setText(R.string.wifi_normal);
                bg1.setBackgroundResource(R.drawable.wifi_bg4);
                bg2.setBackgroundResource(R.drawable.normal3);
                bg3.setBackgroundResource(R.drawable.normal2);
                bg4.setBackgroundResource(R.drawable.normal1);
                break;
            case WIFIMODE_THROUGHTWALL:// 穿墙
                wifiModeType.setText(R.string.wifi_throughwall);
                bg1.setBackgroundResource(R.drawable.throughwall4);
                bg2.setBackgroundResource(R.drawable.throughwall3);
                bg3.setBackgroundResource(R.drawable.throughwall2);
                bg4.setBackgroundResource(R.drawable.throughwall1);
                break;
            default:
                break;
        }
    }
    
    /**
     * Restarts the preview loop for a mode. The old runnable is removed first so only one chain
     * posts frames, and index restarts at the first row.
     */
    public void startAnimation(int mode) {
        if (currentWifiRunable != null) {
            mHandler.removeCallbacks(currentWifiRunable);
        }
        index = 0;
        mHandler.postDelayed(currentWifiRunable = new WifiAnimation(mode),
                300);
    }
    
    /**
     * One animation step: shows the current row of the mode's table, advances index and reposts
     * itself every 300 ms until getWifiBgs returns null.
     */
    private class WifiAnimation implements Runnable {
        
        private int mode;
        
        public WifiAnimation(int mode) {
            this.mode = mode;
        }
        
        @Override
        public void run() {
            int[][] bgIds = getWifiBgs(mode);
            
            // A null table, as for the close mode, ends the chain without reposting, leaving the
            // static frame from switchWifiState.
            if (bgIds != null) {
                int[] cid;
                // When index equals the row count, row 0 is shown and index resets to 0. For the
                // 3-row energy table the rows shown are 0, 1, 2, 0, 0, 1, 2, 0, 0, and so on.
                if (index < bgIds.length) {
                    cid = bgIds[index];
                }
                else {
                    cid = bgIds[0];
                }
                
                if (cid != null) {
                    
                    // Rows list bg4 first, the reverse of switchWifiState's bg1 to bg4 order, so
                    // cid[0] goes to bg4.
                    bg4.setBackgroundResource(cid[0]);
                    bg3.setBackgroundResource(cid[1]);
                    bg2.setBackgroundResource(cid[2]);
                    bg1.setBackgroundResource(cid[3]);
                    if (index < bgIds.length) {
                        index = index + 1;
                    }
                    else {
                        index = 0;
                    }
                    mHandler.postDelayed(this, 300);
                }
            }
        }
    }
    
    /**
     * Chooses the animation table from the activity's mode field: 0 energy, 1 normal, 2
     * through-wall. -1 and any other value give null, which stops WifiAnimation.
     */
    public int[][] getWifiBgs(int mode) {
        int[][] bgs = null;
        switch (this.mode) {
            case 0:
                bgs = energe;
                break;
            case 1:
                bgs = normal;
                break;
            case 2:
                bgs = throughwall;
                break;
            case -1:
                bgs = null;
                break;
            default:
        }
        return bgs;
    }
    
    @Override
    public void onBackPressed() {
        // After a save has started, back leaves without asking.
        if(isSaveClicked){
            super.onBackPressed();
        }
        else if (title.getMenuBt().getVisibility() == View.VISIBLE) {
            restore();
            
            showNotSaveAlertDialog(new SaveDialogInterface() {
                
                @Override
                public void onPositiveButtonClick() {
                    onSaveClick(null);
                }
                
                @Override
                public void onNegativeButtonClick() {
                    // The qualified super call is needed inside the anonymous class to skip this
                    // override and actually leave.
                    WifiModeActivity.super.onBackPressed();
                }
            });
        }
        else {
            super.onBackPressed();
        }
    }
}
