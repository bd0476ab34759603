/*
 * Loads, edits and saves a gateway's guest Wi-Fi: whether it is on, its SSID, whether it has a
 * password, the password and, when the device capability allows, how long it stays open. Loading
 * is a chain. initComplete reads the capability, then requests the main WLAN list to build a
 * default guest SSID and find the network the phone is on, then requests the guest network
 * settings, and only after that attaches the edit listeners. The loaded values are kept in the
 * orignal* fields and timeRule; each click or password edit compares the form with them to show or
 * hide the title's save button. Saving validates the input and posts it through
 * GuestNetworkController. When DeviceManager.isbLocal() is true, the user must confirm first, and
 * after the save the phone reconnects to the network it was on.
 */
package com.huawei.gateway.setting;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.GuestNetworkBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.GuestNetworkController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.rumate.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the click listener for the two toggle rows, the open-time row and the three time
 * check boxes.
 */
public class GuestnetworkActivity extends BaseActivity implements View.OnClickListener
{
    
    /**
     * Id passed to DialogCreater.GateWayDialog for the confirmation dialog shown before a save in
     * local mode.
     */
    private static final int DIALOG_ALERT = 200;
    
    private static final int DIALOG_PROGRESS = 201;
    
    /**
     * Bound of 32 used both for the guest SSID in UTF-8 bytes (suffix plus shortened main SSID)
     * and for the password's character length filter in initView.
     */
    private static final int GUEST_SSID_MAX_LENGTH = 32;
    
    /**
     * Open-time codes exchanged with the device as ValidTime and sent back as timeRule;
     * setOpenTime shows the four-hour text for 1, one day for 2, forever for 3 and the invalid
     * text for 0.
     */
    private static final int time4hs = 1;
    
    private static final int time1ds = 2;
    
    private static final int timeforever = 3;
    
    private static final int timeinvalid = 0;
    
    /**
     * Open-time code that save sends; setOpenTime sets it from the loaded value and the time check
     * boxes change it in onClick. It stays 0 when the device gives no known code.
     */
    private int timeRule = 0;
    
    private SwitchButton guestNetworkOnOff;
    
    private SwitchButton passwordOnOff;
    
    private CheckBox passwordCheckBox;
    
    private LinearLayout passwordlayout;
    
    private LinearLayout setinglayout;
    
    private EditText password;
    
    private Context mContext;
    
    private TextView ssid;
    
    private RadioButton button0;
    
    private RadioButton button1;
    
    private RadioButton button2;
    
    private AlertDialog dialog;
    
    private TextView guestNetwork;
    
    private LinearLayout guestnetwork_time_layout;
    
    private View selectimeView;
    
    private CustomProgressDialog progressdlgss;
    
    private GuestNetworkController guestNetworkController;
    
    private TextView currenttime;
    
    /**
     * Loaded device state; checkMunuBtVisiable compares the form against these to decide whether
     * there is anything to save.
     */
    private boolean orignalEnableWifi;
    
    private String orignalPW;
    
    private boolean orignalEnablePW;
    
    private int orignalTime;
    
    private DeviceCapability cap = null;
    
    private LinearLayout guestnet_realcontent;
    
    private LinearLayout guestnetwork_waiting;
    
    private RelativeLayout guest_network_onoroff;
    
    private RelativeLayout guest_network_pwonoroff;
    
    /**
     * True when the device's guest network version is above 1; then the open-time row is shown.
     */
    private boolean isSupportTime = false;
    
    private View p;
    
    private TextView waiting;
    
    private CheckBox time0;
    
    private CheckBox time1d;
    
    private CheckBox time4h;
    
    private CustomTitle title;
    
    private View lineBelowPw;
    
    /**
     * Set when loading ends; until then checkMunuBtVisiable does nothing, so the save button stays
     * hidden.
     */
    boolean isInitOk = false;
    
    /**
     * Any message starts reConnectWifi on the thread that created the activity; the message code
     * is not read. save sends one after a successful, or presumed successful, local save.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            reConnectWifi();
            super.handleMessage(msg);
        }
    };
    
    private WifiConnectThread connectThread;
    
    private String wifiSsid;
    
    private String wifiPw;
    
    /**
     * Password reConnectWifi uses to rejoin the phone's network. It is empty for an open network
     * and is overwritten when getCurrentWifiSsidPw finds the phone's own SSID in the WLAN list.
     */
    private String currentPw;
    
