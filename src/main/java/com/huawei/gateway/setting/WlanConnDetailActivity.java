/*
 * Shows one scanned wireless network, asks for a password when the network is not open, and asks
 * the shared connection manager to join it. initData reads the scan result, SSID and signal value
 * from the launching intent and builds a state listener and a text watcher; initView then lays out
 * the screen and shows the password and WEP rows according to the auth mode. The listener is
 * registered in initComplete and onResume and removed in onDestroy. onNext checks the password,
 * copies it and the WEP choices into the scan result object and calls connect; the listener then
 * drives the progress dialog, alerts and the activity result. The mode string and the chosen WEP
 * category and index are state shared by the dialogs, the watcher and onNext.
 */
package com.huawei.gateway.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.atp.bean.WiFiScanResultBean;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.rumate.R;

import java.util.regex.Pattern;

/**
 * WLAN连接详情页面
 *
 */
public class WlanConnDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        DialogCreater.GateWayDialog.IDialogCallback
{
    private static final String TAG = "WlanConnDetailActivity";
    
    public static final String FROM_DIAGNOSE = "isFromDiagnose";
    
    /**
     * SSID名称, String类型
     */
    public static final String SSID_NAME = "ssid";
    
    /**
     * Wlan加密类型，有wep，wpa-psk
     */
    public static final String ENCRYPT_MODE = "mode";
    
    /**
     * wlan信号强度，int类型
     */
    public static final String SIGNAL_STRENGTH = "degree";
    
    /**
     * Intent extra key for the serialized scan result; initData casts it to WiFiScanResultBean and
     * derives the auth mode from it.
     */
    public static final String WLAN_OBJ = "wifi_scan_result";
    
    /**
     * 弹出结果框
     */
    private static final int RESULT_DIALOG_ID = 10;
    
    /**
     * SSID shown on screen, taken from the SSID_NAME extra and also returned to the caller on
     * success and inserted into the failure message.
     */
    private String ssid = "";
    
    /**
     * Raw signal value from the SIGNAL_STRENGTH extra, with 84 as the default when the extra is
     * absent; it is passed through calculateSignalLevel before display.
     */
    private int degree = 84;
    
    /**
     * Auth mode from getAuthMode: "Open" hides the password input, "WEP" shows the WEP rows and
     * selects the WEP key lengths, and any other value uses the 8-character minimum.
     */
    private String mode = "Open";

    private TextView mSsidName;
    
    private TextView mStrength;
    
    private LinearLayout inputLayout;
    
    /**
     * 加密类型选择:开放系统，共享系统,自动匹配
     */
    private int wepEncryptCate = 0;
    
    /**
     * 加密索引类型选择
     */
    private int wepEncryIndex = 0;
    
    private EditText mPwdText;
    
    private CheckBox mCheckbox;
    
    private WlanConnManager mManager;
    
    /**
     * Scan result that onNext fills with the key or password and the WEP settings before handing
     * it to connect.
     */
    private WiFiScanResultBean mWifi;
    
    /**
     * Progress dialog created in initView and reused by showProgressDialog, which only builds a
     * new one if this is null.
     */
    private CustomProgressDialog mDialog;
    
    private RelativeLayout mWepEncryCategoryLayout;
    
    private TextView mWepEncryCateText;
    
    private RelativeLayout mWepIndexLayout;
    
    private TextView mWepIndexView;
    
    private CustomTitle mTitle;
    
    private MultiDialog mResultDialog;
    
