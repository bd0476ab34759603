/*
 * Builds the router settings screen and carries out its actions: opening sub-screens, toggling the
 * LED, binding a cloud account, logging out, checking for app and firmware updates, and rebooting.
 * initView shows or hides each row based on the bound device's capability and on whether the
 * connection is local. initComplete then creates the controllers and loads bind state, disk
 * status, LED state and a silent firmware check. Firmware results arrive on mUpdateHandler and
 * move rMultiDialog through check, download and install. After that, reboot() shows a window
 * overlay whose countdown runs on timer and rebootHandler, while a WifiConnectThread tries to log
 * back in. App update checks use changeDialog and UpdateUI results posted to mHandler, gated by
 * the shared Constant.dialog_update_remind_update_check_error_version.
 */
package com.huawei.gateway.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.atp.bean.HOTAStatusBean;
import com.huawei.atp.bean.LedBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.Constant;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.LedController;
import com.huawei.atp.controller.ResetController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.controller.BindController;
import com.huawei.atp.device.controller.LoginController;
import com.huawei.atp.device.remote.RemoteController;
import com.huawei.gateway.storage.HardDiskManager;
import com.huawei.gateway.storage.StorageManagerActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.ui.view.SwitchButton;
import com.huawei.gateway.update.UpdateUI;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.control.FirmwareUpdateController;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;
import com.huawei.rumate.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        DialogCreater.GateWayDialog.IDialogCallback {
    private static final String TAG = "SettingActivity";
    
    /**
     * Extra key that carries homeToken to BindCompleteActivity; the same token is passed to the
     * remote bind call.
     */
    public static final String HOME_TOKEN = "homeToken";
    
    /**
     * request code
     */
    public static final int REQUESTCODE = 0x01;

    /**
     * result code
     */
    public static final int SETTING_RESULT_CODE = 100;
    
    /**
     * Dialog ids given to rMultiDialog. processDialog switches on them, and downloading() compares
     * the current dialog flag with DIALOG_DOWNLOADING to decide whether a progress dialog is
     * already showing.
     */
    public static final int DIALOG_CHECK_UPDATE = 2000;
    public static final int DIALOG_NEW_VERSION = 2001;
    public static final int DIALOG_DOWNLOADING = 2002;
    public static final int DIALOG_UPDATE = 2003;
    public static final int DIALOG_REBOOT = 2004;
    public static final int DIALOG_UPDATE_ERROR = 2005;
    
    /**
     * Extra keys shared with BindCompleteActivity. toBindActivity sends them, and onActivityResult
     * reads USER_NAME and IS_BIND back.
     */
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String IS_BIND = "is_bind";
    
    /**
     * Ids for changeDialog in the app update flow. onDismiss passes 229 as a literal, which
     * processDialog then closes like the other ids here.
     */
    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECKING = 228;
    private static final int DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE = 229;
    private static final int DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR = 240;
    private static final int NET_CONNECT_ERROR = 241;
    
    /**
     * Created in initComplete with mUpdateHandler as its handler. finish() aborts it and sets it
     * to null, so later uses must check for null.
     */
    BaseUpdateController mFirmwareController = null;

    private BaseUpdateController mAppUpdateController;

    /**
     * Created in initComplete and reports to mDiskHandler; onResume, loadDate and the disk row
     * click all ask it for a fresh status.
     */
    HardDiskManager mDiskManager = null;
    
    private UpdateUI updateUI;
    
    /**
     * Holds the app update dialogs, kept apart from rMultiDialog so the app check and the
     * firmware/reboot dialogs never replace each other.
     */
    private MultiDialog changeDialog;
    
    /**
     * Seconds left in the reboot countdown. The timer thread sends the current value as msg.what
     * and then decrements it.
     */
    private int seconds = 0;
    
    /**
     * Set from the bound device in initView, with DEFAULT_CAPABILITY as the fallback, so it is
     * non-null once initView has run.
     */
    DeviceCapability cap = null;
    
    Device device = null;
    /**
     * Wi-Fi name and BSSID captured when a reboot starts, so the reconnect thread can rejoin the
     * same network.
     */
    String ssid = "";
    String bssid = "";
    
    /**
     * Device token taken from the router's bind state, used when opening BindCompleteActivity and
     * when binding remotely.
     */
    public String homeToken = "";
    /**
     * Starts true so the disk row opens storage management until mDiskHandler reports otherwise.
     */
    private boolean bDiskExisted = true;
    /**
     * Content and viewport used by scrollToBindView to work out the bottom scroll offset.
     */
    LinearLayout scrollInner;
    ScrollView settingScroll;
    
    /**
     * remote controller object
     */
    private RemoteController mRemoteController;
    
    /**
     * 是否绑定
     */
    boolean isBind = true;
    
    /**
     * 绑定帐号户名
     */
    String bindUserName;
    
    /**
     * Section containers; diskLay and displayLay are hidden when the device lacks the matching
     * capability.
     */
    private LinearLayout netLay;
    private LinearLayout displayLay;
    private LinearLayout accountLay;
    private LinearLayout otherLay;
    private LinearLayout diskLay;
    
    private LinearLayout rWifi;
    private LinearLayout rGuest;
    private LinearLayout rWps;
    private LinearLayout rLed;
    private LinearLayout rDisk;
    private LinearLayout rGuide;
    private LinearLayout rCloudAccount;
    private LinearLayout rPassword;
    private LinearLayout rAbout;
    private LinearLayout rReboot;
    private LinearLayout aboutupdate;
    private LinearLayout rHota;
    /**
     * New-firmware badge, hidden in initView and shown or hidden by the firmware check results in
     * mUpdateHandler.
     */
    private TextView tHotaNewVersion;

    private TextView exitTx;
    private LinearLayout rExit;

    private TextView diskState;
    /**
     * Drives the reboot countdown. It is cancelled when the countdown ends, when reconnect
     * succeeds, before a new countdown starts, and in onDestroy.
     */
    private Timer timer;
    /**
     * Reconnect thread, started halfway through the countdown and aborted by whichever path ends
     * the reboot.
     */
    private WifiConnectThread mFindDeviceThread;

    /**
     * Shared dialog for firmware check, download, install and error steps; onDestroy closes it and
     * sets it to null.
     */
    MultiDialog rMultiDialog;

    /**
     * Countdown overlay that reboot() adds straight to the WindowManager, so every exit path must
     * remove it while it is still attached.
     */
    TextView rebootTimeText;
    View rebootView;

    public Context mContext;
    
    public ResetController resetCtrl;
    
    /**
     * LED switch; it is not touchable itself, so its state changes only through the onClick LED
     * case and the loadDate callback.
     */
    private SwitchButton   ledSwitch;


    private LoginController loginController;

    
    private LedController  ledController;
    
    /**
     * Created in initComplete; getBindState does nothing while this is still null.
     */
    BindController bindController;

    BindController secretController = new BindController();
    
    private TextView bindAccount;

    /**
     * Refreshes the disk status whenever the screen comes back to the front, for example after
     * returning from StorageManagerActivity. The mDiskManager check covers the case where
     * initComplete has not created it yet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cap != null && cap.getSupportDiskManage()
                && mDiskManager != null) {
            mDiskManager.getHardDiskStatus();
        }
    }
    
    /**
     * get bind status from router.
     */
    public void getBindState() {
        // bClick is false while the request is pending, which makes the account row ignore taps,
        // and both callbacks set it back. A user name counts as bound only when it is non-empty. A
        // success result that is not a BindState leaves the shown state unchanged, while a failure
        // shows the row as unbound.
        if (bindController != null) {
            bClick = false;
            bindController.getInfo(new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    bClick = true;
                    if (null != result && result instanceof BindController.BindState) {
                        BindController.BindState bindState = (BindController.BindState) result;
                        homeToken = bindState.getDeviceToken();
                        bindUserName = bindState.getUserName();
                        String accountText = bindState.getUserName();
                        updateBindStateAndView(!TextUtils.isEmpty(bindUserName), accountText);
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    bClick = true;
                    updateBindStateAndView(false, "");
                }
            });
        }
    }
    /**
     * Gate for the account row: false from the start of getBindState until its callback arrives.
     */
    boolean bClick = false;
    @Override
    public void onClick(View v) {
        // Routes each row click by view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.setup_guide:
                goToActivity(InternetSettingActivity.class, false);
                break;
            case R.id.setup_wifi:
                goToActivity(WifiSettingActivity.class, false);
                break;
            case R.id.setup_guest:
                goToActivity(GuestnetworkActivity.class, false);
                break;
            case R.id.setup_wps:
                goToActivity(WpsActivity.class, false);
                break;
            case R.id.setup_disk_manager:
                // When no disk is present, the status is asked for again so a later insertion can
                // set bDiskExisted back to true, and a toast is shown instead of opening storage.
                if (bDiskExisted) {
                    goToActivity(StorageManagerActivity.class, false);
                } else {
                    mDiskManager.getHardDiskStatus();
                    ToastUtil.showShortToast(SettingActivity.this, getResources().getString(R.string.hard_disk_not_exit));
                }
                break;
            // The row and the switch share this path. A tap is ignored while the switch is still
            // changing. The request asks for the opposite of the current state, and the switching
            // animation starts only if setLedEnable accepted the request. On success the switch
            // flips; on failure it is set to the value it already has.
            case R.id.setup_led:
            case R.id.ledSwitch:
            	LogUtil.d(TAG, "ledSwitch clicked........");
            	if (!ledSwitch.isChangeing() && ledController != null ) {
                LogUtil.d(TAG, "ledController not null......."+ledSwitch.isCheck());
            		boolean result = ledController.setLedEnable(!ledSwitch.isCheck(), new IControllerCallback() {
						
						@Override
						public void onRequestSuccess(int controlId, int statusCode, Object result) {
							LogUtil.e(TAG, "led set success");
							ledSwitch.setChecked(!ledSwitch.isCheck());
						}
						
						@Override
						public void onRequestFailure(int controlId, int statusCode, Object result) {
							LogUtil.e(TAG, "led set error");
							ledSwitch.setChecked(ledSwitch.isCheck());
						}
					});
            		if (result) {
                        ledSwitch.switching();
            		}  
            	}
            	
            	
            	break;
            case R.id.bindaccount:
            case R.id.setup_account:
            	// A device without cloud support only gets a toast. Otherwise the row acts only
            	// once bind state has loaded and only on a local connection: a bound account opens
            	// BindCompleteActivity, and an unbound one starts the remote bind.
            	if(cap.getSupportCloud() == false)
            	{
            		ToastUtil.showShortToast(this, getResources().getString(R.string.not_support_tips));
            		break;
            	}
            	if(bClick == true && DeviceManager.isbLocal())
            	{
                    if (isBind) {
                        toBindActivity();
                    }
                    else
                    {
                    	bind();  	
                    }
            	}
                break;
            case R.id.setup_update:
                // Firmware checks run only on a local connection, the same rule that hides rHota
                // remotely.
                if(DeviceManager.isbLocal()) {
                    checkFirmwareUpdate();
                }
                break;
            case R.id.about_update:
            	// Resetting the gate to 0 lets handlerMessage show error and no-update results for
            	// this check. The checking dialog goes up before the network test, and without a
            	// network the same changeDialog shows a warning instead of starting the check.
            	Constant.dialog_update_remind_update_check_error_version = 0;
            	changeDialog.showCanBackProgressDialog(null,
    					getResources().getString(R.string.update_check_dialog_message),
    					SettingActivity.this, DIALOG_UPDATE_REMIND_UPDATE_CHECKING, mHandler);
    			
    			updateUI = UpdateUI.getUpdateUI(this, mHandler);			
    			if (Util.isNetworkAvailable(SettingActivity.this)){
    				if (updateUI != null) {
    					updateUI.doUpdateCheck(true); 
    					mAppUpdateController.record();
    				}
    			}else{
    				changeDialog.showDialog(getString(R.string.dialog_warning_title),
    						getString(R.string.check_net_not_available), SettingActivity.this, null, NET_CONNECT_ERROR,
							R.string.btn_ok);
    			}
                break;
            case R.id.setup_about:
                goToActivity(AboutBoxActivity.class, false);
                break;
            case R.id.setup_exit:
            	// A local session logs out on the router after a confirmation; a remote session
            	// clears the saved cloud account instead.
            	if(DeviceManager.isbLocal())
            	{
                    exitShow();
            	}
            	else
            	{
            		remoteLogoutTip();
            	}
                break;
            case R.id.setup_reboot:
                resetRouter();
                break;
            
        }
    }
    
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
        	// app update check failed
        	case UpdateUI.CALL_FLAG_CHECK_ERROR:
        	case UpdateUI.CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE:
        	case UpdateUI.CALL_NETWORK_ERROR_NOT_UPDATE_SHOW:
            	if (!this.isFinishing() && Constant.dialog_update_remind_update_check_error_version == 0)
    			{   				
    				changeDialog.showDialog(getString(R.string.update_check_failed),
    						getString(R.string.firm_update_failure_tips, getString(R.string.firm_update_service_error)), SettingActivity.this,
							null, DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR, R.string.btn_ok);
    			}
                break;
            // close the checking dialog
            case UpdateUI.CALL_FLAG_CLOSE_WAITING:
            	changeDialog.close();
                break;             
            // no new app version
            case UpdateUI.CALL_FLAG_HAVE_NOUPDATE:
            	if (!this.isFinishing() && Constant.dialog_update_remind_update_check_error_version == 0)
    			{   				
                	if (changeDialog != null){
    					changeDialog.close();
    				}
    				ToastUtil.showShortToast(getApplicationContext(),
    						getString(R.string.update_no_new_version));
    			}
            	break;        
            // show the app update dialog
            case UpdateUI.CALL_FLAG_SHOW_UPDATE_DIALOG:
				// Relies on updateUI having been set by the about_update click that started this
				// check.
				updateUI.showDialog(true);
				break;
            default:
            	break;
        }
    }
    
    /**
     * Sends the current bind state, user name and token. The result comes back to onActivityResult
     * under REQUESTCODE.
     */
    public void toBindActivity() {
        Intent intent = new Intent(SettingActivity.this, BindCompleteActivity.class);
        intent.putExtra(IS_BIND, this.isBind);
        intent.putExtra(USER_NAME, bindUserName);
        intent.putExtra(HOME_TOKEN, homeToken);
        startActivityForResult(intent, REQUESTCODE);
    }
    @Override
    protected void initData() {
        mRemoteController = new RemoteController(this);
    }

    @Override
    protected void initView() {
        device = DeviceManager.getInstance().getBindDevice();
        if (device != null) {
			cap = device.getDeviceCapability();
			
		}
		// Falls back to the default capability so the visibility checks below and the onClick
		// account case can call cap without a null check.
		if (cap == null){
            cap = DeviceCapability.DEFAULT_CAPABILITY;
		}
        rMultiDialog = new MultiDialog(this);
        changeDialog = new MultiDialog(this);
        setContentView(R.layout.settings);
        
        settingScroll = (ScrollView) findViewById(R.id.setting_scroll);
        scrollInner = (LinearLayout) findViewById(R.id.scroll_inner);
        
        netLay = (LinearLayout) findViewById(R.id.setting_net_layout);
        displayLay = (LinearLayout) findViewById(R.id.setting_display_layout);
        accountLay = (LinearLayout) findViewById(R.id.setting_account_layout);
     
        otherLay = (LinearLayout) findViewById(R.id.setting_other_layout);

        diskLay = (LinearLayout) findViewById(R.id.setting_disk_layout);
        
        aboutupdate = (LinearLayout) findViewById(R.id.about_update);
        
        aboutupdate.setOnClickListener(this);
        
        bindAccount = (TextView) findViewById(R.id.bindaccount);
        
        bindAccount.setOnClickListener(this);
        
        rReboot = (LinearLayout)findViewById(R.id.setup_reboot);
        rReboot.setOnClickListener(this);

        rDisk = (LinearLayout) findViewById(R.id.setup_disk_manager);
        rDisk.setOnClickListener(this);
        
        diskState = (TextView) findViewById(R.id.disk_state);

        if(! cap.getSupportDiskManage()) {
            diskLay.setVisibility(View.GONE);
            rDisk.setVisibility(View.GONE);
        }
        
        rGuide = (LinearLayout) findViewById(R.id.setup_guide);
        rGuide.setOnClickListener(this);
        rGuide.setVisibility(DeviceManager.isbLocal()?View.VISIBLE:View.GONE);


        rWifi = (LinearLayout) findViewById(R.id.setup_wifi);
        rWifi.setOnClickListener(this);

        rGuest = (LinearLayout) findViewById(R.id.setup_guest);
        rGuest.setOnClickListener(this);
        if(! cap.getSupportGuestNetwork()) {
            rGuest.setVisibility(View.GONE);
        }

        rWps = (LinearLayout) findViewById(R.id.setup_wps);
        rWps.setOnClickListener(this);
        if(! cap.getSupportWpsStartButton()) {
            rWps.setVisibility(View.GONE);
        }

        rLed = (LinearLayout) findViewById(R.id.setup_led);
        rLed.setOnClickListener(this);
        if(! cap.getSupportPowerSave()) {
            rLed.setVisibility(View.GONE);
            displayLay.setVisibility(View.GONE); 
        }

        rCloudAccount = (LinearLayout) findViewById(R.id.setup_account);
        rCloudAccount.setOnClickListener(this);
        // The whole account section, including the bind row, is hidden on remote connections.
        accountLay.setVisibility(DeviceManager.isbLocal()?View.VISIBLE:View.GONE); 

        rPassword = (LinearLayout) findViewById(R.id.setup_change_password);
        rPassword.setOnClickListener(this);

        rHota = (LinearLayout) findViewById(R.id.setup_update);
        rHota.setOnClickListener(this);

        // Firmware update needs both device support and a local connection, matching the isbLocal
        // check in onClick.
        if(! cap.getSupportHOTA() || !DeviceManager.isbLocal()) {
            rHota.setVisibility(View.GONE); 
        }
        tHotaNewVersion = (TextView) findViewById(R.id.firmware_newversion);
        tHotaNewVersion.setVisibility(View.GONE);

        rAbout = (LinearLayout) findViewById(R.id.setup_about);
        rAbout.setOnClickListener(this);
        TextView tAbout = (TextView) findViewById(R.id.setup_about_text);
        // The about text uses the device's friendly name when device info is present, and an empty
        // name otherwise.
        if (device != null && device.info != null)
        {
            String name = device.getFriendlyName();
            tAbout.setText(getResources().getString(R.string.settings_about_magic,name));
        }
        else
        {
            tAbout.setText(getResources().getString(R.string.settings_about_magic,""));
        }
        rExit = (LinearLayout) findViewById(R.id.setup_exit);
        rExit.setOnClickListener(this);
        exitTx = (TextView) findViewById(R.id.setup_exit_text);
        // The exit label matches the action onClick takes: router logout when local, leaving
        // remote control otherwise.
        exitTx.setText(DeviceManager.isbLocal()?R.string.settings_exit:R.string.exit_remote_control);
       
        ledSwitch = (SwitchButton) findViewById(R.id.ledSwitch);
        // With touch off, taps reach onClick through the listeners on the switch and on rLed, so
        // the request can finish before the switch changes.
        ledSwitch.setTouchable(false);
        ledSwitch.setOnClickListener(this);
        rLed.setOnClickListener(this);
    }

    /**
     * Only the firmware controller gets mUpdateHandler; app update results reach this screen
     * through UpdateUI and mHandler instead.
     */
    @Override
    protected void initComplete() {
        // The controllers must exist before getBindState and loadDate run, because both use them
        // right away.
        mAppUpdateController = BaseUpdateController.getUpdateController(getApplicationContext(),
				                                                    BaseUpdateController.APP_TAG, null);        
                
        mFirmwareController = BaseUpdateController.getUpdateController(getApplicationContext(),
				                                                        BaseUpdateController.FIRMWARE_TAG, mUpdateHandler);
        mDiskManager = new HardDiskManager(mDiskHandler);
        resetCtrl = new ResetController();
        loginController = new LoginController();
        ledController   = new LedController();
        bindController = new BindController();
        getBindState();
        loadDate();
        
        // When opened from home, the list scrolls to its bottom once layout is done.
        if(isFromHome()){
        	scrollToBindView(settingScroll, scrollInner);
        }
    }
    
    /**
     * Reads the "isFromHome" extra; a missing intent or extra means false.
     */
    private boolean isFromHome() {
    	Intent intent = getIntent();
    	if (null != intent) {
    		return intent.getBooleanExtra("isFromHome", false);
    	}
        return false;
    }

    /*-----------------------------Firmware Update START-------------------------------*/
    Handler mDiskHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "handle update message - > " + msg.what);
            // Any previous disk text is cleared on every message, so only the HARD_DISK_NOT_FORMAT
            // case leaves text showing.
            if(diskState != null) {
                diskState.setText("");
            }
            // Clearing the text first means a status other than HARD_DISK_NOT_FORMAT also removes
            // any earlier "not formatted" label.
            switch (msg.what) {
                // no disk
                case HardDiskManager.HARD_DISK_NOT_EXIST:
                    // Only this case marks the disk as absent. HARD_DISK_NOT_FORMAT leaves
                    // bDiskExisted unchanged, and every other code marks it present. onClick uses
                    // this flag to choose between opening storage management and re-querying.
                    bDiskExisted = false;
                    break;
                // disk not formatted
                case HardDiskManager.HARD_DISK_NOT_FORMAT:
                    if(diskState != null) {
                        diskState.setText(getResources().getString(R.string.disk_not_format));
                    }
                    break;
                default:
                    bDiskExisted = true;
                    break;
            }
        }
        
    };
    
    // firmware update handler
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HOTAStatusBean status = null;
            LogUtil.d(TAG, "handle update message - > " + msg.what);
            // Firmware flow: check result, then a new-version dialog. Confirming leads to download
            // progress, then installing, then success, which starts reboot(). Any error replaces
            // the current rMultiDialog content with an error dialog.
            switch (msg.what) {
                case FirmwareUpdateController.CHECK_HAS_NEW_VERSION:
                    if(tHotaNewVersion != null) {
                        tHotaNewVersion.setVisibility(View.VISIBLE);
                    }
                    break;
                case FirmwareUpdateController.CHECK_HAS_NO_VERSION:
                    if(tHotaNewVersion != null) {
                        tHotaNewVersion.setVisibility(View.GONE);
                    }
                    break;
                case FirmwareUpdateController.UPDATE_CHECK_OTHER_RESULT:
                    showCheckFailedDialog("");
                    break;
                case FirmwareUpdateController.UPDATE_VERSION_DOWNLOAD:
                    // Wi-Fi disconnect handling is switched off while the download runs; the
                    // reboot countdown or reconnect callback switches it back on.
                    disableHandleWifiDis();
                    if(msg.obj != null) {
                        status = (HOTAStatusBean)msg.obj;
                    }
                    int progress = status.DownloadProcess;
                    int currSize = status.DownloadSize;
                    int totalSize = status.ImageSize;
                    downloading(progress, currSize, totalSize);
                    break;
                case FirmwareUpdateController.UPDATE_VERSION_SUCCESS:
                    updateSuccess();
                    break;
                case FirmwareUpdateController.UPDATE_VERSION_FAILED:
                    showUpdateFailedDialog("");
                    break;
                case FirmwareUpdateController.UPDATE_VERSION_UPDATE:
                    updating();
                    break;
                case FirmwareUpdateController.CHECK_UPDATE_NETWORK_ERROR:
                    showCheckFailedDialog(getString(R.string.firm_update_service_error));
                    break;
                case FirmwareUpdateController.UPDATE_CHECK_HAS_NEW_VERSION:
                    if(tHotaNewVersion != null) {
                        tHotaNewVersion.setVisibility(View.VISIBLE);
                    }
                    if(msg.obj != null) {
                        status = (HOTAStatusBean)msg.obj;
                    }
                    // Converts the image size from bytes to MiB for the message. For example,
                    // 12345678 bytes / 1048576 = 11.7737, which prints as "11.77".
                    DecimalFormat df=new DecimalFormat("#.##");   
                    double size = status.ImageSize / (1024.0 * 1024);
                    rMultiDialog.showDialog1(getString(R.string.firm_update_dialog_title),
                            getString(R.string.firm_update_dialog_message, status.Version, df.format(size)), SettingActivity.this, null, DIALOG_NEW_VERSION, R.string.firm_update_dialog_btn_update, R.string.cancel, false, 0, null, 0);
                    break;
                case FirmwareUpdateController.UPDATE_CHECK_HAS_NO_VERSION:
                    LogUtil.d(TAG, "<<===UPDATE_CHECK_HAS_NO_VERSION===>> noNewVersion !!!");    
                    if(tHotaNewVersion != null) {
                        tHotaNewVersion.setVisibility(View.GONE);
                    }
                    // Closes the checking dialog left open by checkFirmwareUpdate before the
                    // toast.
                    if(rMultiDialog != null) {
                        rMultiDialog.close();
                    }
                    ToastUtil.showShortToast(getApplicationContext(), getString(R.string.update_no_new_version));
                    break;
                case FirmwareUpdateController.UPDATE_CHECK_VERSION_FAILED:
                    showCheckFailedDialog(getString(R.string.update_check_failed));
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * The isRebooted check stops a second success message from starting another overlay and
     * countdown.
     */
    private void updateSuccess() {
        if(rMultiDialog != null) rMultiDialog.close();
        if (!isRebooted) {
            reboot();
        }
    }

    /**
     * Reuses the progress dialog when it is already the current one, and otherwise inflates and
     * shows a new one that cannot be cancelled. Sizes are shown in MiB and the bar uses progress
     * out of 100. For example, 5242880 of 20971520 bytes reads "5" of "20".
     */
    private void downloading(int progress, int currentSize, int totalSize) {
        View downloadview = rMultiDialog.getView();
        ProgressBar pb;
        TextView downloadTxt;
        if(rMultiDialog.getDialogFlag() == DIALOG_DOWNLOADING && downloadview != null) {
            pb = (ProgressBar) downloadview.findViewById(R.id.progress);
            downloadTxt = (TextView) downloadview.findViewById(R.id.download_text);
        } else {
            View progressView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.firmware_update_progress, null);
            pb = (ProgressBar) progressView.findViewById(R.id.progress);
            pb.setMax(100);
            downloadTxt = (TextView) progressView.findViewById(R.id.download_text);
            rMultiDialog.showDialog(getString(R.string.firm_update_downloading_dialog_title), null, this,
                    DIALOG_DOWNLOADING, 0);
            rMultiDialog.setView(progressView);
            rMultiDialog.setCanceledOnTouchOutside(false);
            rMultiDialog.setCancelable(false);
        }
        DecimalFormat df = new DecimalFormat("#.##");
        String cSize = df.format(currentSize / (1024.0 * 1024));
        String tSize = df.format(totalSize / (1024.0 * 1024));
        downloadTxt.setText(getResources().getString(R.string.firm_update_downloading_dialog_msg, cSize, tSize));
        pb.setProgress(progress);
    }
    private void updating() {
        // The install step shows a progress dialog that cannot be dismissed by touch or back;
        // success then closes it in updateSuccess.
        rMultiDialog.showCanBackProgressDialog(getString(R.string.firm_update_updating_dialog_title), getString(R.string.firm_update_updating), this,
                DIALOG_UPDATE, null);
        rMultiDialog.setCanceledOnTouchOutside(false);
        rMultiDialog.setCancelable(false);
    }
    /*-----------------------------Firmware Update END-------------------------------*/
    public void loadDate() {
        
    	// A silent check (first argument false) runs only when the controller allows it; its
    	// results come to mUpdateHandler and mostly just toggle the badge.
    	if(mFirmwareController.enableCheckVersion() ) {
            mFirmwareController.checkNewVersion(false, null);
        }
        if (mDiskManager != null)
        {
        	mDiskManager.getHardDiskStatus();	
        }
        // A null result or a failed request both show the LED switch as off.
        ledController.getInfo(new IControllerCallback() {
			
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result) {
				if (result == null)
				{
					ledSwitch.setChecked(false);
				}
				else
				{
				   LedBean ledInfo = (LedBean) result;
				   ledSwitch.setChecked(ledInfo.LedEnable);
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				ledSwitch.setChecked(false);
			}
		});
        
    }
    /**
     * Confirmation dialog for local logout; the positive button dismisses it and then calls
     * exitLogin.
     */
    private void exitShow(){
        CustomAlertDialog.Builder builderExit = new CustomAlertDialog.Builder(this);
        builderExit.setTitle(getResources().getString(R.string.settings_exit));
        builderExit.setPositiveButton(getResources().getString(R.string.btn_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
                exitLogin();
            }
        });
        builderExit.setMessage(getResources().getString(R.string.exit_login_msg));
        CustomAlertDialog  dialog_exit = builderExit.create();
        dialog_exit.setCanceledOnTouchOutside(true);
        dialog_exit.show();
    }
    private void exitLogin(){
        // Only a successful logout clears the logged-in device and returns home; on failure the
        // screen stays as it is.
        loginController.logout(new IControllerCallback() {
			
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result) {
				LogUtil.v("SettingActivity", "logout   " + result);
				DeviceManager.getInstance().setDeviceisLogined(null);
				returnToHome();
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				
			}
		});
    }
    /**
     * Interactive check (first argument true). The checking dialog stays open until mUpdateHandler
     * replaces it with a result dialog or closes it on no new version.
     */
    private void checkFirmwareUpdate() {
        LogUtil.d(TAG,"<<===checkFirmwareUpdate====@@@###======>>");   
    	rMultiDialog.showCanBackProgressDialog(getString(R.string.firm_check_dialog_title), getString(R.string.firm_check_dialog_message), this,
                DIALOG_CHECK_UPDATE, null);
        rMultiDialog.setCanceledOnTouchOutside(false);
        if (mFirmwareController != null) {
            mFirmwareController.checkNewVersion(true, null);
		}
    }
    
    public void showCheckFailedDialog(String msg) {
        rMultiDialog.showDialog(getString(R.string.update_check_failed), getString(R.string.firm_update_failure_tips, msg), this, DIALOG_UPDATE_ERROR,
                R.string.btn_ok);
    }

    public void showUpdateFailedDialog(String msg) {
        rMultiDialog.showDialog(getString(R.string.firm_update_failed), getString(R.string.firm_update_failure_tips, msg), this,
                DIALOG_UPDATE_ERROR, R.string.btn_ok);
    }
    
    /**
     * Sets isRebooted first so updateSuccess and resetRouter do not start a second sequence. The
     * wait comes from the device capability, or 60 seconds if there is none.
     */
    public void reboot() {
        isRebooted = true;
        int rebootTime = 0;
        Device bindedDevice = DeviceManager.getInstance().getBindDevice();
        if (bindedDevice != null && bindedDevice.getDeviceCapability() != null) {
            rebootTime = bindedDevice.getDeviceCapability().getRebootTime();
        } else {
            rebootTime = 60;
        }
        LogUtil.d(TAG,"<<===getVersionCallback===>> reboot: " + rebootTime);
        seconds = rebootTime;
        // show the reboot countdown
        rebootView = getLayoutInflater().inflate(R.layout.reboot, null);
        rebootTimeText = (TextView) rebootView.findViewById(R.id.message);
        rebootTimeText.setText(String.valueOf(seconds));
        WindowManager windowmanager = getWindowManager();
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // A square overlay 116 dp wide, rounded to pixels. For example, density 2.0 gives 232.5 +
        // 0.5, which truncates to 233 px.
        int width = (int) ( getResources().getDisplayMetrics().density*116+0.5);
        mParams.width = width;
        mParams.height = mParams.width;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.CENTER;
        windowmanager.addView(rebootView, mParams);
        if(mFindDeviceThread != null) {
            mFindDeviceThread.setAbort();
            mFindDeviceThread = null;
        }
        // Index 0 is taken as the SSID and index 1 as the BSSID of the current Wi-Fi.
        String[] data = CommonUtil.getCurrentWifiInfo(this);
        ssid = data[0] ;
        bssid = data[1];
        // Reconnect starts after half the countdown, using integer division. For example, 60 s
        // gives 30000 ms and 45 s gives 22000 ms.
        rebootHandler.postDelayed(new Runnable(){
            @Override
            public void run()
            {
                mFindDeviceThread = new WifiConnectThread(SettingActivity.this,
                        ssid, null, reLoginCallBack, bssid);
                mFindDeviceThread.start();
            }
        }, (seconds/2) *1000);
        // Any earlier timer is stopped so two timers cannot decrement the same seconds.
        if(timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Ticks every second starting at once, so the first message carries the full reboot time.
        // The message goes through rebootHandler because TimerTask runs off the UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = seconds--;
                rebootHandler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask,0,(long) (1 * 1000));
    }
    
    public void remoteLogoutTip() {
    	// Confirmation before leaving remote control; OK dismisses the dialog and calls
    	// remoteLogout.
    	CustomAlertDialog.showDialog(this, getString(R.string.exit_remote_control), getString(R.string.exit_remote_tip), getString(R.string.btn_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialogInterface.dismiss();
                remoteLogout();
            }
        });
    }
    
    public void remoteLogout() {
    	// Clears the saved cloud account in both preferences and cache, then marks no device as
    	// logged in before going home.
    	PreUtil.CloudAccountPre.getCloudAccountPreferences(this).saveAccount(null);
    	Cache.getCache().saveAccount(null, getApplicationContext());
    	
    	DeviceManager.getInstance().setDeviceisLogined(null);
    	returnToHome();
    }

    /**
     * A positive value only updates the countdown text. A value of zero or less ends the reboot:
     * it removes the overlay, returns home, stops the timer and the reconnect thread, restores
     * Wi-Fi disconnect handling and clears isRebooted.
     */
    Handler rebootHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "time down ---->   " + msg.what);
            if (msg.what > 0) {
                rebootTimeText.setText(String.valueOf(msg.what));
            } else {
                if (null != rMultiDialog) {
                }
                if (rebootView!= null && rebootView.getParent() != null) {
                    getWindowManager().removeView(rebootView);
                }
                returnToHome();
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                if(mFindDeviceThread != null) {
                    mFindDeviceThread.setAbort();
                    mFindDeviceThread = null;
                }
                // turned off when the reboot was confirmed; home handles Wi-Fi loss again
                enableHandleWifiDis();
                isRebooted = false;
            }
        }
    };

    /**
     * True from reboot() until the countdown ends or reconnect reports back; onDestroy reads it to
     * restore Wi-Fi disconnect handling.
     */
    private boolean isRebooted = false;
    /**
     * Reconnect results during a reboot. Success ends the countdown early and leaves the user on
     * this screen; failure removes the overlay, stops the thread and returns home.
     */
    IControllerCallback reLoginCallBack = new IControllerCallback() {
        
        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            LogUtil.e(TAG, "reboot login success");
            if(rebootView != null && rebootView.getParent() != null) {
                getWindowManager().removeView(rebootView);
            }
            if(timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            if(mFindDeviceThread != null) {
                mFindDeviceThread.setAbort();
                mFindDeviceThread = null;
            }
            enableHandleWifiDis();
            isRebooted = false;
        }
        
        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            LogUtil.e(TAG, "reboot login fail");
            if(rebootView != null && rebootView.getParent() != null) {
                getWindowManager().removeView(rebootView);
            }
            if(mFindDeviceThread != null) {
                mFindDeviceThread.setAbort();
                mFindDeviceThread = null;
            }
            enableHandleWifiDis();
            isRebooted = false;
            returnToHome();
        }
    };
    
    /**
     * The confirmation text shows the expected reboot time. On confirm, Wi-Fi disconnect handling
     * is switched off before the restart request is sent and the countdown starts.
     */
    private void resetRouter()
    {
        int rebootTime = 0;
        Device bindedDevice = DeviceManager.getInstance().getBindDevice();
        if (bindedDevice != null && bindedDevice.getDeviceCapability() != null) {
            rebootTime = bindedDevice.getDeviceCapability().getRebootTime();
        } else {
            rebootTime = 60;
        }
        CustomAlertDialog.Builder builderReboot = new CustomAlertDialog.Builder(this);
        builderReboot.setTitle(getResources().getString(R.string.restart_title));
        builderReboot.setPositiveButton(getResources().getString(R.string.btn_ok), new  android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();
                disableHandleWifiDis();
                restartRequest();
                if (!isRebooted) {
                    reboot();
                }
            }
        });
        builderReboot.setMessage(String.format(getResources().getString(R.string.restart_info), rebootTime));
        CustomAlertDialog  dialog_reset = builderReboot.create();
        dialog_reset.setClickButNotCloseEnable(true);
        dialog_reset.show();
    }
    
    /**
     * Results are only logged; the countdown started by the caller runs whatever the outcome.
     */
    public void restartRequest(){
    	resetCtrl.update(new IControllerCallback() {
			
			@Override
			public void onRequestSuccess(int controlId, int statusCode,
					Object result) {
				LogUtil.v("SettingActivity", "chongqisuccess");
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,
					Object result) {
				LogUtil.v("SettingActivity", "chongqifail");
			}
		});
    }
    
    @Override
    protected void onDestroy() 
    {
        // Stopping the timer and removing pending rebootHandler messages and runnables keeps
        // countdown ticks and the delayed reconnect start from running after destruction.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        rebootHandler.removeCallbacksAndMessages(null);
        // The countdown's end, which turns Wi-Fi disconnect handling back on, no longer comes.
        if (isRebooted) {
            enableHandleWifiDis();
        }
        if(mFindDeviceThread != null) {
            mFindDeviceThread.setAbort();
            mFindDeviceThread = null;
        }
        if(null != rMultiDialog) {
            rMultiDialog.close();
            rMultiDialog = null;
        }
        // The overlay sits on the WindowManager, not in the activity layout, so it has to be
        // removed here if still attached.
        if(rebootView != null && rebootView.getParent() != null) {
            getWindowManager().removeView(rebootView);
        }
        super.onDestroy();
    }
    
    /**
     * Black text at alpha 166 of 255, about 65% opacity. When bBind is false the row shows the
     * not-bound string whatever bindName is, and a null bindName shows as empty text.
     */
    private void updateBindStateAndView(boolean bBind, String bindName) {
        
        isBind = bBind;
    	
        if (bindAccount != null)
        {
        	bindAccount.setTextColor(Color.argb(166, 0, 0, 0));
            String s = bindName != null? bindName : "";
        	bindAccount.setText(isBind? s : getString(R.string.settings_not_bind_account));
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Result codes 100 and 102 mean unbound. 103 takes the name and the IS_BIND flag from the
        // intent, with true as the default. 101 means bound under the returned name. A null intent
        // leaves 101 and 103 without effect.
        if (REQUESTCODE == requestCode) {
            
            if (100 == resultCode) {
            	updateBindStateAndView(false, "");
            } else if (102 == resultCode) {
            	updateBindStateAndView(false, "");
            } else if (103 == resultCode) {
                if (null != intent) {
                    bindUserName = intent.getStringExtra(USER_NAME);
                    boolean bBind = intent.getBooleanExtra(IS_BIND, true);
                    
                    updateBindStateAndView(bBind, bindUserName);
                }
            }  else if (101 ==  resultCode ){
            	
            	if (null != intent) {
            		bindUserName = intent.getStringExtra(USER_NAME);
            		updateBindStateAndView(true, bindUserName);
            	}
            	
            }
        }
    }
    
    private void bind() {
        LogUtil.e(TAG, "bind");  
        // Binding needs the device and its info; without them it fails straight away and shows the
        // failure toast.
        if (device != null && device.info != null) {
            LogUtil.i(TAG, "onFinish bindDevice");
            mRemoteController.bindAccount(mHandler, mBindHandler,device, homeToken);
        } else {
            bindFail();
        }
    }
    
    /**
     * remote bind handler
     */
    RemoteController.TaskHandler mBindHandler = new RemoteController.TaskHandler() {
        
        @Override
        public void handlerResult(int resultCode, String result) {

            LogUtil.v(TAG, "remote bind handler result " + resultCode + " " + result);
            // Result codes: 0 means bound, with the user name in result. -1 and 9 fail with a
            // toast, 7 fails without one, 8 shows the progress dialog, and other codes are
            // ignored.
            if (0 == resultCode) {
                closeProgressDialog();
                isBind = true;
                
                bindUserName = result;
                updateBindStateAndView(true, bindUserName);
            } else if (-1 == resultCode) {
                closeProgressDialog();
                bindFail();
            }  else if (7 == resultCode) {
                bindFail(false);
            } else if (8 == resultCode) {
                // show progress dialog
                showProgDialog(
                        getString(R.string.remote_control_title),
                        getString(R.string.bind_msg));
            } else if (9 == resultCode) {
                bindFail();
            } else if(9 == resultCode){
            	closeProgressDialog();
            }
            
        };
    };
    @Override
    public void finish() {
        // Aborts the firmware controller before the activity closes, and sets it to null so later
        // calls skip it.
        if (mFirmwareController != null) {
            mFirmwareController.abort();
            mFirmwareController = null;
        }
        super.finish();
    }
    @Override
    public void processDialog(int dialogId, View dialogView, int which) {
        switch (dialogId) {
            case DIALOG_NEW_VERSION:
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    if(mFirmwareController!= null)
                    {
                        mFirmwareController.updateNewVersion();
                    }
                    
                }
                else if (which == DialogInterface.BUTTON_NEGATIVE && rMultiDialog != null) {
                    rMultiDialog.close();
                }
                break;
                
            case DIALOG_UPDATE_ERROR:
                if(rMultiDialog != null) {
                    rMultiDialog.close();
                }
                break;
                
            case DIALOG_UPDATE_REMIND_UPDATE_CHECK_ERROR:
				changeDialog.close();
				break;
			case DIALOG_UPDATE_REMIND_UPDATE_NOUPDATE:
				changeDialog.close();
				break;
            case NET_CONNECT_ERROR:
            	changeDialog.close();
            	break;
        }

    }
    @Override
    public void onDismiss(int dialogId) {
    	// When the checking dialog is dismissed with the gate neither 0 nor 2, the gate is set to
    	// 1 and the network warning is shown with id 229.
    	switch (dialogId) {
		case DIALOG_UPDATE_REMIND_UPDATE_CHECKING:
			if (Constant.dialog_update_remind_update_check_error_version != 2 && Constant.dialog_update_remind_update_check_error_version != 0){
				Constant.dialog_update_remind_update_check_error_version = 1;
				changeDialog.showDialog(getString(R.string.dialog_warning_title),
						getString(R.string.check_net_not_available), SettingActivity.this, null, 229,
						R.string.btn_ok);
			}
			break;
		}
    }
    
    public void bindFail() {
        bindFail(true);
    }
    
    /**
     * Clears the bind state. Since bBind is false, the account row shows the not-bound text, not
     * the string passed here.
     */
    public void bindFail(boolean needShowTips) {
        LogUtil.v(TAG, "bind Fail.. " + needShowTips);
        if(needShowTips) ToastUtil.showShortToast(this, this.getString(R.string.cloud_bind_fail));
        closeProgressDialog();
        isBind = false;
        bindUserName = "";
        updateBindStateAndView(false, this.getString(R.string.cloud_bind_fail));
    }
    /**
     * Posting waits until layout has measured the views. The offset is content height minus
     * viewport height, floored at 0. For example, 2400 - 1600 scrolls to 800, while 1200 - 1600
     * gives -400, so it stays at 0.
     */
    public void scrollToBindView(final View scroll,final View inner){

	        	if(null == scroll || null == inner) return;
			    Handler mHandler = new Handler();

			    mHandler.post(new Runnable() {
			        @Override
			        public void run() {
			            if(null != scroll && null != inner){
			                int offset = inner.getMeasuredHeight()
			                        - scroll.getHeight();
			                if (offset < 0) {
			                    offset = 0;
			                }

			                scroll.scrollTo(0, offset);
			            }
			        }
			    });
	        
    }
    
}