    /**
     * Does nothing when hide is false. Any exception is swallowed so saving goes on, for example
     * when getCurrentFocus returns null because no view has focus.
     */
    private void hideSoftKeyboard(boolean hide)
    {
        if (hide)
        {
            try
            {
                InputMethodManager fc = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                fc.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
        // Only builds the view. The real content stays hidden behind the waiting layout until
        // intiController gets the guest network answer, and only the row click listeners are
        // attached here.
        setContentView(R.layout.guestnetworksettings);
        guestnet_realcontent = (LinearLayout)findViewById(R.id.guestnet_realcontent);
        guestnetwork_waiting = (LinearLayout)findViewById(R.id.guestnetwork_waiting);
        guestnetwork_time_layout = (LinearLayout)findViewById(R.id.guestnetwork_time_layout);
        passwordlayout = (LinearLayout)findViewById(R.id.passwordlayout);
        guest_network_onoroff = (RelativeLayout)findViewById(R.id.guest_network_onoroff);
        guest_network_pwonoroff = (RelativeLayout)findViewById(R.id.guest_network_pwonoroff);
        setinglayout = (LinearLayout)findViewById(R.id.allLayout);
        guestnet_realcontent.setVisibility(View.GONE);
        guestnetwork_waiting.setVisibility(View.VISIBLE);
        lineBelowPw = findViewById(R.id.line_belowPw);
        title = (CustomTitle)findViewById(R.id.custom_title);
        title.setMenuBtnVisible(false);
        p = findViewById(R.id.p);
        waiting = (TextView)findViewById(R.id.empty_wait);
        currenttime = (TextView)findViewById(R.id.currenttime);
        mContext = this;
        passwordCheckBox = (CheckBox)findViewById(R.id.showPw);
        ssid = (TextView)findViewById(R.id.wifi_name);
        password = (EditText)findViewById(R.id.password);
        // pwdFilter drops characters outside printable ASCII, and the length filter caps input at
        // 32 characters, the same upper bound onSaveClick checks.
        password.setFilters(new InputFilter[] {pwdFilter, new InputFilter.LengthFilter(GUEST_SSID_MAX_LENGTH)});
        // A password input type switches a TextView to a monospace face, so the default face is
        // set here and set again after each input type change in setListener.
        password.setTypeface(Typeface.DEFAULT);
        guestNetworkOnOff = (SwitchButton)findViewById(R.id.guestnetworkswitchbutton);
        passwordOnOff = (SwitchButton)findViewById(R.id.switchbutton);
        guestNetwork = (TextView)findViewById(R.id.pwdtip);
        // The switches ignore touches. Their rows take the clicks and onClick flips the switches,
        // so every toggle also runs checkMunuBtVisiable.
        guestNetworkOnOff.setTouchable(false);
        passwordOnOff.setTouchable(false);
        guest_network_onoroff.setOnClickListener(this);
        guest_network_pwonoroff.setOnClickListener(this);
        // the open-time row (onClick's guestnetwork_time_layout case)
        guestnetwork_time_layout.setOnClickListener(this);
        password.setSelection(password.getText().length());
        // Inflated once; showTimeDialog uses it as the time dialog's content.
        selectimeView = getLayoutInflater().inflate(R.layout.select_time, null);
        time0 =(CheckBox)findViewById(R.id.guestnetwork_0);
        time1d =(CheckBox)findViewById(R.id.guestnetwork_1d);
        time4h =(CheckBox)findViewById(R.id.guestnetwork_4h);
    }
    @Override
    public void onBackClick(View v)
    {
        onBackPressed();
    }
    /**
     * Attaches the listeners that react to edits. It runs only at the end of loading, after the
     * fields already hold the device's values, so those initial setText and setChecked calls reach
     * no watcher. Each loading outcome calls it once.
     */
    private void setListener()
    {
            time0.setOnClickListener(this);
            time1d.setOnClickListener(this);
            time4h.setOnClickListener(this);
            passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // With an empty field the box changes nothing; the input type is switched only
                    // when there is text.
                    if (!password.getText().toString().equals(""))
                    {
                        if (isChecked)
                        {
                            // The visible-password variation shows the text; the else branch
                            // combines the password variation with the text class to mask it
                            // again.
                            password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                        else
                        {
                            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
                        }
                        password.setTypeface(Typeface.DEFAULT);
                        // Puts the cursor at the end of the text after the input type change.
                        Selection.setSelection(password.getEditableText(), password.getEditableText().length());
                    }
                }
            });
            
            guestNetworkOnOff.setOnChangedListener(new SwitchButton.OnChangedListener()
            {
                public void OnChanged(boolean CheckState)
                {
                    // The settings block follows the main switch: shown when on, removed from
                    // layout when off.
                    if (CheckState)
                    {
                        setinglayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        setinglayout.setVisibility(View.GONE);
                    }
                    
                }
            });
            
            password.addTextChangedListener(new TextWatcher()
            {
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    
                }
                
                public void afterTextChanged(Editable s)
                {
                    // Enables the show-password box as soon as there is text; it is not disabled
                    // again here when the text is cleared.
                    if (!TextUtils.isEmpty(password.getText().toString()))
                    {
                        passwordCheckBox.setEnabled(true);
                        passwordCheckBox.setClickable(true);
                    }
                    // onSaveClick hides the box when it sets a password error; the next edit
                    // brings it back.
                    passwordCheckBox.setVisibility(View.VISIBLE);
                    // Each edit re-runs the change check, so the save button appears as soon as
                    // the password differs from the loaded one.
                    checkMunuBtVisiable();
                }
            });
            passwordOnOff.setOnChangedListener(new SwitchButton.OnChangedListener()
            {
                
                public void OnChanged(boolean CheckState)
                {
                    if (CheckState)
                    {
                        passwordlayout.setVisibility(View.VISIBLE);
                        lineBelowPw.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        passwordlayout.setVisibility(View.GONE);
                        lineBelowPw.setVisibility(View.GONE);
                    }
                }
            });
    }
    /**
     * Validates the form and starts the save. v is not read, which lets onBackPressed call this
     * with null.
     */
    public void onSaveClick(View v)
    {
        final String wifissid = ssid.getText().toString();
        final String wifipassword = password.getText().toString();
        // Matches one character in the CJK Unified Ideographs block, U+4E00 to U+9FA5.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(wifissid);
        // Any space in the SSID rejects the save, for example "My Guest".
        if (wifissid.contains(" "))
        {
            ssid.setError(getResources().getString(R.string.wifi_set_ssidfail));
            return;
        }
        // Password rules apply only while the password switch is on: no CJK character and a length
        // of 8 to 32. So "abc1234" (7 characters) fails and "abc12345" (8) passes.
        if (passwordOnOff.isCheck())
        {
            Matcher m1 = p.matcher(wifipassword);
            if (m1.find())
            {
                password.setError(getResources().getString(R.string.wifi_set_pwfail));
                passwordCheckBox.setVisibility(View.GONE);
                return;
            }
            if (wifipassword.length() < 8 || wifipassword.length() > 32)
            {
                password.setError(getResources().getString(R.string.wifi_set_pw_length_fail));
                passwordCheckBox.setVisibility(View.GONE);
                return;
            }
        }
        // Marks the save as started so onBackPressed leaves without the not-saved prompt;
        // checkMunuBtVisiable clears the flag on the next detected change.
        isSaveClicked = true;
        hideSoftKeyboard(true);
        // Outside local mode the request goes out at once. In local mode the user first sees a
        // dialog with the guest_network_reboot text, and only its save button calls save.
        if (!DeviceManager.isbLocal())
        {
            save(wifissid, wifipassword);
        }
        else
        {
            
            DialogCreater.GateWayDialog.showDialog(mContext,
                getString(R.string.dialog_warning_title),
                getString(R.string.guest_network_reboot),
                new DialogCreater.GateWayDialog.IDialogCallback()
                {
                    @Override
                    public void processDialog(int resourceId, View view, int item)
                    {
                        save(wifissid, wifipassword);
                    }
                    
                    @Override
                    public void onDismiss(int id)
                    {
                        DialogCreater.GateWayDialog.closeDialog(mContext);
                    }
                }, DIALOG_ALERT, R.string.save, R.string.cancel);
        }
    }

    /**
     * Shows the progress dialog, posts the form and handles the answer. Wi-Fi loss handling is
     * turned off before the request and turned back on in onSaveFailed or in reConnectWifi's
     * callbacks.
     */
    private void save(final String wifissid, final String wifipassword)
    {
        showProgress();
        String[] data = CommonUtil.getCurrentWifiInfo(mContext);
        // SSID the phone is on when the save starts, with any double quotes removed; the local
        // failure branch below compares it with currConnSsid.
        final String ssidFromDevice = data[0].replace("\"", "");
        disableHandleWifiDis();
        // The third argument is the open flag, the inverse of the password switch. The password
        // text is sent even when the switch is off, and timeRule is sent whether or not the time
        // row is shown.
        guestNetworkController.postSSID(wifissid,
            wifipassword,
            !passwordOnOff.isCheck(),
            guestNetworkOnOff.isCheck(),
            timeRule,
            new IControllerCallback()
            {
                
                public void onRequestSuccess(int controlId, int statusCode, Object result)
                {
                    // Outside local mode, a success answer closes the screen at once; any other
                    // result object counts as failure.
                    if (!DeviceManager.isbLocal())
                    {
                        if (result instanceof ErrorCodeBean && ((ErrorCodeBean)result).isSuccess())
                        {
                            Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.set_success),
                                Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else
                        {
                            DialogCreater.GateWayDialog.closeDialog(mContext);
                            onSaveFailed();
                        }
                    }
                    else
                    {
                        // In local mode a success leads to a reconnect, started 500 ms later
                        // through handler while the progress dialog shows the reboot text.
                        if (result instanceof ErrorCodeBean && ((ErrorCodeBean)result).isSuccess())
                        {
                            Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.set_success),
                                Toast.LENGTH_LONG).show();
                            progressdlgss.setMessage(getResources().getString(R.string.guest_network_reboot));
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                        else
                        {
                            onSaveFailed();
                        }
                    }
                }
                
                public void onRequestFailure(int controlId, int statusCode, Object errCode)
                {
                    // Outside local mode a failed request is simply a failure.
                    if (!DeviceManager.isbLocal())
                    {
                        onSaveFailed();
                    }
                    else
                    {
                        // In local mode, a failed request counts as failure only if the phone is
                        // still on Wi-Fi and the SSID read when the save began equals
                        // currConnSsid. Otherwise it is reported as success and the reconnect
                        // starts at once.
                        if(CommonUtil.checkWiFiConnected(mContext) &&  ssidFromDevice.equals(currConnSsid)){
                            onSaveFailed();
                            
                        }else{
                            Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.set_success),
                                Toast.LENGTH_LONG).show();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            });
    }

    private void showProgress()
    {
        // A new progress dialog is made for each save and shown only while the activity is not
        // finishing; later code dismisses it behind null and isShowing checks.
        progressdlgss = new CustomProgressDialog(mContext);
        progressdlgss.setMessage(getResources().getString(R.string.save_dialog));
        progressdlgss.setCanceledOnTouchOutside(false);
        if(!isFinishing()){
            progressdlgss.show();
        }
    }
    
    @Override
    protected void initComplete(){
        // Capability comes first because intiGusestLayout reads isSupportTime; the WLAN request's
        // callback then chains into intiController. orignalPW gets an empty default, which
        // intiController replaces when the guest network has a password.
        intiCapbility();
        getCurrentWifiSsidPw();
        intiGusestLayout();
        if(orignalPW == null){
            orignalPW = "";
        }
    }
    
    /**
     * Falls back to DEFAULT_CAPABILITY when no device is bound or the device reports none. A guest
     * network version of 2 or more turns the open-time feature on; 1 leaves it off.
     */
    private void intiCapbility(){
        Device device = DeviceManager.getInstance().getBindDevice();
        if (device != null)
        {
            cap = device.getDeviceCapability();
        }
        if (cap == null)
        {
            cap = DeviceCapability.DEFAULT_CAPABILITY;
        }
        if(cap.getSupportGuestNetworkVersion()>1){
            isSupportTime = true;
        }else{
            isSupportTime = false;
        }
    }
    
    private void intiGusestLayout(){
        
        // The open-time row is shown only when intiCapbility found support for it.
        if(isSupportTime){
            guestnetwork_time_layout.setVisibility(View.VISIBLE);
        }else{
            guestnetwork_time_layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Fetches the guest network settings and fills the form. An enabled entry returns early with
     * the switch on. A disabled entry, a null list or a list holding only 5GHz entries falls
     * through to the common tail, which turns the switch off. Each path calls setListener once;
     * the all-5GHz path is the only one that leaves isInitOk false and the waiting layout shown.
     */
    private void intiController(){
        guestNetworkController = new GuestNetworkController();
        guestNetworkController.getInfos(new IControllerCallback()
        { 
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                // Unchecked cast; a null result takes the else branch and hides the content.
                ArrayList<GuestNetworkBean> guestnetwork = (ArrayList<GuestNetworkBean>)result;
                if (guestnetwork != null)
                {
                    // only the first non-5GHz entry is used
                    for (GuestNetworkBean info : guestnetwork)
                    {
                        if(info.FrequencyBand.equals("5GHz")){
                            continue;
                        }
                        guestnet_realcontent.setVisibility(View.VISIBLE);
                        guestnetwork_waiting.setVisibility(View.GONE);
                        // The device's guest SSID is shown only when getCurrentWifiSsidPw produced
                        // no default name; an enabled entry below sets it regardless.
                        if(TextUtils.isEmpty(currentSsid)){
                            ssid.setText(info.getSSID());
                        }
                        // Password state is recorded even for a disabled guest network, so
                        // orignalEnablePW and orignalPW hold the device values either way.
                        if (info.isOpen())
                        {
                            passwordOnOff.setChecked(false);
                            passwordlayout.setVisibility(View.GONE);
                            lineBelowPw.setVisibility(View.GONE);
                            orignalEnablePW = false;
                        }
                        else
                        {
                            passwordOnOff.setChecked(true);
                            password.setText(info.getPassword());
                            orignalEnablePW = true;
                            orignalPW = info.getPassword();
                        }
                        // Sets both orignalTime and timeRule, so the open time starts out
                        // unchanged.
                        setOpenTime(info.ValidTime);
                        // For an enabled network the password layout is made visible when needed,
                        // and listeners are attached here before returning, skipping the tail that
                        // would switch it off.
                        if (info.EnableFrequency)
                        {
                            guestNetworkOnOff.setChecked(true);
                            ssid.setText(info.getSSID());
                            orignalEnableWifi = true;
                            if (info.isOpen())
                            {
                                passwordOnOff.setChecked(false);
                                passwordlayout.setVisibility(View.GONE);
                                lineBelowPw.setVisibility(View.GONE);
                                orignalEnablePW = false;
                            }
                            else
                            {
                                passwordOnOff.setChecked(true);
                                passwordlayout.setVisibility(View.VISIBLE);
                                password.setText(info.getPassword());
                                orignalEnablePW = true;
                                orignalPW = info.getPassword();
                            }
                            isInitOk = true;
                            // An empty password leaves the show-password box disabled until
                            // afterTextChanged sees text.
                            if (TextUtils.isEmpty(password.getText().toString()))
                            {
                                passwordCheckBox.setEnabled(false);
                                passwordCheckBox.setClickable(false);
                            }
                            setListener();
                            return;
                        }
                        else
                        {
                            // A disabled guest network stops at the first non-5GHz entry and falls
                            // through to the tail.
                            orignalEnableWifi = false;
                            isInitOk = true;
                        }
                        break;
                    }
                }
                else
                {
                    // No list: the content stays hidden and the waiting layout stays shown.
                    guestnet_realcontent.setVisibility(View.GONE);
                    isInitOk = true;
                }
                // Common tail for a disabled or missing guest network. The main switch is off and
                // the settings block is INVISIBLE, so it still takes up its space.
                guestNetworkOnOff.setChecked(false);
                setinglayout.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(password.getText().toString()))
                {
                    passwordCheckBox.setEnabled(false);
                    passwordCheckBox.setClickable(false);
                }
                
                setListener();
            }
            
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                // Hides p and turns the waiting text into a failure message with an icon; the form
                // stays hidden, but listeners are still attached.
                p.setVisibility(View.GONE);
                waiting.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_apply_fail, 0, 0);
                waiting.setText(mContext.getResources().getString(R.string.host_info_erro));
                isInitOk = true;
                setListener();
            }
        });
    }
    /**
     * Maps a ValidTime code to the check boxes, the label, orignalTime and timeRule. Any other
     * code, such as 4, changes nothing and leaves the earlier values, which are 0 at first load.
     */
    private void setOpenTime(int validTime){
        if(validTime == timeinvalid){
            time0.setChecked(false);
            time4h.setChecked(false);
            time1d.setChecked(false);
            currenttime.setText(R.string.guest_network_time_invalid);
            orignalTime = timeinvalid;
            timeRule = timeinvalid;
        }else if(validTime == time4hs){
            time0.setChecked(false);
            time4h.setChecked(true);
            time1d.setChecked(false);
            currenttime.setText(R.string.guest_network_time_4h);
            orignalTime = time4hs;
            timeRule = time4hs;
        }else if(validTime == time1ds){
            time0.setChecked(false);
            time4h.setChecked(false);
            time1d.setChecked(true);
            currenttime.setText(R.string.guest_network_time_1d);
            orignalTime = time1ds;
            timeRule = time1ds;
        }else if(validTime == timeforever){
            time0.setChecked(true);
            time4h.setChecked(false);
            time1d.setChecked(false);
            currenttime.setText(R.string.guest_network_time_forever);
            orignalTime = timeforever;
            timeRule = timeforever;
        }
    }
    
    /**
     * Shows the title's save button when the form differs from the loaded state, and clears
     * isSaveClicked whenever it does so. The main switch state is tested first. Only when it was
     * on and is still on are the password text, the password switch and the open time tested, in
     * that order. Example: loaded as on, with "abcdefgh" and time 1; typing "abcdefghi" shows the
     * button, and deleting the "i" hides it again. With the network off before and after, no other
     * edit shows it.
     */
    private void checkMunuBtVisiable()
    {
        if (isInitOk)
        {
            // Booleans are compared through their string forms, which gives the same result as
            // comparing them directly.
            String orignalWifiCheck = String.valueOf(orignalEnableWifi);
            if (orignalWifiCheck.equals(String.valueOf(guestNetworkOnOff.isCheck())))
            {
                if (!orignalEnableWifi)
                {
                    title.setMenuBtnVisible(false);
                }
                else
                {
                    // The password text is compared even when the password switch is off.
                    if (password.getText().toString().equals(orignalPW))
                    {
                        title.setMenuBtnVisible(false);
                        String orignalPwCheck = String.valueOf(orignalEnablePW);
                        if (orignalPwCheck.equals(String.valueOf(passwordOnOff.isCheck())))
                        {
                            title.setMenuBtnVisible(false);
                            if(orignalTime == timeRule){
                                title.setMenuBtnVisible(false);
                            }else{
                                isSaveClicked = false;
                                title.setMenuBtnVisible(true);
                            }
                        }
                        else
                        {
                            isSaveClicked = false;
                            title.setMenuBtnVisible(true);
                        }
                    }
                    else
                    {
                        isSaveClicked = false;
                        title.setMenuBtnVisible(true);
                    }
                }
            }
            else
            {
                isSaveClicked = false;
                title.setMenuBtnVisible(true);
            }
        }
    }
    
    /**
     * Rejoins the network the phone was on before the save, with currConnSsid and currentPw, on a
     * WifiConnectThread. Both callbacks turn Wi-Fi loss handling back on and dismiss the progress
     * dialog.
     */
    private void reConnectWifi()
    {
        progressdlgss.setMessage(getResources().getString(R.string.dialog_waiting));
        IControllerCallback callback = new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                enableHandleWifiDis();
                String[] data = CommonUtil.getCurrentWifiInfo(mContext);
                String ssid = data[0].replace("\"", "");
                if(progressdlgss != null && progressdlgss.isShowing()){
                    progressdlgss.dismiss();
                }
                // Back on the same SSID: the screen closes through onBackPressed, which goes
                // straight back while isSaveClicked is still set. On any other SSID, or a null
                // currConnSsid, the device list is cleared and the app returns home.
                if (ssid.equals(currConnSsid))
                {
                    ToastUtil.showShortToast(mContext, getResources()
                        .getString(R.string.reconnect_succ));
                    onBackPressed();
                }
                else
                {
                    ToastUtil.showShortToast(mContext, getResources()
                        .getString(R.string.not_connect_orignal_wifi));
                    DeviceManager.getInstance().clearDevices();
                    returnToHome();
                }
            }
            
            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                // A failed reconnect ends like landing on a different network: the device list is
                // cleared and the app returns home.
                enableHandleWifiDis();
                ToastUtil.showShortToast(mContext, getResources()
                    .getString(R.string.not_connect_orignal_wifi));
                if(progressdlgss != null && progressdlgss.isShowing()){
                    progressdlgss.dismiss();
                }
                DeviceManager.getInstance().clearDevices();
                returnToHome();
            }
        };
                
        connectThread = new WifiConnectThread(this, currConnSsid, currentPw,
            callback, null);
        connectThread.start();
    }
    
    /**
     * SSID from the WLAN list that matches the network the phone is on; it stays null when none
     * matches.
     */
    private String currConnSsid;
    
    /**
     * Name of the first non-5GHz WLAN, shortened so the guest name fits. When it is set,
     * intiController shows it instead of a disabled guest entry's SSID.
     */
    private String currentSsid;
    
    /**
     * Reads the main WLAN list to build the default guest SSID and to find the network the phone
     * is on, then continues with intiController on success and on failure.
     */
    private void getCurrentWifiSsidPw()
    {
        WlanBasicController controller = new WlanBasicController();
        IControllerCallback wificallback = new IControllerCallback()
        { 
            @SuppressWarnings("unchecked")
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                // The list is iterated directly, so it must be non-null here.
                ArrayList<WlanBean> wlanList = (ArrayList<WlanBean>)result;
                for (WlanBean wifi : wlanList)
                {
                    if(wifi.FrequencyBand.equals("5GHz")){
                        continue;
                    }
                    currentSsid = wifi.getSSID();
                    // Shortens the SSID one character at a time until its UTF-8 length plus the 9
                    // bytes of "-Guest_5G" fits in 32, so at most 23 bytes. A 30-byte ASCII name
                    // loses 7 characters; a name of ten 3-byte characters (30 bytes) keeps seven
                    // (21 bytes).
                    int prefixNum = 0;
                    try
                    {
                       prefixNum = "-Guest_5G".getBytes("UTF-8").length;
                       int ssidNum = currentSsid.getBytes("UTF-8").length;
                       int totalNum = prefixNum+ssidNum;
                       if(totalNum > GUEST_SSID_MAX_LENGTH){
                           while(currentSsid.getBytes("UTF-8").length>GUEST_SSID_MAX_LENGTH-prefixNum){
                               currentSsid = currentSsid.substring(0,currentSsid.length()-1);
                           }
                       }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    // An open network means no password; this value is replaced below if the
                    // phone's own network is found in the list.
                    if (wifi.isOpen())
                    {
                        currentPw = "";
                    }
                    else
                    {
                        currentPw = wifi.getPassword();
                    }
                    // The label is the guest_wifi_ssid format applied to the shortened name.
                    ssid.setText(getString(R.string.guest_wifi_ssid, currentSsid));
                    break;
                }
                //获取当前连接wifi ssid，用来与上面的“getCurrentWifiSsidPw”方法获取的 ssid进行比较，
                //如果比较结果一致，则是连接管理员wifi.如果后续还有别的逻辑需要进行“连接管理员wifi”的判断，
                //可基于currConnSsid进行判断，而不再调用“getCurrentWifiInfo”方法
                String [] data = CommonUtil.getCurrentWifiInfo(mContext);
                final String ssidFromDevice = data[0].replace("\"", "");
                // Scans every band, 5GHz included, for the phone's current SSID. Without a match,
                // currConnSsid stays null and currentPw keeps the value from the first loop.
                for (WlanBean bean : wlanList)
                {
                    if (ssidFromDevice.equals(bean.getSSID()))
                    {
                        currConnSsid = bean.getSSID();
                        if (bean.isOpen())
                        {
                            currentPw = "";
                        }
                        else
                        {
                            currentPw = bean.getPassword();
                        }
                        break;
                    }
                }
                intiController();
            }
            
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                // Without the WLAN list no default name is built, but the guest settings are still
                // loaded.
                intiController();
            }
        };
        
        controller.getInfos(wificallback);
    }
    
    @Override
    public void onClick(View v)
    {
        // Row clicks flip the non-touchable switches, and the time check boxes act as a single
        // choice that sets timeRule. Every click, including unknown ids, ends in
        // checkMunuBtVisiable.
        switch (v.getId())
        {
            case R.id.guest_network_onoroff:
                if (!guestNetworkOnOff.isCheck())
                {
                    setinglayout.setVisibility(View.VISIBLE);
                    guestNetworkOnOff.setChecked(true);
                }
                else
                {
                    setinglayout.setVisibility(View.GONE);
                    guestNetworkOnOff.setChecked(false);
                }
                break;
            case R.id.guest_network_pwonoroff:
                boolean CheckState = passwordOnOff.isCheck();
                if (!CheckState)
                {
                    passwordlayout.setVisibility(View.VISIBLE);
                    lineBelowPw.setVisibility(View.VISIBLE);
                    passwordOnOff.setChecked(true);
                }
                else
                {
                    passwordlayout.setVisibility(View.GONE);
                    lineBelowPw.setVisibility(View.GONE);
                    passwordOnOff.setChecked(false);
                }
                break;
            case R.id.guestnetwork_time_layout:
                // The dialog is built once and shown again afterwards, because selectimeView
                // already belongs to it.
                if(dialog == null){
                    showTimeDialog();
                }else{
                    dialog.show();
                }
                break;
            case R.id.guestnetwork_4h:
                // Each choice unchecks the other two boxes, so only one time stays selected.
                timeRule = time4hs;
                time0.setChecked(false);
                time4h.setChecked(true);
                time1d.setChecked(false);
                break;
            case R.id.guestnetwork_1d:
                timeRule = time1ds;
                time0.setChecked(false);
                time4h.setChecked(false);
                time1d.setChecked(true);
                break;
            case R.id.guestnetwork_0:
                timeRule = timeforever;
                time0.setChecked(true);
                time4h.setChecked(false);
                time1d.setChecked(false);
                break;
            default:
                break;
        }
        checkMunuBtVisiable();
    }
    private void showTimeDialog(){
        // Builds the time dialog around selectimeView; a touch outside it does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestnetworkActivity.this);
        builder.setView(selectimeView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /** A save that did not take: Wi-Fi loss is handled again, the progress closes and the failure is told. */
    private void onSaveFailed()
    {
        enableHandleWifiDis();
        if(progressdlgss != null && progressdlgss.isShowing()){
            progressdlgss.dismiss();
        }
        Toast.makeText(mContext,
            mContext.getResources().getString(R.string.set_failure),
            Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void finish()
    {
        // Dismisses every dialog this screen may have open, including the DialogCreater
        // confirmation, before the activity finishes.
        if(dialog != null){
            dialog.dismiss();
        }
        if(progressdlgss != null){
            progressdlgss.dismiss();
        }
        DialogCreater.GateWayDialog.closeDialog(mContext);
        super.finish();
    }
    
    /**
     * Strips characters outside the printable ASCII range from password input.
     */
    InputFilter pwdFilter = new InputFilter()
    {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend)
        {
            // Spannable input is edited in place, walking from the end so a deletion does not
            // shift indices still to visit; only codes 32 to 126 stay. For example, a tab between
            // two letters is removed.
            if (source instanceof SpannableStringBuilder)
            {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                for (int i = end - 1; i >= start; i--)
                {
                    char currentChar = source.charAt(i);
                    if (currentChar >= 127 || currentChar < 32)
                        sourceAsSpannableBuilder.delete(i, i + 1);
                }
                return source;
            }
            else
            {
                // Other input is copied into a new string of the kept characters; for example, an
                // accented e (code 233) is dropped.
                StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = 0; i < end; i++)
                {
                    char currentChar = source.charAt(i);
                    if (currentChar < 127 && currentChar >= 32)
                        filteredStringBuilder.append(currentChar);
                }
                return filteredStringBuilder.toString();
            }
        }
    };
    
    @Override
    public void onBackPressed()
    {
        // Leaves directly once a save has started or when nothing has changed. With unsaved
        // changes, restore runs and the not-saved prompt offers to save through onSaveClick or to
        // leave anyway.
        if(isSaveClicked)
        {
            super.onBackPressed();
        }
        else if (title.getMenuBt().getVisibility() == View.VISIBLE)
        {
            //需要设置一下恢复
            restore();
            showNotSaveAlertDialog(new BaseActivity.SaveDialogInterface()
            {
            
                @Override
                public void onPositiveButtonClick()
                {
                    onSaveClick(null);
                }
            
                @Override
                public void onNegativeButtonClick()
                {
                    // Calls the base back handling directly, bypassing this override's checks so
                    // the prompt does not appear again.
                    GuestnetworkActivity.super.onBackPressed();
                }
            
            });
        }
        else
        {
            super.onBackPressed();
        }
    }
}
