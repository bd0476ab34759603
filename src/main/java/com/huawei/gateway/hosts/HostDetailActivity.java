/*
 * Shows one network host passed in through the launching intent and lets the user rename it,
 * change its QoS priority and allow or block its Wi-Fi access. The title's menu button switches
 * between edit and save through the title tag: afterTextChanged compares the field with oldname,
 * and onEdit either enters editing or saves the name through HostInfoController. A priority picked
 * from a single-choice dialog is posted through HostQosController, then the host is fetched again
 * by MAC and the label is refreshed. Toggling the switch first reads the phone's SSID and BSSID
 * and looks up that network's password in the router's WLAN list. It then posts a MAC blacklist
 * change, reconnecting Wi-Fi through WifiConnectThread on local connections and reverting the
 * switch through the Handler on failure.
 */
package com.huawei.gateway.hosts;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.HostInfoController;
import com.huawei.atp.controller.HostQosController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.controller.WlanfilterController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.ui.view.TextImageButton;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;

/**
 * host detail page.
 */
public class HostDetailActivity extends BaseActivity {
    private LinearLayout rateLayout;

    /**
     * Image resource id taken from hostInfo.getBigICON() and shown in the large host picture.
     */
    private int drawable;

    /**
     * Last saved name, without the self prefix that addSelfName adds. afterTextChanged compares
     * the field with it to choose between EDIT and SAVE, and it changes only after the server
     * accepts a new name.
     */
    private String oldname;

    private final String TAG = "HostDetail";

    /**
     * The title tag holds EDIT or SAVE. onEdit and onBackPressed read the tag to decide whether
     * the menu button starts editing or saves.
     */
    private final String EDIT = "edit";

    private final String SAVE = "save";

    private ImageView pic;

    private TextView upRate, downRate, priorityItem;

    private TextView line_net, line_ip, line_mac, line_priority;

    private EditText nameText;

    private TextView ipText, macText;

    /**
     * Current ClassQueue value as refreshPriority maps it: 1 or 2 is high, 3 middle, 4 low, and
     * any other value normal.
     */
    private int priority=1;
    
    private View line;
    
    private CustomTitle title;
    
    /**
     * Cleared after the first edit, so a host without an active name has its placeholder text
     * wiped only once.
     */
    private boolean isFirstEdit = true;

    private Context mContext;

    private HostQosController hostQosController = null;

    /**
     * Value sent for the last dialog choice: 1, 3, 4 or -1 for indexes 0 to 3.
     */
    private int setpriority = 3;

    private HostInfoBean hostInfo = null;

    private Handler handler;

    private SwitchButton switchButton;

    private TextImageButton back, save;

    private LinearLayout ipLayout;

    private RelativeLayout setNetEnalbeLayout;

    private LinearLayout macLayout;

    /**
     * Progress dialog for name and priority saves. dismissDialog sets it to null and showDialog
     * creates it again, so each save gets a fresh instance.
     */
    private CustomProgressDialog dialog;

    /**
     * Progress dialog for the Wi-Fi switch and reconnect flow. It is created once and reused, with
     * only its message replaced.
     */
    private CustomProgressDialog showdlg;

    private RelativeLayout priorityLayout, parentControllLayout;

    private WlanfilterController macFilterController;

    private WlanBasicController wlanController;

    private boolean isParentEnable;

    /**
     * currentSsid, currentBssid and currentPw are filled by getCurrWifiSSid. reconnectWifi and the
     * local failure check in postMacFilter read them.
     */
    private String currentSsid;

    private String currentBssid;

    private String currentPw;

    /**
     * Holds at most one reconnect thread: reconnectWifi aborts the previous one before starting
     * another, and both callbacks abort and clear it.
     */
    private WifiConnectThread mThread = null;

    /**
     * SSID the phone is connected to, with its quotes removed, used to find the matching entry in
     * the router's WLAN list.
     */
    private String ssidFromDevice;

    @Override
    protected void initData() {
        dialog = new CustomProgressDialog(this);
        dialog.setMessage(getString(R.string.save_dialog));
    }

