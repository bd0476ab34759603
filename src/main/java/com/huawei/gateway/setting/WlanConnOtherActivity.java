/*
 * Lets the user type a network name, choose no encryption, WEP (with key index and authentication
 * category) or a WPA-style mode, and enter a password, then passes a hand-built WiFiScanResultBean
 * to WlanConnManager. initData creates the text watcher and the connection-state listener, and
 * initView attaches the watcher to the two input fields, so initView relies on initData having run
 * first. The listener is registered in initComplete and onResume and removed only in onDestroy.
 * While a connection is in progress it shows a progress dialog. When the connection finishes, it
 * either returns the SSID to the caller with RESULT_OK or shows a warning dialog. encryptMode,
 * wepEncryIndex and wepEncryptCate are shared by the choice dialogs, the title-menu check and
 * onNext.
 */
package com.huawei.gateway.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.rumate.R;

import java.util.regex.Pattern;

/**
 * 手动连接无线网络界面
 */
public class WlanConnOtherActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DialogCreater.GateWayDialog.IDialogCallback
{
	
	private CustomTitle mTitle;
	private CustomProgressDialog mDialog;
	//登录密码输入框
	private EditText mPwdText;
	//登录密码显示按钮
	private CheckBox mCheckBox;
	//wifi名称输入框
	private EditText mSSidText;
	//选择加密模式布局
	private RelativeLayout mEncryptLayout;
	//输入密码布局
	private LinearLayout mPwdLayout;
	//无线连接管理对象
	private WlanConnManager mManager;
	/**
	 * Receives connection progress from WlanConnManager; built in initData and registered or
	 * unregistered with the lifecycle methods below.
	 */
	private WlanConnManager.WlanConnStateListener mListener;
	/**
	 * Warning dialog for failed connections; it is identified by RESULT_DIALOG_ID and closed from
	 * processDialog.
	 */
	private MultiDialog mResultDialog;
	//提示编辑框内容发生变更
	private TextWatcher mWatcher;
	
	
	/**
	 * Shows the label of the currently chosen encryption mode.
	 */
	private TextView mEncryptMode;
	
	private RelativeLayout mWepEncryCategoryLayout;
	private TextView mWepEncryCateText;
	/**
	 * Used as the checked index of the category dialog, and mapped to "Open", "Shared" or "Auto"
	 * in onNext.
	 */
	private int wepEncryptCate = 0; // 0开放； 1共享； 2自动
	
	/**
	 * Passed to MultiDialog so that processDialog can tell that the callback belongs to the result
	 * dialog.
	 */
	private static final int RESULT_DIALOG_ID = 11;
	
	private static final String TAG = "WlanConnOtherActivity";
	
	 /**
	  * Also the item index in showEncryptMode; any non-zero value requires a password of at least
	  * 8 characters.
	  */
	 private int encryptMode = 0; // 0，无。 1 wep，2 wpa ,默认为0
	 /**
	  * Zero-based; it is displayed and sent as value + 1, so 0 shows as "1" and is sent as key
	  * index 1.
	  */
	 private int wepEncryIndex =0 ;//0-3,1-4;
	 
	 private TextView mWepIndexView;
	 private RelativeLayout mWepIndexLayout;
	 
	/**
	 * Container of the WEP index and category rows; it is visible only while WEP is selected.
	 */
	private LinearLayout mWepLayout;

	
	@Override
	protected void initData()
	{
		// 编辑框内容发生变更，通知Action Bar
		mWatcher = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
			}
			