    @Override
    protected void initData()
    {
        // The manager is fetched here so that initComplete, onResume and onDestroy can register
        // and unregister the listener on the same instance.
        mManager = WlanConnManager.getInstance();
        if (null != getIntent())
        {
            Intent intent = getIntent();
            // The extra is required: its WifiSsid is logged and it feeds getAuthMode right after.
            mWifi = (WiFiScanResultBean) intent.getSerializableExtra(WLAN_OBJ);
            LogUtil.d(TAG, "WiFiScanResultBean = " + mWifi.WifiSsid);
            ssid = intent.getStringExtra(SSID_NAME);
            degree = intent.getIntExtra(SIGNAL_STRENGTH, 84);
            // The mode comes from the scan result itself, not from the ENCRYPT_MODE extra.
            mode = WlanConnManager.getAuthMode(mWifi);
        }
        // The listener is built once, so a later call keeps the instance that is already
        // registered with the manager.
        if (null == mListener)
        {
            mListener = new WlanConnManager.WlanConnStateListener()
            {
                
                @Override
                public void onConnStateChanged(WlanConnManager.State state, final int error, Object obj)
                {
                    if (state == WlanConnManager.State.STATE_CONN_FINISHED)
                    {
                        // The finished state re-enables the handling that the connecting and
                        // reconnecting states disabled, and closes the progress dialog before the
                        // error code is examined.
                        enableHandleWifiDis();
                        if (null != mDialog)
                        {
                            mDialog.dismiss();
                        }
                        // Code 2 hands the status and ssid extras back with RESULT_OK and closes
                        // the screen; codes other than 2, 3 and 5 only close the progress dialog.
                        if (error == 2)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("status", -1593835520);
                            intent.putExtra("ssid", ssid);
                            setResult(RESULT_OK, intent);
                            scrollToFinishActivity();
                            return;
                        }
                        else if (error == 3)
                        {
                            // Alerts are posted through mHandler so they run on that handler's
                            // thread instead of inside the manager's callback.
                            mHandler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    showAlertDialog(getResources().getString(R.string.wlan_conn_failed, ssid));
                                }
                            });
                        }
                        else if (error == 5)
                        {
                            mHandler.post(new Runnable()
                            {                            
                                @Override
                                public void run()
                                {
                                    showAlertDialog(getResources().getString(R.string.wlan_conn_pwd_error));
                                }
                            });
                        }
                    }
                    else if (state == WlanConnManager.State.STATE_CONNECTING)
                    {
                        disableHandleWifiDis();
                        showProgressDialog(getResources().getString(R.string.wlan_conn_connecting));
                    }
                    else if (state == WlanConnManager.State.STATE_RECONN_WIFI)
                    {
                        disableHandleWifiDis();
                        // The reconnect message joins the reconnect tip and the waiting text into
                        // one string.
                        showProgressDialog(getResources().getString(R.string.reconnect_tip) +
                                    getString(R.string.dialog_waiting));
                    }
                }
            };
        }
        // The watcher shows the title menu button only while the typed length is acceptable,
        // matching the length rules that onNext enforces.
        mWatcher = new TextWatcher()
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
                int num = s.length();
                if (TextUtils.equals(mode, "WEP"))
                {
                    // WEP keys of 5, 10, 13 or 26 characters enable the button; for example 12
                    // characters hides it.
                    if (num == 5 || num == 10 || num == 13 || num == 26)
                    {
                        mTitle.setMenuBtnVisible(true);
                    }
                    else
                    {
                        mTitle.setMenuBtnVisible(false);
                        if (TextUtils.equals("Open", mode))
                        {
                            inputLayout.setVisibility(View.GONE);
                            findViewById(R.id.pwd_line).setVisibility(View.GONE);
                            mTitle.setMenuBtnVisible(true);
                        }
                    }
                }
                else
                {
                    // Other modes need at least 8 characters: 7 hides the button and 8 shows it.
                    if (num >= 8)
                    {
                        mTitle.setMenuBtnVisible(true);
                    }
                    else
                    {
                        mTitle.setMenuBtnVisible(false);
                        if (TextUtils.equals("Open", mode))
                        {
                            inputLayout.setVisibility(View.GONE);
                            findViewById(R.id.pwd_line).setVisibility(View.GONE);
                            mTitle.setMenuBtnVisible(true);
                        }
                    }
                }
            }
        };
    }
    
    @Override
    protected void initView()
    {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.wlan_conn_detail_activity);
        mSsidName = (TextView) findViewById(R.id.wlan_detail_ssid);
        mStrength = (TextView) findViewById(R.id.wlan_detail_degree);
        mSsidName.setText(getResources().getString(R.string.wlan_conn_detail_ssid, ssid));
        mStrength.setText(getResources().getString(R.string.wlan_conn_detail_degree,
                    WlanConnManager.calculateSignalLevel(degree)));
        inputLayout = (LinearLayout) findViewById(R.id.layout_input_pwd);
        mPwdText = (EditText) findViewById(R.id.connect_edt_pwd);
        // The watcher must already exist here, so initData has to run before initView.
        mPwdText.addTextChangedListener(mWatcher);
        // The filter strips characters outside printable ASCII as they are typed.
        mPwdText.setFilters(new InputFilter[] { pwdFilter });
        mCheckbox = (CheckBox) findViewById(R.id.connect_chk_pwd);
        mCheckbox.setOnCheckedChangeListener(this);
        
        mWepEncryCategoryLayout = (RelativeLayout) findViewById(R.id.wlan_conn_encrypt_category_wep);
        mWepEncryCategoryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWEPEncryptCate();
            }
        });
        mWepEncryCateText = (TextView) findViewById(R.id.wlan_encry_category_wep);
        
        mWepIndexLayout = (RelativeLayout) findViewById(R.id.wlan_conn_encrypt_index_wep);
        mWepIndexLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showWEPEncryptIndex();
            }
        });
        mWepIndexView = (TextView) findViewById(R.id.wlan_encry_wep_index);
        
        mTitle = (CustomTitle) findViewById(R.id.detail_custom_title);

        // Secured modes start with the menu button hidden until the watcher sees a valid length;
        // open networks hide the password row and show the button at once.
        if (!TextUtils.equals("Open", mode))
        {
            inputLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.pwd_line).setVisibility(View.VISIBLE);
            mTitle.setMenuBtnVisible(false);
            if (TextUtils.equals("WEP", mode)) // 显示WEP数据信息
            {
                mWepEncryCategoryLayout.setVisibility(View.VISIBLE);
                mWepIndexLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.wep_index_line).setVisibility(View.VISIBLE);
                findViewById(R.id.wep_ency_line).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            inputLayout.setVisibility(View.GONE);
            findViewById(R.id.pwd_line).setVisibility(View.GONE);
            mTitle.setMenuBtnVisible(true);
        }
        mDialog = new CustomProgressDialog(this);
        mResultDialog = new MultiDialog(this);
    }
    
    @Override
    protected void initComplete()
    {
        if (null != mManager)
        {
            // onResume registers the listener again; onDestroy is the only place it is removed.
            mManager.registerStateListener(mListener);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Unchecked masks the characters and checked shows them in plain text.
        if (false == isChecked)
        {
            mPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            mPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Moves the caret back to the end of the text after the input type change.
        Selection.setSelection(mPwdText.getEditableText(), mPwdText.getEditableText().length());
    }
    
    /**
     * Only acts when hidden is true; it uses the focused view's window token, and any exception,
     * such as one caused by having no focused view, is swallowed.
     */
    private void hideSoftKeyboard(boolean hidden)
    {
        try
        {
            if (hidden)
            {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * 
     * 描述：弹出wep加密方式对话框
     */
    private void showWEPEncryptCate()
    {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        String[] data = new String[3];
        data[0] = getResources().getString(R.string.wlan_conn_encry_wep_open);
        data[1] = getResources().getString(R.string.wlan_conn_encry_wep_share);
        data[2] = getResources().getString(R.string.wlan_conn_encry_wep_auto);
        // The dialog opens with the current category preselected: 0 open, 1 shared, 2 auto, in the
        // same order as data.
        int checkedItem = wepEncryptCate;
        builder.setSingleChoiceItems(data, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Choosing the item that is already checked leaves the dialog open; any other
                // choice updates the field and the label, then dismisses.
                if (checkedItem != which)
                {
                    wepEncryptCate = which;
                    String category = getResources().getString(R.string.wlan_conn_encry_wep_open);
                    if (wepEncryptCate == 1)
                    {
                        category = getResources().getString(R.string.wlan_conn_encry_wep_share);
                    }
                    if (wepEncryptCate == 2)
                    {
                        category = getResources().getString(R.string.wlan_conn_encry_wep_auto);
                    }
                    if (mWepEncryCateText != null)
                    {
                        mWepEncryCateText.setText(category);
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * 
     * 描述：弹出wep加密index对话框
     */
    private void showWEPEncryptIndex()
    {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        // Key index choices 1 to 4 are shown, while wepEncryIndex stores the zero-based position.
        String[] data = new String[] {"1",
                    "2",
                    "3",
                    "4" };
        int checkedItem = wepEncryIndex;
        builder.setSingleChoiceItems(data, checkedItem, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkedItem != which)
                {
                    wepEncryIndex = which;
                    if (mWepIndexView != null)
                    {
                        // Converts back to one-based for display, so which = 2 shows "3".
                        mWepIndexView.setText("" + (wepEncryIndex + 1));
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * Validates the password for the current mode, stores it and the WEP settings in mWifi, then
     * starts the connection; nothing happens without a manager.
     */
    public void onNext(View view)
    {
        if (null != mManager)
        {
            // Matches any character in the range U+4E00 to U+9FA5, which the existing comment
            // calls Chinese characters; a password containing one is rejected.
            Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]"); // 判断中文字符
            // Stays null for open networks and is passed to connect as null.
            String password = null;
            if (!TextUtils.equals("Open", mode))
            {
                if (null != mPwdText)
                {
                    password = mPwdText.getText().toString();
                    boolean passwordIllegalFlag = false;
                    if (TextUtils.equals(mode, "WEP"))
                    {
                        // For a non-null WEP key the flag is set unless the length is 5, 10, 13 or
                        // 26.
                        if ((null == password || password.length() != 5) && password.length() != 10
                                    && password.length() != 13 && password.length() != 26)
                        {
                            passwordIllegalFlag = true;
                        }
                    }
                    else
                    {
                        if (null == password || password.length() < 8)
                        {
                            passwordIllegalFlag = true;
                        }
                    }
                    if (passwordIllegalFlag)
                    {
                        // The error is shown on the field and the method returns without
                        // connecting.
                        mPwdText.setError(getResources().getString(R.string.wifi_set_pw_length_fail));
                        return;
                    }
                    if (pattern.matcher(password).find())
                    {
                        mPwdText.setError(getResources().getString(R.string.wifi_set_pwfail));
                        return;
                    }
                    
                }
            }
            // WEP stores the key, maps category 0, 1, 2 to "Open", "Shared", "Auto", and stores
            // the index one-based, so position 0 becomes 1.
            if (TextUtils.equals(mode, "WEP"))
            {
                mWifi.WepKey = password;
                String authMode = "Open";
                if (wepEncryptCate == 1)
                {
                    authMode = "Shared";
                }
                if (wepEncryptCate == 2)
                {
                    authMode = "Auto";
                }
                mWifi.WepEncyptionMode = authMode;
                mWifi.WepEncyptionIndex = wepEncryIndex + 1;
            }
            else if (!TextUtils.equals(mode, "Open"))
            {
                // Other secured modes store the password in wifiwisprpwd instead of WepKey.
                mWifi.wifiwisprpwd = password;
            }
            // The keyboard is hidden before connect starts and the listener shows the progress
            // dialog.
            hideSoftKeyboard(true);
            mManager.connect(mWifi, ssid, password);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers again on every resume, including the first one right after initComplete.
        if (null != mManager)
        {
            mManager.registerStateListener(mListener);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The listener is removed before super.onDestroy so the manager stops calling back into a
        // destroyed activity.
        if (null != mManager)
        {
            mManager.unregisterStateListener(mListener);
        }
        super.onDestroy();
    }
    
    /**
     * 显示提示信息
     * 
     */
    private void showProgressDialog(String progressMessage)
    {
        // An existing dialog only gets its message updated; a new one is made non-cancelable by
        // touch or back.
        if (null != mDialog)
        {
            mDialog.setMessage(progressMessage);
        }
        else
        {
            mDialog = new CustomProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(progressMessage);
            mDialog.setCancelable(false);
        }
        
        // Shows the dialog only if it is not already visible and the activity is not finishing.
        if (!mDialog.isShowing() && !this.isFinishing())
        {
            mDialog.show();
        }
    }
    
    /**
     * 根据传入信息，弹出警告框
     * 
     * @param message 提示信息
     */
    private void showAlertDialog(String message)
    {
        // Only one alert is shown at a time; this activity is passed as the callback, so the OK
        // button reaches processDialog with RESULT_DIALOG_ID.
        if (null != mResultDialog && !mResultDialog.isShowing() && !this.isFinishing())
        {
            mResultDialog.showDialog(getString(R.string.dialog_warning_title),
                        message,
                        WlanConnDetailActivity.this,
                        null,
                        RESULT_DIALOG_ID,
                        R.string.btn_ok);
        }
    }
    
    @Override
    public void processDialog(int id, View layout, int flag)
    {
        // Only the result alert is handled, by closing it; other ids are ignored.
        switch (id)
        {
            case RESULT_DIALOG_ID:
                if (null != mResultDialog)
                {
                    mResultDialog.close();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Required by IDialogCallback; nothing needs doing on dismiss.
     */
    @Override
    public void onDismiss(int settingId)
    {
        
    }
    
    /**
     * WLAN连接结果监听
     */
    private WlanConnManager.WlanConnStateListener mListener;
    
    /**
     * Built in initData and attached to the password field in initView.
     */
    private TextWatcher mWatcher;

    /**
     * Removes characters outside printable ASCII from typed or pasted text, using one of two paths
     * depending on the source type.
     */
    InputFilter pwdFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            if (source instanceof SpannableStringBuilder)
            {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                // Deletes in place from the end toward start so that removing one character does
                // not shift the positions still to be checked; only codes 32 to 126 stay, so "a",
                // tab, "b" becomes "ab".
                for (int i = end - 1; i >= start; i--)
                {
                    char currentChar = source.charAt(i);
                    if (currentChar >= 127 || currentChar < 32)
                    {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            }
            else
            {
                StringBuilder filteredStringBuilder = new StringBuilder();
                // Copies every character from index 0 up to end whose code is at most 127 into a
                // new string, which replaces the inserted text.
                for (int i = 0; i < end; i++)
                {
                    char currentChar = source.charAt(i);
                    if (currentChar <= 127)
                    {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };

}
