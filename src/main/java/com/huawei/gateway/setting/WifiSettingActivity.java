/*
 * Edits the router's Wi-Fi name and password and shows their strength, then pushes the change so
 * that the router and the phone's login account stay in step. The initial controller request fills
 * the form and fills in only the first usable entry. After that, text watchers and the switch
 * decide whether a save is offered. On save, the account login password changes first, through
 * savePassword and changePwd. The Wi-Fi settings follow, through updateWifiInfo and postSSID. On
 * the local network a WifiConnectThread then reconnects to the new network and reports to
 * reLoginCallBack; any failure runs restoreLoginPwd, which puts the old account password back.
 */
package com.huawei.gateway.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.WifiErrorCodeBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.common.SHA256;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.controller.GuideController;
import com.huawei.atp.device.controller.LoginController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Listens to the password-protection switch through OnChanged, which addTextChangedListener
 * registers only after the router's settings have loaded.
 */
public class WifiSettingActivity extends BaseActivity implements SwitchButton.OnChangedListener
{
    /**
     * Common_TAG
     */
    private static final String TAG = "WifiSettingActivity";

    /**
     * dialog_wait_id
     */
    private static final int DIALOG_WAITING_ID = 660;

    /**
     * device capability
     */
    private DeviceCapability cap = null;

    /**
     * opened from the first-time guide
     */
    private boolean isFrist = false;

    /**
     * Passed through unchanged to DiagnoseActivity under "is_success_key" when the first-time flow
     * moves on.
     */
    private boolean isSuccess = false;

    /**
     * True only in the first-time flow when the form differs from the loaded settings;
     * handlerReLogin reads it to choose between posting the Wi-Fi change and going straight to
     * diagnosis.
     */
    private boolean isSave = false;

    /**
     * Set when opened from the channel guide; it turns off swipe-back and makes onBackPressed show
     * a guiding prompt instead of leaving.
     */
    private boolean isChannelGuide = false;
    
    /**
     * switch button
     */
    private SwitchButton sbutton;

    /**
     * ssid
     */
    private EditText ssid;

    /**
     * Password field; its filters allow at most 32 characters, the same upper bound onSaveClick
     * enforces.
     */
    private EditText enterPw;

    /**
     * layout
     */
    private LinearLayout passwordLayout;

    /**
     * checkstatus
     */
    private boolean checkButtonStatus;

    /**
     * orignalEnablePW
     */
    private boolean orignalEnablePW;

    /**
     * orignalPW
     */
    private String orignalPW;
    
    /**
     * orignalSSID
     */
    private String orignalSSID;
    
    /**
     * progressView
     */
    private View progressView;
    
    /**
     * waiting / error text
     */
    private TextView waiting;
    
    /**
     * isSupport5G
     */
    private boolean isSupport5G;
    
    /**
     * wifi5G_layout
     */
    private LinearLayout wifi5G_layout;
    
    /**
     * wifi5g
     */
    private TextView wifi5g;
    
    /**
     * waiting layout.
     */
    private LinearLayout watintLayout;
    
    /**
     * content layout.
     */
    private LinearLayout wifi_realcontent;
    
    /**
     * previous password.
     */
    private String previousPwd = "";
    
    /**
     * current password.
     */
    private String currPwd = "";
    
