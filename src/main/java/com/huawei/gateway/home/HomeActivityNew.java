/*
 * Runs the home screen: a sliding menu holds the device list (a local device first, then devices
 * bound to the cloud account) and a password form, and the content side shows WAN download rate,
 * memory use, online host count and a pager of feature modules. initView builds the views, then
 * initComplete schedules getDeviceList, which picks local discovery or cloud login by connection
 * type; each route ends in searchComplete, which on its first run auto-connects to a device and
 * otherwise shows the list. loginSuccess rebuilds the modules and starts one of three refresh
 * mechanisms: MultiGetController, the serial task chain for remote devices, or PollingManager for
 * local ones. showMenu switches between menu and content by UI_MSG_* code; while the activity is
 * not resumed the code is parked in displayStatus and replayed by onResume. Choosing another
 * device, losing Wi-Fi or pausing stops or pauses whichever refresh mechanism is running.
 */
package com.huawei.gateway.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.pushagent.api.PushManager;
import com.huawei.atp.bean.HardwareInfo;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.MultiGetBean;
import com.huawei.atp.bean.WanBean;
import com.huawei.atp.bean.WanStatusBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.DensityUtil;
import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.common.PollingManager;
import com.huawei.atp.common.SerialPollingManager;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.CpuandmemController;
import com.huawei.atp.controller.HostInfoController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.MultiGetController;
import com.huawei.atp.controller.WanStatusController;
import com.huawei.atp.controller.wan.WanWizardController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.IDiscoverCallback;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.bean.LoginEntity;
import com.huawei.atp.device.controller.BindController;
import com.huawei.atp.device.remote.CloudAccountManager;
import com.huawei.atp.device.remote.RemoteController;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.deviceCloud.microKernel.push.UpdateHelper;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.app.AppManagerActivity;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.hosts.HostInfoActivity;
import com.huawei.gateway.inspection.InspectionActivity;
import com.huawei.gateway.parent.ParentControlActivity;
import com.huawei.gateway.push.UpdateNotifyHelper;
import com.huawei.gateway.setting.DiagnoseActivity;
import com.huawei.gateway.setting.GuestnetworkActivity;
import com.huawei.gateway.setting.InternetSettingActivity;
import com.huawei.gateway.setting.SettingActivity;
import com.huawei.gateway.setting.WifiSettingActivity;
import com.huawei.gateway.storage.HardDiskManager;
import com.huawei.gateway.storage.StorageManagerActivity;
import com.huawei.gateway.thunder.ThunderActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.adapter.UIViewPagerAdapter;
import com.huawei.gateway.ui.view.BandwidthView;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.ModuleView;
import com.huawei.gateway.update.UpdateUI;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.library.pulltorefresh.PullToRefreshBase;
import com.huawei.library.pulltorefresh.PullToRefreshListView;
import com.huawei.rumate.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

