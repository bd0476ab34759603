/*
 * Runs the router inspection screen: it starts an Inspection that reports through mHandler,
 * animates a 0–100 counter with a 10 ms Timer, then shows a scored list of check results built
 * from DataSta.resultArry. Refresh messages raise the counter's ceiling and queue item labels, and
 * the finish message lets the timer reach 100 and draw the result list. Each row can start one fix
 * (internet reconnect, firmware upgrade, channel change, firewall on, password change); a
 * successful fix marks its DataSta.resultArry entry as fine, counts it in haveOptimizedSize and
 * redraws. One-key mode chains the fixes: every redraw calls setScore, which calls onKeyOptimize
 * to post the next pending item. The bottom button's tag records whether it cancels, starts
 * one-key mode, shows progress or shares a screenshot, and firmware upgrade progress arrives
 * separately on mUpdateHandler.
 */
package com.huawei.gateway.inspection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HOTAStatusBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.FirewallController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WifiStatusController;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.gateway.setting.WifiSettingActivity;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomAlertDialog;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.control.FirmwareUpdateController;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the dialog callback so MultiDialog button presses reach processDialog with the
 * DIALOG_* ids declared further down.
 */
public class InspectionActivity extends BaseActivity implements DialogCreater.GateWayDialog.IDialogCallback
{
	private final String TAG = "INSPECTION";
	
	private TextView scan;
	private TextView cancel;
	private TextView smalluint;
	private TextView animation_progress;
	/**
	 * Marks the self-posted dot animation messages in mHandler, kept apart from the arg1 values 0,
	 * 1 and 2 that the same handler reads from the inspection.
	 */
	private final int DOTANIMATE = 99;
	private ImageView rotateImage;
	private ImageView[] dotImage;
	private TextView optimizeText;
	private ArrayList<String> checkList = new ArrayList<String>();
	/**
	 * Current value of the on-screen counter. It is advanced by the timer thread and shown on the
	 * UI thread.
	 */
	private int progress = 0;
	/**
	 * Ceiling the timer may count up to. Refresh messages lower or raise it to their arg2, and the
	 * finish message sets it to 100.
	 */
	private int maxEnd = 100;
	/**
	 * Total shown to the user. initResult clamps it to the range 0..100.
	 */
	private int scoreNo; //分数
	private Inspection inspection;
	private ListView resultList ;
	private final int basecode = 9999;
	private final int requestCode_wifipassword = 10001;
	/**
	 * While true, dismissOptimizeDialog leaves the progress dialog open between items, and
	 * onKeyOptimize keeps posting the next one.
	 */
	boolean isOneKeyOptimize = false;	//表示当前是否进入"一键优化"中
	private List<Model> OptimizeList = new ArrayList<Model>();	//表示需要进行优化的项（对于初始状态）
	private List<Model> autoOptimizeList = new ArrayList<Model>();	//表示需要一键优化的项
	private LinearLayout inspect_progress;
	private CustomTitle title;
	private String[] platList;
	private Boolean isComplete = false;
	private Boolean isWaitingForTimer = false;
	private Boolean isActivityFinished = false;
	private Handler mHandler; //检查Handler
	private boolean dotAnimate = false;
	private boolean isShare = false;
	private Timer timer;
	/**
	 * Rebuilt by initResult on every redraw from entries whose status is not OK. Its size is the
	 * denominator of the "fixed x of y" text.
	 */
	private List<Model> shouldOptimizeList = new ArrayList<Model>();
	/**
	 * Rebuilt together with shouldOptimizeList. It holds the entries whose status is OK and is
	 * listed after the items that need fixing.
	 */
	private List<Model> normalStatusList = new ArrayList<Model>();
	private Context mContext;
	private int haveOptimizedSize = 0; //真正优化了多少项
	/**
	 * Filled asynchronously by getCurrentWifiSsidPw and used to rejoin the same network after a
	 * channel change or a firmware reboot. Both stay null until the router's WLAN list answers
	 * with a matching SSID.
	 */
	private String currentPw,currentSsid;
	private CustomProgressDialog dialog;
	
	
	/**
	 * These four strings are stored as the tag of the bottom button, and its click listener
	 * branches on them. The usual flow is cancel, then onkeyoptimize, then showResult; the button
	 * moves to share when nothing needs fixing.
	 */
	private final String optimizeTag = "onkeyoptimize";
	private final String showResultTag = "showResult";
	private final String cancelTag = "cancel";
	private final String shareTag = "share";
	
	/**
	 * Each entry is a one-key map from an end progress, written as a string, to the label of the
	 * item being checked. setPrgs shows the head label until the counter reaches that key.
	 */
	private Queue<HashMap<String, String>> queue = new LinkedList<HashMap<String, String>>();  
	
	/**
	 * Capability set of the bound device, or the default set. updateSuccess reads its reboot time.
	 */
	private DeviceCapability cap;
	
	/**
	 * Renders result rows. A row's layoutId picks both the button text and the fix it starts: 0
	 * internet, 1 firmware, 2 channel, 3 firewall, 4 password.
	 */
	public class MyAdapte extends BaseAdapter
	{
		Context mcontext; //当前的context
		
		List<Model> data; //模型数据
		
		public MyAdapte(List<Model> resultList, Context context)
		{
			this.data = resultList;
			this.mcontext = context;
		}
		public List<Model> getData()
		{
			return data;
		}

		public void setData(ArrayList<Model> data)
		{
			this.data = data;
		}
		
		public Context getMcontext()
		{
			return mcontext;
		}

		public void setMcontext(Context mcontext)
		{
			this.mcontext = mcontext;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final Model model = data.get(position); //单项数据
			Viewholder holder;
			
			// Inflates a row and caches its child views only when no recycled view is passed in.
			// Otherwise the cached holder is read back from the tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.inspectioninfo, null);
				holder = new Viewholder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.button = (Button) convertView.findViewById(R.id.buttonOptimize);
				holder.item = (TextView) convertView.findViewById(R.id.inspection_description);
				holder.decpt = (TextView) convertView.findViewById(R.id.inspection_result);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Viewholder) convertView.getTag();
			}
			
			// Button text is chosen by layoutId. An id outside 0–4 keeps whatever text the
			// recycled view last had.
			if (model.getLayoutId() == 0)
				holder.button.setText(getResources().getString(R.string.inspection_button_conn)); //设置按钮文字
			
			if (model.getLayoutId() == 1)
				holder.button.setText(getResources().getString(R.string.inspection_update)); //设置按钮文字
			
			if (model.getLayoutId() == 3)
				holder.button.setText(getResources().getString(R.string.inspection_openfirewall)); //设置按钮文字
			