    private void showprogress(String message) {

        // When the dialog already exists, only its message changes. It is shown only if it is not
        // already visible and the activity is not finishing, so repeated calls never stack
        // dialogs.
        if (showdlg != null) {
            showdlg.setMessage(message);
        } else {
            showdlg = new CustomProgressDialog(mContext);
            showdlg.setCanceledOnTouchOutside(false);
            showdlg.setMessage(message);
            showdlg.setCancelable(false);
        }
        if (!showdlg.isShowing() && !isFinishing()) {
            showdlg.setProgressDrawable(getResources().getDrawable(R.drawable.dialog_process_drawable));
            showdlg.show();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.host_detail_activity);
        mContext = this;
        line = findViewById(R.id.line);
        initComponent();
        // Requires a HostInfoBean in the intent extras under "hostInfo". getExtras() returns null
        // when the intent carries no extras, and this line then throws.
        hostInfo = (HostInfoBean)getIntent().getExtras().get("hostInfo");
        if (null != hostInfo ){
            oldname = hostInfo.getName();
            drawable = hostInfo.getBigICON();
            pic = (ImageView)findViewById(R.id.host_detail_pic);
            pic.setImageResource(drawable);
            priority = hostInfo.ClassQueue;
            // An inactive host has no address to show, so the IP row and its separators are
            // hidden.
            if(!hostInfo.getActive()){
                ipLayout.setVisibility(View.GONE);
                line_ip.setVisibility(View.GONE);
                line_priority.setVisibility(View.GONE);
            }
            // initComponent checked the switch by default, so only a blacklisted host starts with
            // it off.
            if(hostInfo.isBlack()){
                switchButton.setChecked(false);
            }
            // The access switch stays visible only for a Wi-Fi host that is not this phone; wired
            // hosts and the phone itself both lose the row.
            if(!hostInfo.isWiFiDevice()){
                setNetEnalbeLayout.setVisibility(View.GONE);
                line_net.setVisibility(View.GONE);
                }
            if(hostInfo.isSelf()){
                setNetEnalbeLayout.setVisibility(View.GONE);
                line_net.setVisibility(View.GONE);
                }

            priorityLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showPriority();
                }
            });
                // Sets the label from the queue value and syncs priority, so the dialog preselects
                // the matching item.
                refreshPriority(hostInfo.ClassQueue);
            ipText.setText(hostInfo.IPAddress);
            macText.setText(hostInfo.getMacAddress());
            nameText.setText(oldname);
        }
        //Division of priority classification
        Device device = DeviceManager.getInstance().getBindDevice();
        DeviceCapability cap = null;
        if (device != null) {
            cap = device.getDeviceCapability();
        }
        if (cap == null) {
            cap = DeviceCapability.DEFAULT_CAPABILITY;
        }
        // The priority row is hidden when the device does not report QoS support; with no bound
        // device the default capability decides.
        if (!cap.getSupportQoS()) {
            priorityLayout.setVisibility(View.GONE);
            line_priority.setVisibility(View.GONE);
        }
        
        // Runs after nameText is set to oldname, so the phone's own entry shows the self prefix in
        // front of its name.
        addSelfName();
        initClickable();
        // The switch failure paths send messages to handler, so it must exist before the user can
        // toggle the switch.
        initHandler();
    }
    
    @Override
    protected void initComplete() {
        // changePriority does nothing while hostQosController is still null, so priority changes
        // need this step to have run.
        hostQosController = new HostQosController();
        wlanController = new WlanBasicController();
    }

    public void onEdit(View view) {
        // In EDIT state this starts editing: it strips the self prefix, shows the underline and
        // hides the menu button. The text watcher shows the button again once the text differs
        // from oldname. In SAVE state it saves.
        if (title.getTag().equals(EDIT)) {
            splitSelfName();
            line.setVisibility(View.VISIBLE);
            title.setMenuBtnBackgroundResource(R.drawable.button_bg_on_blue);
            title.getTextView().setVisibility(View.VISIBLE);
            title.setMenuBtnVisible(false);
            // A host with no active name starts with placeholder text, which is cleared on the
            // first edit so the user types a fresh name.
            if (isFirstEdit && (hostInfo != null)&&!(hostInfo.hasActiveName())) {
                nameText.setText("");
                isFirstEdit = false;
            }
            nameText.requestFocus();
            hideSoftKeyboard(false);
            nameText.setSelection(nameText.getText().length());
        } else if (title.getTag().equals(SAVE)) {
            onSaveAuto(view);
        }
    }

    public void onSaveAuto(View view) {
        // Marks the save as started so onBackPressed leaves without asking. It is reset when the
        // name is empty, so an aborted save still prompts.
        isSaveClicked = true;
        hideSoftKeyboard(true);
        final String newName = nameText.getText().toString();
        // The server is never asked to store an empty name; the user sees a toast instead.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showLongToast(mContext, getString(R.string.host_edit_emtpyname));
            isSaveClicked = false;
            return;
        }
        HostInfoController hostController = new HostInfoController();

        showDialog();
        hostController.postHostName(newName, hostInfo, new IControllerCallback() {

            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                dismissDialog();
                ErrorCodeBean e = (ErrorCodeBean)result;
                if (e.isSuccess()) {
                    Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.host_detail_changename_ok), Toast.LENGTH_SHORT)
                            .show();
                    // oldname is updated before addSelfName so the prefix goes in front of the new
                    // name. addSelfName's setText fires the text watcher, which may set the tag to
                    // SAVE, and setInEditStatu afterwards returns it to EDIT.
                    oldname = newName;
                    title.getTextView().setVisibility(View.GONE);
                    addSelfName();
                    setInEditStatu();
                } else {
                    String myname = mContext.getResources().getString(R.string.myself);
                    // On rejection the field is set back to oldname only when oldname starts with
                    // the self prefix; otherwise the typed text stays for another try.
                    if (oldname.startsWith(myname)) {
                        SpannableString s = new SpannableString(oldname);
                        nameText.setText(s);
                    }
                    nameText.setSelection(nameText.getText().length());
                    Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.host_detail_changename_erro), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                dismissDialog();
                Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.host_detail_changename_erro), Toast.LENGTH_SHORT).show();
                nameText.setSelection(nameText.getText().length());
            }
        });
    }

    private void showPriority() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        String[] p = { mContext.getResources().getString(R.string.host_detail_priority_hige), mContext.getResources().getString(R.string.host_detail_priority_middle),
                mContext.getResources().getString(R.string.host_detail_priority_low), mContext.getResources().getString(R.string.host_detail_priority_normal) };
        // Maps the queue value to a dialog index. For example, ClassQueue 2 gives index 0
        // ("high"). Choosing "high" later sends 1, so the value 2 is never written back.
        if(priority==1||priority==2){
            selectedItem = 0;
        }else if(priority==3){
            selectedItem = 1;
        }else if(priority==4){
            selectedItem = 2;
        }else{
            selectedItem = 3;
        }
        final int tmp = selectedItem;
        builder.setSingleChoiceItems(p, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the item that is already selected sends nothing and leaves the dialog
                // open.
                if (tmp != which) {
                    if (which == 0) {
                        setpriority = 1;
                    } else if (which == 1) {
                        setpriority = 3;
                    } else if (which == 2) {
                        setpriority = 4;
                    } else {
                        setpriority = -1;
                    }
                    changePriority(setpriority);
                    dialog.dismiss();
                }
            }
        });

        builder.create().show();
    }
    /**
     * true hides the keyboard using the focused window's token; false asks for it on nameText. Any
     * exception is swallowed, such as a null getCurrentFocus() when nothing has focus.
     */
    private void hideSoftKeyboard(boolean flag) {
        if(flag){
            try {
                ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }else{
            try {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
                im.showSoftInput(nameText, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
            }
        }
    }

    private String getLocalMac() {
        WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public void onBack(View view) {
        // Calls the superclass directly, so this path skips the unsaved-changes prompt in this
        // class's onBackPressed.
        super.onBackPressed();
    }

    /**
     * Only for the phone's own entry, this removes one leading self prefix, so the user edits the
     * bare name that oldname is compared with.
     */
    private void splitSelfName() {
        if (hostInfo != null && hostInfo.isSelf()) {
            String date = nameText.getEditableText().toString();
            String result = date;
            String myself = mContext.getString(R.string.myself);
            if (date.startsWith(myself)) {
                int startIndex = myself.length();
                result = date.substring(startIndex);
            }
            nameText.setText(result);
        }
    }
    /**
     * Counterpart of splitSelfName: it puts the self prefix back in front of oldname for display.
     */
    private void addSelfName(){
        if (hostInfo != null && hostInfo.isSelf()) {
            String myself = mContext.getString(R.string.myself);
            nameText.setText(myself + oldname);
        }
    }

    private void initComponent() {
        title = (CustomTitle)findViewById(R.id.host_detail_custom_title);
        title.setMenuBtnVisible(true);
        // Colour 0 is fully transparent, so the layout background shows through the title.
        title.setBackgroundColor(0);
        // The page starts in EDIT state, with the menu button shown as the edit action.
        title.setTag(EDIT);
        back = title.getBackBt();
        save = title.getMenuBt();
        title.getTextView().setVisibility(View.GONE);
        priorityItem = (TextView)findViewById(R.id.host_detail_priority_item);
        priorityLayout = (RelativeLayout)findViewById(R.id.host_detail_priority);
        setNetEnalbeLayout = (RelativeLayout)findViewById(R.id.setNetEnalbe);
        ipLayout = (LinearLayout)findViewById(R.id.ipaddress_layout);
        macLayout = (LinearLayout) findViewById(R.id.macaddress_layout);
        nameText = (EditText)findViewById(R.id.host_detail_name);
        line_net = (TextView) findViewById(R.id.host_line_below_net);
        line_ip = (TextView) findViewById(R.id.host_line_below_ip);
        line_mac = (TextView) findViewById(R.id.host_line_below_mac);
        line_priority = (TextView)findViewById(R.id.host_line_below_priority);
        switchButton = (SwitchButton) findViewById(R.id.netSwitch);
        // Defaults to allowed; initView turns it off for blacklisted hosts.
        switchButton.setChecked(true);
        ipText = (TextView)findViewById(R.id.ipaddress);
        macText = (TextView)findViewById(R.id.macaddress);
    }

    /**
     * CheckState is the switch's new state. data[0] holds the quoted SSID and data[1] the BSSID.
     * Both the success and failure callbacks continue to postMacFilter, so the blacklist post is
     * always sent, with or without known credentials.
     */
    private void getCurrWifiSSid(final boolean CheckState) {
        String[] data = CommonUtil.getCurrentWifiInfo(GatewyApplication.getMainContext());
        ssidFromDevice = data[0].replace("\"", "");
        // 获取当前路由器的bssid
        LogUtil.d(TAG, "bssid = " + data[1]);
        final String bssidFromDevice = data[1];
        if (null == wlanController) {
            wlanController = new WlanBasicController();
        }
        IControllerCallback wificallback = new IControllerCallback() {

            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                ArrayList<WlanBean> en = (ArrayList<WlanBean>)result;
                for (WlanBean wifi : en) {
                    // Networks are matched by SSID only. If no entry matches, currentSsid,
                    // currentBssid and currentPw keep their earlier values, which are null on
                    // first use.
                    if (!ssidFromDevice.equals(wifi.getSSID())) {
                        continue;
                    }
                    currentSsid = wifi.getSSID();
                    currentBssid = bssidFromDevice;
                    // An empty BSSID is stored as null, not as an empty string.
                    if (TextUtils.isEmpty(bssidFromDevice)) {
                        currentBssid = null;
                    }
                    // An open network is given an empty password so that reconnectWifi joins it
                    // without a key.
                    if(wifi.isOpen()){
                        currentPw = "";
                    }else{
                    currentPw = wifi.getPassword();
                    }
                    break;
                }
                postMacFilter(CheckState);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                // When the WLAN list can't be read, the credentials are cleared, but the blacklist
                // change is still posted.
                currentSsid = "";
                currentPw = "";
                currentBssid = null;
                postMacFilter(CheckState);
            }
        };
        wlanController.getInfos(wificallback);

    }

    private void postMacFilter(final boolean CheckState) {
        // On a local connection, Wi-Fi disconnect handling is turned off before the post. The
        // failure paths turn it back on with enableHandleWifiDis, and the reconnect callbacks call
        // enableWifiStateListener.
        if (DeviceManager.isbLocal()) {
            disableHandleWifiDis();
        }
        WlanfilterController macFilter = new WlanfilterController();
        // The blacklist flag is the inverse of the switch. Switching on sends false, which removes
        // the MAC from the blacklist; switching off sends true. The 2.4 GHz and 5 GHz beans come
        // from static fields of HostInfoActivity.
        macFilter.postBlackUser(hostInfo.getMacAddress(), Boolean.valueOf(!CheckState), HostInfoActivity.mac24gBean,
                HostInfoActivity.mac5gBean, new IControllerCallback() {

                    @Override
                    public void onRequestSuccess(int controlId, int statusCode, Object result) {
                        ErrorCodeBean e = (ErrorCodeBean) result;
                        // On success over a local connection, showdlg stays open while
                        // reconnectWifi runs; over a remote connection the dialog is simply
                        // closed.
                        if (e.isSuccess()) {
                            Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                            if (DeviceManager.isbLocal()) {
                                reconnectWifi();
                            } else {
                                if (showdlg != null) {
                                    showdlg.dismiss();
                                }
                            }
                        } else {
                            enableHandleWifiDis();
                            if (showdlg != null) {
                                showdlg.dismiss();
                            }
                            Toast.makeText(HostDetailActivity.this, getResources().getString(R.string.set_failure), Toast.LENGTH_LONG).show();
                            // Reverts the switch: if the user turned it on, message 0 sets it back
                            // off, and message 1 does the opposite. The handler removes the
                            // listener meanwhile, so no new request is sent.
                            if (CheckState) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                        // The switch was disabled in OnChanged, and it is enabled again here
                        // whatever the result.
                        switchButton.setEnabled(true);
                    }

                    @Override
                    public void onRequestFailure(int controlId, int statusCode, Object result) {
                        if (DeviceManager.isbLocal()) {
                            String[] data = CommonUtil.getCurrentWifiInfo(GatewyApplication.getMainContext());
                            String currSsid = data[0].replace("\"", "");
                            // On a local connection, a failed request while the phone is still on
                            // the matched SSID is a real failure and the switch is reverted. If
                            // the phone has left that network, the change is treated as applied
                            // and the app reconnects.
                            if (CommonUtil.checkWiFiConnected(mContext) && TextUtils.equals(currSsid, currentSsid)) {
                                enableHandleWifiDis();
                                if (showdlg != null) {
                                    showdlg.dismiss();
                                }
                                Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.set_failure), Toast.LENGTH_SHORT).show();
                                if (CheckState) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                                reconnectWifi();
                            }
                        } else {
                            if (showdlg != null) {
                                showdlg.dismiss();
                            }
                            Toast.makeText(HostDetailActivity.this, mContext.getResources().getString(R.string.set_failure), Toast.LENGTH_SHORT).show();
                            if (CheckState) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                        switchButton.setEnabled(true);
                    }

                });

    }

    private void reconnectWifi() {
        // Replaces the progress message with a waiting message, keeping the same dialog open
        // through the reconnect.
        showprogress(getString(R.string.dialog_waiting));
        if (null != mThread) {
            mThread.setAbort();
            mThread = null;
        }
        // Joins currentSsid with currentPw. Both may be empty or null when the WLAN lookup found
        // nothing.
        mThread = new WifiConnectThread(GatewyApplication.getMainContext(), currentSsid, currentPw, new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // Clears the finished thread before anything else, so a later reconnectWifi does
                // not abort a thread that has already ended.
                if (null != mThread) {
                    mThread.setAbort();
                    mThread = null;
                }
                enableWifiStateListener();
                if (showdlg != null) {
                    showdlg.dismiss();
                }
                String[] data = CommonUtil.getCurrentWifiInfo(GatewyApplication.getMainContext());
                String ssid = data[0].replace("\"", "");
                // Reconnecting can end on a different network. In that case the known devices are
                // cleared and a Wi-Fi-change broadcast is sent, just as in the failure branch.
                if (ssid.equals(currentSsid)) {
                    ToastUtil.showLongToast(HostDetailActivity.this, R.string.reconnect_succ);
                } else {
                    LogUtil.d(TAG, "reconnect success ssid != currentSsid");
                    DeviceManager.getInstance().clearDevices();
                    GatewyApplication.getInstance().broadcastWifiChange(10000005);
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                if (null != mThread) {
                    mThread.setAbort();
                    mThread = null;
                }
                
                enableWifiStateListener();
                if (showdlg != null) {
                    showdlg.dismiss();
                }
                // When the reconnect fails, bound devices are cleared and the same broadcast is
                // sent, because the app may no longer reach the router.
                DeviceManager.getInstance().clearDevices();
                GatewyApplication.getInstance().broadcastWifiChange(10000005);
            }
        }, null);
        mThread.start();
    }

    private void initClickable() {
        switchButton.setOnChangedListener(mSwitchChangeListener);
        // A tap in the field enters edit mode just like the menu button. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        nameText.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    splitSelfName();
                    if (isFirstEdit && (hostInfo != null)&&!(hostInfo.hasActiveName())) {
                        isFirstEdit = false;
                    }
                    line.setVisibility(View.VISIBLE);
                    // The menu button is hidden only while the tag is EDIT; if a pending change
                    // has already set SAVE, it stays visible.
                    if(title.getTag().equals(EDIT)){
                        title.setMenuBtnVisible(false);
                    }
                    title.setMenuBtnBackgroundResource(R.drawable.button_bg_on_blue);
                    title.getTextView().setVisibility(View.VISIBLE);
                    
                }
                return false;
            }
        });
        nameText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // For example, with oldname "TV", typing "TV2" sets SAVE and shows the button, and
                // deleting back to "TV" returns to EDIT. Any real change also resets
                // isSaveClicked, so leaving asks about unsaved edits again.
                if (oldname.equals(nameText.getEditableText().toString())) {
                    title.setMenuBtnVisible(false);
                    title.setTag(EDIT);
                } else {
                    title.setTag(SAVE);
                    title.setMenuBtnVisible(true);
                    isSaveClicked = false;
                }
            }
        });
               
   
    }

    /**
     * Disables the switch and shows progress at once, so the user cannot toggle again until
     * postMacFilter's callbacks enable it.
     */
    SwitchButton.OnChangedListener mSwitchChangeListener = new SwitchButton.OnChangedListener() {

        @Override
        public void OnChanged(boolean CheckState) {
            switchButton.setEnabled(false);
            showprogress(getString(R.string.dialog_content));
            getCurrWifiSSid(CheckState);

        }
    };

    private void initHandler() {
        // new Handler() binds to the looper of the thread that runs initHandler, and the messages
        // come from postMacFilter's callbacks.
        handler = new Handler() {
            // resets the switch (0: off, 1: on) without triggering the change listener
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0){
                    switchButton.setOnChangedListener(null);
                    switchButton.setChecked(false);
                }else if(msg.what == 1){
                    switchButton.setOnChangedListener(null);
                    switchButton.setChecked(true);
                }
                // The listener is reinstalled for every message, including what values other than
                // 0 and 1.
                switchButton.setOnChangedListener(mSwitchChangeListener);
                super.handleMessage(msg);
            }
        };
    }
    /**
     * Dialog index preselected in showPriority, recomputed from priority each time the dialog
     * opens.
     */
    int selectedItem = 3;

    private void showDialog() {
        // dismissDialog sets dialog to null, so a second save creates a new one here with the save
        // message.
        if (dialog == null) {
            dialog = new CustomProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.save_dialog));
        }
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Sets the field to null only when the dialog was showing, so a dialog that was never
        // shown is kept for reuse.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    /**
     * Returns to the non-editing look: the underline is hidden, the edit icon is shown and the tag
     * is EDIT.
     */
    private void setInEditStatu() {
        line.setVisibility(View.GONE);
        title.setMenuBtnBackground(getResources().getDrawable(R.drawable.ic_edit_bg));
        title.setTag(EDIT);
    }
    
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // After a save has started, back leaves at once. With a visible SAVE button, restore()
        // runs and the user is asked: confirming saves without leaving, and declining leaves
        // through the superclass.
        if(isSaveClicked){
            super.onBackPressed();
        }else if (title.getTag().equals(SAVE)&&title.getMenuBt().getVisibility()==View.VISIBLE) {
            restore();
            SaveDialogInterface listener = new SaveDialogInterface() {

                @Override
                public void onPositiveButtonClick() {
                    onSaveAuto(null);
                }

                @Override
                public void onNegativeButtonClick() {
                    HostDetailActivity.super.onBackPressed();
                }
            };
            showNotSaveAlertDialog(listener);
        }else{
            super.onBackPressed();
        }
    }


    private void changePriority(final int priority) {
        // Does nothing until initComplete has created the controller. Otherwise it shows the save
        // dialog and posts the new queue value.
        if (null != hostQosController) {
            showDialog();
            hostQosController.setHostQos(hostInfo, priority, new IControllerCallback() {

                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    // A missing result, or one that is not an ErrorCodeBean, counts as a failure.
                    if ((result == null) || !(result instanceof ErrorCodeBean)) {
                        dismissDialog();
                        ToastUtil.showShortToast(
                                mContext,
                                getResources().getString(R.string.host_detail_priority)
                                        + getResources().getString(R.string.set_failure));
                        return;
                    }

                    ErrorCodeBean bean = (ErrorCodeBean)result;
                    if (bean.isSuccess()) {
                        HostInfoController hostController = new HostInfoController();
                        // After the server accepts the value, the host is fetched again by MAC to
                        // refresh hostInfo.
                        hostController.getInfoByMac(hostInfo.MACAddress, new IControllerCallback() {

                            @Override
                            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                                dismissDialog();
                                // hostInfo is replaced only with a real HostInfoBean; other
                                // results keep the old bean.
                                if ((result != null) && (result instanceof HostInfoBean)) {
                                    LogUtil.d(TAG, "refresh HostInfo[" + hostInfo.MACAddress + "] success");
                                    hostInfo = (HostInfoBean)result;
                                    LogUtil.d(TAG, "we will update the degree");
                                }
                                // The label shows the requested priority, not the fetched
                                // ClassQueue, and the success toast appears whether or not the
                                // fetch itself worked.
                                refreshPriority(priority);
                                ToastUtil.showShortToast(
                                        mContext,
                                        getResources().getString(R.string.host_detail_priority)
                                                + getResources().getString(R.string.set_success));
                            }

                            @Override
                            public void onRequestFailure(int controlId, int statusCode, Object result) {
                                dismissDialog();
                                refreshPriority(priority);
                                ToastUtil.showShortToast(
                                        mContext,
                                        getResources().getString(R.string.host_detail_priority)
                                                + getResources().getString(R.string.set_success));
                            }
                        });
                    } else {
                        dismissDialog();
                        ToastUtil.showShortToast(
                                mContext,
                                getResources().getString(R.string.host_detail_priority)
                                        + getResources().getString(R.string.set_failure));
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    dismissDialog();
                    ToastUtil.showShortToast(mContext,
                            getResources().getString(R.string.host_detail_priority) + getResources().getString(R.string.set_failure));
                }
            });
        }
    }

    private void refreshPriority(int updatapriority) {
        // Case 2 shares the high label with case 1, and any other value, including -1 for
        // "normal", uses the default. Setting priority at the end makes the next dialog preselect
        // this choice; for example, -1 preselects index 3.
        switch (updatapriority) {
        case 1:
        case 2:
            priorityItem.setText(mContext.getResources().getString(R.string.host_detail_priority_hige));
            break;
        case 3:
            priorityItem.setText(mContext.getResources().getString(R.string.host_detail_priority_middle));
            break;
        case 4:
            priorityItem.setText(mContext.getResources().getString(R.string.host_detail_priority_low));
            break;
        default:
            priorityItem.setText(mContext.getResources().getString(R.string.host_detail_priority_normal));
            break;
        }
        priority = updatapriority;
    }
}