@SuppressLint("NewApi")
public class HomeActivityNew extends BaseActivity implements View.OnClickListener,
		CloudAccountManager.IAccountCallback {
	private static final String TAG = "HomeActivity";

	/**
	 * Number of ModuleView slots on one pager page; initHomeView sizes the modules array as
	 * page_num * PAGE_MODULE_NUM, so one page holds 4 slots and two pages hold 8.
	 */
	private static final int PAGE_MODULE_NUM = 4;

	/**
	 * Request code for settings screens opened from the home screen and from the bind flow;
	 * onActivityResult takes no action for it.
	 */
	public static final int REQUEST = 10;

	/**
	 * When a screen started with this code returns RESULT_OK, onActivityResult calls loginSuccess
	 * to rebuild the home content for the newly logged-in device.
	 */
	public static final int REQUEST_LOGIN = 11;

	/**
	 * Used when the max-rate label opens the internet settings; on any return with this code
	 * onActivityResult calls getRate once, so the WAN state shown is fresh.
	 */
	public static final int REQUEST_INTERNT = 12;

	/**
	 * LOCAL_DEVICE and REMOTE_DEVICE are the flag values addDataSources accepts; any other value
	 * leaves uiList unchanged.
	 */
	public static final int LOCAL_DEVICE = 1;

	public static final String TRANMIT_MODE = "mode";

	public static final String TRANMIT_MODE_VERSION = "version2";

	/**
	 * Intent extra key that tells WifiModeActivity whether the bound device reports Wi-Fi switch
	 * support.
	 */
	public static final String WIFI_SWITCH = "wifiSwitch";

	public static final int REMOTE_DEVICE = -1;

	private TextView deviceTipRe;

	private PullToRefreshListView listDeviceRemount;

	private TextView noDevicetipsRe;

	private TextView accountLable;

	private TextView appName, appVersion;


	private ImageView about;

	private SlidingMenu menu;

	private View menuView;

	private LinearLayout searchLayout;

	private CustomTitle menuTitile;

	private CustomTitle title;

	private RelativeLayout onlineStateRl;

	private TextView mDownBandTxt;

	private TextView mDownBandTxtBtm;

	private TextView mDownBandMaxTxt;

	/**
	 * Highest download rate seen since loginSuccess last reset it to 0, in the same unit as the
	 * polled DownBandwidth; updateDownRate raises it and shows it in the max-rate label.
	 */
	private int currMaxRate;

	private RelativeLayout offlineLayout;

	private TextView mMemTxt;

	private LinearLayout mMemLayout;

	private MyListDeviceAdapter myListAdapterRemount;

	private RelativeLayout remoteGuideRl;

	private PopupWindow popupWindow;

	private Button remoteButton;

	private CustomProgressDialog processDialog;

	/**
	 * Time of the previous back press that showed the exit toast; exit compares against it for the
	 * double-press rule.
	 */
	private long clickTime = 0;

	/**
	 * Pager page count, set by initPage to 2 when the bound device supports MControl and to 1
	 * otherwise.
	 */
	private int page_num = 1;
	private ViewPager mViewPager;

	private LinearLayout mIndexLayout;

	private boolean isSupportGuestnetwork = false;

	private boolean isSupportMagicBox = false;

	private boolean isSupportNewTransmitPower = false;

	private boolean isSupportWifiSwitch = false;

	/**
	 * moduleImgs, moduleNames and moduleTags are parallel arrays indexed 0 to 7; the tag set on a
	 * ModuleView is what onClick switches on, so reordering one array without the others routes
	 * clicks to the wrong screen.
	 */
	int[] moduleImgs = { R.drawable.ic_home_item_wifi,
			R.drawable.ic_home_item_memo, R.drawable.ic_home_item_app,
			R.drawable.ic_home_item_download, R.drawable.ic_home_item_check,
			R.drawable.ic_home_item_qos, R.drawable.ic_home_item_parentcontrol,
			R.drawable.ic_home_item_guestnetwork };

	int maxUp = 1024;

	int maxDown = 2048 * 1024;

	private PollingManager.PollingHandler rateTask;

	private PollingManager.PollingHandler onlineTask;

	private PollingManager.PollingHandler hardwareTask;

	/**
	 * Last WAN state reported by any of the rate queries; the max-rate label opens internet
	 * settings only while this is false.
	 */
	private Boolean mIsWanConnected = false;

	/**
	 * Last count of active hosts; process keeps it when a host query fails, so the title shows the
	 * previous number instead of zero.
	 */
	private int mOnlineDeviceCount = 0;

	/**
	 * Host query controller reused by the serial "host" task, which creates it on first use;
	 * showDeviceOnline replaces it with a new instance on every call.
	 */
	private HostInfoController hostinfo;

	int[] moduleNames = new int[] { R.string.module_label_1,
			R.string.module_label_2, R.string.module_label_3,
			R.string.module_label_4, R.string.module_label_5,
			R.string.module_label_6, R.string.module_label_7,
			R.string.module_label_8 };

	int[] moduleTags = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };

	private ModuleView[] modules;

	private DeviceManager deviceMng;

	private RemoteController remoteController;

	/**
	 * mListTitle and mRemountList are the local and remote source lists; uiList is the merged list
	 * the adapter reads.
	 */
	private List<Device> mListTitle = new ArrayList<Device>();

	private List<Device> mRemountList = new ArrayList<Device>();

	/**
	 * Merged list shown in the menu; addDataSources keeps a local device at index 0 and remote
	 * devices after it, and searchComplete clears it before rebuilding.
	 */
	private List<Device> uiList = new ArrayList<Device>();

	private MultiGetController mMultiGetController = null;

	/**
	 * Set back to true by loginSuccess so the first WAN speed delivered through the multi-get path
	 * is shown as 0.
	 */
	private boolean isFirstGetWanSpeed = true;

	/**
	 * searchComplete attempts an automatic connection only while this is true and clears it on
	 * that first pass; later searches only show the list.
	 */
	private boolean isFirstLogin = true;

	private static final int UI_MSG_BASE = 10000000;

	/**
	 * UI_MSG_* values are the state codes accepted by showMenu and toHome; UI_MSG_HOLDED means "no
	 * change".
	 */
	private static final int UI_MSG_SHOW_LOCAL_LIST = UI_MSG_BASE + 5;

	private static final int UI_MSG_SHOW_REMOTE_LIST = UI_MSG_BASE + 6;

	private static final int UI_MSG_HOLDED = UI_MSG_BASE + 7;

	private static final int UI_MSG_RETURE_TO_HOME_RELOGIN = UI_MSG_BASE + 8;

	/**
	 * State code parked by showMenu while the activity is not resumed; onResume replays it, and
	 * every showMenu that runs resets it to UI_MSG_HOLDED, so a replay happens at most once.
	 */
	private int displayStatus = UI_MSG_HOLDED;

	private PollingManager mPollingManager = new PollingManager();

	/**
	 * Static so another component can set it through setHaveUpdate; onResume shows the update
	 * dialog once and clears it.
	 */
	private static boolean haveUpdate;

	private UpdateUI updateUI;

	private BaseUpdateController mAppUpdateController;

	/**
	 * Singleton serial task runner used for remote devices without multi-get support; it is
	 * obtained in initData, before onResume and loginSuccess call it.
	 */
	private SerialPollingManager mSerialPollingManager;

	protected boolean mIsOnline = true;

	MyTimeManager myTimeMg = null;

	Timer timer = new Timer();

	CustomProgressDialog mtPd = null;

	/**
	 * Turns off swipe-back for this root screen and obtains the serial polling singleton; onResume
	 * and onPause call mSerialPollingManager without a null check, so this must run first.
	 */
	@Override
	protected void initData() {
		setSwipeBackEnable(false);
		mSerialPollingManager = SerialPollingManager.getInstance();
	}

	public static void setHaveUpdate(boolean isHave) {
		haveUpdate = isHave;
	}

	public static boolean isHasResume() {
		return hasResume;
	}

	/**
	 * Static; true from the start of onResume until onPause. showMenu defers its work and
	 * getBindState shows no tips while it is false.
	 */
	private static boolean hasResume;

	/**
	 * Device token read from the bind-state query in getBindState and passed to bindAccount; it
	 * stays an empty string until that query succeeds.
	 */
	public String homeToken = "";


	/**
	 * Builds and shows the guide popup below the title. flag true shows the bind tip and false the
	 * unformatted-disk tip; the flag is stored in isBindState so a tap on the popup root makes
	 * onClick either bind the account or open storage management.
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(final int x, final int y, boolean flag) {
		this.isBindState = flag;
		remoteGuideRl = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.remote_control_guide, null);
		TextView remoteTips = (TextView) remoteGuideRl
				.findViewById(R.id.remote_control_guide_tx);

		if (flag) {
			remoteTips.setText(getResources()
					.getString(R.string.remote_guide_tips));
		} else {
			remoteTips.setText(getResources()
					.getString(R.string.disk_not_format_tips));
		}

		popupWindow = new PopupWindow(HomeActivityNew.this);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(DensityUtil.dip2px(HomeActivityNew.this, 200));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_bind_bg));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable((true));
		popupWindow.setContentView(remoteGuideRl);
		// showAsDropDown anchors the popup to the title's bottom-left corner and moves it by the x
		// and y offsets computed in getPopupWindowX and getPopupWindowY.
		popupWindow.showAsDropDown(title, x, y);
		// The popup root is clickable, and its id is handled by onClick as
		// remote_control_guide_rl.
		remoteGuideRl.setOnClickListener(this);
	}

	private void closePopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Decides which guide popup, if any, to show after login. Works only in local mode and only
	 * while the activity is resumed, the menu is closed and the search layout is gone. With cloud
	 * support it queries the bind state: an empty user name leads to the WAN check and the bind
	 * tip; a bound account, a failed query or an unexpected result falls back to the disk check.
	 */
	public void getBindState() {
		if (!DeviceManager.isbLocal()) {
			return;
		}
		boolean isNeedShowTips = false;
		// Tips are suppressed while the menu or the search layout covers the content, because the
		// popup anchors to the title on the content side.
		if ((hasResume && menu != null && !menu.isMenuShowing())
				&& (searchLayout.getVisibility() == View.GONE)) {
			isNeedShowTips = true;
		}

		Device bindDevice = DeviceManager.getInstance().getBindDevice();
		boolean isSupportRemote = false;
		if (null != bindDevice && null != bindDevice.getDeviceCapability()
				&& bindDevice.getDeviceCapability().getSupportCloud()) {
			isSupportRemote = true;
		}
		if (!isNeedShowTips) {
			return;
		}
		if (!isSupportRemote) {
			getDiskState();
		} else {
			BindController mController = new BindController();
			mController.getInfo(new IControllerCallback() {
				@Override
				public void onRequestFailure(int controlId, int errorResult,
						Object obj) {
					LogUtil.v(TAG, "getBindState fail");
					getDiskState();
				}

				@Override
				public void onRequestSuccess(int controlId, int code,
						Object obj) {
					// The token is stored before the user name is checked, so a later bind uses it
					// even when a bound account sends this path to the disk check.
					if (obj != null && obj instanceof BindController.BindState) {
						BindController.BindState state = (BindController.BindState) obj;
						homeToken = state.getDeviceToken();
						// No user name on the device means it is not bound to an account, which is
						// the only case that can lead to the bind tip.
						if (TextUtils.isEmpty(state.getUserName())) {
							wanIsConnected();
						} else {
							getDiskState();
						}

					} else {
						LogUtil.v(TAG, "result is null or not BindState");
						getDiskState();
					}
				}
			});
		}
	}

	/**
	 * Queries WAN status and shows the bind tip only when the WAN is connected; a failed query, a
	 * disconnected WAN or an unexpected result type falls through to the disk check instead. It
	 * also updates mIsWanConnected.
	 */
	private void wanIsConnected() {
		WanStatusController oController = new WanStatusController();
		oController.getInfo(new IControllerCallback() {

			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {

				getDiskState();
			}

			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				if (obj != null && obj instanceof WanStatusBean) {
					WanStatusBean mStatusBean = (WanStatusBean) obj;
					mIsWanConnected = mStatusBean.isWanConnected();
					if (mIsWanConnected) {
						showPopupWindow(getPopupWindowX(), getPopupWindowY(),
								true);
					} else {
						getDiskState();
					}
				} else {
					LogUtil.v(TAG, "result is null or not WanStatusBean");
					getDiskState();
				}
			}
		});
	}

	/**
	 * Asks HardDiskManager for the disk status when in local mode and the bound device reports
	 * disk management; only the HARD_DISK_NOT_FORMAT message shows a popup (the disk tip), and
	 * every other message is ignored.
	 */
	private void getDiskState() {

		if (!DeviceManager.isbLocal()) {
			return;
		}
		Device bindDevice = DeviceManager.getInstance().getBindDevice();
		boolean isSupportStorageManager = false;
		if ((null == bindDevice)
				|| (null == bindDevice.getDeviceCapability())
				|| (!bindDevice.getDeviceCapability().getSupportDiskManage())) {
			isSupportStorageManager = false;
		} else {
			isSupportStorageManager = true;
		}
		if (!isSupportStorageManager) {
			return;
		}
		// The Handler is created here on the main thread, so the popup is shown on the thread that
		// owns the views.
		HardDiskManager mHardDiskManager = new HardDiskManager(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (null == msg) {
					return;
				}

				switch (msg.what) {
				// disk status received: the disk still needs formatting
				case HardDiskManager.HARD_DISK_NOT_FORMAT:
					showPopupWindow(getPopupWindowX(), getPopupWindowY(), false);
					break;
				default:
					break;
				}

			};
		});
		mHardDiskManager.getHardDiskStatus();
	}

	/**
	 * Remembers which popup showPopupWindow last displayed, so onClick can tell a bind tip from a
	 * disk tip; it starts as true.
	 */
	private boolean isBindState = true;

	/**
	 * Starts binding the bound device to the cloud account. Without a device or its info it calls
	 * bindFail(false), which only closes the progress dialog. Otherwise it hands mHandler, the
	 * result handler from getBindHandler, the device and homeToken to RemoteController and closes
	 * the popup at once, without waiting for the result.
	 */
	private void bind() {
		LogUtil.e(TAG, "bind");
		Device bindDevice = DeviceManager.getInstance().getBindDevice();
		if (bindDevice == null || bindDevice.info == null) {
			bindFail(false);
		} else {
			LogUtil.i(TAG, "onFinish bindDevice");
			RemoteController remoteController = new RemoteController(HomeActivityNew.this);
			// Progress for this call arrives in getBindHandler's handlerResult as integer result
			// codes.
			remoteController.bindAccount(mHandler, getBindHandler(),
					bindDevice, homeToken);
			closePopupWindow();
		}
	}

	/**
	 * Closes any progress dialog; with tips true it also shows the bind-failure toast and opens
	 * settings from the home screen.
	 */
	public void bindFail(boolean tips) {
		closeProgressDialog();

		if (tips) {
			ToastUtil.showShortToast(HomeActivityNew.this,
					getString(R.string.cloud_bind_fail));
			turntoSetting();
		}
	}

	private void turntoSetting() {
		final Intent intent = new Intent(HomeActivityNew.this,
				SettingActivity.class);
		intent.putExtra("isFromHome", true);
		goToActivity(intent, false, REQUEST);
	}

	/**
	 * Maps bind result codes to UI: 0 closes the dialog and opens settings; -1 and 9 fail with a
	 * toast and open settings; 7 fails silently; 8 shows a progress dialog. Any other code is
	 * logged and ignored.
	 */
	private RemoteController.TaskHandler getBindHandler() {
		return new RemoteController.TaskHandler() {
			@Override
			public void handlerResult(final int result, final String message) {
				LogUtil.v(TAG, "remote bind handler result " + result + " "
						+ message);
				if (result == 0) {
					closeProgressDialog();
					turntoSetting();
				} else if (-1 == result) {
					bindFail(true);
				} else if (7 == result) {
					bindFail(false);
				} else if (8 == result) {
					showProgDialog(
							getString(R.string.remote_control_title),
							getString(R.string.bind_msg));
				} else if (9 == result) {
					bindFail(true);
				} else if (9 == result) {
					closeProgressDialog();
				}
			}
		};
	}

	/**
	 * Places the popup against the right edge: screen width minus the popup width (200 dp) minus
	 * half the settings icon width, plus 6 px. For example, with a 1080 px screen, 200 dp
	 * converting to 600 px and a 72 px icon: 1080 - 600 - 36 + 6 = 450. If the icon fails to
	 * decode its width counts as 0.
	 */
	private int getPopupWindowX() {
		Bitmap bitmap = BitmapFactory.decodeResource(
				HomeActivityNew.this.getResources(),
				R.drawable.ic_setting_normal);
		int btnW = 0;
		if (null != bitmap) {
			btnW = bitmap.getWidth();
		}
		return getWindowManager().getDefaultDisplay().getWidth()
				- DensityUtil.dip2px(HomeActivityNew.this, 200) - btnW / 2 + 6;
	}

	/**
	 * A negative offset of 15 dp, converted to pixels, raises the popup so it overlaps the bottom
	 * of the title.
	 */
	private int getPopupWindowY() {
		return DensityUtil.dip2px(this, -15);
	}

	/**
	 * Back is handled in priority order: close an open menu (only when sliding is enabled too),
	 * then hide the password form if it is visible, otherwise run the double-press exit. Other
	 * keys go to the base class, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.isSlidingEnabled() && menu.isMenuShowing()) {
				menu.showContent();
			} else if (enterPwLayout.getVisibility() == View.VISIBLE) {
				enterPwLayout.setVisibility(View.GONE);
			} else {
				exit();
			}
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	/**
	 * Exits only on a second back press within 2000 ms. For example, presses at t=10000 and
	 * t=11500 differ by 1500, so the app exits; a second press at t=12500 differs by 2500, so the
	 * toast shows again and the window restarts from 12500.
	 */
	private void exit() {

		LogUtil.e(TAG, "+=======================+ currentTimeMillis = "
				+ System.currentTimeMillis() + "click time=" + clickTime);
		// Uses a strict greater-than, so a gap of exactly 2000 ms counts as the second press.
		if (System.currentTimeMillis() - clickTime > 2000) {
			ToastUtil.showShortToast(getApplicationContext(),
					getString(R.string.back_to_exit));
			clickTime = System.currentTimeMillis();
		} else {
			LogUtil.e(TAG, "exit application");
			if (deviceMng != null) {
				// Logout is started but its callbacks do nothing, and finish runs immediately
				// without waiting for the result.
				deviceMng.logout(new IControllerCallback() {
					@Override
					public void onRequestSuccess(int resultCode,
							int controlType, Object result) {
					}

					@Override
					public void onRequestFailure(int resultCode,
							int controlType, Object result) {
					}
				});
			}
			finish();
		}
	}

	/**
	 * Toggles the menu: when the menu is open it switches to the content (remote state); when
	 * closed it opens the device list (local state).
	 */
	public void onMenuClick(View view) {
		LogUtil.d(TAG, "<<===onMenuClick===>> view = " + view);
		int menuState = menu.isMenuShowing() ? UI_MSG_SHOW_REMOTE_LIST
				: UI_MSG_SHOW_LOCAL_LIST;
		showMenu(menuState);
	}

	/**
	 * Called on Wi-Fi loss. Local devices are always cleared; remote devices are also cleared
	 * unless mobile data is the active connection, since over mobile data the cloud list stays
	 * reachable. It then marks the app offline, forgets the logged-in device, shows the list and
	 * stops polling and multi-get requests.
	 */
	@Override
	protected void handleWifiDis() {
		if (deviceMng != null) {
			deviceMng.clearDevices();
		}
		// The connection type is read after the local list is cleared, so a switch to mobile data
		// keeps only the cloud devices.
		int type = CommonUtil.getConnectedType(this);
		if (type != ConnectivityManager.TYPE_MOBILE && deviceMng != null) {
			deviceMng.clearReDevices();
		}
		if (deviceTipRe != null) {
			deviceTipRe.setText(getString(R.string.home_no_huawei_wifi));
		}
		if (noDevicetipsRe != null) {
			noDevicetipsRe.setVisibility(View.VISIBLE);
		}
		this.mIsOffline = true;
		deviceMng.setDeviceisLogined(null);
		showMenu(UI_MSG_SHOW_LOCAL_LIST);
		if (mPollingManager != null) {
			mPollingManager.stop();
		}
		if (mMultiGetController != null) {
			mMultiGetController.destroyRequest();
			mMultiGetController = null;
		}
		enterPwLayout.setVisibility(View.GONE);
	}

	/**
	 * On Wi-Fi connect it resets the empty-list tips and starts a new discovery only when no
	 * devices are known and the base class allows Wi-Fi handling; the pull-to-refresh spinner is
	 * shown while it runs.
	 */
	@Override
	protected void handleWifiConnected() {
		if (deviceTipRe != null) {
			deviceTipRe.setText(getString(R.string.home_no_huawei_wifi));
		}
		if (noDevicetipsRe != null) {
			noDevicetipsRe.setVisibility(View.VISIBLE);
		}
		if (deviceMng != null
				&& (deviceMng.getDeviceList() == null || deviceMng
						.getDeviceList().isEmpty())) {
			if (isEnableHandleWifiDis()) {
				if (listDeviceRemount != null)
					listDeviceRemount.setRefreshing(true);
				getDeviceList();
			}
		}
	}

	/**
	 * Applies a UI_MSG_* state. Before onResume the state is only parked in displayStatus. LOCAL
	 * opens the menu and refreshes the list, and stops all refresh work and the heartbeat if the
	 * bound device is not logged in. REMOTE shows the content and titles it with the device name.
	 * RELOGIN switches to remote mode, clears the cached account and starts a cloud login when the
	 * menu is not shown.
	 */
	public void showMenu(int state) {

		LogUtil.e(TAG, "showMenu ---> status = " + state);
		// Calls made while paused, for example from network callbacks, are replayed by onResume
		// through displayStatus; only the latest code is kept.
		if (!hasResume) {
			displayStatus = state;
			return;
		}

		if (menu == null) {
			return;
		}

		if (state == UI_MSG_SHOW_LOCAL_LIST) {
			menu.showMenu(true);
			menu.setSlidingEnabled(false);
			// A device that is still logged in keeps its polling when the list opens, so closing
			// the menu again shows current data without a new login.
			if ((deviceMng.getBindDevice() != null)
					&& !deviceMng.getBindDevice().hasLogin) {
				if (mPollingManager != null) {
					mPollingManager.stop();
				}
				if (mSerialPollingManager != null) {
					mSerialPollingManager.clearTasks();
				}
				if (mMultiGetController != null) {
					mMultiGetController.destroyRequest();
					mMultiGetController = null;
				}
				deviceMng.setHeartBeatEnabled(false);
			}
			refreshAccountLable();
			updateUiState();
		} else if (state == UI_MSG_SHOW_REMOTE_LIST) {
			title.setBackBtnVisible(true);
			title.setMenuBtnVisible(true);
			title.setDeviceVisible(true);
			menu.showContent();
			menu.setSlidingEnabled(false);
			// The heartbeat runs only for a local session; for remote devices it is turned off
			// here.
			deviceMng.setHeartBeatEnabled(DeviceManager.isbLocal());
			if (deviceMng != null) {
				Device device = deviceMng.getBindDevice();
				if (device != null && device.info != null) {
					String name = device.getFriendlyName();
					title.setTitleLabel(name);
				}
			}
		} else if (state == UI_MSG_HOLDED) {
			LogUtil.e(TAG, "showMenu no change");
		} else if (state == UI_MSG_RETURE_TO_HOME_RELOGIN) {
			LogUtil.e(TAG, "UI_MSG_RETURE_TO_HOME_RELOGIN");
			DeviceManager.switchToRemote();
			CloudAccount cloudAccount = null;
			LogUtil.e(TAG, " 2 saveAccount cloudAccount = " + cloudAccount);
			Cache.getCache().saveAccount(cloudAccount, this);
			// remoteLogin runs only when the menu view is not shown.
			if (!menu.isShown()) {
				remoteLogin();
			}
		}

		// Reached after every handled state, so a replay from onResume happens at most once.
		displayStatus = UI_MSG_HOLDED;
	}

	/**
	 * Entry point after any successful login, local or remote. It sets the memory row by MControl
	 * support, shows the content through showMenu, rebuilds the modules, resets the rate display
	 * and then starts exactly one refresh mechanism chosen by capability and mode. Finally it
	 * stops WlanConnManager for devices that support it, hides the search layout and checks for
	 * guide tips.
	 */
	public void loginSuccess() {

		Device bindDevice = DeviceManager.getInstance().getBindDevice();
		if ((bindDevice != null) && (bindDevice.getDeviceCapability() != null)
				&& bindDevice.getDeviceCapability().getSupportMControl()) {
			mMemLayout.setVisibility(View.VISIBLE);
		} else {
			mMemLayout.setVisibility(View.GONE);
		}
		title.setBackBtnVisible(true);
		title.setMenuBtnVisible(true);
		title.setDeviceVisible(true);
		enterPwLayout.setVisibility(View.GONE);
		showMenu(UI_MSG_SHOW_REMOTE_LIST);

		// Must run before the polling setup below: initHomeView sets isSupportMagicBox, which
		// decides whether the memory tasks are registered.
		initHomeView();

		isFirstGetWanSpeed = true;
		currMaxRate = 0;
		clearUiData();
		// Multi-get support wins over the mode check; a new controller is built each time, so it
		// reflects the current device's capabilities, for example whether the memory query is
		// included.
		if ((deviceMng != null) && (deviceMng.getBindDevice() != null)
				&& (deviceMng.getBindDevice().getDeviceCapability() != null)
				&& deviceMng.getBindDevice().getDeviceCapability()
						.getSupportMultiGet()) {
			mMultiGetController = null;
			mMultiGetController = getMultiGetController();
			mMultiGetController.resumeRequest();
		} else {
			if (!DeviceManager.isbLocal()) {
				registerWanPollingTasks();
				mSerialPollingManager.resume();
			} else {
				refreshRateAndDevice();
				mPollingManager.registTask(getRateTask());
				mPollingManager.registTask(getOnlineTask());
			}
		}

		// WlanConnManager is stopped only for devices that report WlanConn support.
		if ((deviceMng != null) && (deviceMng.getBindDevice() != null)
				&& (deviceMng.getBindDevice().getDeviceCapability() != null)
				&& deviceMng.getBindDevice().getDeviceCapability()
						.getSupportWlanConn()) {
			WlanConnManager.stop();
		}
		searchLayout.setVisibility(View.GONE);
		// Runs last, after the search layout is hidden, because getBindState shows no tips while
		// that layout is visible.
		getBindState();
	}

	/**
	 * Puts the memory, rate, host-count and chart displays back to zero values so data from a
	 * previous device is not shown.
	 */
	private void clearUiData() {
		updateMemoryTxt(0);
		updateDownRate(0, true);
		setOnLineDeviceNum(0);
		if (null != mDownBandView) {
			mDownBandView.clearAllData();
		}
	}

	/**
	 * Builds the serial task chain used for remote devices: host count, WAN speed and, when
	 * isSupportMagicBox is set, memory. The chain advances only when a callback calls processNext,
	 * so every success and failure path below calls it.
	 */
	private void registerWanPollingTasks() {
		if (mSerialPollingManager != null) {
			// Clearing first keeps repeated logins from registering a second copy of each task.
			mSerialPollingManager.clearTasks();
			mSerialPollingManager.registerTask(new SerialPollingManager.SerialTask(
					"host") {
				@Override
				public void processTask() {
					if (hostinfo == null) {
						hostinfo = new HostInfoController(true);
					}
					hostinfo.getInfos(new IControllerCallback() {
						@Override
						public void onRequestSuccess(int controlId, int code,
								Object obj) {
							@SuppressWarnings("unchecked")
							ArrayList<HostInfoBean> info = (ArrayList<HostInfoBean>) obj;
							process(info);
							// processNext runs after the host count is shown, so the next task
							// starts only after this result is handled.
							mSerialPollingManager.processNext();
						}

						@Override
						public void onRequestFailure(int controlId,
								int errorResult, Object obj) {
							process(null);
							mSerialPollingManager.processNext();
						}
					});
				}
			});

			mSerialPollingManager.registerTask(new SerialPollingManager.SerialTask(
					"speed") {
				@Override
				public void processTask() {
					WanWizardController mWanWizardController = new WanWizardController();
					mWanWizardController.getInfo(new IControllerCallback() {
						@Override
						public void onRequestFailure(int controlId,
								int errorResult, Object obj) {
							LogUtil.d(TAG, "Wan onRequestFailure");
							mSerialPollingManager.processNext();
						}

						@Override
						public void onRequestSuccess(int controlId, int code,
								Object obj) {
							LogUtil.d(TAG, "Get WAN status");
							// With a null result nothing is displayed, but the chain still
							// advances.
							if (obj != null) {
								WanBean bean = (WanBean) obj;
								mIsWanConnected = bean.isConnected();
								if (mIsWanConnected) {
									updateDownRate(bean.DownBandwidth, true);
								} else {
									LogUtil.d(TAG, "Wan offline");
									updateDownRate(0, false);
								}
							}
							mSerialPollingManager.processNext();
						}
					});
				}
			});

			// The memory task is registered only when initHomeView reported MControl support for
			// the current device.
			if (isSupportMagicBox) {
				mSerialPollingManager.registerTask(new SerialPollingManager.SerialTask(
						"cpu") {
					@Override
					public void processTask() {
						CpuandmemController cpuandmemCrl = new CpuandmemController();
						cpuandmemCrl.getInfo(new IControllerCallback() {

							@Override
							public void onRequestFailure(int controlId,
									int errorResult, Object obj) {
								LogUtil.e(TAG, "getHardwareInfo  mem and cpu fail");
								mSerialPollingManager.processNext();
							}

							@Override
							public void onRequestSuccess(int controlId,
									int code, Object obj) {
								if (null != obj && obj instanceof HardwareInfo) {
									HardwareInfo bean = (HardwareInfo) obj;
									LogUtil.e(TAG,
											"getHardwareInfo Mem = "
													+ bean.getMemUtilizationRate()
													+ "CPU"
													+ bean.getCpuUtilizationRate());
									updateMemoryTxt(bean
											.getMemUtilizationRate());
								}
								mSerialPollingManager.processNext();
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Builds one multi-get request from up to three controller-and-callback pairs: host list, WAN
	 * speed and, with MControl support, memory use. The callbacks run as results come back through
	 * mHandler. A failed host query re-shows the last count; failed speed and memory queries leave
	 * the display as it was.
	 */
	private MultiGetController getMultiGetController() {

		List<MultiGetBean> httpGetBeans = new ArrayList<MultiGetBean>();

		HostInfoController hostController = new HostInfoController(true);
		IControllerCallback callback = new IControllerCallback() {

			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {
				// process(null) keeps mOnlineDeviceCount and only pushes it to the title again.
				process(null);
			}

			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				@SuppressWarnings("unchecked")
				ArrayList<HostInfoBean> info = (ArrayList<HostInfoBean>) obj;
				process(info);
			}

		};
		MultiGetBean hostBean = new MultiGetBean(hostController, callback);
		httpGetBeans.add(hostBean);

		WanWizardController wanWizardController = new WanWizardController();

		IControllerCallback speedCallBack = new IControllerCallback() {

			// A failed speed query leaves the last rate and WAN state on screen.
			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {

			}

			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				if (obj != null) {
					WanBean bean = (WanBean) obj;
					mIsWanConnected = bean.isConnected();
					if (mIsWanConnected) {
						if (deviceMng != null) {
							int currSpeedRate = bean.DownBandwidth;
							// the first sample after login is shown as zero
							if (isFirstGetWanSpeed) {
								isFirstGetWanSpeed = false;
								currSpeedRate = 0;
							}
							updateDownRate(currSpeedRate, true);
						}
					} else {
						LogUtil.d(TAG, "Wan offline");
						updateDownRate(0, false);
					}
				}
			}

		};

		MultiGetBean wanSpeedBean = new MultiGetBean(wanWizardController,
				speedCallBack);
		httpGetBeans.add(wanSpeedBean);

		Device bindDevice = DeviceManager.getInstance().getBindDevice();
		// The memory query is added only when a bound device exists and its capability reports
		// MControl support.
		if ((bindDevice != null)
				&& bindDevice.getDeviceCapability().getSupportMControl()) {
			CpuandmemController cpuandmemCrl = new CpuandmemController();

			IControllerCallback memCpuCallBack = new IControllerCallback() {

				@Override
				public void onRequestFailure(int controlId, int errorResult,
						Object obj) {

				}

				@Override
				public void onRequestSuccess(int controlId, int code,
						Object obj) {
					if (null != obj && obj instanceof HardwareInfo) {
						HardwareInfo bean = (HardwareInfo) obj;
						updateMemoryTxt(bean.getMemUtilizationRate());
					}
				}

			};

			MultiGetBean memCpuBean = new MultiGetBean(cpuandmemCrl,
					memCpuCallBack);
			httpGetBeans.add(memCpuBean);
		}
		// Results are delivered through mHandler, so these callbacks run on that handler's thread.
		MultiGetController crl = new MultiGetController(httpGetBeans, mHandler);
		return crl;
	}

	/**
	 * Shows the memory label with the resource prefix at 10 sp and the number at 17 sp. For
	 * example, with a 5-character prefix and mem 42, the text is 7 characters: [0,5) gets 10 sp
	 * and [5,7) gets 17 sp. No unit is appended to the number.
	 */
	private void updateMemoryTxt(int mem) {
		if (null != mMemTxt) {
			String memoryPre = getResources()
					.getString(R.string.home_memo_used);

			int memoryPreSize = memoryPre.length();
			Spannable memSpan = new SpannableString(memoryPre + mem);
			// The span sizes are converted to pixels here because AbsoluteSizeSpan with one
			// argument takes pixels.
			memSpan.setSpan(new AbsoluteSizeSpan(sp2px(
					getApplicationContext(), 10)), 0, memoryPreSize,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			memSpan.setSpan(
					new AbsoluteSizeSpan(sp2px(getApplicationContext(), 17)),
					memoryPreSize, memSpan.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mMemTxt.setText(memSpan);
		}
	}

	/**
	 * Converts sp to pixels with the font scale and rounds half up by adding 0.5 before
	 * truncating. For example, 17 sp at a scale of 2.75 gives 46.75 + 0.5 = 47.25, which becomes
	 * 47.
	 */
	public static int sp2px(Context context, float sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	private BandwidthView mDownBandView;

	private RelativeLayout mTopSpeedLayout;

	/**
	 * Renders one rate sample. The rate is multiplied by 8 and shown as Mbps with one decimal when
	 * above 1024, otherwise as whole Kbps. The max label shows the peak only when the device
	 * reports WAN-rate support, a generic connected text otherwise, and a not-connected text when
	 * the WAN is down. The chart always receives the raw unscaled rate.
	 */
	@SuppressWarnings("deprecation")
	private void updateDownRate(int downRate, boolean isWanConnected) {

		// The peak is updated before the WAN check, so a sample of 0 from a disconnected WAN never
		// lowers it.
		if (currMaxRate < downRate) {
			currMaxRate = downRate;
		}
		boolean isSupportWanRate = false;
		Device device = DeviceManager.getInstance().getBindDevice();

		if (device != null) {
			DeviceCapability capability = device.getDeviceCapability();
			if (capability != null) {
				isSupportWanRate = capability.getSupportWanRate();
			}
		}

		if (null != this.mTopSpeedLayout) {
			// INVISIBLE keeps the top-speed layout's space, so the layout does not jump when
			// support changes between devices.
			this.mTopSpeedLayout
					.setVisibility(isSupportWanRate ? View.VISIBLE
							: View.INVISIBLE);
		}

		// rates arrive in KB/s and are shown in bits
		if (mDownBandTxt != null) {
			int currRate = downRate;
			currRate = currRate * 8;
			// For example, downRate 300 becomes 2400, which is above 1024 and shows "2.3" Mbps;
			// downRate 100 becomes 800 and shows "800" Kbps. A product of exactly 1024 stays in
			// Kbps.
			if (currRate > 1024) {
				mDownBandTxt.setText(String
						.format("%.1f", (currRate / (1024.0))));
				mDownBandTxtBtm.setText("Mbps");
			} else {
				mDownBandTxt.setText(String.valueOf(currRate));
				mDownBandTxtBtm.setText("Kbps");
			}
		}

		if (isWanConnected) {
			// This local shadows the field, so the stored peak stays in the raw unit while only
			// the displayed value is multiplied by 8.
			int currMaxRate = this.currMaxRate * 8;
			if (isSupportWanRate) {
				if (currMaxRate > 1024) {
					mDownBandMaxTxt
							.setText(getString(R.string.home_wan_max_rate)
									+ String.format("%.1f", currMaxRate
											/ (1024.0)) + "Mbps");
				} else {
					mDownBandMaxTxt.setText(getString(R.string.home_wan_max_rate)
							+ String.valueOf(currMaxRate) + "Kbps");
				}
			} else {
				mDownBandMaxTxt.setText(getResources().getString(
						R.string.net_connect));
			}
		} else {
			mDownBandMaxTxt.setText(getString(R.string.net_not_connect));
		}

		// The chart is fed even when the WAN is down, in which case callers pass 0.
		if (mDownBandView != null) {
			mDownBandView.addData(downRate);
		}
	}

	/**
	 * Completes a local login: saves the password pair, marks the device logged in and runs
	 * loginSuccess. It then opens at most one guide: the channel wizard when the device supports
	 * it and has not been guided yet, otherwise the diagnose screen when the login entity asks for
	 * the wizard.
	 */
	public void localLoginSuccess(LoginEntity login, Device device,
			String password) {
		LogUtil.v(TAG, "login success in localLoginSuccess");
		// The device's unencoded password is saved next to the encoded one, so a later auto-login
		// can reuse both.
		deviceMng.save(password, device.origPasswod);
		deviceMng.setDeviceisLogined(device);
		loginSuccess();
		// The channel guide takes precedence; when it opens, the login entity's wizard flag is not
		// checked.
		if (tryGoToGuide(device)) {
			LogUtil.v("guide", "goto guide success");

		} else if (login != null && login.isWizard()) {
			Intent intent = new Intent();
			intent.setClass(this, DiagnoseActivity.class);
			intent.putExtra("ISFRIST", true);
			intent.putExtra("is_channel_guide", false);
			goToActivity(intent, false);
			LogUtil.v(TAG, "Login to DiagnoseActivity");
		} else {
			LogUtil.v(TAG, "Login login == null || login.isWizard() == null");
		}
	}

	@SuppressWarnings("deprecation")
	public void onSettingsClick(View view) {
		goToActivity(SettingActivity.class, false, REQUEST);
	}

	@SuppressWarnings("deprecation")
	public void onDevListClick(View view) {
		goToActivity(HostInfoActivity.class, false);
	}

	/**
	 * Keeps the sliding menu from grabbing pager swipes: page 0 uses full-screen touch mode, other
	 * pages use margin mode so only an edge swipe reaches the menu. It also enables only the index
	 * dot of the selected page.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int selectPage) {
			// Page 0 has no page to its left, so a full-screen swipe there can belong to the menu.
			if (selectPage == 0) {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}

			// The dots were added in page order by initHomeView, so child index i matches page i.
			for (int i = 0; i < mIndexLayout.getChildCount(); i++) {
				mIndexLayout.getChildAt(i).setEnabled(i == selectPage);
			}
		}
	}

	/**
	 * Inflates the layout and builds the sliding menu, with the login layout as the menu and the
	 * home fragment as the content, and looks up every view that later code writes to. Zero
	 * shadow, offset and scroll scale let the menu cover the whole screen; sliding starts
	 * disabled, so only code calls move it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {

		setContentView(R.layout.home_new);
		appName = (TextView) findViewById(R.id.appname);
		appVersion = (TextView) findViewById(R.id.appversion);
		appName.setText(getString(R.string.app_full_name));
		Util util = new Util(this);
		appVersion.setText("v " + util.getAppVersionName());
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		menu = (SlidingMenu) findViewById(R.id.slidingmenu);
		// With a behind offset of 0 the open menu leaves no strip of the content visible.
		menu.setShadowWidth(0);
		menu.setBehindOffset(0);
		menu.setBehindScrollScale(0f);
		menu.setBackgroundResource(R.drawable.background);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Sliding stays off; showMenu re-disables it on every change, so the menu opens and closes
		// only through code.
		menu.setSlidingEnabled(false);

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				LogUtil.v(TAG, "menu open");
				// Opening the menu dismisses the guide popup, which is anchored to the content's
				// title.
				closePopupWindow();
			}
		});
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		menuView = layoutInflater.inflate(R.layout.login, null);
		View homeContentView = layoutInflater.inflate(
				R.layout.home_fragment_new, null);

		mTopSpeedLayout = (RelativeLayout) homeContentView
				.findViewById(R.id.top_speed);
		mDownBandView = (BandwidthView) homeContentView
				.findViewById(R.id.band_view);
		mDownBandTxt = (TextView) homeContentView
				.findViewById(R.id.downband);
		mDownBandTxtBtm = (TextView) homeContentView
				.findViewById(R.id.downband_label_btm);
		mDownBandMaxTxt = (TextView) homeContentView
				.findViewById(R.id.max_rate_txt);
		mMemTxt = (TextView) homeContentView.findViewById(R.id.memory);
		mMemLayout = (LinearLayout) homeContentView
				.findViewById(R.id.mem_layout);
		// The max-rate label opens internet settings only while the last known WAN state is
		// disconnected.
		mDownBandMaxTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsWanConnected) {
					goToActivity(InternetSettingActivity.class, false, REQUEST_INTERNT);
				}
			}
		});

		title = (CustomTitle) homeContentView.findViewById(R.id.custom_title);

		title.setBackgroundColor(0);
		title.setOnClickListener(this);
		title.setBackBtnVisible(false);
		title.setMenuBtnVisible(false);
		title.setDeviceVisible(false);
		menuTitile = (CustomTitle) menuView.findViewById(R.id.custom_title);

		menuTitile.setBackgroundColor(0);

		enterPwLayout = (LinearLayout) menuView
				.findViewById(R.id.local_login_need_enter_pw);
		CustomTitle pwdMenuTitle = (CustomTitle) menuView
				.findViewById(R.id.custom_title_inPWD);
		pwdMenuTitle.setBackgroundColor(0);

		// Returning true consumes every touch on the password form, so the list behind it cannot
		// be tapped while it is shown; the search layout below is handled the same way.
		enterPwLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				return true;
			}
		});

		deviceTipRe = (TextView) menuView.findViewById(R.id.myDevice_remount);
		accountLable = (TextView) menuView.findViewById(R.id.remote_account);
		noDevicetipsRe = (TextView) menuView
				.findViewById(R.id.nodevicetips_remount);

		listDeviceRemount = (PullToRefreshListView) menuView
				.findViewById(R.id.listDevice_remount);
		listDeviceRemount.setHeadTextColor(getResources().getColor(
				R.color.black_85alpha));
		listDeviceRemount.setEmptyView(menuView
				.findViewById(R.id.listEmptyView_remount));
		listDeviceRemount.setFooterDivider();
		listDeviceRemount.setDivider(R.color.black_15alpha);
		// Pull-to-refresh runs the full device search again.
		listDeviceRemount.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDeviceList();
			}
		});

		myListAdapterRemount = new MyListDeviceAdapter(this, false);
		listDeviceRemount.setAdapter(myListAdapterRemount);

		mViewPager = (ViewPager) homeContentView
				.findViewById(R.id.home_fragment_bottom_viewPager);
		mIndexLayout = (LinearLayout) homeContentView
				.findViewById(R.id.home_pager_index_ll);
		// The menu and content must be set before the first showMenu call, which calls
		// menu.showMenu or menu.showContent.
		menu.setMenu(menuView);
		menu.setContent(homeContentView);
		searchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				return true;
			}
		});


	}

	/**
	 * Runs after initView. It obtains the DeviceManager that most other methods depend on,
	 * schedules the first device search, runs an update check when both update helpers exist, and
	 * creates the shared RemoteController.
	 */
	@Override
	protected void initComplete() {
		LogUtil.v(TAG, "initComplete()");
		deviceMng = DeviceManager.getInstance();

		// The first search is delayed by 1000 ms through mHandler instead of running during
		// startup.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getDeviceList();
			};
		}, 1000);
		updateUI = UpdateUI.getUpdateUI(HomeActivityNew.this, mHandler);
		mAppUpdateController = BaseUpdateController.getUpdateController(
				getApplicationContext(), BaseUpdateController.APP_TAG, null);
		// The update check and its recording run only when both the controller and the UI helper
		// were created.
		if (mAppUpdateController != null && updateUI != null) {
			updateUI.doUpdateCheck(false);
			mAppUpdateController.record();
		}

		remoteController = new RemoteController(HomeActivityNew.this);

	}

	/**
	 * Starts a full device refresh. It clears the offline flag, resets the tips, switches to local
	 * mode, and then branches on connection type. On mobile data a saved cloud login goes straight
	 * to the cloud; on Wi-Fi local discovery runs first and continues to the cloud; with any other
	 * or no connection it marks offline and finishes.
	 */
	private void getDeviceList() {
		LogUtil.v(TAG, "getDeviceList()");
		mIsOffline = false;
		// The tip reset is posted through runOnUiThread so it runs on the main thread whichever
		// thread calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (deviceTipRe != null) {
					deviceTipRe.setText(getString(R.string.home_no_huawei_wifi));
				}
				if (noDevicetipsRe != null) {
					noDevicetipsRe.setVisibility(View.VISIBLE);
				}
			}
		});
		// Local mode is selected before any branch, so the discovery below and searchComplete
		// start from local mode.
		DeviceManager.switchToLocal();
		int type = CommonUtil.getConnectedType(this);
		// Over mobile data local discovery is skipped, because no LAN device can be found, and a
		// saved cloud account goes straight to firstRemoteLogin.
		if (type == ConnectivityManager.TYPE_MOBILE) {
			LogUtil.e(TAG, "getDeviceList current is TYPE_MOBILE");
			boolean islogined = PreUtil.CloudAccountPre
					.getCloudAccountPreferences(this).isLogin();
			if (islogined) {
				LogUtil.e(TAG, "getDeviceList islogined = true");
				CloudAccount cloudAccount = PreUtil.CloudAccountPre
						.getCloudAccountPreferences(this).getAccount();
				LogUtil.e(TAG, " 1 saveAccount cloudAccount = "
						+ cloudAccount);
				Cache.getCache().saveAccount(cloudAccount, this);
				// The account is cached before firstRemoteLogin, which reads it from Cache to
				// decide between silent login and the list.
				firstRemoteLogin();
				return;
			} else {
				searchComplete();
				return;
			}
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			LogUtil.e(TAG, "getDeviceList current is TYPE_WIFI");
			boolean islogined = PreUtil.CloudAccountPre
					.getCloudAccountPreferences(this).isLogin();
			if (islogined) {
				LogUtil.e(TAG, "getDeviceList islogined = true");
				CloudAccount cloudAccount = PreUtil.CloudAccountPre
						.getCloudAccountPreferences(this).getAccount();
				LogUtil.e(TAG, " 1 saveAccount cloudAccount = "
						+ cloudAccount);
				Cache.getCache().saveAccount(cloudAccount, this);
			}
			// On Wi-Fi discovery always runs, with or without a saved account; searchDevice
			// continues to firstRemoteLogin afterwards.
			searchDevice();
		} else {
			mIsOffline = true;
			searchComplete();
		}

	}

	/**
	 * Restores state on return. hasResume is set first so the replayed showMenu actually applies;
	 * a pending update dialog is shown once. When the content is visible, refresh restarts with
	 * the mechanism chosen at login: multi-get (rebuilt if it was destroyed), local polling with
	 * an immediate host query, or the serial chain.
	 */
	@Override
	protected void onResume() {
		// showMenu checks this flag, so it must be set before the replay below.
		hasResume = true;
		if ((updateUI != null) && HomeActivityNew.haveUpdate) {

			updateUI.showDialog(false);
			HomeActivityNew.setHaveUpdate(false);
		}
		LogUtil.e(TAG, "showMenu 1 displayStatus = " + displayStatus);
		// Replays any state code parked while the activity was paused.
		showMenu(displayStatus);
		// Refresh restarts only when the content is on screen; with the menu or search layout
		// showing, nothing is polled.
		if ((menu != null && !menu.isMenuShowing())
				&& (searchLayout.getVisibility() == View.GONE)) {
			LogUtil.e(TAG, "showDeviceOnline 1");
			title.setDeviceVisible(true);
			if ((deviceMng != null) && (deviceMng.getBindDevice() != null)
					&& (deviceMng.getBindDevice().getDeviceCapability() != null)
					&& deviceMng.getBindDevice().getDeviceCapability()
							.getSupportMultiGet()) {
				if (mMultiGetController == null) {
					mMultiGetController = getMultiGetController();
				}
				mMultiGetController.resumeRequest();

			} else {

				if (DeviceManager.isbLocal()) {
					showDeviceOnline(this);
					refreshRateAndDevice();
				} else {
					mSerialPollingManager.resume();
				}
			}
		}
		super.onResume();
	}

	/**
	 * hasResume is cleared first, so showMenu calls from late callbacks are deferred until the
	 * next onResume. Multi-get is paused and kept for resume, PollingManager is paused, and the
	 * serial chain is stopped; onResume resumes it. The guide popup is dismissed.
	 */
	@Override
	protected void onPause() {
		hasResume = false;
		if (mMultiGetController != null) {
			mMultiGetController.pauseRequest();
		}
		mPollingManager.pause();
		mSerialPollingManager.stop();
		closePopupWindow();
		super.onPause();
	}

	/**
	 * Closes the update UI and the push message database, detaches the application's service,
	 * returns DeviceManager to local mode and destroys it, then closes any progress dialog.
	 */
	@Override
	protected void onDestroy() {
		if (updateUI != null) {
			updateUI.close();
		}
		if (PushMessageDB.getInstance(this) != null) {
			PushMessageDB.getInstance(this).close();
		}
		GatewyApplication.getInstance().setService(null);
		DeviceManager.switchToLocal();
		DeviceManager.destroy();
		closeProgressDialog();
		super.onDestroy();
	}

	/**
	 * Runs local discovery. Without a DeviceManager it ends the refresh and goes straight to
	 * searchComplete. Otherwise the discovery result only reaches the log, and completion
	 * continues to firstRemoteLogin, so the cloud list is always merged after a local search.
	 */
	public void searchDevice() {
		LogUtil.d(TAG, "<<===searchDevice===>>");
		DeviceManager.switchToLocal();
		if (null == deviceMng) {
			LogUtil.e(TAG, "deviceMng is null.");
			listDeviceRemount.onRefreshComplete();
			searchComplete();
			return;
		}

		deviceMng.discoverDevice(new IDiscoverCallback() {

			@Override
			public void onComplete(int errorResult, List<Device> devices) {
				// Discovery can finish after the activity is gone; the callback does nothing in
				// that case.
				if (isActivityExist()) {
					if (devices != null && devices.size() > 0) {
						LogUtil.v(TAG, "find devices size = " + devices.size());
					}
					// The local results are not used here; DeviceManager keeps them, and
					// refreshContentList reads them later through searchComplete.
					firstRemoteLogin();
				}
			}
		});
	}

	/**
	 * Signs in to the cloud without asking the user when an account is cached, then loads the
	 * remote list. With no cached account it goes straight to showRemoteList, which clears remote
	 * devices and finishes with searchComplete. Any login or auth error, a null bundle or
	 * isSuccess false goes to doRemoteLoginFailed.
	 */
	private void firstRemoteLogin() {
		// A null cached account means no saved cloud login; showRemoteList handles that case
		// itself.
		if (Cache.getCache().getmAccount() == null) {
			showRemoteList();
		} else {
			CloudAccountManager mCloudAccountManager = new CloudAccountManager();
			mCloudAccountManager.loginWithoutChoose(mHandler, this,
					new CloudAccountManager.IAccountCallback() {

						@Override
						public void onLogout(CloudAccount[] accounts,
								int status) {
							LogUtil.e(TAG, "<<===onLogout===>>");

						}

						@Override
						public void onLoginError(ErrorStatus errorStatus) {
							LogUtil.e(TAG, "<<===onLoginError===>>");
							doRemoteLoginFailed();
						}

						@Override
						public void onLogin(CloudAccount[] accounts, int index) {
							LogUtil.e(TAG, "<<===onLogin===>>");
						}

						@Override
						public void onFinish(Bundle bundle,
								CloudAccount mCloudAccount) {
							LogUtil.e(TAG, "<<===onFinish===>>");
							Cache.getCache().saveAccount(mCloudAccount,
									getApplicationContext());

							if (bundle == null) {
								LogUtil.e(TAG,
										"onAuthComplete  bundle == null");
								doRemoteLoginFailed();
								return;
							}
							// The device id and type are cached from the returned account whether
							// or not isSuccess is true.
							boolean isSuccess = bundle.getBoolean("isSuccess");
							Cache.getCache().setDeviceId(
									mCloudAccount.getDeviceId());
							Cache.getCache().setDeviceType(
									mCloudAccount.getDeviceType());
							if (isSuccess) {
								LogUtil.e(TAG, "onAuthComplete  isSuccess");
								refreshAccountLable();
								showRemoteList();
							} else {
								LogUtil.e(TAG, "onAuthComplete  fail");
								doRemoteLoginFailed();
							}
						}

						@Override
						public void onFinish(CloudAccount[] accounts) {
							LogUtil.e(TAG, "<<===onFinish===>> only accounts");
						}

						@Override
						public void onAuthError(ErrorStatus errStatus) {
							LogUtil.e(TAG, "<<===onAuthError===>>");
							doRemoteLoginFailed();
						}
					});
		}
	}

	/**
	 * Ends a failed silent cloud login: clears the remote devices, stops the refresh spinner,
	 * marks offline so the label reads "not logged in", and still runs searchComplete so the local
	 * result is shown.
	 */
	protected void doRemoteLoginFailed() {
		LogUtil.e(TAG, "doRemoteLoginFailed()");
		closeProgressDialog();
		if (deviceMng != null)
			deviceMng.clearReDevices();
		listDeviceRemount.onRefreshComplete();
		mIsOffline = true;
		refreshAccountLable();
		searchComplete();
	}

	private boolean mIsOffline = false;

	private LinearLayout enterPwLayout;

	boolean bClick = true;

	/**
	 * Ends every search. It rebuilds uiList from the current sources and, on the first run only,
	 * picks a device to connect to. A local device at index 0 is auto-logged in with stored
	 * credentials. Otherwise the last used remote device is preferred when online, then the first
	 * online device. With no usable device the list is shown. Later runs only show the list.
	 */
	private void searchComplete() {
		LogUtil.v(TAG, "searchComplete() isFirstLogin=" + isFirstLogin);
		closeProgressDialog();
		// uiList is emptied so updateUiState rebuilds it with the local device first and remote
		// devices after it.
		uiList.clear();
		updateUiState();
		if (deviceMng == null) {
			deviceMng = DeviceManager.getInstance();
		}
		DeviceManager.switchToLocal();
		// isFirstLogin is cleared only in the else branch, so the automatic connection is
		// attempted once per activity instance.
		if (!isFirstLogin) {
			showMenu(UI_MSG_SHOW_LOCAL_LIST);
			searchLayout.setVisibility(View.GONE);
		}
		else {
			isFirstLogin = false;

			// After updateUiState, index 0 holds the local device when one was found, otherwise
			// the first remote device.
			if ((uiList != null) && (uiList.size() > 0)) {
				Device localDevice = uiList.get(0);
				if (localDevice != null && localDevice.isLocal) {
					DeviceManager.switchToLocal();
					deviceMng.autoLogin(localDevice,
							new IControllerCallback() {

								@Override
								public void onRequestFailure(int controlType,
										int errResult, Object result) {
									LogUtil.v(TAG,
											"autoLogin onRequestFailure");
									// A failed auto-login clears the saved credentials, so the
									// next attempt on this device opens the password form.
									deviceMng.save("", "");
									showMenu(UI_MSG_SHOW_LOCAL_LIST);
									searchLayout.setVisibility(View.GONE);
								}

								@Override
								public void onRequestSuccess(int controlType,
										int errResult, Object result) {
									LogUtil.v(TAG, "AutoLogin onRequestSuccess");
									LoginEntity login = (LoginEntity) result;
									if (login == null || login.errorCategory == null
											|| !login.errorCategory.equals("ok")) {
										LogUtil.v(TAG, "autoLogin false");
										deviceMng.save("", "");
										showMenu(UI_MSG_SHOW_LOCAL_LIST);
										searchLayout.setVisibility(View.GONE);
										return;
									}
									LogUtil.v(TAG, "AutoLogin sucess");
									localLoginSuccess(login,
											localDevice,
											localDevice.password);
								}
							});
				} else {
					// A null entry shows the list, starts the background update check and
					// push-token fetch, and returns without trying any device.
					if (localDevice == null) {
						showMenu(UI_MSG_SHOW_LOCAL_LIST);
						searchLayout.setVisibility(View.GONE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								UpdateHelper
										.check(HomeActivityNew.this,
												new UpdateNotifyHelper(
														HomeActivityNew.this));
								String deviceToken = PreUtil.PushPreferences
										.getPushPreferences(HomeActivityNew.this)
										.getDeviceToken();
								if (TextUtils.isEmpty(deviceToken)) {
									PushManager
											.requestToken(HomeActivityNew.this);
								} else {
									Cache.getCache()
											.setPushToken(deviceToken);
								}
							}
						}).start();
						return;
					}
					// From here the first entry is a remote device, so the rest of this branch
					// runs in remote mode.
					DeviceManager.switchToRemote();
					String lastRemoteDeviceSn;

					PreUtil.RemoteDevicePre mRemoteDevicePre = PreUtil.RemoteDevicePre
							.getDevicePreferences(getApplicationContext());
					lastRemoteDeviceSn = mRemoteDevicePre
							.getLastRemoteDevice();
					// reconnect to the last used remote device if it is online,
					// otherwise to the first online one
					Device first = null;
					for (int k = 0; k < uiList.size(); k++) {
						Device remoteDevice = uiList.get(k);
						if (first == null) {
							if (remoteDevice.info != null && remoteDevice.info.Status) {
								first = remoteDevice;
							}
						}
						// Local entries can still become the fallback above, but only remote
						// entries are compared with the saved serial number.
						if (remoteDevice.isLocal) {
							continue;
						}
						if (remoteDevice.info != null
								&& TextUtils.equals(lastRemoteDeviceSn,
										remoteDevice.info.SerialNumber)
								&& remoteDevice.info.Status) {
							closeProgressDialog();
							if ((searchLayout != null)
									&& searchLayout.getVisibility() == View.GONE) {
								showProgDialog(
										getString(R.string.remote_control_title),
										getString(R.string.remote_connectting));
							}
							// The device is bound before its info is fetched; failure paths clear
							// the logged-in device but leave the binding.
							deviceMng.bindDevice(remoteDevice);
							final Device device = remoteDevice;
							deviceMng.getDeviceInfo(remoteDevice, false,
									new IDiscoverCallback() {

										@Override
										public void onComplete(int errorResult,
												List<Device> deviceList) {
											closeProgressDialog();
											// Any errorResult other than 100 counts as a failure,
											// as does an empty device list; both return to the
											// list with no logged-in device.
											if (errorResult != 100) {
												LogUtil.e(TAG,
														"get device info fail !");
												showMenu(UI_MSG_SHOW_LOCAL_LIST);
												searchLayout
														.setVisibility(View.GONE);
												deviceMng
														.setDeviceisLogined(null);
											} else {
												if (deviceList == null
														|| deviceList.size() == 0) {
													LogUtil.e(TAG,
															" no device ");
													showMenu(UI_MSG_SHOW_LOCAL_LIST);
													searchLayout
															.setVisibility(View.GONE);
													deviceMng
															.setDeviceisLogined(null);
												} else {
													deviceMng
															.setDeviceisLogined(device);
													// Saving the serial number makes this device the
													// preferred one on the next first search.
													mRemoteDevicePre
															.save(device.info.SerialNumber);
													loginSuccess();
												}
											}
										}
									});
							// Returning here skips the update check and push-token thread at the
							// end of this method.
							return;
						}
					}
					// first is the first entry with info and Status true, found in list order
					// during the loop above.
					if (first != null) {

						final Device second = first;
						final String sn = first.info.SerialNumber;
						closeProgressDialog();
						showProgDialog(
								getString(R.string.remote_control_title),
								getString(R.string.remote_connectting));
						deviceMng.bindDevice(first);

						deviceMng.getDeviceInfo(first, false,
								new IDiscoverCallback() {

									@Override
									public void onComplete(int errorResult,
											List<Device> deviceList) {
										closeProgressDialog();
										if (errorResult != 100) {
											LogUtil.e(TAG,
													"get device info fail !");
											showMenu(UI_MSG_SHOW_LOCAL_LIST);
											searchLayout
													.setVisibility(View.GONE);
											deviceMng.setDeviceisLogined(null);
										} else {
											if (deviceList == null
													|| deviceList.size() == 0) {
												LogUtil.e(TAG, " no device ");
												showMenu(UI_MSG_SHOW_LOCAL_LIST);
												searchLayout
														.setVisibility(View.GONE);
												deviceMng.setDeviceisLogined(null);
											} else {
												deviceMng
														.setDeviceisLogined(second);
												mRemoteDevicePre.save(sn);
												loginSuccess();
											}
										}
									}
								});
						return;
					} else {
						showMenu(UI_MSG_SHOW_LOCAL_LIST);
						searchLayout.setVisibility(View.GONE);
					}
				}
			} else {
				showMenu(UI_MSG_SHOW_LOCAL_LIST);
				searchLayout.setVisibility(View.GONE);
			}

			// Runs the update check and gets the push token off the main thread: a stored token is
			// cached, otherwise a new one is requested. It runs only on the first-search paths
			// that did not return earlier.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UpdateHelper.check(HomeActivityNew.this,
							new UpdateNotifyHelper(HomeActivityNew.this));
					String deviceToken = PreUtil.PushPreferences
							.getPushPreferences(HomeActivityNew.this)
							.getDeviceToken();
					if (TextUtils.isEmpty(deviceToken)) {
						PushManager.requestToken(HomeActivityNew.this);
					} else {
						Cache.getCache().setPushToken(deviceToken);
					}
				}
			}).start();
		}
	}

	/**
	 * Queries the host list once with a new HostInfoController and hands the result to process; a
	 * failure passes null, so the previous count is shown again. The context parameter is not
	 * read.
	 */
	private void showDeviceOnline(Context context) {
		LogUtil.d(TAG, "showDeviceOnline");
		hostinfo = new HostInfoController(true);
		hostinfo.getInfos(new IControllerCallback() {
			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				@SuppressWarnings("unchecked")
				ArrayList<HostInfoBean> info = (ArrayList<HostInfoBean>) obj;
				process(info);

			}

			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {
				process(null);
			}

		});
	}

	/**
	 * Counts hosts whose Active flag is set and shows the count in the title. For example, three
	 * hosts flagged true, false, true give 2. A null list leaves mOnlineDeviceCount unchanged and
	 * re-shows it.
	 */
	private void process(ArrayList<HostInfoBean> info) {
		if (info != null) {
			int num = 0;
			for (HostInfoBean i : info) {
				if (i.Active)
					num++;
			}
			mOnlineDeviceCount = num;
		}
		setOnLineDeviceNum(mOnlineDeviceCount);
	}



	/**
	 * With sliding disabled and the menu view visible, a touch outside the menu view's left, top,
	 * right and bottom bounds is consumed and never reaches any view. With sliding disabled and
	 * the menu view not visible, the event is consumed as well. Normal dispatch happens only with
	 * sliding enabled or inside those bounds.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// while sliding is disabled, only touches inside the menu view are passed on
		if (!menu.isSlidingEnabled()) {
			View v = menu.getMenu();
			if (v != null && v.getVisibility() == View.VISIBLE) {
				Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(),
						v.getBottom());
				if (r.contains((int) ev.getX(), (int) ev.getY())) {
					return super.dispatchTouchEvent(ev);
				}
				// Returning true without calling super consumes the event, so no child view
				// receives it.
				return true;
			}
		} else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	/**
	 * Rebuilds the module pager for the bound device. With two pages all eight modules are placed
	 * in array order; with one page four chosen entries are placed. It sets the pager adapter,
	 * page listener and index dots, then applies the guest-network, MControl, Wi-Fi power and
	 * Wi-Fi switch flags and zeroes the rate and memory displays.
	 */
	protected void initHomeView() {
		int guestNetworkIndex = -1;
		this.initPage();
		LogUtil.d(TAG, "initHomeView  page_num:" + page_num);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Each page layout has exactly four module ids, so the array length must equal page_num *
		// PAGE_MODULE_NUM for the fill loop below.
		modules = new ModuleView[page_num * PAGE_MODULE_NUM];
		final List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < page_num; i++) {
			View view = mInflater.inflate(
					R.layout.home_fragment_page_item_layout, null);
			viewList.add(view);
		}

		for (int i = 0; i < viewList.size(); i++) {
			View view = viewList.get(i);
			modules[i * PAGE_MODULE_NUM + 0] = (ModuleView) view
					.findViewById(R.id.module_top_one);
			modules[i * PAGE_MODULE_NUM + 1] = (ModuleView) view
					.findViewById(R.id.module_top_two);
			modules[i * PAGE_MODULE_NUM + 2] = (ModuleView) view
					.findViewById(R.id.module_bottom_one);
			modules[i * PAGE_MODULE_NUM + 3] = (ModuleView) view
					.findViewById(R.id.module_bottom_two);
		}

		// The two-page layout fills slot i with entry i, so moduleNames, moduleImgs and moduleTags
		// need at least eight entries; the guest-network entry is index 7.
		if (page_num == 2) {
			for (int i = 0; i < modules.length; i++) {
				ModuleView view = modules[i];
				view.setContentText(moduleNames[i]);
				view.setModuleIcon(moduleImgs[i]);
				view.setTag(moduleTags[i]);
				if (7 == i) {
					guestNetworkIndex = i;
				}
			}
			mIndexLayout.setVisibility(View.VISIBLE);
		} else {
			// Array indexes, not tags: entries 4, 6, 0 and 7 carry tags 5, 7, 1 and 8, so one page
			// offers inspection, parental control, Wi-Fi mode and the guest-or-Wi-Fi setting, with
			// the last one at slot 3.
			int[] defaultItems = new int[] { 4, 6, 0, 7 };
			for (int i = 0; i < defaultItems.length; i++) {
				ModuleView view = modules[i];
				view.setContentText(moduleNames[defaultItems[i]]);
				view.setModuleIcon(moduleImgs[defaultItems[i]]);
				view.setTag(moduleTags[defaultItems[i]]);
				if (7 == defaultItems[i]) {
					guestNetworkIndex = i;
				}
			}
		}

		bindOnClickListener(modules);
		mViewPager.setAdapter(new UIViewPagerAdapter(
				new UIViewPagerAdapter.UIPagerAdapterInterface() {
					@Override
					public int getCount() {
						return viewList == null ? 0 : viewList.size();
					}

					@Override
					public void destroyItem(ViewGroup container, int position,
							Object arg2) {
						LogUtil.i(TAG, "destroy item: " + position);
						((ViewPager) container)
								.removeView(viewList.get(position));
					}

					@Override
					public Object instantiateItem(ViewGroup container,
							int position) {
						LogUtil.i(TAG, "instantiate item: " + position);
						((ViewPager) container).addView(
								viewList.get(position), 0);
						return viewList.get(position);
					}
				}));

		// MyOnPageChangeListener updates the menu touch mode and the index dots on each page
		// change.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mIndexLayout.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			TextView pageImg = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 7;
			params.rightMargin = 7;
			pageImg.setLayoutParams(params);
			pageImg.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.home_fragment_spot_bg, 0, 0, 0);
			if (i == 0) {
				pageImg.setEnabled(true);
			} else {
				pageImg.setEnabled(false);
			}
			mIndexLayout.addView(pageImg);
		}

		// A single page needs no index dots, so the ones just added are removed.
		if (page_num <= 1) {
			mIndexLayout.removeAllViews();
		}
		// Without a bound device or capabilities these flags keep their earlier values, and the
		// guest-network label keeps the text from moduleNames.
		if (deviceMng != null) {
			Device device = deviceMng.getBindDevice();
			if ((device != null) && device.getDeviceCapability() != null) {
				supportGuestnetwork(device.getDeviceCapability()
						.getSupportGuestNetwork(), guestNetworkIndex);

				supportMagicBox(device.getDeviceCapability()
						.getSupportMControl());
				isSupportNewTransmitPower = device.getDeviceCapability()
						.getSupportWifiPower();
				isSupportWifiSwitch = device.getDeviceCapability()
						.getSupportWifiSwitch();
			}
		}
		// updateDownRate with connected true shows the max-rate or connected text instead of
		// not-connected until the first real sample arrives.
		updateDownRate(0, true);
		updateMemoryTxt(0);
	}

	/**
	 * Sets page_num to 2 only when the bound device reports MControl support; every other case,
	 * including no device, gives 1.
	 */
	private void initPage() {
		page_num = 1;
		if (deviceMng != null) {
			Device device = deviceMng.getBindDevice();
			if ((device != null) && device.getDeviceCapability() != null
					&& device.getDeviceCapability().getSupportMControl()) {
				page_num = 2;
			}
		}
	}

	/**
	 * Stores MControl support and, on the two-page layout, marks slot 1 installed or not. That
	 * slot holds entry 1 (tag 2), which onClick opens through the external app.
	 */
	public void supportMagicBox(boolean supportMagicBox) {
		isSupportMagicBox = supportMagicBox;
		if ((page_num == 2) && (modules[1] != null) && supportMagicBox) {
			modules[1].setInstalled(isMagicBoxInstalled());
		}
	}

	/**
	 * True when either of the two package names checked here is installed.
	 */
	private boolean isMagicBoxInstalled() {
		return CommonUtil.checkApp(this, "com.huawei.mytime")
				|| CommonUtil.checkApp(this, "com.huawei.mytimeapp");
	}

	/**
	 * Relabels the guest-network slot: with guest-network support it reads as the guest setting,
	 * otherwise as Wi-Fi settings; onClick makes the same choice from isSupportGuestnetwork. An
	 * index out of range or an empty slot leaves both the label and the flag unchanged.
	 */
	public void supportGuestnetwork(boolean supportGuestNetwork,
			int guestNetworkIndex) {
		if ((guestNetworkIndex < 0) || (guestNetworkIndex >= modules.length)
				|| (modules[guestNetworkIndex] == null)) {
			return;
		}
		this.isSupportGuestnetwork = supportGuestNetwork;
		if (!supportGuestNetwork) {
			LogUtil.d(TAG,
					"not support guestnetwork."
							+ getString(R.string.settings_wifi));
			modules[guestNetworkIndex].setContentText(this
					.getString(R.string.settings_wifi));
		} else {
			LogUtil.d(TAG,
					"support guestnetwork."
							+ getString(R.string.settings_guest));
			modules[guestNetworkIndex].setContentText(this
					.getString(R.string.settings_guest));
		}
	}

	/**
	 * Every module shares the activity's onClick, which tells them apart by the Integer tag set in
	 * initHomeView.
	 */
	protected void bindOnClickListener(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * Dispatches clicks in two ways. Views without a tag are matched by id: the title counts taps
	 * toward the test page, and the guide popup either binds or opens storage. Tagged views are
	 * modules, whose Integer tag from moduleTags picks the screen.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {

		LogUtil.e(TAG, "onClick");

		Object tag = view.getTag();

		// A view with a tag that is not an Integer would fail the cast below, so only modules may
		// carry tags here.
		if (null == tag) {
			switch (view.getId()) {
			case R.id.four: {

				break;
			}
			case R.id.custom_title:
				toRemoteTestActivity();
				break;
			case R.id.remote_control_guide_rl:
				{
				if (isBindState) {
					bind();
				} else {
					LogUtil.d(TAG, "jump to disk format.");
					Intent intent = new Intent();
					intent.setClass(this,
							StorageManagerActivity.class);
					intent.putExtra("disk_state", true);
					goToActivity(intent, false);
				}
				break;
				}

			default:
				break;
			}
		} else {
			// Tags are the values from moduleTags, 1 to 8; any other value does nothing.
			int moduleTag = (Integer) tag;
			LogUtil.d(TAG, "<<===onClick===>> Module Tag = " + moduleTag);
			switch (moduleTag) {
			case 1:
				Intent intent = new Intent(this, WifiModeActivity.class);
				intent.putExtra("version2", this.isSupportNewTransmitPower);
				intent.putExtra(WIFI_SWITCH, this.isSupportWifiSwitch);
				goToActivity(intent, false);
				break;
			case 2:
				if (this.isSupportMagicBox) {
					// Installation is checked again on each click so the module's installed mark
					// is current even if the app was installed or removed meanwhile.
					boolean isInstalled = CommonUtil.checkApp(this,
							"com.huawei.mytime");
					boolean isInstalledNew = CommonUtil.checkApp(this,
							"com.huawei.mytimeapp");
					modules[1]
							.setInstalled(isInstalled
									|| isInstalledNew);
					if (isInstalledNew) {
						LogUtil.v("testMT", "open new mytime");
						openMyTimeApp("com.huawei.mytimeapp");
					} else if (isInstalled) {
						LogUtil.v("testMT", "open old mytime");
						openMyTimeApp("com.huawei.mytime");
					} else {
						LogUtil.v("testMT", "download new mytime");


						// The download manager is created on first need and reused, so its
						// isDownloading state lasts across clicks.
						if (null == this.myTimeMg) {
							this.myTimeMg = new MyTimeManager(this,
									this.getMyTimeHandler());
						}
						// A second tap while a download runs shows a toast and returns without
						// opening the progress dialog.
						if (this.myTimeMg.isDownloading()) {
							ToastUtil.showLongToast(
									this,
									getResources()
											.getText(
													R.string.update_down_waiting)
											.toString());
							return;
						}
						this.showProgDialog(getResources().getText(
								R.string.tips).toString(),
								getResources().getText(R.string.get_url_wait)
										.toString());
						this.myTimeMg.open();
					}

				}
				break;
			case 3:
				goToActivity(AppManagerActivity.class, false);
				break;
			case 4:
				goToActivity(ThunderActivity.class, false);
				break;
			case 5:

				goToActivity(InspectionActivity.class, false);
				break;
			case 6:
				goToActivity(QosModeActivity.class, false);
				break;
			case 7:
				goToActivity(ParentControlActivity.class, false);
				break;

			case 8:
				// The same support flag that relabels slot 8 chooses its target screen.
				if (this.isSupportGuestnetwork) {
					goToActivity(GuestnetworkActivity.class, false);
				} else {
					goToActivity(WifiSettingActivity.class, false);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Opens the external app by explicit component: the first activity name is tried, and on
	 * ActivityNotFoundException the second. Any other exception from the first attempt is only
	 * printed.
	 */
	private void openMyTimeApp(String pacekageName) {
		try {
			ComponentName componet = new ComponentName(
					pacekageName,
					"com.huawei.multiscreen.activity.MainLoadingActivity");
			Intent i = new Intent();
			i.setComponent(componet);
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			ComponentName componet = new ComponentName(pacekageName,
					"com.huawei.multiscreen.activity.LoadingActivity");
			Intent i = new Intent();
			i.setComponent(componet);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * clickNum and lastClickTime hold the tap sequence for toRemoteTestActivity; lastClickTime 0
	 * means no tap yet.
	 */
	int clickNum = 0;

	long lastClickTime = 0;

	// eight quick taps on the title open the remote test page
	private void toRemoteTestActivity() {
		// The very first tap counts 1. A later tap within 300 ms adds 1, and a slower tap resets
		// the count to 0 without counting itself.
		if (lastClickTime == 0) {
			clickNum++;
			lastClickTime = System.currentTimeMillis();
			LogUtil.e(TAG, "first click clickNum = " + clickNum);
		} else {
			if ((System.currentTimeMillis() - lastClickTime) <= 300) {
				clickNum++;
				LogUtil.e(TAG, "click clickNum = " + clickNum);
			} else {
				LogUtil.e(TAG, "click fail spend = "
						+ (System.currentTimeMillis() - lastClickTime));
				// After a slow tap the count restarts at 0, so eight more quick taps are needed,
				// nine taps in all counting the slow one.
				clickNum = 0;
			}
			lastClickTime = System.currentTimeMillis();
			// For example, a first ever sequence of taps 200 ms apart reaches 8 on the eighth tap.
			// The counter then returns to 0 while lastClickTime is kept, so further quick taps
			// start a new count.
			if (clickNum >= 8) {
				clickNum = 0;
				goToActivity(RemoteTestActivity.class, false);
			}
		}
	}




	public void setOnLineDeviceNum(int num) {
		if (title != null) {
			title.updateDeviceNum(num);
		}
	}

	/**
	 * Loads the cloud device list in remote mode. Without a cached account it clears the remote
	 * devices and finishes with searchComplete. With one it fetches the list by user id, stores
	 * the parsed devices, shows the "no bound device" tip for an empty list, sends the push token
	 * update and calls searchComplete. A failed fetch also calls searchComplete with the remote
	 * list unchanged.
	 */
	private void showRemoteList() {
		LogUtil.e(TAG, " showRemoteList");
		DeviceManager.switchToRemote();
		if (remoteController == null) {
			remoteController = new RemoteController(HomeActivityNew.this);
		}
		LogUtil.e(TAG, " remote searchDevice cache Account = "
				+ Cache.getCache().getmAccount());
		// Writing null through saveAccount also clears whatever Cache persists, not just the
		// in-memory value.
		if (Cache.getCache().getmAccount() == null) {
			closeProgressDialog();
			CloudAccount cloudAccount = null;
			Cache.getCache().saveAccount(cloudAccount, this);
			deviceMng.clearReDevices();
			searchComplete();

		} else {

			remoteController.getDeviceList(
					new RemoteController.GetListParam(Cache.getCache().getmAccount()
							.getUserId()), new IControllerCallback() {

						@Override
						public void onRequestFailure(int resultCode,
								int controlType, Object result) {
							LogUtil.e(TAG, "onRequestFailure");
							closeProgressDialog();
							searchComplete();
						}

						@Override
						public void onRequestSuccess(int resultCode,
								int controlType, Object result) {
							LogUtil.e(TAG, "onRequestSuccess result = "
									+ result);
							closeProgressDialog();
							if ((deviceMng != null) && (result != null)) {
								LogUtil.e(
										TAG,
										"reList = "
												+ remoteController
														.getDevices(result
																.toString()));
								deviceMng
										.setReDeviceList(remoteController
												.getDevices(result.toString()));
								// The tip changes only for a parsed list that is not null and
								// empty; a null parse leaves the tips as they were.
								if ((remoteController.getDevices(result
										.toString()) != null)
										&& (remoteController.getDevices(
												result.toString()).size() <= 0)) {
									if (deviceTipRe != null) {
										deviceTipRe
												.setText(getString(R.string.user_not_bind_device));
									}
									if (noDevicetipsRe != null) {
										noDevicetipsRe
												.setVisibility(View.INVISIBLE);
									}
								}
							}
							// The push token update runs after every successful fetch and its
							// result is ignored; searchComplete does not wait for it.
							RemoteController mRemoteController = new RemoteController(
									HomeActivityNew.this);
							RemoteController.UpdateParam updateParam = new RemoteController.UpdateParam(Cache
									.getCache().getDeviceId(), Cache
									.getCache().getmAccount().getUserId(),
									Cache.getCache().getPushToken());

							mRemoteController.updateDeviceToken(updateParam,
									new IControllerCallback() {

										@Override
										public void onRequestSuccess(
												int resultCode, int controlType,
												Object result) {
										}

										@Override
										public void onRequestFailure(
												int resultCode, int controlType,
												Object result) {
										}
									});

							// searchComplete rebuilds uiList, so the newly stored remote devices
							// appear in the menu.
							searchComplete();
						}
					});
		}
	}

	/**
	 * Copies the discovered local devices whose isHuaweiDevice flag is set. It returns an empty
	 * list when DeviceManager has no list and null only without a DeviceManager;
	 * refreshContentList turns null into an empty list.
	 */
	private List<Device> getListDataSources() {
		if (deviceMng == null) {
			return null;
		}
		List<Device> sources = new ArrayList<Device>();
		if (deviceMng.getDeviceList() != null) {
			for (Device device : deviceMng.getDeviceList()) {
				if (device.isHuaweiDevice) {
					sources.add(device);
				}
			}
		}

		return sources;
	}


	public List<Device> getReListDataSources() {
		if (deviceMng == null)
			return null;
		return deviceMng.getReDeviceList();
	}

	/**
	 * Opens the diagnose screen in channel-guide mode and returns true only when the device
	 * supports the channel wizard and has not been guided yet; in every other case it returns
	 * false and nothing opens.
	 */
	private boolean tryGoToGuide(Device device) {
		if (device == null || device.getDeviceCapability() == null
				|| !device.getDeviceCapability().getSupportChannelWizard()
				|| device.isHasGuided()) {
			return false;
		}
		LogUtil.d(TAG, "go to DiagnoseActivity ");
		Intent intent = new Intent();
		intent.setClass(this, DiagnoseActivity.class);
		intent.putExtra("ISFRIST", true);
		intent.putExtra("is_channel_guide", true);
		goToActivity(intent, false);
		LogUtil.v(TAG, "Login to DiagnoseActivity");
		return true;
	}

	/**
	 * Adapter for the menu list; it reads the activity's uiList directly, so callers change that
	 * list and then call notifyDataSetChanged. The constructor's second argument is not stored.
	 */
	class MyListDeviceAdapter extends BaseAdapter {

		private Context mContext;

		public MyListDeviceAdapter(Context context, boolean isLocal) {
			mContext = context;
		}

		@Override
		public int getCount() {
			if (uiList != null) {
				LogUtil.e(TAG, "getCount = " + uiList.size());
			}
			return uiList != null ? uiList.size() : 0;
		}

		/**
		 * Returns the position itself rather than a Device; rows get their Device from uiList in
		 * getView.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {

			return id;
		}

		/**
		 * Binds one device row. Views are inflated once and reused through the ViewHolder, so each
		 * bind resets the state first. Local rows show the local tip and open a local login on
		 * tap. Remote rows with info show online or offline; offline rows are greyed, the icon is
		 * hidden and the tap is removed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.listdevice, null);

				ViewHolder holder = new ViewHolder();
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_text);
				holder.deviceCap = (ImageView) convertView
						.findViewById(R.id.device_image);
				holder.deviceState = (TextView) convertView
						.findViewById(R.id.on_off);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			Device d = uiList.get(position);
			// A reused row may have shown a state before, so the state label is hidden first and
			// each branch shows it again as needed.
			holder.deviceState.setVisibility(View.GONE);
			if (d != null) {
				boolean isLocal = d.isLocal;
				if (holder.deviceName != null && d.info != null) {
					holder.deviceName.setText(d.getFriendlyName());
					holder.deviceName.setTextColor(getResources().getColor(
							R.color.black_85alpha));
					holder.deviceName.setTag(d);
					// The Device is stored in the name view's tag, because both click listeners
					// read the target device from view.getTag().
					holder.deviceName
							.setOnClickListener(isLocal ? titleClick
									: reItemClick);
				}

				if (isLocal) {
					LogUtil.e(TAG, "getview() isLocal ");
					holder.deviceState.setVisibility(View.VISIBLE);
					holder.deviceState.setText(R.string.device_local_tips);
					holder.deviceState.setTextColor(getResources().getColor(
							R.color.black_65alpha));
					if ((d.getDeviceCapability() != null)
							&& d.getDeviceCapability().getSupportMControl()) {
						holder.deviceCap.setVisibility(View.VISIBLE);
						holder.deviceCap.setTag(d);
					} else {
						holder.deviceCap.setVisibility(View.VISIBLE);
					}
				} else {
					LogUtil.e(TAG, "getview() isLocal false");

					if (d.info != null) {
						holder.deviceState.setVisibility(View.VISIBLE);
						// Status is the online flag from the cloud list; only online remote
						// devices stay clickable.
						if (d.info.Status) {
							holder.deviceState
									.setText(getString(R.string.remote_state_online));
							holder.deviceState.setTextColor(getResources()
									.getColor(R.color.black_65alpha));
							holder.deviceName.setTextColor(getResources()
									.getColor(R.color.black_85alpha));
							holder.deviceCap.setVisibility(View.VISIBLE);
						} else {
							holder.deviceState
									.setText(getString(R.string.remote_state_outline));
							holder.deviceState.setTextColor(getResources()
									.getColor(R.color.black_40alpha));
							holder.deviceName.setTextColor(getResources()
									.getColor(R.color.black_40alpha));
							// Removing the listener makes an offline remote row inert; a reused
							// row gets its listener back when it is bound to a device with info.
							holder.deviceName.setOnClickListener(null);
							holder.deviceCap.setVisibility(4);
						}
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView deviceName;
			TextView deviceState;
			ImageView deviceCap;
		}

		/**
		 * Handles a tap on the local row. Coming from remote mode, the remote session and every
		 * refresh mechanism are stopped. In local mode, an already logged-in device just shows the
		 * content; otherwise the session is reset. The tapped device is then logged in through
		 * onDeviceLogin.
		 */
		private View.OnClickListener titleClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				boolean isLocalBack = DeviceManager.isbLocal();
				DeviceManager.switchToLocal();
				LogUtil.e(TAG, "titleClick --------------> isLocal ="
						+ isLocalBack);
				// isLocalBack is the mode from before the switchToLocal call above, so this branch
				// means the user is leaving a remote session.
				if (!isLocalBack && deviceMng != null) {
					deviceMng.setDeviceisLogined(null);
					if (mPollingManager != null) {
						mPollingManager.stop();
					}
					if (mSerialPollingManager != null) {
						mSerialPollingManager.clearTasks();
					}
					if (mMultiGetController != null) {
						mMultiGetController.destroyRequest();
						mMultiGetController = null;
					}
					deviceMng.setHeartBeatEnabled(false);

				} else {
					if (deviceMng != null) {

						// Returns early while the bound device is still logged in, so its polling
						// keeps running and no new login starts.
						if ((deviceMng.getBindDevice() != null)
								&& deviceMng.getBindDevice().hasLogin) {
							showMenu(UI_MSG_SHOW_REMOTE_LIST);
							return;
						}
						deviceMng.setDeviceisLogined(null);
						if (mPollingManager != null) {
							mPollingManager.stop();
						}
						if (mSerialPollingManager != null) {
							mSerialPollingManager.clearTasks();
						}
						if (mMultiGetController != null) {
							mMultiGetController.destroyRequest();
							mMultiGetController = null;
						}
						deviceMng.setHeartBeatEnabled(false);
					}
				}

				// When the tapped device equals the bound one, the bound instance is used and
				// stored back in the tag, so its stored password and login state carry over to
				// onDeviceLogin.
				Device device = (Device) view.getTag();
				if ((isLocalBack) && device != null && deviceMng != null
						&& device.equals(deviceMng.getBindDevice())) {
					LogUtil.e(
							TAG,
							"reSet bindDevice device.equals(deviceMng.getBindDevice()) = "
									+ device.equals(deviceMng.getBindDevice()));
					device = deviceMng.getBindDevice();
					view.setTag(device);
				}
				LogUtil.e(TAG,
						"deviceMng.getBindDevice().hasLogin = "
								+ (deviceMng.getBindDevice() != null
										&& deviceMng.getBindDevice().hasLogin));
				onDeviceLogin(device);
			}
		};

		/**
		 * Handles a tap on a remote row. In remote mode, a tap on the already logged-in device
		 * just shows the content; a different device first stops the current session. Coming from
		 * local mode, the local session always stops. The device is then bound, its info fetched,
		 * and only a result of 100 with a non-empty list counts as logged in.
		 */
		private View.OnClickListener reItemClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtil.e(TAG, "get remote");
				boolean isLocal = DeviceManager.isbLocal();
				DeviceManager.switchToRemote();

				if (((Device) view.getTag()) != null
						&& ((Device) view.getTag()).info != null) {
					LogUtil.e(TAG,
							"get remote name = "
									+ ((Device) view.getTag())
											.getFriendlyName());
				}
				Device device = (Device) view.getTag();
				// isLocal is the mode from before switchToRemote above, so this branch means a
				// remote session may already be active.
				if (!isLocal) {
					if ((deviceMng.getBindDevice() != null)
							&& deviceMng.getBindDevice().hasLogin) {
						if ((device != null)
								&& device.equals(deviceMng.getBindDevice())) {
							showMenu(UI_MSG_SHOW_REMOTE_LIST);
							return;
						}
						deviceMng.setDeviceisLogined(null);
						if (mPollingManager != null)
							mPollingManager.stop();
						if (mSerialPollingManager != null)
							mSerialPollingManager.clearTasks();
						if (mMultiGetController != null) {
							mMultiGetController.destroyRequest();
							mMultiGetController = null;
						}
						deviceMng.setHeartBeatEnabled(false);

					}
				} else {
					// Leaving a local session stops every refresh mechanism, clears the logged-in
					// device and stops the heartbeat.
					if (mPollingManager != null) {
						mPollingManager.stop();
					}
					if (mSerialPollingManager != null) {
						mSerialPollingManager.clearTasks();
					}
					if (mMultiGetController != null) {
						mMultiGetController.destroyRequest();
						mMultiGetController = null;
					}
					deviceMng.setDeviceisLogined(null);
					deviceMng.setHeartBeatEnabled(false);
				}
				// The progress dialog opens before the async fetch, and every path of the callback
				// closes it.
				deviceMng.bindDevice(device);
				showProgDialog(getString(R.string.remote_control_title),
						getString(R.string.remote_connectting));
				deviceMng.getDeviceInfo(device, false,
						new IDiscoverCallback() {

							@Override
							public void onComplete(int errorResult,
									List<Device> deviceList) {
								closeProgressDialog();
								// Any other result code or an empty list returns to the device
								// list with no logged-in device.
								if (errorResult != 100) {
									LogUtil.e(TAG, "get device info fail !");
									showMenu(UI_MSG_SHOW_LOCAL_LIST);
									searchLayout.setVisibility(View.GONE);
									deviceMng.setDeviceisLogined(null);
								} else {
									if (deviceList == null
											|| deviceList.size() == 0) {
										LogUtil.e(TAG, " no device ");
										showMenu(UI_MSG_SHOW_LOCAL_LIST);
										searchLayout.setVisibility(View.GONE);
										deviceMng.setDeviceisLogined(null);
									} else {
										deviceMng.setDeviceisLogined(device);
										loginSuccess();
									}
								}
							}
						});
			}
		};
	}

	/**
	 * Binds the device, stores it as the menu's tag, and chooses how to log in: a device in
	 * first-login state uses the fixed default password, which is also saved on the device; a
	 * stored password is tried as is; otherwise the password form opens.
	 */
	private void onDeviceLogin(Device device) {
		LogUtil.d(TAG, "---------------> onDeviceLogin()");
		deviceMng.bindDevice(device);
		menu.setTag(device);

		// The encoded and plain forms of the default password are saved on the device, so
		// localLoginSuccess can save them.
		if (device.isFirstLogin()) {
			LogUtil.d(TAG,
					"isFirstLogin in DeviceManage. userName"
							+ device.getUserAccount().username);
			device.password = EncyptUtil.encodePassword("admin");
			device.origPasswod = "admin";
			login(EncyptUtil.encodePassword("admin"));
		} else {
			if (!TextUtils.isEmpty(device.password)) {
				login(device.password);
			} else {
				showDialog(device);
			}
		}
	}

	/**
	 * Logs in to the bound device with an already encoded password. Any failure, including a reply
	 * whose errorCategory is not "ok", opens the password form. Success passes the same encoded
	 * password to localLoginSuccess.
	 */
	private void login(final String password) {
		LogUtil.d(TAG, "---------------> login()");
		deviceMng.login(password, new IControllerCallback() {
			@Override
			public void onRequestFailure(int resultCode, int errorResult,
					Object obj) {
				showDialog(deviceMng.getBindDevice());
			}

			@Override
			public void onRequestSuccess(int resultCode, int code, Object obj) {
				LoginEntity login = (LoginEntity) obj;
				if (login == null || login.errorCategory == null
						|| !login.errorCategory.equals("ok")) {
					showDialog(deviceMng.getBindDevice());
				} else {
					localLoginSuccess(login, deviceMng.getBindDevice(),
							password);
				}
			}
		});
	}

	/**
	 * Opens the menu and, for devices whose isHuaweiDevice flag is set, shows the password form
	 * titled with the device name, or the menu title when the device has no info. The login button
	 * rejects empty input, hides the keyboard and calls manualLogin with the encoded password.
	 */
	public void showDialog(final Device device) {
		LogUtil.d(TAG, "---------------> showDialog()");
		if (menu != null) {
			menu.showMenu();
		}
		// For any other device only the menu opens and no form is shown.
		if (device.isHuaweiDevice) {
			searchLayout.setVisibility(View.GONE);
			enterPwLayout.setVisibility(View.VISIBLE);
			TextView name = (TextView) enterPwLayout
					.findViewById(R.id.device_name);
			if (device.info != null) {
				name.setText(device.getFriendlyName());
			} else {
				name.setText(menuTitile.getTitleLabel());
			}
			final EditText password = (EditText) enterPwLayout
					.findViewById(R.id.device_pw);
			password.setText("");
			password.setLongClickable(false);
			password.setTypeface(Typeface.DEFAULT);
			Button loginButton = (Button) enterPwLayout
					.findViewById(R.id.login);
			loginButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					final String pw = (String) password.getText().toString();
					// getText().toString() is never null, so only the empty string triggers the
					// toast.
					if ((null == pw) || pw.equals("")) {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_wrong);
						return;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(password.getWindowToken(), 2);
					// The plain password is kept on the device, and localLoginSuccess saves it
					// next to the encoded one.
					device.origPasswod = pw;
					manualLogin(EncyptUtil.encodePassword(pw), device);
				}

			});
		}
	}

	/**
	 * Logs in with a password the user typed, showing a progress dialog for the duration. Any
	 * failure clears the saved credentials, sets result -101 and shows a toast chosen by
	 * errorCategory; an unknown category or a request failure shows the generic failure text.
	 * Success goes to localLoginSuccess.
	 */
	private void manualLogin(final String password, final Device device) {
		final CustomProgressDialog dialog = new CustomProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.login));
		dialog.show();
		deviceMng.login(password, new IControllerCallback() {
			@Override
			public void onRequestFailure(int resultCode, int errorResult,
					Object obj) {
				dialog.dismiss();
				// Clearing the saved credentials keeps a rejected password from being reused by a
				// later auto-login.
				deviceMng.save("", "");
				LogUtil.d(TAG, "login failure: Request Failure");
				ToastUtil.showShortToast(HomeActivityNew.this,
						R.string.login_fail);
				setResult(-101);
			}

			@Override
			public void onRequestSuccess(int resultCode, int code, Object obj) {
				dialog.dismiss();
				LoginEntity login = (LoginEntity) obj;
				if (login == null || login.errorCategory == null
						|| !login.errorCategory.equals("ok")) {
					deviceMng.save("", "");
					final String errorCategory = (login == null) ? null
							: login.errorCategory;
					LogUtil.d(TAG,
							"login failure: errCategory-"
									+ errorCategory);
					setResult(-101);
					// errorCategory may be null here; TextUtils.equals handles null, so a null
					// category falls through to the generic failure toast.
					if (TextUtils.equals("Three_time_err",
							errorCategory)) {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_err_three_time);
					} else if (TextUtils.equals("Duplicate_login",
							errorCategory)) {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_err_dup_login);
					} else if (TextUtils.equals("Too_Many_user",
							errorCategory)) {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_err_many_user);
					} else if (TextUtils.equals("user_pass_err",
							errorCategory)) {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_err_usrpass_err);
					} else {
						ToastUtil.showShortToast(HomeActivityNew.this,
								R.string.login_fail);
					}
				} else {
					localLoginSuccess(login, device, password);
				}
			}
		});
	}

	/**
	 * The base class asks for a return to the home screen; for the local state the list is rebuilt
	 * first, so the menu opens with current devices.
	 */
	@Override
	protected void toHome(int flag) {
		if (flag == UI_MSG_SHOW_LOCAL_LIST) {
			updateUiState();
		}
		showMenu(flag);
	}

	/**
	 * Starts an interactive cloud login; this activity is the callback, so the result comes back
	 * through onFinish, onLoginError or onAuthError.
	 */
	public void remoteLogin() {
		CloudAccountManager mCloudAccountManager = new CloudAccountManager();
		mCloudAccountManager.login(mHandler, this, this);
	}

	@Override
	protected void handle3GConnect() {

	}

	/**
	 * A successful return from a login screen rebuilds the home content, and a return from
	 * internet settings refreshes the WAN rate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((REQUEST_LOGIN == requestCode)
				&& (RESULT_OK == resultCode)) {
			loginSuccess();
		}
		if (requestCode == REQUEST_INTERNT) {
			getRate();
		}

	}

	public boolean isUIListEmpty() {
		return (uiList == null || uiList.size() == 0);
	}

	/**
	 * mRemountList is replaced by refreshReContentList on each refresh, so this reflects the last
	 * refresh.
	 */
	public boolean isReDatalistEmpty() {
		return (mRemountList == null || mRemountList.size() == 0);
	}

	/**
	 * Sets the account label and the menu button text. When offline it always shows "not logged
	 * in" with a login button. Otherwise it uses the cached account name: a name present gives a
	 * logout button, a missing name gives a login button and also clears the remote devices.
	 */
	public void refreshAccountLable() {
		LogUtil.e(TAG, "refreshAccountLable() mIsOffline=" + mIsOffline);
		String accountTip;

		if (mIsOffline) {
			accountLable.setText(getString(R.string.no_login));
			menuTitile.setMenuBtnText(R.string.login);
		} else {
			CloudAccount account = Cache.getCache().getmAccount();
			boolean isLogin = (account != null)
					&& !TextUtils.isEmpty(account.getAccountName());
			if (isLogin) {
				accountTip = account.getAccountName();
			} else {
				accountTip = getString(R.string.no_login);
			}
			// Without a named account, remote devices cannot be reached, so DeviceManager's remote
			// list is cleared.
			if (!isLogin) {
				deviceMng.clearReDevices();
			}
			if (isLogin) {
				menuTitile.setMenuBtnText(R.string.logout);
			} else {
				menuTitile.setMenuBtnText(R.string.login);
			}
			if (accountLable != null) {
				accountLable.setVisibility(View.VISIBLE);
				accountLable.setText(accountTip);
			}
		}
	}

	/**
	 * Reloads the remote devices from DeviceManager, treating null as empty, merges them into
	 * uiList after the local slot and refreshes the adapter.
	 */
	private void refreshReContentList() {
		mRemountList = getReListDataSources();
		if (mRemountList == null) {
			mRemountList = new ArrayList<Device>();
		}

		addDataSources(mRemountList, REMOTE_DEVICE);

		if (myListAdapterRemount != null) {
			myListAdapterRemount.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the flagged local devices, merges the first one into uiList's first slot and
	 * refreshes the adapter.
	 */
	private void refreshContentList() {

		mListTitle = getListDataSources();
		LogUtil.e(TAG, "mListTitle = " + mListTitle);
		if (mListTitle == null) {
			mListTitle = new ArrayList<Device>();
		}
		addDataSources(mListTitle, LOCAL_DEVICE);
		LogUtil.e(TAG, "mListTitle = " + mListTitle.size());
		if (myListAdapterRemount != null) {
			LogUtil.e(TAG, "myListAdapterRemount notifyDataSetChanged 1 "
					+ myListAdapterRemount.getCount());
			myListAdapterRemount.notifyDataSetChanged();
		}
	}

	/**
	 * Merges a source list into uiList. LOCAL puts the first local device at index 0, replacing
	 * whatever is there, and does nothing for an empty list. REMOTE drops the local entry when
	 * Wi-Fi is not connected, removes every remote entry, then appends each non-null device not
	 * already present by equals. For example, uiList [L, R1, R2] with remote [R2, R3] on Wi-Fi
	 * becomes [L], then [L, R2, R3].
	 */
	private void addDataSources(List<Device> list, int flag) {

		if (list != null) {
			// Only reached when uiList was null; the list is copied and not sorted.
			if (null == uiList) {
				uiList = new ArrayList<Device>(list);
				LogUtil.e(TAG, "uiList 1 = " + uiList.size());
			} else {
				// the local device always occupies the first slot
				if (flag == LOCAL_DEVICE) {
					if (list.size() > 0) {
						if (uiList.size() > 0) {
							uiList.set(0, list.get(0));
						} else {
							uiList.add(list.get(0));
						}
					}
				} else if (flag == REMOTE_DEVICE) {
					if (uiList.size() > 0) {
						// Without Wi-Fi the local device is unreachable, so its entry is removed
						// before the remote devices are merged.
						if ((!CommonUtil.checkWiFiConnected(this))
								&& (null != uiList.get(0))
								&& uiList.get(0).isLocal) {
							uiList.remove(0);
						}

						// Iterating backwards keeps indexes valid while remote entries are
						// removed.
						for (int i = uiList.size() - 1; i >= 0; i--) {
							if (!uiList.get(i).isLocal) {
								uiList.remove(i);
							}
						}
					}

					// isDeviceExist returns true for null, so no null devices are added.
					for (Device device : list) {
						if (device != null) {
							if (!isDeviceExist(device)) {
								uiList.add(device);
							}
						}
					}
				}

				LogUtil.e(TAG, "uiList 2 = " + uiList.size());
				// Collections.sort is stable, so devices the comparator ranks equal keep the order
				// built above.
				Sort(uiList);
			}
		}
	}

	/**
	 * Sorts the list in place with Collections.sort and the comparator below; a null list is
	 * ignored.
	 */
	private void Sort(List<Device> list) {
		if (list != null) {
			Comparator<Device> comparator = new Comparator<Device>() {
				public int compare(Device device1, Device device2) {
					if (device1 == null || device2 == null) {
						return 0;
					}
					if (!device1.isLocal && !device2.isLocal) {
						if (device1.isLocal && !device2.isLocal) {
							return -1;
						} else if (device1.isLocal || !device2.isLocal) {
							return 0;
						}
						return 1;
					}
					return 0;
				}
			};
			Collections.sort(list, comparator);
		}
	}

	/**
	 * Checks uiList by equals. A null device or a null uiList reports true, so callers skip adding
	 * in those cases.
	 */
	public boolean isDeviceExist(Device device) {
		if (device == null || uiList == null) {
			return true;
		}
		for (Device iterator : uiList) {
			if (iterator != null && iterator.equals(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the pull-to-refresh spinner, then rebuilds uiList in a fixed order: the local slot
	 * first, then the remote entries, which addDataSources places after it.
	 */
	private void updateUiState() {
		listDeviceRemount.onRefreshComplete();
		refreshContentList();
		refreshReContentList();
	}

	/**
	 * Starts PollingManager with the two cached task objects, so repeated starts reuse the same
	 * handlers.
	 */
	private void refreshRateAndDevice() {
		if (mPollingManager != null) {
			mPollingManager.start(getRateTask(), getOnlineTask());
		}
	}





	/**
	 * Creates the rate task once and returns the same object afterwards, so start, registTask and
	 * stopTask all refer to one instance. It is built with 2 * 1000 ms. Each run fetches the WAN
	 * rate and, with MControl support, memory use; onTimeout unregisters this task.
	 */
	public PollingManager.PollingHandler getRateTask() {
		if (rateTask != null) {
			return rateTask;
		}

		rateTask = new PollingManager.PollingHandler(mHandler, 2 * 1000) {

			@Override
			public void onTimeout() {
				mPollingManager.stopTask(this);
			}

			@Override
			public void doSomething() {
				getRate();
				if (isSupportMagicBox) {
					getHardwareInfo();
				}
			}
		};

		return rateTask;
	}

	/**
	 * Creates the host-count task once, built with 10 * 1000 ms, and returns the same object
	 * afterwards; each run queries the host list through showDeviceOnline, and onTimeout
	 * unregisters it.
	 */
	public PollingManager.PollingHandler getOnlineTask() {
		if (onlineTask != null) {
			return onlineTask;
		}

		onlineTask = new PollingManager.PollingHandler(mHandler, 10 * 1000) {

			@Override
			public void onTimeout() {
				mPollingManager.stopTask(this);
			}

			@Override
			public void doSomething() {
				showDeviceOnline(HomeActivityNew.this);
			}
		};

		return onlineTask;
	}

	/**
	 * Fetches the WAN rate once for the local polling path and for onActivityResult. Unlike the
	 * multi-get path, the first sample is shown as received. A connected rate is shown only when
	 * DeviceManager exists; a failure only logs.
	 */
	private void getRate() {
		WanWizardController mWanWizardController = new WanWizardController();
		mWanWizardController.getInfo(new IControllerCallback() {

			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {
				LogUtil.d(TAG, "Wan onRequestFailure");
			}

			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				if (obj != null) {
					WanBean bean = (WanBean) obj;
					mIsWanConnected = bean.isConnected();
					if (mIsWanConnected) {
						if (deviceMng != null) {
							updateDownRate(bean.DownBandwidth, true);
						}
					} else {
						LogUtil.d(TAG, "Wan offline");
						updateDownRate(0, false);
					}
				}
			}
		});
	}

	/**
	 * Fetches memory and CPU use once and shows the memory figure; a failure or a result of
	 * another type leaves the label as it was.
	 */
	public void getHardwareInfo() {
		LogUtil.e(TAG, "getHardwareInfo ");
		CpuandmemController cpuandmemCrl = new CpuandmemController();
		cpuandmemCrl.getInfo(new IControllerCallback() {

			@Override
			public void onRequestFailure(int controlId, int errorResult,
					Object obj) {
				LogUtil.e(TAG, "getHardwareInfo  mem and cpu fail");

			}

			@Override
			public void onRequestSuccess(int controlId, int code, Object obj) {
				if (null != obj && obj instanceof HardwareInfo) {
					HardwareInfo bean = (HardwareInfo) obj;
					LogUtil.e(TAG, "getHardwareInfo Mem = "
							+ bean.getMemUtilizationRate() + "CPU"
							+ bean.getCpuUtilizationRate());
					updateMemoryTxt(bean.getMemUtilizationRate());
				}
			}
		});
	}

	/**
	 * No action; the result of the interactive login is handled in onFinish.
	 */
	@Override
	public void onLogin(CloudAccount[] accounts, int status) {
		LogUtil.e(TAG, "onLogin  ");
	}

	/**
	 * Clears the cached account, stops the refresh spinner and resets the account label. The error
	 * toast is skipped only for error code 3002 and shown when errStatus is null.
	 */
	@Override
	public void onLoginError(ErrorStatus errStatus) {
		LogUtil.e(TAG, "onLoginError  ");
		closeProgressDialog();
		CloudAccount cloudAccount = null;
		Cache.getCache().saveAccount(cloudAccount, this);
		listDeviceRemount.onRefreshComplete();
		// A null errStatus shows the error toast as well.
		if ((null == errStatus)
				|| (errStatus.getErrorCode() != 3002)) {
			ToastUtil.showShortToast(this, R.string.account_login_error);
		}
		refreshAccountLable();
	}

	/**
	 * Handles the end of the interactive cloud login. The returned account is cached first, then
	 * cleared again if the bundle is missing or reports failure, with a toast and a reset label.
	 * On success it shows a progress dialog, clears the offline flag and loads the remote list.
	 */
	@Override
	public void onFinish(Bundle bundle, CloudAccount mCloudAccount) {
		LogUtil.e(TAG, "onFinish  ");

		LogUtil.e(TAG, " 3 saveAccount cloudAccount = " + mCloudAccount);
		// The account is cached before the bundle is checked; both failure branches below
		// overwrite it with null.
		Cache.getCache().saveAccount(mCloudAccount, this);
		if (bundle == null) {
			LogUtil.e(TAG, "onAuthComplete  bundle == null");
			closeProgressDialog();
			CloudAccount cloudAccount = null;
			LogUtil.e(TAG, " 2 saveAccount cloudAccount = " + cloudAccount);
			Cache.getCache().saveAccount(cloudAccount, this);
			listDeviceRemount.onRefreshComplete();
			ToastUtil.showShortToast(this, R.string.account_login_error);
			refreshAccountLable();
			return;
		}
		boolean isSuccess = bundle.getBoolean("isSuccess");
		Cache.getCache().setDeviceId(mCloudAccount.getDeviceId());
		Cache.getCache().setDeviceType(mCloudAccount.getDeviceType());
		// mIsOffline is cleared before showRemoteList, so the account label shows the account name
		// when searchComplete refreshes it.
		if (isSuccess) {
			LogUtil.e(TAG, "onAuthComplete  isSuccess");
			showProgDialog(getString(R.string.remote_control_title),
					getString(R.string.get_list__msg));
			LogUtil.e(TAG, "onAuthComplete  1");
			mIsOffline = false;
			showRemoteList();
		} else {
			LogUtil.e(TAG, "onAuthComplete  fail");
			closeProgressDialog();
			CloudAccount cloudAccount = null;
			LogUtil.e(TAG, " 2 saveAccount cloudAccount = " + cloudAccount);
			Cache.getCache().saveAccount(cloudAccount, this);
			listDeviceRemount.onRefreshComplete();
			ToastUtil.showShortToast(this, R.string.account_login_error);
			refreshAccountLable();
			return;
		}
	}

	@Override
	public void onLogout(CloudAccount[] accounts, int status) {
		LogUtil.e(TAG, "onLogout  ");
	}

	@Override
	public void onFinish(CloudAccount[] accounts) {
		LogUtil.e(TAG, "onFinish  ");
	}

	/**
	 * Same cleanup as a failed login: clear the cached account, stop the spinner, toast and reset
	 * the label.
	 */
	@Override
	public void onAuthError(ErrorStatus errStatus) {
		closeProgressDialog();
		CloudAccount cloudAccount = null;
		LogUtil.e(TAG, " 2 saveAccount cloudAccount = " + cloudAccount);
		Cache.getCache().saveAccount(cloudAccount, this);
		listDeviceRemount.onRefreshComplete();
		ToastUtil.showShortToast(this, R.string.account_login_error);
		refreshAccountLable();
	}

	public void onAboutClick(View view) {
		goToActivity(AboutActivity.class, false);
	}

	public void onRightMenuClick(View view) {
		menu.showContent();
	}

	/**
	 * Handler for the download manager's messages: codes 1 and 2 close the progress dialog, -1
	 * closes it and shows the download failure toast, and any other code is ignored.
	 */
	private Handler getMyTimeHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null != msg) {
					switch (msg.what) {
					case 1:

						HomeActivityNew.this.closeProgressDialog();
						break;
					case 2:
						HomeActivityNew.this.closeProgressDialog();
						break;
					case -1:
						HomeActivityNew.this.closeProgressDialog();
						ToastUtil.showLongToast(
								HomeActivityNew.this,
								getResources().getText(
										R.string.firm_update_download_failed)
										.toString());
						break;
					default:
						break;
					}
				}
			}

		};
	}

	/**
	 * Toggles the cloud account by the label text. When the label is not the "not logged in" text
	 * it logs out: the saved and cached accounts are cleared, then local mode refreshes the label
	 * and list, while remote mode drops the logged-in device and shows the list. Otherwise it
	 * starts an interactive login.
	 */
	public void onRemoteLogin(final View view) {


		if (deviceTipRe != null) {
			deviceTipRe.setText(getString(R.string.home_no_huawei_wifi));
		}
		if (noDevicetipsRe != null) {
			noDevicetipsRe.setVisibility(View.VISIBLE);
		}
		// The label text is the only state read here, so refreshAccountLable must keep it in step
		// with the cached account for this toggle to choose correctly.
		if (!accountLable.getText().equals(getString(R.string.no_login))) {
			LogUtil.e(TAG, " onRemoteLogin() logout");
			PreUtil.CloudAccountPre.getCloudAccountPreferences(this).saveAccount(
					null);
			CloudAccount cloudAccount = null;
			Cache.getCache().saveAccount(cloudAccount,
					getApplicationContext());
			if (DeviceManager.isbLocal()) {
				refreshAccountLable();
				updateUiState();
			} else {
				DeviceManager.getInstance().setDeviceisLogined(null);
				showMenu(UI_MSG_SHOW_LOCAL_LIST);
			}
		} else {
			LogUtil.e(TAG, " onRemoteLogin() login");
			remoteLogin();
		}

	}

}