    /**
     * drops characters outside the printable ASCII range.
     */
    InputFilter pwdFilter = new InputFilter()
    {
        // Runs on each edit and returns the text that should replace src[start, end).
        public CharSequence filter(CharSequence src, int start, int end,
                Spanned dest, int dstart, int dend)
        {
            // Editable input usually arrives as a SpannableStringBuilder, so control characters
            // and anything from 127 up are deleted from it in place.
            if (src instanceof SpannableStringBuilder)
            {
                SpannableStringBuilder sp = (SpannableStringBuilder) src;
                char c;
                for (int i = end - 1; i >= start; i--)
                {
                    c = src.charAt(i);
                    if (c >= 127 || c < 32)
                    {
                        sp.delete(i, i + 1);
                    }
                }
                // Returning the same builder with characters removed makes the framework insert
                // only what remains.
                return sp;
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < end; i++)
                {
                    char c = src.charAt(i);
                    if (c <= 127)
                    {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
        }
    };

    /**
     * pwd level 1
     */
    private TextView pwdLv1;

    /**
     * pwd level 2
     */
    private TextView pwdLv2;

    /**
     * pwd level 3
     */
    private TextView pwdLv3;

    /**
     * pwd tip
     */
    private TextView pwdTips;

    /**
     * is show pw
     */
    private CheckBox showPw;

    /**
     * title
     */
    private CustomTitle title;
    
    /**
     * Context
     */
    private Context mContext;

    /**
     * controller
     */
    private WlanBasicController controller;

    /**
     * btNext
     */
    private Button btnNext;

    /**
     * showdlg
     */
    private CustomProgressDialog showdlg;

    /**
     * wifiConThread
     */
    private WifiConnectThread wifiConThread;

    /**
     * Shared device manager, set in initComplete; restoreLoginPwd fetches it again if it is still
     * null.
     */
    private DeviceManager deviceMng;

    private static final int TIME_OUT = 60;

    /**
     * 超时处理
     */
    Handler handler =  new Handler()
    {
        // Handles only LOGIC_SERVICE_TIMEOUT, which closes the gateway dialog and sends the user
        // home; all other messages are ignored.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DialogCreater.GateWayDialog.LOGIC_SERVICE_TIMEOUT: // 超时等待

                    LogUtil.e(TAG, "time out");

                    DialogCreater.GateWayDialog.closeDialog(WifiSettingActivity.this);

                    returnToHome();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when the phone is joined to the router's 5GHz network; the reconnect then targets the
     * new SSID with "_5G" appended.
     */
    boolean isConnect5G = false;

    /**
     * SSID the phone was joined to when the settings loaded; after a failed post it tells whether
     * the phone is still on the unchanged network.
     */
    String previousSsid = "";

    IControllerCallback wifiBaseCallBack = new IControllerCallback()
    {

        // Receives the router's WLAN list and fills the form from it.
        @Override
        public void onRequestSuccess(int arg0, int arg1, Object arg2)
        {
            ArrayList<WlanBean> wlanBeans = (ArrayList<WlanBean>) arg2;
            for (WlanBean item : wlanBeans)
            {
                // With more than one entry, 5GHz entries are skipped, so the first other entry
                // fills the form; a single entry is used whatever its band.
                if (wlanBeans.size() > 1 && "5GHz".equals(item.FrequencyBand))
                {
                    continue;
                }
                else
                {
                    ssid.setText(item.getSSID());

                    ssid.setSelection(ssid.getText().length());

                    String  w5g = getResources().getString(R.string.wifi_name_5g, item.getSSID());

                    wifi5g.setText(w5g);
                    // The switch means "password protected", so it is the inverse of isOpen().
                    sbutton.setChecked(!item.isOpen());
                    // These values become the baseline that checkMunuBtVisiable compares edits
                    // against; for an open network no original password is recorded.
                    if (item.isOpen())
                    {
                        passwordLayout.setVisibility(View.GONE);
                        showPw.setEnabled(false);
                        orignalEnablePW = false;
                    }
                    else
                    {
                        passwordLayout.setVisibility(View.VISIBLE);
                        enterPw.setText(item.getPassword());
                        orignalEnablePW = true;
                        orignalPW = item.getPassword();
                    }
                    setPwdLv();
                    orignalSSID = item.getSSID();
                    break;
                }
            }

            title.setMenuBtnVisible(false);
            
            if (isSupport5G)
            {
                
            }
            // Swaps the loading layout for the form.
            wifi_realcontent.setVisibility(View.VISIBLE);
            watintLayout.setVisibility(View.GONE);
            // Watchers are attached only after the fields have been filled, so loading the values
            // does not count as an edit.
            addTextChangedListener();

            // The phone's current network name is stripped of double quotes so it can be compared
            // with the router's SSIDs.
            String ssidFromDevice = CommonUtil.getCurrentWifiInfo(mContext)[0].replace("\"", "");
            for (WlanBean wlanBean : wlanBeans)
            {
                if (ssidFromDevice.equals(wlanBean.getSSID()))
                {
                    previousSsid = wlanBean.getSSID();
                    // Records which band the phone is on so a later reconnect can pick the
                    // matching network name.
                    if (TextUtils.equals(wlanBean.FrequencyBand, "5GHz"))
                    {
                        isConnect5G = true;
                    }
                    else
                    {
                        isConnect5G = false;
                    }
                    break;
                }
            }
        }

        // Leaves the form hidden and turns the waiting area into an error message with a fail
        // icon.
        @Override
        public void onRequestFailure(int arg0, int arg1, Object arg2)
        {
            progressView.setVisibility(View.GONE);
            waiting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_apply_fail, 0, 0);
            waiting.setText(getResources().getString(R.string.host_info_erro));
            addTextChangedListener();
        }
    };

    IControllerCallback reLoginCallBack = new IControllerCallback()
    {

        // Called when WifiConnectThread has rejoined the router and logged in again after the
        // Wi-Fi change.
        @Override
        public void onRequestSuccess(int controlId, int statuCode, Object result)
        {
            LogUtil.e(TAG, "login success");
            // The thread has finished its job, so it is aborted and dropped; a later save then
            // starts a fresh one.
            if (wifiConThread != null)
            {
                wifiConThread.setAbort();
                wifiConThread = null;
            }
            ToastUtil.showLongToast(WifiSettingActivity.this, R.string.reconnect_succ);
            if (showdlg != null)
            {
                showdlg.dismiss();
            }
            enableHandleWifiDis();

            // Hands the new password back to the caller under "newpassword".
            Intent pwintent = new Intent();
            pwintent.putExtra("newpassword", enterPw.getEditableText().toString());
            setResult(RESULT_OK, pwintent);

            // The first-time flow continues to diagnosis with settingwifi_key 1 (success);
            // otherwise the screen closes.
            if (isFrist)
            {
                Intent intent = new Intent();
                intent.setClass(WifiSettingActivity.this, DiagnoseActivity.class);
                intent.putExtra("is_success_key", isSuccess);
                intent.putExtra("settingwifi_key", 1);
                goToActivity(intent, true);
            }
            else
            {
                onBackPressed();
            }
        }

        // Reconnect or login after the change failed: the result is cancelled, and the first-time
        // flow reports settingwifi_key 2 to diagnosis; otherwise the user is sent home.
        @Override
        public void onRequestFailure(int controlId, int statuCode, Object result)
        {
            if (wifiConThread != null)
            {
                wifiConThread.setAbort();
                wifiConThread = null;
            }
            // Undoes the disableHandleWifiDis call made before posting the change.
            enableHandleWifiDis();
            setResult(RESULT_CANCELED);

            if (isFrist)
            {
                Intent intent = new Intent();
                intent.setClass(WifiSettingActivity.this, DiagnoseActivity.class);
                intent.putExtra("is_success_key", isSuccess);
                intent.putExtra("settingwifi_key", 2);
                goToActivity(intent, true);
            }
            else
            {
                returnToHome();
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Shows the password area only while protection is on, then re-evaluates whether the form
     * differs from the loaded settings.
     */
    @Override
    public void OnChanged(boolean CheckState)
    {
        checkButtonStatus = CheckState;
        if (CheckState)
        {
            // wifi open
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            passwordLayout.setVisibility(View.GONE);
        }
        checkMunuBtVisiable();
    }

    /**
     * ondestroy
     */
    @Override
    protected void onDestroy()
    {
        // Stops any running reconnect before the activity goes away, since its callback works on
        // this activity's views.
        if (wifiConThread != null)
        {
            wifiConThread.setAbort();
            wifiConThread = null;
        }
        super.onDestroy();
    }
    
    /**
     * init
     */
    @Override
    protected void initData()
    {
        // Reads the launch flags that select first-time guide, success state and channel-guide
        // behaviour.
        mContext = this;
        isFrist = this.getIntent().getBooleanExtra("ISFRIST", false);
        isSuccess = this.getIntent().getBooleanExtra("is_success_key", false);
        isChannelGuide = this.getIntent().getBooleanExtra("is_channel_guide", false);
        
        // In the channel guide the page must not be swiped away.
        if (isChannelGuide == true)
        {
            setSwipeBackEnable(false);
        }
    }

    /**
     * Starts the asynchronous load of the WLAN settings; wifiBaseCallBack reveals the form or an
     * error.
     */
    void initController()
    {
        controller = new WlanBasicController();
        controller.getInfos(wifiBaseCallBack);
    }
    
    /**
     * init view
     */
    @Override
    protected void initView()
    {
        // Builds the form hidden behind a loading layout; wifiBaseCallBack later swaps the two.
        setContentView(R.layout.wifisettings);
        title = (CustomTitle) this.findViewById(R.id.custom_title);
        title.setMenuBtnVisible(false);

        ssid = (EditText) this.findViewById(R.id.wifi_name);
        sbutton = (SwitchButton) this.findViewById(R.id.switchbutton);

        pwdTips = (TextView) this.findViewById(R.id.pwd_tip);
        pwdLv1 = (TextView) this.findViewById(R.id.lv1);
        pwdLv2 = (TextView) this.findViewById(R.id.lv2);
        pwdLv3 = (TextView) this.findViewById(R.id.lv3);

        passwordLayout = (LinearLayout) this.findViewById(R.id.passwordlayout);
        passwordLayout.setVisibility(View.VISIBLE);
        
        wifi5G_layout = (LinearLayout) this.findViewById(R.id.layout_wifi5g);
        showPw = (CheckBox) this.findViewById(R.id.showPw);
        // Toggles between visible and masked password input, and only when there is text to show.
        showPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!enterPw.getText().toString().equals(""))
                {
                    if (isChecked)
                    {
                        // 设置为可见的密码
                        enterPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    else
                    {
                        // 设置密码为不可见，即为密码
                        enterPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Changing to a password input type switches the font to monospace, so the
                    // default typeface is set again to keep the look consistent.
                    enterPw.setTypeface(Typeface.DEFAULT);
                    // 设置光标在文字的末端
                    Selection.setSelection(enterPw.getEditableText(), enterPw.getEditableText().length());
                }
            }

        });

        enterPw = (EditText) this.findViewById(R.id.password);
        // pwdFilter runs first and the 32-character limit applies to what it leaves.
        enterPw.setFilters(new InputFilter[] {pwdFilter, new InputFilter.LengthFilter(32)});
        // set default typeface
        enterPw.setTypeface(Typeface.DEFAULT);

        ssid.setSelection(ssid.getText().length());
        enterPw.setSelection(enterPw.getText().length());
        
        progressView = findViewById(R.id.p);
        waiting = (TextView)findViewById(R.id.empty_wait);
        wifi5g = (TextView)findViewById(R.id.wifi5g);
        wifi5g.setText(null);
        
        wifi_realcontent = (LinearLayout) this.findViewById(R.id.wifi_realcontent);
        wifi_realcontent.setVisibility(View.GONE);
        watintLayout = (LinearLayout) this.findViewById(R.id.waiting);
        watintLayout.setVisibility(View.VISIBLE);
        
        btnNext = (Button) findViewById(R.id.wifi_next);
        // The tag marks whether a save came from the Next button; it starts false so that the cast
        // in handlerReLogin always finds a Boolean.
        btnNext.setTag(Boolean.valueOf(false));
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                btnNext.setTag(Boolean.valueOf(true));
                onSaveClick(v);
            }
        });
        
        // The first-time flow relabels the menu button as "next" and shows the separate Next
        // button; otherwise the menu button saves.
        if (isFrist)
        {
            title.setMenuBtnText(R.string.btn_next);
            title.setTitleLabel(R.string.internet_guide);
            btnNext.setVisibility(View.VISIBLE);
        }
        else
        {
            title.setMenuBtnText(R.string.save);
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏5G
     */
    private void hide5G()
    {
        wifi5G_layout.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackClick(View v)
    {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /**
     * Validates the form, then either saves at once (remote) or after a confirmation dialog (local
     * network).
     */
    public void onSaveClick(View v)
    {
        final String ssids = ssid.getText().toString();
        final String passwords = enterPw.getText().toString();

        // 密码是否有中文
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

        // 校验
        if (ssids.length() < 1)
        {
            // An empty SSID only shows a field error; nothing is saved.
            ssid.setError(this.getResources().getString(R.string.wifi_set_ssidfail));
        }
        else
        {
            // The password rules apply only when protection is on; an open network ignores the
            // field.
            if (sbutton.isCheck())
            {
                // Passwords containing CJK ideographs (U+4E00 to U+9FA5) are rejected.
                if (p.matcher(passwords).find())
                {
                    enterPw.setError(this.getResources().getString(R.string.wifi_set_pwfail));
                    // The show-password checkbox stays hidden while the error shows; the password
                    // watcher makes it visible again on the next edit.
                    showPw.setVisibility(View.GONE);
                    return;
                }
                // Accepted length is 8 to 32 characters: "abc1234" (7) fails and "abc12345" (8)
                // passes.
                if (passwords.length() < 8 || passwords.length() > 32)
                {
                    enterPw.setError(this.getResources().getString(R.string.wifi_set_pw_length_fail));
                    showPw.setVisibility(View.GONE);
                    return;
                }
            }

            // Once a save has passed the checks, onBackPressed skips the unsaved-changes prompt.
            isSaveClicked = true;
            // Hides the keyboard so that it does not cover the progress dialog.
            hideSoftKeyboard(true);

            // When the phone is not on the router's local network, the change cannot drop the
            // phone's own connection, so no warning is shown.
            if (!DeviceManager.isbLocal())
            {
                savePassword(ssids, passwords);
            }
            else
            {
                // On the local network a warning dialog (type 1000) comes first, and processDialog
                // calls savePassword.
                DialogCreater.GateWayDialog.showDialog(mContext,
                        getString(R.string.tips),
                        getString(R.string.wifi_change_note),
                        new DialogCreater.GateWayDialog.IDialogCallback()
                        {

                            @Override
                            public void processDialog(int dialogType, View contentView, int btnId)
                            {
                                savePassword(ssids, passwords);
                            }

                            @Override
                            public void onDismiss(int dialogType)
                            {
                                if (!WifiSettingActivity.this.isFinishing())
                                {
                                    DialogCreater.GateWayDialog.closeDialog(mContext);
                                }
                            }
                        },
                        1000,
                        R.string.save,
                        R.string.cancel);
            }
        }
    }
    
    /**
     * add listener on enterpw edittext and ssid change.
     */
    private void addTextChangedListener()
    {
        // the password switch counts as an edit too (OnChanged)
        sbutton.setOnChangedListener(this);
        enterPw.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Any password edit makes the show-password checkbox usable again, updates the
                // strength bars and re-checks for changes.
                showPw.setVisibility(View.VISIBLE);
                showPw.setEnabled(true);
                setPwdLv();
                checkMunuBtVisiable();
            }
        });
        
        ssid.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // The 5G label shows the edited SSID as it is typed.
                String  w5g = getResources().getString(R.string.wifi_name_5g, ssid.getText().toString());
                if (wifi5g != null)
                {
                    wifi5g.setText(w5g);
                }
                checkMunuBtVisiable();
            }
        });
    }

    /**
     *set pwd level
     */
    public void setPwdLv()
    {
        // Maps CommonUtil's level to three bars: 0 or less lights one bar (weak), 1 to 2 lights
        // two bars (medium), and 3 to 4 lights all three (strong).
        int lv = CommonUtil.getPwdLv(enterPw.getText().toString(), ssid.getText().toString());
        LogUtil.e(TAG, "setPwdLv lv = " + lv);
        if (lv <= 0)
        {
            pwdLv1.setBackgroundResource(R.drawable.pwd_lv_1);
            pwdLv2.setBackgroundResource(R.drawable.pwd_lv_bg);
            pwdLv3.setBackgroundResource(R.drawable.pwd_lv_bg);
            pwdTips.setText(getString(R.string.pwd_lv_l));
        }
        else if (lv > 0 && lv <= 2)
        {
            // Level 1 or 2: the first two bars share the medium drawable and the third is cleared.
            pwdLv2.setBackgroundResource(R.drawable.pwd_lv_2);
            pwdLv1.setBackgroundResource(R.drawable.pwd_lv_2);
            pwdLv3.setBackgroundResource(R.drawable.pwd_lv_bg);
            pwdTips.setText(getString(R.string.pwd_lv_m));
        }
        else if (lv > 2 && lv <= 4)
        {
            // Level 3 or 4: all bars use the strong drawable; a level above 4 leaves the bars as
            // they were.
            pwdLv3.setBackgroundResource(R.drawable.pwd_lv_3);
            pwdLv1.setBackgroundResource(R.drawable.pwd_lv_3);
            pwdLv2.setBackgroundResource(R.drawable.pwd_lv_3);
            pwdTips.setText(getString(R.string.pwd_lv_h));
        }
    }
    
    /**
     * Callback for posting Wi-Fi settings from the local network; its job is to rejoin the router
     * after the change.
     */
    private IControllerCallback getLoaclUpdatewifiInfoCallback(final String SSID, final String password)
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int controlId,
                    int statuCode,
                    Object result)
            {
                LogUtil.d(TAG, "changePwSuccess");
                WifiErrorCodeBean e = (WifiErrorCodeBean) result;
                // A null reply counts as failure, and the account password is restored.
                if (e == null)
                {
                    restoreLoginPwd(getResources().getString(R.string.wifi_set_fail) + " ");
                    return;
                }
                // On success the phone must reconnect to the renamed or re-keyed network: any
                // older reconnect thread is aborted before a new one starts.
                if (e.isSuccess())
                {
                    Toast.makeText(WifiSettingActivity.this,
                            getResources().getString(R.string.wifi_set_success),
                            Toast.LENGTH_LONG)
                            .show();
                    showprogress(getString(R.string.dialog_waiting));
                    if (wifiConThread != null)
                    {
                        wifiConThread.setAbort();
                        wifiConThread = null;
                    }

                    // For example, SSID "Home" while the phone was on 5GHz gives "Home_5G";
                    // otherwise "Home" is used as it is.
                    String connSsid = SSID;
                    if (isConnect5G)
                    {
                        connSsid = connSsid + "_5G";
                    }
                    // An open network is joined with an empty password; the thread reports to
                    // reLoginCallBack.
                    wifiConThread = new WifiConnectThread(
                            WifiSettingActivity.this,
                            connSsid,
                            sbutton.isCheck() ? password : "",
                            reLoginCallBack,
                            null);
                    wifiConThread.start();
                }
                else
                {
                    // Builds one message from the general failure text plus SSID and password
                    // reasons, then restores the account password with it.
                    if (e != null)
                    {
                        String errStr = getResources().getString(R.string.wifi_set_fail) + " ";
                        if (e.isSSIDError())
                        {
                            errStr += getResources().getString(R.string.wifi_set_ssidfail)
                                    + " ";
                        }
                        if (e.isPasswordError())
                        {
                            errStr += getResources().getString(R.string.wifi_set_pwfail);
                        }

                        restoreLoginPwd(errStr);
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId,
                    int statuCode,
                    Object result)
            {
                LogUtil.d(TAG, "changePwFail");
                // A local post can fail because the router drops the connection while applying the
                // change.
                if (DeviceManager.isbLocal())
                {
                    String currentSsid = CommonUtil.getCurrentWifiInfo(mContext)[0].replace("\"", "");
                    // If the phone is still joined to the old SSID, the router did not apply the
                    // change, so the account password is restored.
                    if (CommonUtil.checkWiFiConnected(mContext) && currentSsid.equals(previousSsid))
                    {
                        LogUtil.d(TAG, "post fail - previousSsid = " + previousSsid);
                        restoreLoginPwd(getResources().getString(R.string.wifi_set_fail));
                    }
                    else
                    {
                        // Otherwise the failure is handled like a success: the phone reconnects to
                        // the new network.
                        showprogress(getString(R.string.dialog_waiting));
                        if (wifiConThread != null)
                        {
                            wifiConThread.setAbort();
                            wifiConThread = null;
                        }

                        String connSsid = SSID;
                        if (isConnect5G)
                        {
                            connSsid = connSsid + "_5G";
                        }

                        wifiConThread = new WifiConnectThread(
                                WifiSettingActivity.this,
                                connSsid,
                                sbutton.isCheck() ? password : "",
                                reLoginCallBack,
                                null);
                        wifiConThread.start();
                    }
                }
            }
        };
    }
    
    /**
     * Callback for posting Wi-Fi settings from outside the local network, where no reconnect is
     * needed.
     */
    private IControllerCallback getRemoteUpdatewifiInfoCallback()
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int controlId,
                    int statuCode,
                    Object result)
            {
                // Turns Wi-Fi disconnect handling back on, since this reply ends the remote save.
                enableHandleWifiDis();

                WifiErrorCodeBean e = (WifiErrorCodeBean) result;
                String errStr = getResources().getString(R.string.wifi_set_fail)
                        + " ";
                if (e == null)
                {
                    restoreLoginPwd(errStr);
                    return;
                }
                // Success closes the dialog, returns the new password to the caller and leaves the
                // screen.
                if (e.isSuccess())
                {
                    if (showdlg != null && showdlg.isShowing())
                    {
                        showdlg.dismiss();
                    }

                    // Same "newpassword" extra that reLoginCallBack returns on the local path.
                    Intent pwintent = new Intent();
                    pwintent.putExtra(
                            "newpassword",
                            enterPw.getEditableText()
                                    .toString());
                    setResult(RESULT_OK, pwintent);

                    onBackPressed();
                }
                else
                {
                    // Adds the SSID and password reasons to the message before restoring the
                    // account password.
                    if (e.isSSIDError())
                    {
                        errStr += getResources().getString(R.string.wifi_set_ssidfail)
                                + " ";
                    }
                    if (e.isPasswordError())
                    {
                        errStr += getResources().getString(R.string.wifi_set_pwfail);
                    }
                    restoreLoginPwd(errStr);

                }
            }

            @Override
            public void onRequestFailure(int controlId,
                    int statuCode,
                    Object result)
            {
                enableHandleWifiDis();

                String errStr = getResources().getString(R.string.wifi_set_fail)
                        + " ";
                restoreLoginPwd(errStr);
            }
        };
    }
    
    /**
     * Posts the new SSID and password to the router, with a callback chosen by network location.
     */
    private void updateWifiInfo(final String SSID, final String password)
    {
        // Paired with enableHandleWifiDis, which the reply paths of the callbacks, reLoginCallBack
        // and restoreLoginPwd call again.
        disableHandleWifiDis();

        showprogress(getString(R.string.dialog_content));
        IControllerCallback callback;
        if (DeviceManager.isbLocal())
        {
            callback = getLoaclUpdatewifiInfoCallback(SSID, password);
        }
        else
        {
            callback = getRemoteUpdatewifiInfoCallback();
        }

        // The new SSID and password are sent to the router. The callback depends on whether the
        // phone is on the router's local network.
        // an open network (password switch off) is saved open
        controller.postSSID(SSID,
                password,
                !sbutton.isCheck(),
                callback);
    }

    /**
     * Keeps one shared progress dialog: it only updates the message if one exists, and it cannot
     * be dismissed by the user.
     */
    private void showprogress(String message)
    {
        if (showdlg != null)
        {
            showdlg.setMessage(message);
        }
        else
        {
            showdlg = new CustomProgressDialog(mContext);
            showdlg.setCanceledOnTouchOutside(false);
            showdlg.setMessage(message);
            showdlg.setCancelable(false);
        }
        // Shows the dialog only if it is not already up and the activity is not finishing.
        if (!showdlg.isShowing() && !isFinishing())
        {
            showdlg.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.dialog_process_drawable));
            showdlg.show();
        }
    }

    /**
     * initComplete
     */
    @Override
    protected void initComplete()
    {
        // Loading starts here, after the views exist, because wifiBaseCallBack writes into them.
        deviceMng = DeviceManager.getInstance();
        initController();
        intiCapbility();
    }
    
    /**
     * init capibility
     */
    private void intiCapbility()
    {
        // With no bound device, or a device without capabilities, the default capability set is
        // used.
        Device device = DeviceManager.getInstance().getBindDevice();
        if (device != null)
        {
            cap = device.getDeviceCapability();
        }
        if (cap == null)
        {
            cap = DeviceCapability.DEFAULT_CAPABILITY;
        }
        
        if (cap.getSupport5GWifi())
        {
            isSupport5G = true;
        }
        else
        {
            isSupport5G = false;
        }
        
        // The 5G name row is hidden when the router cannot run 5GHz Wi-Fi.
        if (!isSupport5G)
        {
            hide5G();
        }
    }
    
    /**
     * check the save button show or hidden.
     */
    private void checkMunuBtVisiable()
    {
        // Compares the form with the loaded baseline: unchanged password, switch and SSID hide the
        // menu button. For example, in the normal flow, a change of only the SSID from "Home" to
        // "Home2" shows it.
        if (enterPw.getText().toString().equals(orignalPW) && sbutton.isCheck() == orignalEnablePW)
        {
            isSave = false;
            title.setMenuBtnVisible(false);
            // The first branch of this check already hid the menu button; the SSID decides whether
            // it comes back.
            if (ssid.getText().toString().equals(orignalSSID))
            {
                isSave = false;
                title.setMenuBtnVisible(false);
            }
            else if (isFrist)
            {
                // The first-time flow saves through the Next button, so a change only sets isSave
                // and leaves the menu button hidden.
                isSave = true;
            }
            else
            {
                // A new edit clears the saved state, so leaving the screen asks about unsaved
                // changes again.
                isSaveClicked = false;
                title.setMenuBtnVisible(true);
            }
        }
        else if (isFrist)
        {
            // The password or switch differs from the baseline in the first-time flow.
            isSave = true;
        }
        else
        {
            isSaveClicked = false;
            title.setMenuBtnVisible(true);
        }
    }
    
    /**
     * Hides the keyboard from the focused view's window.
     */
    private void hideSoftKeyboard(boolean hide)
    {
        if (hide)
        {
            // getCurrentFocus() returns null when no view has focus; the catch keeps that case
            // from ending the save.
            try
            {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (Exception e)
            {}
        }
    }

    @Override
    public void finish()
    {
        // Closes any dialog that is still showing before the activity finishes, because Android
        // reports a leaked window when an activity finishes with a dialog still attached.
        DialogCreater.GateWayDialog.closeDialog(this);
        if (showdlg != null)
        {
            showdlg.dismiss();
        }

        super.finish();
    }
    
    /**
     * First step of saving: changes the account login password, then continues with relogin
     * (local) or updateWifiInfo (remote).
     */
    private void savePassword(final String ssid, final String pwd)
    {
        final Device currentDevice = DeviceManager.getInstance()
                .getBindDevice();
        String oldPwd = "";
        // The stored device password is decoded to give the old password expected by changePwd.
        if (!TextUtils.isEmpty(currentDevice.password))
        {
            oldPwd = EncyptUtil.decode(currentDevice.password);
        }

        // Kept so that restoreLoginPwd can change the account back if the Wi-Fi update fails.
        previousPwd = TextUtils.isEmpty(currentDevice.origPasswod) ? "" : currentDevice.origPasswod;
        // An open network has no password of its own (the field is hidden and unchecked), so the
        // account keeps the login password it has.
        final String newPwd = sbutton.isCheck() ? pwd : previousPwd;

        // 修改帐号对应的登录密码
        deviceMng.changePwd(oldPwd,
                newPwd,
                currentDevice.getUserAccount(),
                new IControllerCallback()
                {
                    @Override
                    public void onRequestSuccess(int controlId, int statuCode,
                            Object result)
                    {
                        // A null reply or a non-success code shows the wrong-new-password toast
                        // and stops the save.
                        ErrorCodeBean err = (ErrorCodeBean) result;
                        if (err != null && err.isSuccess())
                        {
                            // The hashed new password is what restoreLoginPwd later passes as the
                            // current password.
                            currPwd = SHA256.sha(newPwd);

                            // Locally the app must log in again with the new password before
                            // posting Wi-Fi settings; remotely it posts at once.
                            if (DeviceManager.isbLocal())
                            {
                                relogin(ssid, newPwd);
                            }
                            else
                            {
                                updateWifiInfo(ssid, newPwd);
                            }
                        }
                        else
                        {
                            ToastUtil.showShortToast(WifiSettingActivity.this,
                                    R.string.wrong_newpassword);
                        }
                    }

                    @Override
                    public void onRequestFailure(int controlId, int statuCode,
                            Object result)
                    {
                        // A transport failure only cancels the progress dialog.
                        if (showdlg != null)
                        {
                            showdlg.cancel();
                        }
                    }
                });
    }

    /**
     * restoreLoginPwd Restore login pwd
     */
    private void restoreLoginPwd(final String errStr)
    {
        // Rolls the account password back to previousPwd after a failed Wi-Fi update; every path
        // ends by dismissing the dialog and showing errStr.
        enableHandleWifiDis();

        // deviceMng is normally set in initComplete and is fetched here if that has not happened
        // yet.
        if (deviceMng == null)
        {
            deviceMng = DeviceManager.getInstance();
        }
        Device currentDevice = deviceMng.getBindDevice();

        // Changes the account password from the hashed currPwd back to previousPwd.
        deviceMng.changePwd(currPwd,
                previousPwd,
                currentDevice.getUserAccount(),
                new IControllerCallback()
                {
                    @Override
                    public void onRequestSuccess(int controlId,
                            int statuCode,
                            Object result)
                    {
                        ErrorCodeBean err = (ErrorCodeBean) result;
                        if (err != null && err.isSuccess())
                        {
                            // After the rollback succeeds, currPwd tracks the hash of the password
                            // now in force.
                            currPwd = SHA256.sha(previousPwd);

                            // Locally the session must log in again with the restored password,
                            // and restoreLogin shows errStr afterwards.
                            if (DeviceManager.isbLocal())
                            {
                                restoreLogin(previousPwd, errStr);
                            }
                            else
                            {
                                if (showdlg != null && showdlg.isShowing())
                                {
                                    showdlg.dismiss();
                                }

                                Toast.makeText(WifiSettingActivity.this,
                                        errStr,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        else
                        {
                            if (showdlg != null && showdlg.isShowing())
                            {
                                showdlg.dismiss();
                            }

                            Toast.makeText(WifiSettingActivity.this,
                                    errStr,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onRequestFailure(int controlId,
                            int statuCode,
                            Object result)
                    {
                        if (showdlg != null && showdlg.isShowing())
                        {
                            showdlg.dismiss();
                        }

                        Toast.makeText(WifiSettingActivity.this,
                                errStr,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    /**
     * restore login
     * @param pwd
     * @param errStr
     */
    private void restoreLogin(final String pwd, final String errStr)
    {
        // Stores the password in encoded and plain form for the login that follows; both login
        // outcomes close the dialog and show errStr.
        deviceMng.save(EncyptUtil.encodePassword(pwd), pwd);

        // The login result does not change the outcome: either way the user sees the original
        // error.
        deviceMng.login(new IControllerCallback()
        {
            public void onRequestSuccess(int arg0, int errorCode, Object result)
            {
                if (showdlg != null && showdlg.isShowing())
                {
                    showdlg.dismiss();
                }

                Toast.makeText(WifiSettingActivity.this, errStr, Toast.LENGTH_LONG)
                        .show();
            };

            public void onRequestFailure(int arg0, int statuCode, Object result)
            {
                if (showdlg != null && showdlg.isShowing())
                {
                    showdlg.dismiss();
                }

                Toast.makeText(WifiSettingActivity.this, errStr, Toast.LENGTH_LONG)
                        .show();
            };
        });
    }
    
    /**
     * relogin
     */
    private void relogin(final String ssids, final String newPwd)
    {
        // Stores the new password first so that the following login uses it.
        deviceMng.save(EncyptUtil.encodePassword(newPwd), newPwd);

        // The remote path skips the login and goes straight to handlerReLogin.
        if (!DeviceManager.isbLocal())
        {
            handlerReLogin(ssids, newPwd);
        }
        else
        {
            deviceMng.login(new IControllerCallback()
            {
                /**
                 * loginSuccess
                 */
                @Override
                public void onRequestSuccess(int arg0, int arg1, Object result)
                {
                    // In the channel guide, the router is told the guide is finished, using the
                    // new password, before the Wi-Fi update continues.
                    if (isChannelGuide)
                    {
                        GuideController guideController = new GuideController();
                        // On success the bound device is marked as guided before handlerReLogin
                        // runs.
                        guideController.setGuideFinish(newPwd, new IControllerCallback()
                        {
                            @Override
                            public void onRequestSuccess(int arg0, int arg1, Object result)
                            {
                                if (deviceMng.getBindDevice() != null)
                                {
                                    deviceMng.getBindDevice().setHasGuided(true);
                                }
                                handlerReLogin(ssids, newPwd);
                            }

                            @Override
                            public void onRequestFailure(int arg0, int arg1, Object arg2)
                            {

                            }
                        });

                    }
                    else
                    {
                        handlerReLogin(ssids, newPwd);
                    }
                }

                /**
                 * login fail
                 */
                @Override
                public void onRequestFailure(int arg0, int arg1, Object arg2)
                {
                    // If login with the new password fails, the screen is left.
                    onBackPressed();
                }

            });
        }
    }

    /**
     * handlerReLogin
     * @param ssids
     * @param newPwd
     */
    private void handlerReLogin(final String ssids, final String newPwd)
    {
        // Closes the progress dialog, then decides the next step from the button that started the
        // save.
        if (showdlg != null)
        {
            showdlg.cancel();
        }
        
        // A save from the Next button clears its tag, so the mark applies to one save only.
        if ((Boolean) btnNext.getTag())
        {
            btnNext.setTag(Boolean.valueOf(false));
            // In the first-time flow the Wi-Fi settings are posted only if something changed;
            // otherwise the flow moves on to diagnosis with settingwifi_key 1.
            if (isSave)
            {
                updateWifiInfo(ssids, newPwd);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(this, DiagnoseActivity.class);
                intent.putExtra("is_success_key", isSuccess);
                intent.putExtra("settingwifi_key", 1);
                goToActivity(intent, true);
            }
        }
        else
        {
            // A save from the menu button always posts the Wi-Fi settings.
            updateWifiInfo(ssids, newPwd);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // 如果是从引导过来则不能直接退出，只能提示
        if (true == isChannelGuide)
        {
            // In the channel guide the only way out is the prompt, whose positive button logs out
            // through a new LoginController.
            LogUtil.d(TAG, "----------no back------");
            showInGuidingAlertDialog(new SaveDialogInterface()
            {

                @Override
                public void onPositiveButtonClick()
                {
                    exitLogin(new LoginController());
                }

                @Override
                public void onNegativeButtonClick()
                {
                    // none
                }
            });
        }
        else
        {
            LogUtil.d(TAG, "onBackPressed");
            // Leaves directly after a save has passed validation, or when nothing was edited; the
            // menu button is visible only when there are unsaved changes.
            if (isSaveClicked)
            {
                super.onBackPressed();
            }
            else if (title.getMenuBt().getVisibility() == View.VISIBLE)
            {
                // With unsaved changes, restore() runs first, then the prompt offers to save
                // (onSaveClick) or to leave without saving.
                restore();
                showNotSaveAlertDialog(new SaveDialogInterface()
                {
                    @Override
                    public void onPositiveButtonClick()
                    {
                        onSaveClick(null);
                    }

                    @Override
                    public void onNegativeButtonClick()
                    {
                        WifiSettingActivity.super.onBackPressed();
                    }
                });
            }
            else
            {
                super.onBackPressed();
            }
        }
    }
}