			if (model.getLayoutId() == 2)
				holder.button.setText(getResources().getString(R.string.inspection_button_optimze)); //设置按钮文字
			
			//密码修改按钮
			if(model.getLayoutId() == 4)
				holder.button.setText(getResources().getString(R.string.inspection_changepw));
			
			// An empty item title hides the title line instead of showing a blank row.
			if("".equals(model.getItem()))
			{
				holder.item.setVisibility(View.GONE);
			}
			else
			{
				holder.item.setText(model.getItem()); //设置项内容
				holder.item.setVisibility(View.VISIBLE);
			}
			
			// The button starts hidden and is shown again only for rows that still need fixing.
			holder.button.setVisibility(View.GONE);
			
			holder.decpt.setVisibility(View.VISIBLE);
			
			// Rows needing a fix show their bad_string and a button in place of the status icon.
			// Rows that are fine show their ok_string and their drawable icon.
			if (model.isShouldOptimize())
			{
				holder.decpt.setText(model.getBad_string());
				holder.decpt.setTextAppearance(mcontext, R.style.black_14sp_65alpha);
				holder.button.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			}
			else
			{
				holder.decpt.setText(model.getOk_string());
				holder.button.setVisibility(View.GONE);
				holder.image.setImageResource(model.drawable);
				holder.image.setVisibility(View.VISIBLE);
			}
			
			// The firmware row turns red (#f53306) when its ok_string is the firmware error text,
			// and the password row turns red for the two weakest password texts. Each else branch
			// reapplies the normal style, so a recycled view does not keep the red of an earlier
			// row.
			if(model.getLayoutId() == 1)
			{
				if(TextUtils.equals(model.getOk_string(), getString(R.string.inspection_fireware_err)))
				{
					holder.decpt.setTextColor(Color.parseColor("#f53306"));
				}
				else
				{
					holder.decpt.setTextAppearance(mcontext, R.style.black_14sp_65alpha);
				}
			}
			else if(model.getLayoutId()==4)
			{
				if(model.getBad_string().equals(getResources().getString(R.string.inspection_pw_0)) 
						|| model.getBad_string().equals(getResources().getString(R.string.inspection_pw_1)) )
				{
					holder.decpt.setTextColor(Color.parseColor("#f53306"));
				}
				else
				{
					holder.decpt.setTextAppearance(mcontext, R.style.black_14sp_65alpha);
				}
			}
			else 
			{
				holder.decpt.setTextAppearance(mcontext, R.style.black_14sp_65alpha);
			}
					
			// For the internet row, the placeholder ok_string "NO RATE" is replaced by the plain
			// "internet OK" text.
			if(model.getLayoutId() == 0 && model.getOk_string().equals("NO RATE") )
				holder.decpt.setText(R.string.inspection_internet_ok);
			
			// The listener is set on every bind so it captures this row's model. It clears
			// isOneKeyOptimize so a manual fix closes its own progress dialog when it ends.
			holder.button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isOneKeyOptimize = false;

					//网络问题
					if (model.getLayoutId() == 0)
						optimzeInternet(); 
					
					if (model.getLayoutId() == 1)
						upgradeFirmware();
					
					//开启防火墙
					if (model.getLayoutId() == 3)
						openFirewall();
					
					//优化信道
					if (model.getLayoutId() == 2)
						optimizeWifiChannal();
					