			@Override
			public void afterTextChanged(Editable arg0)
			{
				// Runs after every edit of the SSID or password field, so the title menu button
				// appears as soon as the input becomes valid.
				checkTitleMenuVisible();
			}
		};
		//无线连接管理对象
		mManager = WlanConnManager.getInstance();
		// Failure dialogs are posted through mHandler; the progress dialog and the result intent
		// are handled directly in the callback.
		mListener = new WlanConnManager.WlanConnStateListener()
		{
			@Override
			public void onConnStateChanged(WlanConnManager.State state, int error, Object obj)
			{
				//连接完成
				if (state == WlanConnManager.State.STATE_CONN_FINISHED)
				{
					// The SSID is read from the field when the connection finishes, not when it
					// started; the final copy is needed by the posted Runnables.
					String ssid = null;
					if (mSSidText != null)
					{
						ssid = mSSidText.getText().toString();
					}
					final String SSID = ssid;
					// Pairs with disableHandleWifiDis in the connecting and reconnecting states
					// below.
					enableHandleWifiDis();
					if (mDialog != null)
					{
						mDialog.dismiss();
					}
					//连接成功
					if (error == 2)
					{
						Intent data = new Intent();
						// The caller receives this fixed status code together with the entered
						// SSID.
						data.putExtra(
								"status",
								-1593835520);
						data.putExtra("ssid", SSID);
						setResult(RESULT_OK, data);
						//退出
						scrollToFinishActivity();
					}
					//连接失败
					else if (error == 3)
					{
					    mHandler.post(new Runnable() {

                    
                        @Override
                        public void run()
                        {
                          // The failure message is formatted with the SSID that was tried.
                          showAlertDialog(getResources().getString(
                                  R.string.wlan_conn_failed, SSID));
							
                        }
                        
                    });
						
					}
					else if (error == 5)
					{
                        mHandler.post(new Runnable() {

                            
							@Override
							public void run()
							{
								showAlertDialog(getResources().getString(
										R.string.wlan_conn_pwd_error));
								
							}
							
						});
					}
				}
				else if (state == WlanConnManager.State.STATE_CONNECTING)
				{
					disableHandleWifiDis();
					// Reuses the single progress dialog; if it is already showing, only its text
					// changes.
					showProgressDialog(getResources().getString(
							R.string.wlan_conn_connecting));
				}
				else if(state == WlanConnManager.State.STATE_RECONN_WIFI)
				{
				    disableHandleWifiDis();
	                // The reconnect tip and the waiting text are concatenated into one message.
	                showProgressDialog(getResources().getString(
	                        R.string.reconnect_tip) + getString(R.string.dialog_waiting));   
				}
			}
		};
	}
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.wlan_conn_other_activity);
		mEncryptLayout = (RelativeLayout) findViewById(R.id.wlan_conn_encrypt);
		mEncryptLayout.setOnClickListener(this);
		
		mPwdLayout = (LinearLayout) findViewById(R.id.layout_input_pwd);
		mPwdText = (EditText) findViewById(R.id.wlan_edt_pwd);
		// Both fields share one watcher, so typing in either one re-checks whether the menu button
		// should be visible.
		mPwdText.addTextChangedListener(mWatcher);
		// setFilters replaces any filters declared in the layout with pwdFilter alone.
		mPwdText.setFilters(new InputFilter[] { pwdFilter });
		
		mCheckBox = (CheckBox) findViewById(R.id.wlan_chk_pwd);
		mCheckBox.setOnCheckedChangeListener(this);
		mTitle = (CustomTitle) findViewById(R.id.other_custom_title);
		mSSidText = (EditText) findViewById(R.id.wlan_input_ssid);
		mSSidText.addTextChangedListener(mWatcher);
		// Created up front; showProgressDialog creates a new one only if this reference is null.
		mDialog = new CustomProgressDialog(this);
		mResultDialog = new MultiDialog(this);
		
		mEncryptMode = (TextView) findViewById(R.id.wlan_encry);
		
		mWepLayout = (LinearLayout) findViewById(R.id.wep_encrypt_layout);
		
		mWepIndexView = (TextView) findViewById(R.id.wlan_encry_wep_index);

		mWepIndexLayout = (RelativeLayout) findViewById(R.id.wlan_conn_encrypt_index_wep);
		mWepIndexLayout.setOnClickListener(this);
		
		mWepEncryCategoryLayout = (RelativeLayout) findViewById(R.id.wlan_conn_encrypt_category_wep);
		mWepEncryCategoryLayout.setOnClickListener(this);

		mWepEncryCateText = (TextView) findViewById(R.id.wlan_encry_category_wep);

	}
	
	@Override
	protected void initComplete()
	{
		if (mManager != null)
		{
		    // Registration also happens in onResume; only onDestroy unregisters.
		    mManager.registerStateListener(mListener);	
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mManager != null)
		{
            mManager.registerStateListener(mListener);    
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (mManager != null)
		{
			// Removed before the activity is destroyed, so the manager stops calling back into
			// this screen.
			mManager.unregisterStateListener(mListener);
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the replacement text for source[start, end). For a SpannableStringBuilder it edits
	 * the source in place; otherwise it builds a new string.
	 */
	InputFilter pwdFilter = new InputFilter()
	{
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned target, int dstart, int dend)
		{
			if (source instanceof SpannableStringBuilder)
			{
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
				// Walks backwards so that each delete does not shift characters that have not been
				// checked yet; for example, typing "aé" leaves "a".
				for (int i = end - 1; i >= start; i--)
				{
					char currentChar = source.charAt(i);
					//过滤非可打印ASCII字符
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
	
	/**
	 * Each of the three clickable rows opens its own single-choice dialog.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.wlan_conn_encrypt_index_wep:
			showWEPEncryptIndex();
			break;
		case R.id.wlan_conn_encrypt_category_wep: 
			showWEPEncryptCate();
			break;
		case R.id.wlan_conn_encrypt: {
			showEncryptMode();
			break;
		}
		default:
			break;
		}
	}
	
	private void showEncryptMode()
	{
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		// The item order matches the encryptMode values 0 none, 1 WEP, 2 AES label.
		String[] items = { getResources().getString(
				R.string.wlan_conn_encry_none), 
				getResources().getString(
						R.string.wlan_conn_encry_wep),
			     getResources().getString(
					R.string.wlan_conn_encry_aes) };
		
		final int checkedItem = encryptMode;
		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Tapping the item that is already checked does nothing and leaves the
						// dialog open.
						if (checkedItem != which)
						{
							
							// Stored before changeEncryptMode so that checkTitleMenuVisible,
							// called at its end, sees the new mode.
							encryptMode = which;
							changeEncryptMode(which);
							dialog.dismiss();
						}
					}
				});
		
		builder.create().show();
		
	}
	private void showWEPEncryptIndex(){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		String[] items = {
				"1", 
				"2",
			    "3",
			    "4"};
		
		// The four items are the one-based WEP key indexes; the stored index stays zero-based.
		final int checkedItem = wepEncryIndex;
		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (checkedItem != which)
						{
							
							wepEncryIndex = which ;
							if (mWepIndexView != null)
							{
								// Shown one-based, so choosing the first item displays "1".
								mWepIndexView.setText(wepEncryIndex+1+"");
							}
							dialog.dismiss();
						}
					}
				});
		
		builder.create().show();
	}
	private void showWEPEncryptCate()
	{
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		String[] items = {
				getResources().getString(
						R.string.wlan_conn_encry_wep_open), 
				getResources().getString(
						R.string.wlan_conn_encry_wep_share),
			    getResources().getString(
						R.string.wlan_conn_encry_wep_auto)};
		
		final int checkedItem = wepEncryptCate;
		builder.setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (checkedItem != which)
						{
							
							wepEncryptCate = which ;
							// The label is chosen to match the picked item, with "open" as the
							// fallback.
							String str = getResources().getString(
									R.string.wlan_conn_encry_wep_open);
							if (1 == wepEncryptCate)
							{
								str = getResources().getString(
										R.string.wlan_conn_encry_wep_share);
							}
							if (2 == wepEncryptCate)
							{
								str = getResources().getString(
										R.string.wlan_conn_encry_wep_auto);
							}
							if (mWepEncryCateText != null)
							{
								mWepEncryCateText.setText(str);
							}
							dialog.dismiss();
						}
					}
				});
		
		builder.create().show();
	}
	/**加密方式发生改变*/
	private void changeEncryptMode(int which)
	{
		switch (which)
		{
		case 0:
			if (mPwdLayout != null)
			{
				mPwdLayout.setVisibility(View.GONE);
			}
			mEncryptMode.setText(getResources().getString(
					R.string.wlan_conn_encry_none));
			/*wep类别*/
			if (mWepLayout != null)
			{
				mWepLayout.setVisibility(View.GONE);
			}
			
			
			break;
        // Case 2 appears before case 1, but the order has no effect because every case ends with
        // break.
        case 2: {
            if (mPwdLayout != null)
            {
                    mPwdLayout.setVisibility(View.VISIBLE);
            }
            mEncryptMode.setText(getResources().getString(
                            R.string.wlan_conn_encry_aes));
            /*   wep类别*/
            if (mWepLayout != null)
            {
                    mWepLayout.setVisibility(View.GONE);
            }
            break;
		}
		case 1:
		{
			if (mPwdLayout != null)
			{
				mPwdLayout.setVisibility(View.VISIBLE);
			}
			mEncryptMode.setText(getResources().getString(
					R.string.wlan_conn_encry_wep));
			/*   wep类别*/
			if (mWepLayout != null)
			{
				mWepLayout.setVisibility(View.VISIBLE);
			}
		
			break;
		}
		default:
			break;
		}
		
		//判断标题菜单按钮是否可见
		checkTitleMenuVisible();
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Unchecked masks the password; checked shows it as plain text. Only the input type
		// changes, and the text is kept.
		if (!isChecked)
		{
			mPwdText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else
		{
			mPwdText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
	
	/**
	 * Mirrors the validation in onNext: mode 0 needs a non-empty SSID, while modes 1 and 2 also
	 * need a password of at least 8 characters. For example, a 7-character password keeps the
	 * button hidden.
	 */
	private void checkTitleMenuVisible()
	{
		boolean visible = false;
		if (mTitle != null)
		{
			switch (encryptMode)
			{
			case 0:
				if (mSSidText != null
						&& !TextUtils.isEmpty(mSSidText.getText().toString()))
				{
					visible = true;
				}
				break;
			case 1:
			case 2:
				if (mSSidText != null
						&& !TextUtils.isEmpty(mSSidText.getText().toString())
						&& mPwdText != null
						&& mPwdText.getText().toString().length() >= 8)
				{
					visible = true;
				}
				break;
			default:
				break;
			}
		}
		mTitle.setMenuBtnVisible(visible);
	}
	
	/**
	 * If no view has focus or the service call throws, the exception is swallowed and the keyboard
	 * stays as it is.
	 */
	private void hideSoftKeyboard(boolean isHide)
	{
		if (isHide)
		{
			try
			{
				//关闭键盘
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			catch (Exception e)
			{
				return;
			}
		}
	}
	
	
	
	/**
	 * 提交用户输入的信息
	 * @param view
	 */
	public void onNext(View view)
	{
	    
	    
		// When mManager is null, nothing is validated or sent.
		if (mManager != null)
		{
			String ssid = null;
			String pwd = null;
			if (mSSidText != null)
			{
				ssid = mSSidText.getText().toString();
				// An empty SSID shows an inline error on the field and stops before any dialog or
				// connection attempt.
				if (TextUtils.isEmpty(ssid))
				{
					mSSidText.setError(getResources().getString(
							R.string.wifi_set_ssidfail));
					return;
				}
			}
			// Matches one character from the common CJK ideograph range; any such character
			// rejects the password.
			Pattern pp = Pattern.compile("[\u4e00-\u9fa5]");
			// The password is read only for encrypted modes; in mode 0, pwd stays null.
			if (encryptMode != 0 && mPwdText != null )
			{
				pwd = mPwdText.getText().toString();
                // The length check runs before the character check, so a short password containing
                // Chinese characters reports the length error.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 8)
                {
                    mPwdText.setError(getResources().getString(
                            R.string.wifi_set_pw_length_fail));
                    return;
                }
				if(pp.matcher(pwd).find())
                {
                    mPwdText.setError(getResources().getString(
                            R.string.wifi_set_pwfail));
                    return;
                }
			}
			// The progress dialog is shown before the bean is built and the connection starts.
			showProgressDialog(getResources().getString(
					R.string.wlan_conn_connecting));
			WiFiScanResultBean scanBean = new WiFiScanResultBean();
			scanBean.WifiSsid = ssid;
			scanBean.AddManuel = 1;// 手动添加的
			scanBean.ID = "";
			scanBean.BSSID = "";
            switch (encryptMode)
            {  // 加密模式 0，无。 1 wep，2 wpa,
            // Open network: no password fields are set, and WifiNeedPassword is left at its
            // default.
            case 0:
                scanBean.EncryptionType = "NONE";
                scanBean.WifiSecMode = "Open";
                scanBean.WifiAuthMode = "Open";

                break;
            case 1:
                // The WEP EncryptionType is the localized WEP label, not a fixed constant.
                scanBean.EncryptionType = getResources().getString(R.string.wlan_conn_encry_wep);
                scanBean.WifiAuthMode = "Open";
                scanBean.WifiSecMode = "Open";
                String str = "Open";
                // Maps wepEncryptCate 0/1/2 to "Open"/"Shared"/"Auto"; any other value stays
                // "Open".
                if (1 == wepEncryptCate)
                {
                    str = "Shared";
                }
                if (2 == wepEncryptCate)
                {
                    str = "Auto";
                }
                scanBean.WepEncyptionMode = str;// describe  "开放/共享/自动"
                // Converted to the one-based key index; for example, stored 2 is sent as 3.
                scanBean.WepEncyptionIndex = wepEncryIndex + 1;
                scanBean.WepKey = pwd;
                scanBean.WifiNeedPassword = 1;
                break;
            case 2:
                // For this mode the password goes into wifiwisprpwd, not WepKey, and both the auth
                // and security modes take the AES label text.
                scanBean.wifiwisprpwd = pwd;
                scanBean.WifiNeedPassword = 1;
                scanBean.WifiAuthMode = getResources().getString(R.string.wlan_conn_encry_aes);
                scanBean.WifiSecMode =  getResources().getString(R.string.wlan_conn_encry_aes) ;
                scanBean.EncryptionType = "TKIPAES";
                
                break;
            default:
                break;
            }

			//隐藏键盘
			hideSoftKeyboard(true);
			//连接
			mManager.connectManual(scanBean);
		}
	}
	
	/**
	 * Reuses one dialog instance. A newly created dialog cannot be dismissed by touching outside
	 * it; the dialog built in initView keeps its default.
	 */
	private void showProgressDialog(String msg)
	{
		if (mDialog != null)
		{
			mDialog.setMessage(msg);
		}
		else
		{
			mDialog = new CustomProgressDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(msg);
		}
		// Prevents showing the dialog twice or showing it while the activity is finishing.
		if (!mDialog.isShowing() && !isFinishing())
		{
			mDialog.show();
		}
	}
	
	private void showAlertDialog(String msg)
	{
		// A failure reported while the warning is already up is dropped, not queued.
		if (mResultDialog != null && !mResultDialog.isShowing()
				&& !isFinishing())
		{
			mResultDialog.showDialog(getString(R.string.dialog_warning_title),
					msg, this, null, RESULT_DIALOG_ID, R.string.btn_ok);
		}
	}
	
	@Override
	public void processDialog(int id, View v, int btn)
	{
		switch (id)
		{
		// Any button of the result dialog simply closes it; the user stays on this screen to
		// retry.
		case RESULT_DIALOG_ID:
			if (mResultDialog != null)
			{
				mResultDialog.close();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * No action is needed when a dialog is dismissed.
	 */
	@Override
	public void onDismiss(int id)
	{
		
	}
	
}