					//修改无线密码
					if (model.getLayoutId() == 4)
						changePw();
				}
			});

			return convertView;
		}
	}

	static class Viewholder
	{
		ImageView image;
		TextView item;
		Button button;
		TextView decpt;
	}

	/**
	 * The share platform labels in platList share their index order with the icon array in
	 * showShareDialog and the platform names in authorize_share.
	 */
	@Override
	protected void initData() 
	{
		mContext = this;
		isActivityFinished = false;
		rMultiDialog = new MultiDialog(this);
		
		dialog = new CustomProgressDialog(this);		
		dialog.setCanceledOnTouchOutside(false);
		
        ShareSDK.initSDK(InspectionActivity.this);  //初始化sdk
        platList = new String[]{ getResources().getString(R.string.sinaweibo), getResources().getString(R.string.tencentweibo),getResources().getString(R.string.wechat), getResources().getString(R.string.wechatmoments)};
	}

	/**
	 * Builds the view references and listeners, starts the rotating scan image and creates
	 * mHandler. mHandler must exist before initComplete passes it to Inspection.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void initView() 
	{
		setContentView(R.layout.inspection_activity);

		scan = (TextView) findViewById(R.id.scaning);
		animation_progress = (TextView) findViewById(R.id.animation_progress);
		smalluint = (TextView) findViewById(R.id.smalluint);
		optimizeText = (TextView) findViewById(R.id.insperct_in_optimize_text);
		
		cancel = (TextView) findViewById(R.id.insperct_cancal);
		cancel.setTag(cancelTag);
		rotateImage = (ImageView) findViewById(R.id.animation_layer);
		title = (CustomTitle) findViewById(R.id.custom_title);
		title.setBackgroundColor(0);
		title.setMenuBtnVisible(false);
		// Tapping the title counts toward the rapid-tap gesture in toSpeedTestActivity.
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSpeedTestActivity();
			}
			
		});
		
		dotImage = new ImageView[] { (ImageView) findViewById(R.id.imageView1),
				(ImageView) findViewById(R.id.imageView2),
				(ImageView) findViewById(R.id.imageView3),
				(ImageView) findViewById(R.id.imageView4),
				(ImageView) findViewById(R.id.imageView5) };

		resultList = (ListView) findViewById(R.id.resultList);
		inspect_progress = (LinearLayout) findViewById(R.id.inspect_progress);
		
		// Dispatches on the button's tag. The tag, not the button text, decides what a press does.
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tag = (String) cancel.getTag();
				if(tag!=null)
				{
					if(tag.equals(cancelTag))
					{
						InspectionActivity.this.onBackPressed();
					}
					else if(tag.equals(optimizeTag)) //一键优化中...
					{
						// Switches the tag to showResult first, so changeBtnStatus hides the
						// button and shows the progress text on the following redraws.
						isOneKeyOptimize = true; //进行中
						cancel.setTag(showResultTag);
						//把所有需要优化的项进行复制
						OptimizeList = new ArrayList<Model>(shouldOptimizeList);
						// Only internet (0), firewall (3) and channel (2) items are fixed
						// automatically. Firmware and password items need the user, so they stay
						// in the list for manual fixing.
						for (Model m : OptimizeList)
							if (m.getLayoutId() == 0 || m.getLayoutId() == 3 || m.getLayoutId() == 2) 
								autoOptimizeList.add(m);

						// With nothing automatic to do, the user is told to fix the rest by hand,
						// and the "fixed x of y" text is shown at once.
						if(autoOptimizeList.size() > 0)
						{
							onKeyOptimize();
						}
						else
						{
							ToastUtil.showShortToast(mContext, getString(R.string.share_manual_optimize));
							cancel.setVisibility(View.GONE);
							cancel.setTag(showResultTag);
							optimizeText.setVisibility(View.VISIBLE);
							optimizeText.setText(getString(R.string.share_result, haveOptimizedSize, shouldOptimizeList.size()));
						}
					}
					else if(tag.equals(showResultTag))
					{
					}
					else if(tag.equals(shareTag))
					{
						share();
					}
				}

			}
		});

		// 画面展示
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.scanning);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null)
			rotateImage.startAnimation(operatingAnim);
		
		initHandler(); 
	}

	/**
	 * isComplete makes this run only once per activity instance; onDestroy resets it. The order
	 * matters: the SSID and password fetch is asynchronous, and the capability set must be ready
	 * before Inspection is built with it.
	 */
	@Override
	protected void initComplete() 
	{
		LogUtil.d(TAG, "initComplete   ");
		if(!isComplete) //初始化未完成
		{
			isComplete = true;
			
			//获取当前无线AP信息
			LogUtil.d(TAG, " "+this);
			getCurrentWifiSsidPw();
			
			//能力集
			intiCapbility();
			
			//开始巡检
			inspection = new Inspection(mHandler, this, cap);
			inspection.beginInspeciton();
			beginDotAnimate();
			initTimer();
		}
	}
	
	//能力集
	private void intiCapbility(){
		Device device = DeviceManager.getInstance().getBindDevice();
		if(device != null)
		{
			cap = device.getDeviceCapability();			
		}
		if(cap == null)
		{
			cap = DeviceCapability.DEFAULT_CAPABILITY;
		}		
	}
	
	/**
	 * arg1 selects the message kind. 2 is a progress refresh, with arg2 as the end progress and
	 * obj as the label; 1 means the inspection is finished; 0 asks for a redraw without touching
	 * the counter; DOTANIMATE drives the dots.
	 */
	private void initHandler()
	{
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				// A refresh moves the timer's ceiling to arg2 and queues the label, so the label
				// is shown while the counter climbs toward arg2.
				if(msg.arg1 == 2)
				{
					LogUtil.d(TAG, "INSPECTION_REFRESH  " + (String)msg.obj + "  " + msg.arg2);
					setMaxEnd(msg.arg2); 
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(String.valueOf(msg.arg2), (String)msg.obj);
					queue.offer(map);
				}
				if(msg.arg1 == 1)
				{
					LogUtil.d(TAG, "INSPECITON_SHOWRESULT  ");
					// The list is not shown here. The timer shows it once the counter reaches 100
					// and sees this flag.
					isWaitingForTimer = true;
					setMaxEnd(100);
				}
				if(msg.arg1 == 0) //update不更新进度条，只更新状态
				{
					LogUtil.d(TAG, "INSPECTION_UPDATE  ");
					showResult();
				}
				if(msg.arg1 == DOTANIMATE)
				{
					if(dotAnimate)
					{
						for (ImageView imageview : dotImage)
						{
							// (int)(Math.random() * 10) gives 0 to 9, so a dot is hidden for 6 to
							// 9: 4 chances in 10 on each tick.
							if((int)(Math.random() * 10) > 5)
								imageview.setVisibility(View.GONE);
							else
								imageview.setVisibility(View.VISIBLE);
						} 
						// Reposts itself every 1000 ms for as long as dotAnimate stays true.
						Message msgs = new Message();
						msgs.arg1 = DOTANIMATE;
						mHandler.sendMessageDelayed(msgs, 1000);
					}
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onBackClick(View v) //title
	{
		onBackPressed();
	}
	
	/**
	 * Stops the inspection, the scan animation, the timer and the dots before leaving, so none of
	 * them keeps updating a finishing screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(inspection != null)
			inspection.stopInspection();
		rotateImage.clearAnimation();
		timer.cancel();
		stopDotAnimate();
		
		super.onBackPressed();
	}
	
	/**
	 * Called on the UI thread by the timer task when the counter has reached 100 and the
	 * inspection has finished.
	 */
	private void inspectDatefinish()
	{	
		timer.cancel();
		rotateImage.clearAnimation();
		rotateImage.setVisibility(View.GONE);
		showResult();
	}
	
	/**
	 * Because setScore runs after every redraw, it is the hook that moves one-key mode to its next
	 * item once a fix has redrawn the list.
	 */
	private void setScore()
	{
		smalluint.setText(getString(R.string.inspection_result_score));
		animation_progress.setText(String.valueOf(scoreNo));
		onKeyOptimize(); //分数设置后继续一键优化
	}
	
	/**
	 * Builds a new adapter from the current DataSta.resultArry each time, so any change to an
	 * entry shows on the next call.
	 */
	private void showResult()
	{
		resultList.setAdapter(new MyAdapte(initResult(), InspectionActivity.this));
		resultList.setVisibility(View.VISIBLE);
		inspect_progress.setVisibility(View.GONE);
		title.setMenuBtnVisible(true);
		
		setScore();
	}
	
	/**
	 * Null entries are skipped. Entries are split by isStatusOk, and their scores are summed onto
	 * a base of 100.
	 */
	private List<Model> initResult()
	{
		List<Model> list_all = new ArrayList<Model>();

		scoreNo = 0;
		normalStatusList.clear();
		shouldOptimizeList.clear();
		for(Model m : DataSta.resultArry)
		{
			if(m!=null)
			{
				if (m.isStatusOk())
					normalStatusList.add(m); // 加入所有正常项
				else
					shouldOptimizeList.add(m); // 按照顺序加入优化项
				
				scoreNo += m.getScore();
			}
		}
		
		// Item scores act as deductions from 100. For example, scores of -10 and -20 give 100 - 30
		// = 70; fixed items are set to 0 and so deduct nothing.
		scoreNo += 100;
		
		// Clamps the total, so a sum below -100 shows 0 and a positive sum shows at most 100.
		if(scoreNo > 100) scoreNo = 100;
		if(scoreNo < 0) scoreNo = 0;
		
		list_all.addAll(shouldOptimizeList); //优化项在前
		list_all.addAll(normalStatusList); //正常项在后
		
		changeBtnStatus();
		return list_all;
	}
	
	/**
	 * With no items to fix, the button becomes Share. Otherwise the current tag decides the next
	 * state: cancel (the first display) becomes onkeyoptimize, and showResult (one-key mode
	 * running) shows the fixed-count text instead of the button.
	 */
	private void changeBtnStatus()
	{
		//没有优化项
		if(shouldOptimizeList.size() < 1)
		{
			cancel.setTag(shareTag);
			cancel.setText(getString(R.string.inspection_result_share));
			cancel.setVisibility(View.VISIBLE);
			optimizeText.setVisibility(View.GONE);
		}
		else //有优化项
		{
			// Refreshes OptimizeList from the entries that still need fixing on every redraw.
			OptimizeList = new ArrayList<Model>(shouldOptimizeList);
			//首次显示时
			if(cancel.getTag().equals(cancelTag)) 
			{
				if (OptimizeList.size() > 0)
				{
					cancel.setTag(optimizeTag);
					cancel.setVisibility(View.VISIBLE);
					optimizeText.setVisibility(View.GONE);
					cancel.setText(getString(R.string.inspection_optimize));
				}
				else
				{
					cancel.setTag(shareTag);
					cancel.setVisibility(View.VISIBLE);
					optimizeText.setVisibility(View.GONE);
					cancel.setText(getString(R.string.inspection_result_share));
				}
			}
			else if (cancel.getTag().equals(showResultTag)) 
			{
				if (OptimizeList.size() > 0)
				{
					//已进入一键优化项目
					cancel.setVisibility(View.GONE);
					optimizeText.setVisibility(View.VISIBLE);
					optimizeText.setText(getString(R.string.share_result, haveOptimizedSize, shouldOptimizeList.size()));
				}
				else 
				{
					cancel.setTag(shareTag);
					cancel.setText(getString(R.string.inspection_result_share));
					cancel.setVisibility(View.VISIBLE);
					optimizeText.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	/**
	 * Reuses the existing dialog and only changes its message. A new one is built if onDestroy has
	 * cleared it, and it is shown only when it is not already showing and the activity is not
	 * finishing.
	 */
	private void showOptimizeDialog(String message)
	{
		if(dialog != null)
			dialog.setMessage(message);
		else
		{
			dialog = new CustomProgressDialog(mContext);	
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(message);
		}
		
		if(!dialog.isShowing() && !isFinishing())
			dialog.show();
	}
	
	/**
	 * In one-key mode the dialog stays up between items. onKeyOptimize clears it once
	 * autoOptimizeList is empty.
	 */
	private void dismissOptimizeDialog()
	{
		if(!isOneKeyOptimize) //单项优化才关闭
			clearDialog();
	}
	
	private void clearDialog()
	{
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Example: with the queue head {"40": label}, any p below 40 shows that label. At p = 40 the
	 * head is dropped, and the next call reads the following entry.
	 */
	private void setPrgs(int p)
	{
		if(animation_progress!=null)
			animation_progress.setText(String.valueOf(p));
		int endProgress = 0;
		String currentItem = "";
		// An empty queue leaves the scanning label unchanged while the number keeps updating.
		if (queue.size() > 0) 
		{
			Iterator iterator = queue.peek().keySet().iterator();
			if (iterator.hasNext())
			{
				String key = iterator.next().toString();			
				// Keys come from String.valueOf(msg.arg2) in mHandler, so they always parse as
				// integers.
				endProgress = Integer.parseInt(key);		
				currentItem= queue.peek().get(key);
			}
			if(p < endProgress)
			{
				if(currentItem!=null && currentItem.length()>0)
				{
					scan.setText(currentItem);
				}
			}
			else 
			{
				queue.poll();
			}
		}
	}
	
		/**
		 * Fires every 10 ms on the Timer thread, so a run from 0 to 100 takes about one second
		 * when maxEnd allows it. UI work is posted through runOnUiThread.
		 */
		private void initTimer()
		{
			timer = new Timer(); 
			timer.schedule(new TimerTask()
			{			
				@Override
				public void run()
				{
					// Finishing needs both conditions: the counter at 100 and the inspection's
					// finish message (arg1 == 1) already received.
					if(progress == 100 && isWaitingForTimer)
					{
						runOnUiThread(new Runnable()
						{							
							@Override public void run() 
							{							
								inspectDatefinish();						
								stopDotAnimate();
							}
						});
					}
					
					// The counter never passes maxEnd. It stalls there until a later refresh or
					// the finish message raises the ceiling.
					if(progress < maxEnd)
					{
						progress++;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								setPrgs(progress);
							}
						});
					}
				}
			}, 0, 10);
		}

	/**
	 * Synchronized because it is called from mHandler on the UI thread, while maxEnd is read on
	 * the timer thread.
	 */
	private synchronized void setMaxEnd(int end)
	{
		this.maxEnd = end;
	}
	

	//改变无线密码
	private void changePw()
	{
		Intent intent = new Intent(this, WifiSettingActivity.class);
		goToActivity(intent, false, requestCode_wifipassword);
	}
	
	//优化信道
	private void optimizeWifiChannal()
	{		
		showOptimizeDialog(getResources().getString(R.string.inspection_optimizingChannal));
		
		//只有wifi状态内容不为空且本地管理才需要优化 
		if(DeviceManager.isbLocal() && Inspection.wifiStatusConten != null)
		{
			//发送自动选信道命令前需要禁用Handlewifidis,否则wifi断开会自动退出当前界面
			disableHandleWifiDis();
			
			postChannal();
		}
		else
		{
			clearDialog();
			showResult();
		}
	}
	
	/**
	 * Asks the router to choose a channel automatically. A reported success leads to a reconnect,
	 * because the change can drop the phone's Wi-Fi link.
	 */
	private void postChannal(){
		WifiStatusController wifistatuscontroller = new WifiStatusController();
		wifistatuscontroller.postChannelSelection(Inspection.wifiStatusConten, new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result)
			{
				// A null result or an unsuccessful ErrorCodeBean counts as a failed change: the
				// dialog is closed and a toast is shown.
				if(result != null)
				{
					ErrorCodeBean err = (ErrorCodeBean)result;
					if(err.isSuccess()) //修改自动后需要重新连接WIFI 
					{
						reConnectWifi();
						return;
					}
					else //优化失败
					{
						clearDialog();
						ToastUtil.showShortToast(mContext,getResources().getString(R.string.inspection_optimizingChannal_bad));
					}
				}
				else
				{
					clearDialog();
					ToastUtil.showShortToast(mContext,getResources().getString(R.string.inspection_optimizingChannal_bad));
				}
				
				// Runs only when no reconnect was started; reConnectWifi's callbacks redraw the
				// list themselves.
				showResult();
			}
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result)
			{
				//不是所有失败都是失败信道优化
				if(CommonUtil.checkWiFiConnected(mContext))
				{
					// If the phone is still on the saved SSID, the request really failed, so
					// automatic exit on Wi-Fi loss is restored. Otherwise the link dropped during
					// the change, and the code rejoins the network.
					String ssid =CommonUtil.getCurrentWifiInfo(mContext)[0].replace("\"", ""); 
					if(ssid.equals(currentSsid))
					{
						clearDialog();
						enableHandleWifiDis();
						showResult();
						ToastUtil.showShortToast(mContext,getResources().getString(R.string.inspection_optimizingChannal_bad));
						return;
					}
				}
				
				//未连接在原wifi上时，重新连接之
				reConnectWifi();
			}
		});
	}
	
	/**
	 * On success the firewall entry, index 3 of DataSta.resultArry, is rewritten as fine with
	 * score 0 and counted. A non-null result that is not a success shows no toast and just
	 * redraws.
	 */
	private void openFirewall()
	{
		showOptimizeDialog(getResources().getString(R.string.inspection_optimizingFirewall));
		
		FirewallController firewallcontroller = new FirewallController();
		firewallcontroller.setFirewallEnable(true, new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result)
			{
				if(result != null)
				{
					ErrorCodeBean err = (ErrorCodeBean)result;
					if(err.isSuccess())
					{
						DataSta.resultArry[3].setDrawable(R.drawable.ic_normal);
						DataSta.resultArry[3].setScore(0);
						DataSta.resultArry[3].setShouldOptimize(false);
						DataSta.resultArry[3].setStatusOk(true);
						DataSta.resultArry[3].ok_string = getResources().getString(R.string.inspection_frwon);
						ToastUtil.showShortToast(mContext, getResources().getString(R.string.inspection_optimizingFirewall_ok));
						
						//此处删除，表示此项已优化
						OptimizeList.remove(DataSta.resultArry[3]);
						
						haveOptimizedSize++;
					}
				}
				else
				{
					ToastUtil.showShortToast(mContext, getResources().getString(R.string.inspection_optimizingFirewall_bad));
				}
				
				// Each path ends with a redraw, and the redraw, through setScore, lets one-key
				// mode continue.
				clearDialog();
				showResult();
			}

			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result)
			{
				clearDialog();
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.inspection_optimizingFirewall_bad));
				showResult();
			}
		});
	}
	
	//保存当前ssid pw
	private void getCurrentWifiSsidPw()
	{
		WlanBasicController controller = new WlanBasicController();
		String ssidFromDevice = CommonUtil.getCurrentWifiInfo(mContext)[0].replace("\"", "");
		IControllerCallback wificallback = new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,Object result)
			{
				ArrayList<WlanBean> wlanList = (ArrayList<WlanBean>) result;
				if (wlanList == null)
				{
					return;
				}
				for (WlanBean wifi : wlanList)
				{																
					if (ssidFromDevice.equals(wifi.getSSID()))
					{
						currentSsid = wifi.getSSID();
						// An open network is stored with an empty password, so the reconnect
						// thread gets "" and not a stale value.
						if (wifi.isOpen())
						{
							currentPw  = "";
						}
						else {
							currentPw  = wifi.getPassword();
						}				
						break;
					}
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result){
				
			}
		};
		controller.getInfos(wificallback);				
	}
	

	//重新连接WIFI 
	private void reConnectWifi()
	{
		if(dialog != null)
			dialog.setMessage(getResources().getString(R.string.reconnect_tip)+getString(R.string.dialog_waiting));
		IControllerCallback callback = new IControllerCallback() {

			@Override
			public void onRequestSuccess(int controllId, int statusCode,Object result) {
				//当前wifi断开，可恢复自动退出界面
				enableHandleWifiDis();
				
				// Being back on the saved SSID means the channel change worked, so the channel
				// entry (index 2) is marked fine and counted. Landing on any other network forgets
				// the devices and returns to home.
				String[] data = CommonUtil.getCurrentWifiInfo(mContext);
				String ssid =data[0].replace("\"", "");
				if(ssid.equals(currentSsid)){
					shouldOptimizeList.remove(DataSta.resultArry[2]);
					DataSta.resultArry[2].setDrawable(R.drawable.ic_normal);
					DataSta.resultArry[2].setScore(0);
					DataSta.resultArry[2].setShouldOptimize(false);
					DataSta.resultArry[2].setStatusOk(true);
					DataSta.resultArry[2].ok_string = getResources().getString(R.string.inspection_channal_ok);
					haveOptimizedSize++;
					
					
					ToastUtil.showShortToast(mContext,getResources().getString(R.string.inspection_optimizingChannal_ok));
					ToastUtil.showShortToast(mContext,getResources().getString(R.string.reconnect_succ));
				}
				else
				{					
					ToastUtil.showShortToast(mContext, getResources().getString(R.string.not_connect_orignal_wifi));
					DeviceManager.getInstance().clearDevices();
					returnToHome();
				}
				clearDialog();
				//等待2秒
				try {
					// Waits 2000 ms before redrawing, which, through setScore, also starts the
					// next one-key item.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showResult();
			}

			// When the thread cannot rejoin, the device list is cleared and the app returns home,
			// as when it lands on another network.
			@Override
			public void onRequestFailure(int controllId, int statusCode,Object result){
				//wifi连接失败，回首页
				enableHandleWifiDis();
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.not_connect_orignal_wifi));
				clearDialog();
				DeviceManager.getInstance().clearDevices();
				returnToHome();
			}
        };
        WifiConnectThread connectThread = new WifiConnectThread(mContext,currentSsid,currentPw,callback,null);
        connectThread.start();
	}

	/**
	 * Every result, whatever its request code, ends in a redraw of the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		if(requestCode == requestCode_wifipassword)		{
			//修改密码的结果返回，成功后参照防火墙处理优化项
			if(resultCode == RESULT_OK)
			{
				// A null password keeps the default rating 1. Otherwise a password score of 0
				// means no deduction and is recorded as 2 (good); any other score maps to 1.
				String pw = data.getExtras().getString("newpassword");
				int wifiPw = 1;
				//根据新密码评分
				if(pw != null) wifiPw = Inspection.calcWifiPasswordScore(pw);
				// Example: if calcWifiPasswordScore returns 0, wifiPw becomes 2 and the password
				// entry (index 4) is marked fine. A return value of -20 leaves wifiPw at 1, and
				// the row stays as it was.
				if(wifiPw == 0) wifiPw = 2;
				else wifiPw = 1;
				
				if(wifiPw == 2) //新密码无扣分
				{
					OptimizeList.remove(DataSta.resultArry[4]); //去除该优化项！！！
					
					//如下是确定性改变
					DataSta.resultArry[4].setDrawable(R.drawable.ic_normal);
					DataSta.resultArry[4].setScore(0);
					DataSta.resultArry[4].setShouldOptimize(false);
					DataSta.resultArry[4].setStatusOk(true); 
					DataSta.resultArry[4].ok_string = mContext.getResources().getString(R.string.inspection_pw_2);
					
					haveOptimizedSize++;
				}
				
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.inspection_changpw_success));
			}
			else
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.inspection_changpw_fail));
		}
		
		showResult();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 功能说明：执行一键优化中的单项优化，并从优化列表中删除该项。
	 * **/
	class optimizeRunnable implements Runnable
	{
		private Model optimizeItem;
		public optimizeRunnable(Model optimizeItem)
		{
			this.optimizeItem = optimizeItem;
		}
		
		@Override
		public void run()
		{
			if(optimizeItem.getLayoutId() == 0) 
			{
				LogUtil.d(TAG, "optimzeInternet  ");
				optimzeInternet();
			}
			if(optimizeItem.getLayoutId() == 3) 
			{
				LogUtil.d(TAG, "openFirewall  ");
				openFirewall();
			}
			if(optimizeItem.getLayoutId() == 2) 
			{
				LogUtil.d(TAG, "optimizeWifiChannal  ");
				optimizeWifiChannal();
			}
				
			// The item leaves OptimizeList as soon as its fix is started, whether or not it later
			// succeeds.
			OptimizeList.remove(optimizeItem);  
		}
	}
	
	/**
	 * Each call posts at most one item, the first in autoOptimizeList still flagged
	 * shouldOptimize, 200 ms later. The next call comes from setScore after that fix redraws the
	 * list.
	 */
	private void onKeyOptimize()
	{
		dismissOptimizeDialog();
		
		if (isOneKeyOptimize)
		{
			//每次只处理一个需要优化的项
			for (Model model : autoOptimizeList)
			{
				if (model.isShouldOptimize())
				{
					optimizeRunnable run = new optimizeRunnable(model); //处理优化
					mHandler.postDelayed(run, 200);
					// Removing inside the for-each is followed at once by return, so the loop
					// never continues over the changed list.
					autoOptimizeList.remove(model);
					return;
				}
			}
			
			if(autoOptimizeList.size() < 1)
				clearDialog();
		}
	}

	//// 优化方法==================================================
	/*
	 * 设置引导重连
	 */
	private void optimzeInternet()
	{
		showOptimizeDialog(getString(R.string.inspection_connect_internet));
		ConnectInternetAuto connectInternet = new ConnectInternetAuto();
		connectInternet.setListener(new ConnectInternetAuto.InternetCallback() {
			
			@Override 
			public void connectedSuccess() {
				inspection.refreshInternetStatus();
				haveOptimizedSize++;
			}
			
			@Override
			public void connectedFail() {
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.connect_failed));
				showResult();
			}
		});
		connectInternet.connect();
	}
	
	private void clearCache()
	{
		
	}
	
	/**
	 * Captures the window, excluding the status bar height, to tmp.jpg under the external storage
	 * "Rumate" folder. The platform dialog opens even when the capture fails; authorize_share
	 * checks isGetScreen later.
	 */
	private void share(){
		Rect frame= new Rect();
		   getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		   statusBarHeight = frame.top;
		String pathRoot = Environment.getExternalStorageDirectory().toString(); 
		screenShootPath = pathRoot+"/Rumate/tmp.jpg";
		isGetScreen = CommonUtil.takeScreenShot(getWindow().getDecorView(),  pathRoot+"/Rumate", "tmp.jpg",statusBarHeight);
		showShareDialog();
	}
	
	int statusBarHeight;
	String screenShootPath;
	
	CustomAlertDialog share_plat_dialog = null;
	/**
	 * Builds a grid with one cell per share platform, pairing the icon array with platList by
	 * index. Tapping a cell closes the dialog and passes the cell position to authorize_share.
	 */
	private void showShareDialog(){

		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle(R.string.inspection_result_share);
		
		View view = LayoutInflater.from(this).inflate(R.layout.share_grid, null);
		builder.setView(view);
		GridView gridview = (GridView)view.findViewById(R.id.sharedGrid);
		ArrayList<HashMap<String, Object>> allItem = new ArrayList<HashMap<String,Object>>();
        //定义一个int数组
        int[] drawable={R.drawable.logo_sinaweibo, R.drawable.logo_tencentweibo, R.drawable.logo_wechat, R.drawable.logo_wechatmoments};
        //把itemImage和itemName遍历出来
        for(int i=0; i<drawable.length; i++)
        {
        	HashMap<String,Object> weibo = new HashMap<String, Object>();
    		weibo.put("imageItem", drawable[i]);
    		weibo.put("textItem", platList[i]);
    		allItem.add(weibo);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, allItem, R.layout.griditem, new String[]{"imageItem", "textItem" }, new int[]
        		{R.id.image_item, R.id.text_item});

		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
		    {
		    	if(share_plat_dialog!=null && share_plat_dialog.isShowing())
		    		share_plat_dialog.dismiss();
		    	authorize_share(position);
		    }
		});
		
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share_plat_dialog.dismiss();
					}
				});
		
		share_plat_dialog = builder.create();
		share_plat_dialog.show();
	}

	boolean isGetScreen = false;
	/**
	 * Position i indexes platName, which has the same order as the grid. The listener shows its
	 * toasts through runOnUiThread and deletes the screenshot on error, completion or cancel.
	 */
	private void authorize_share(int i) 
	{
		final String[] platName = {SinaWeibo.NAME,TencentWeibo.NAME,Wechat.NAME,WechatMoments.NAME};
		LogUtil.v(TAG, platName[i]);
		ShareSDK.initSDK(this);
		Platform plat = ShareSDK.getPlatform(this, platName[i]);
		
		final int index = i;
		
		plat.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ToastUtil.showLongToast(mContext, getString(R.string.share_fail));
					}
				});
				deleteImage(screenShootPath);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ToastUtil.showLongToast(mContext,getString(R.string.share_success, platList[index]));
					}
				});
				deleteImage(screenShootPath);
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ToastUtil.showLongToast(mContext, getString(R.string.cancel));
					}
				});
				deleteImage(screenShootPath);
			}
		});
		
		//微信分享时，需要判断微信是否安装
    	if(plat.getName().equals(Wechat.NAME) || plat.getName().equals(WechatMoments.NAME))
    	{
    		// For the Wechat and WechatMoments platforms, an invalid platform stops the share with
    		// a "client unavailable" toast.
    		if(!plat.isValid())
    		{
    			ToastUtil.showShortToast(mContext, getResources().getString(R.string.wechat_client_inavailable));
				return;
    		}
    	}
    	
    	// Only a successful screenshot is handed to SharedActivity. A failed capture just shows a
    	// toast.
    	if(isGetScreen)
    	{
    		gotoShareActivity(i);
    	}
    	else
    		ToastUtil.showShortToast(mContext, getString(R.string.share_fail_takescreen_fail));
	}
	
	private void deleteImage(String screenShootPath)
	{
		if(screenShootPath != null)
		{
		    File file = new File(screenShootPath);
		    if(file.exists())
		    	file.delete();
		}
	}
	
	/**
	 * rMultiDialog shows the firmware check, download, update and error dialogs.
	 * mFirmwareController is created in upgradeFirmware.
	 */
	MultiDialog rMultiDialog;
	CustomAlertDialog upgradeDiaglog;
	BaseUpdateController mFirmwareController = null;

	/**
	 * Setting isActivityFinished makes mUpdateHandler ignore firmware messages that arrive after
	 * the screen is gone.
	 */
	@Override
	protected void onDestroy() {		
		isComplete = false;
		isActivityFinished = true;
		ShareSDK.stopSDK(this);
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (rMultiDialog != null) {
			rMultiDialog.close();
		}
		super.onDestroy();
	}

	/**
	 * Receives what codes from the firmware update controller and turns each into a dialog state:
	 * a new version, no version, check errors, download progress, update, success or failure.
	 */
	Handler mUpdateHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "handle update message - > "+msg.what);
			if(isActivityFinished) return;
			switch (msg.what) {
			case FirmwareUpdateController.UPDATE_CHECK_HAS_NEW_VERSION:
				HOTAStatusBean statusBean = null;
				if(msg.obj != null)
					statusBean = (HOTAStatusBean)msg.obj;
				
				DecimalFormat df = new DecimalFormat("#.##");
				// Converts bytes to MiB for the message. For example, an ImageSize of 16000000
				// gives 15.2587… and is formatted by "#.##" as "15.26".
				double size = statusBean.ImageSize/(1024.0*1024);
				
				rMultiDialog.showDialog(getString(R.string.firm_update_dialog_title),
						getString(R.string.firm_update_dialog_message, statusBean.Version, df.format(size)),
						InspectionActivity.this,
						DIALOG_NEW_VERSION,
						R.string.firm_update_dialog_btn_update);
				break;
				
			case FirmwareUpdateController.UPDATE_CHECK_HAS_NO_VERSION:
				LogUtil.d(TAG, "<<===UPDATE_CHECK_HAS_NO_VERSION===>> noNewVersion !!!");
				if(rMultiDialog != null) {
					rMultiDialog.close();
				}
				ToastUtil.showShortToast(getApplicationContext(), getString(R.string.update_no_new_version));
				break;
				
			case FirmwareUpdateController.UPDATE_CHECK_VERSION_FAILED:
				showCheckFailedDialog(getString(R.string.update_check_failed));
				break;
				
			case FirmwareUpdateController.UPDATE_CHECK_OTHER_RESULT:
				showCheckFailedDialog("");
				break;
				
			case FirmwareUpdateController.CHECK_UPDATE_NETWORK_ERROR:
				showCheckFailedDialog(getString(R.string.firm_update_service_error));
				break;
				
			case FirmwareUpdateController.UPDATE_VERSION_DOWNLOAD:
				HOTAStatusBean downloadBean = null;
				if(msg.obj != null)
					downloadBean = (HOTAStatusBean) msg.obj;
				int progress = downloadBean.DownloadProcess;
				int currentSize = downloadBean.DownloadSize;
				int totalSize = downloadBean.ImageSize;
				downloading(progress, currentSize, totalSize);
				break;
				
			case FirmwareUpdateController.UPDATE_VERSION_UPDATE:
				updating();
				break;
				
			case FirmwareUpdateController.UPDATE_VERSION_SUCCESS:
				updateSuccess();
				break;
				
			case FirmwareUpdateController.UPDATE_VERSION_FAILED:
				showUpdateFailedDialog("");
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Both failure dialogs use DIALOG_UPDATE_ERROR, whose button only closes the dialog in
	 * processDialog.
	 */
	public void showCheckFailedDialog(String message)
	{
		rMultiDialog.showDialog(getString(R.string.update_check_failed),
				getString(R.string.firm_update_failure_tips, message),
				this,
				DIALOG_UPDATE_ERROR,
				R.string.btn_ok);
	}

	public void showUpdateFailedDialog(String message)
	{		
		rMultiDialog.showDialog(getString(R.string.firm_update_failed),
				getString(R.string.firm_update_failure_tips, message),
				this,
				DIALOG_UPDATE_ERROR,
				R.string.btn_ok);
	}

	/**
	 * Marks the firmware entry as fine and redraws, then rejoins Wi-Fi with the saved SSID and
	 * password. If rejoining fails, the devices are cleared and the app returns home.
	 */
	private void updateSuccess()
	{
		if(rMultiDialog != null)
			rMultiDialog.close();
		// Index 1 of DataSta.resultArry is the firmware item; it is marked fixed as the firewall item is.
		DataSta.resultArry[1].setDrawable(R.drawable.ic_normal);
		DataSta.resultArry[1].setScore(0);
		DataSta.resultArry[1].setShouldOptimize(false);
		DataSta.resultArry[1].setStatusOk(true);
		DataSta.resultArry[1].ok_string = getString(R.string.inspection_fireware_isnew);
		haveOptimizedSize++;
		showResult();
		
		// The router restarts after an upgrade: as in Settings, the phone looks for it again at half
		// its reboot time and logs in anew.
		disableHandleWifiDis();
		showOptimizeDialog(getString(R.string.reconnect_tip) + getString(R.string.dialog_waiting));
		final IControllerCallback callback = new IControllerCallback() {
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result) {
				enableHandleWifiDis();
				clearDialog();
			}

			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				enableHandleWifiDis();
				ToastUtil.showShortToast(mContext, getResources().getString(R.string.not_connect_orignal_wifi));
				clearDialog();
				DeviceManager.getInstance().clearDevices();
				returnToHome();
			}
		};
		// The delay uses integer division before scaling. For example, a reboot time of 121 gives
		// 121 / 2 = 60, so the reconnect starts after 60000 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new WifiConnectThread(mContext, currentSsid, currentPw, callback, null).start();
			}
		}, (cap.getRebootTime() / 2) * 1000);
	}

	/**
	 * The first download message (the dialog flag is not DIALOG_DOWNLOADING, or the dialog has no
	 * view) inflates and shows the progress layout. Later messages find the bar and text in the
	 * existing view.
	 */
	private void downloading(int progress, int currentSize, int totalSize)
	{
		ProgressBar pb;
		TextView downloadTxt;

		View downloadview = rMultiDialog.getView();

		/*If 1st start downloading*/
		if(!(rMultiDialog.getDialogFlag() == DIALOG_DOWNLOADING) || downloadview == null)
		{
			LayoutInflater downloadInflater = LayoutInflater.from(getApplicationContext());
			View progressView = downloadInflater.inflate(R.layout.firmware_update_progress, null);

			pb = (ProgressBar) progressView.findViewById(R.id.progress);
			pb.setMax(100);
			downloadTxt = (TextView) progressView.findViewById(R.id.download_text);

			rMultiDialog.showDialog(getString(R.string.firm_update_downloading_dialog_title),
					null,
					InspectionActivity.this,
					DIALOG_DOWNLOADING,
					0);

			rMultiDialog.setView(progressView);
			rMultiDialog.setCanceledOnTouchOutside(false);
		}
		else
		{
			pb = (ProgressBar) downloadview.findViewById(R.id.progress);
			downloadTxt = (TextView) downloadview.findViewById(R.id.download_text);
		}

		DecimalFormat df = new DecimalFormat("#.##");
		// Sizes are shown in MiB with up to two decimals. For example, 5242880 of 10485760 bytes
		// reads "5" of "10".
		String cSize = df.format(currentSize/(1024.0*1024));
		String tSize = df.format(totalSize/(1024.0*1024));
		downloadTxt.setText(getResources().getString(R.string.firm_update_downloading_dialog_msg, cSize, tSize));
		pb.setProgress(progress);
	}

	private void updating()
	{
		rMultiDialog.showProgressDialog(getString(R.string.firm_update_updating_dialog_title),
				getString(R.string.firm_update_updating),
				InspectionActivity.this,
				DIALOG_UPDATE,
				null);

		rMultiDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Ids given to MultiDialog with each dialog and handed back to processDialog when a button is
	 * pressed.
	 */
	public static final int DIALOG_CHECK_UPDATE = 2000;
	public static final int DIALOG_NEW_VERSION  = 2001;
	public static final int DIALOG_DOWNLOADING  = 2002;
	public static final int DIALOG_UPDATE 		= 2003;
	public static final int DIALOG_REBOOT 		= 2004;
	public static final int DIALOG_UPDATE_ERROR	= 2005;

	/**
	 * Confirming a new version starts the update through mFirmwareController. The error dialog's
	 * button just closes it, and other ids are ignored.
	 */
	@Override
	public void processDialog(int dialogId, View dialogView, int which) {
		switch (dialogId)
		{
		case DIALOG_NEW_VERSION:
			if(mFirmwareController != null) {
				mFirmwareController.updateNewVersion();
			}
			break;

		case DIALOG_UPDATE_ERROR:
			if(rMultiDialog != null) {
				rMultiDialog.close();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the firmware controller with mUpdateHandler as its target, then asks the user to
	 * confirm. Confirming shows a non-cancelable checking dialog and calls updateNewVersion;
	 * results arrive on mUpdateHandler.
	 */
	private void upgradeFirmware(){
		CustomAlertDialog.Builder builder = null;
		mFirmwareController = BaseUpdateController.getUpdateController(mContext.getApplicationContext(), BaseUpdateController.FIRMWARE_TAG, mUpdateHandler);
		builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(R.string.inspection_upgrade_firmware);
		builder.setTitle(R.string.inspection_update);
		
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(upgradeDiaglog!=null && upgradeDiaglog.isShowing())
				    		upgradeDiaglog.dismiss();
					}
				});
		
		builder.setPositiveButton(R.string.inspection_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//升级
						if(mFirmwareController != null)
						{
							rMultiDialog.showProgressDialog(getString(R.string.firm_check_dialog_title),
									getString(R.string.firm_check_dialog_message),
									InspectionActivity.this,
									DIALOG_CHECK_UPDATE,
									null);

							rMultiDialog.setCanceledOnTouchOutside(false);
							mFirmwareController.updateNewVersion();
						}
					}
				});

		upgradeDiaglog = builder.create();
		upgradeDiaglog.show();
	}

	@Override
	public void onDismiss(int dialogId) { }
	
	/**
	 * Sends the first DOTANIMATE message. Each handled message reposts the next one for as long as
	 * dotAnimate stays true.
	 */
	private void beginDotAnimate(){
		dotAnimate = true;
		Message msg = new Message();
		msg.arg1 = DOTANIMATE;
		mHandler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Clearing the flag stops the chain: the next DOTANIMATE message finds it false and does not
	 * repost.
	 */
	private void stopDotAnimate(){
		dotAnimate = false;
	}
	
	/**
	 * Passes the screenshot path, the score and the platform position to SharedActivity.
	 */
	private void gotoShareActivity(int platform)
	{
		Intent intent = new Intent(mContext, SharedActivity.class);
		intent.putExtra("image", screenShootPath);
		intent.putExtra("score", scoreNo);
		intent.putExtra("id", platform);
		goToActivity(intent, false);
	}
	
	public void onShareClick(View view){
		share();
	}
	
	/**
	 * 需要优化的项加入shouldOptimizeList，其他项加入normalStatusList
	 */
	private void addAndSortResult()
	{
		for(Model model : DataSta.resultArry){
			if(model.isShouldOptimize())
			{
				shouldOptimizeList.add(model);
			}
			else 
			{
				normalStatusList.add(model);
			}
		}
	}
	
	// 连续点击，进入SpeedTestActivity
	int clickNum = 0;  
	long lastClickTime=0;  
	/**
	 * Counts title taps that come within 300 ms of the previous one, and the eighth counted tap
	 * opens SpeedTestActivity.
	 */
	private void toSpeedTestActivity()
	{
		if(lastClickTime==0)
		{
			clickNum++;
			lastClickTime=System.currentTimeMillis();
			LogUtil.e(TAG, "first click clickNum = " + clickNum);
		}
		else
		{
			// A gap over 300 ms sets clickNum to 0 and does not count that tap. After a pause,
			// eight more quick taps (nine in all) are needed; the very first tap ever counts as 1.
			if(System.currentTimeMillis()-lastClickTime<=300)
			{
				clickNum++;
				LogUtil.e(TAG, "click clickNum = " + clickNum);
			}
			else 
			{
				LogUtil.e(TAG, "click fail spend = " + (System.currentTimeMillis()-lastClickTime));
				clickNum = 0;
			}
			lastClickTime = System.currentTimeMillis();
			// The count is reset before leaving, so returning to this screen needs a full new
			// sequence.
			if(clickNum>=8)
			{
				clickNum = 0;
				goToActivity(SpeedTestActivity.class, false);
			}
		}
	}
}
