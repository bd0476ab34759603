/*
 * Shows the hosts attached to the gateway in a pull-to-refresh list, grouped as this phone, online
 * hosts and offline hosts. Each refresh chains three requests: the 2.4G MAC filter list, then the
 * 5G filter list, then the host list. Every success and failure path ends in the host request, so
 * it runs even if a filter request fails. The host result is checked against both filter lists,
 * sorted by name within each group and joined into one row list with a separator. The static
 * showOffline flag decides whether offline rows are appended, and tapping the separator toggles
 * it; tapping any other row opens that host's detail screen.
 */
package com.huawei.gateway.hosts;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.MacfilterBean;
import com.huawei.atp.controller.HostInfoController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WlanfilterController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.util.LogUtil;
import com.huawei.library.pulltorefresh.PullToRefreshBase;
import com.huawei.library.pulltorefresh.PullToRefreshListView;
import com.huawei.rumate.R;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HostInfoActivity extends BaseActivity
{
    /**
     * Filter bean from the last 2.4G request, or null if that request returned null; being public
     * static, it outlives this activity instance.
     */
    public static MacfilterBean mac24gBean;
    
    public static MacfilterBean mac5gBean;
    
    /**
     * Static, so the expanded or collapsed offline group carries over to later instances of this
     * screen; it only matters when there are online rows too.
     */
    public static boolean showOffline = false;
    
    private PullToRefreshListView outsideList; //refresh out listview
    
    /**
     * The ListView inside outsideList; the click handler treats its item positions as one higher
     * than indexes into allHost.
     */
    private ListView onLineList; //real list with refresh label
    
    /** 主机控制器 */
    public HostInfoController hostController; //hostControl
    
    /** 主机列表 */
    public static ArrayList<HostInfoBean> hostBean;
    
    /**
     * Sends both filter-list requests in getDate.
     */
    public WlanfilterController macFilter;
    
    /** 主机回调 */
    private IControllerCallback hostCallback; //onsucess and on fail
    
    /** 所有网络列表数据（在线,离线） */
    private List<HostInfoBean> allHostOnline = new ArrayList<HostInfoBean>();
    
    /**
     * Offline hosts not found in either filter list; process puts the filtered hosts in front of
     * them.
     */
    private List<HostInfoBean> allHostOffline = new ArrayList<HostInfoBean>();
    
    /**
     * Inactive hosts whose MAC is in the 2.4G or 5G filter list.
     */
    private List<HostInfoBean> allHostBlackDevice = new ArrayList<HostInfoBean>();
    
    /**
     * Rows given to the adapter: this phone first if found, then online hosts, a separator
     * placeholder, then offline hosts when shown.
     */
    private List<HostInfoBean> allHost = new ArrayList<HostInfoBean>();
    
    private HostAdapter adapter; //adapter for list 
    
    /**
     * Rows before the separator, counting this phone as well as the online hosts.
     */
    private int OnLineSize = 0;
    
    /**
     * Size of the offline group, filtered hosts included.
     */
    private int OffLineSize = 0;
    
    private View pBar; //progress button when waiting
    
    private TextView waiting; //waiting when refresh
    
    private CustomTitle refresh;
    
    private View emptyView; //list view for empty
    
    /**
     * onRefresh empties both lists before fetching, so a failed or null filter reply leaves that
     * band with no entries rather than old ones.
     */
    private List<String> blackList2g = new ArrayList<String>();
    
    private List<String> blackList5g = new ArrayList<String>();
    
    boolean getBlackListFinish = false;

    
    /**
     * View handler that performs the standard back action.
     */
    public void onBack(View v){
        super.onBackPressed();
    }
    
    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.host_info_activity);
        outsideList = (PullToRefreshListView)findViewById(R.id.online_device);
        emptyView = findViewById(R.id.empty_view);
        pBar = findViewById(R.id.empty_pb);
        waiting = (TextView)findViewById(R.id.empty_wait);
        refresh = (CustomTitle) findViewById(R.id.host_custom_title);
        onLineList = outsideList.getRefreshableView();
        // The empty view holds the progress bar and waiting text; a host reply hides it, and a
        // failure turns it into an error message.
        onLineList.setEmptyView(emptyView);
        onLineList.setFooterDividersEnabled(true);
        outsideList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                onfreshOut();
            }
        });
        outsideList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        
    }

    /**
     * Pull gesture entry point; it follows the same path as the title's refresh button.
     */
    public void onfreshOut(){
        onRefresh(null);
    }
    
    public void onRefresh(View v){
    	blackList5g.clear();
    	blackList2g.clear();
    	getDate();
    }
    
    /**
     * The shared host callback must exist before getDate runs, because every branch of the request
     * chain ends with hostController.getInfos(hostCallback).
     */
    @Override
    protected void initComplete()
    {
        hostController = new HostInfoController(true);
        macFilter = new WlanfilterController();
        hostCallback = new IControllerCallback(){
        	
		 public void onRequestSuccess(int controlId, int statusCode, Object result) {
		     // With a null result, process leaves allHost and the counts as they were, so the new
		     // adapter shows the previous rows.
		     ArrayList<HostInfoBean> hostinfo = (ArrayList<HostInfoBean>)result;
		     hostBean = hostinfo;
		     // Disabled while the rows are rebuilt; setAdapter enables it again.
		     onLineList.setEnabled(false);
		     allHostOnline.clear();
		     process(hostinfo);
		     setAdapter();
		     refresh.setMenuBtnEnable(true);
		     refresh.setClickable(true);
		     emptyView.setVisibility(View.GONE);;
		 }
		 
		 // Re-enables the title button, swaps the progress bar for a fail icon and error text, and
		 // ends the pull animation.
		 public void onRequestFailure(int controlId, int statusCode, Object result) {
		     refresh.setMenuBtnEnable(true);
		     refresh.setClickable(true);
		     pBar.setVisibility(View.GONE);
		     waiting.setCompoundDrawablesWithIntrinsicBounds(0, com.huawei.rumate.R.drawable.ic_apply_fail, 0, 0);
		     waiting.setText(getResources().getString(R.string.host_info_erro));
		     outsideList.onRefreshComplete();
		     onLineList.setEnabled(true);
		     Toast.makeText(HostInfoActivity.this, getResources().getString(R.string.host_info_erro), Toast.LENGTH_SHORT).show();
	         }
        };
        getDate();
    }
    
    /**
     * The 5G request starts only from inside the 2.4G reply, so the two filter lists are filled
     * before the host request is sent and classification can use them.
     */
    private void getDate(){
        macFilter.get24GInfo(new IControllerCallback(){

            public void onRequestSuccess(int controlId, int statusCode, Object result) {
            	MacfilterBean macfilter = (MacfilterBean)result;
            	mac24gBean = macfilter;
            	if(macfilter!=null){
            	   	// Replaces the list with the bean's own list; if the bean is null, the list
            	   	// keeps its earlier contents.
            	   	blackList2g = macfilter.getMACAddr();
            	}
            	macFilter.get5GInfo(new IControllerCallback(){
                	
                   	public void onRequestSuccess(int controlId, int statusCode, Object result) {
                		MacfilterBean macfilter = (MacfilterBean)result;
                		mac5gBean = macfilter;
                		if(macfilter!=null){
                       		blackList5g= macfilter.getMACAddr();
                		}
                		hostController.getInfos(hostCallback);
                	  }
                	   
                	  public void onRequestFailure(int controlId, int statusCode, Object result) {
                		hostController.getInfos(hostCallback);
                	  }    	   
                  });
            	
            }
            
            public void onRequestFailure(int controlId, int statusCode, Object result) {
            	hostController.getInfos(hostCallback);
            }
        });
    }
  
   /**
    * Example: this phone L, online A and B, offline C, filtered D. allHost becomes [L]; offline
    * becomes [D, C], so OffLineSize is 2; online is appended to give [L, A, B], so OnLineSize is
    * 3; the separator gives [L, A, B, sep]; with showOffline set the rows are [L, A, B, sep, D,
    * C].
    */
   private void process(ArrayList<HostInfoBean> info){
       if (info!=null){
            OnLineSize = 0;
            OffLineSize = 0;
            // addBeanToResultData puts this phone into allHost during the loop, so allHost must be
            // cleared first and the online group appended afterwards.
            allHost.clear();
            allHostOnline.clear();
            allHostOffline.clear();
            allHostBlackDevice.clear();
            for (HostInfoBean h : info)
            {
                addBeanToResultData(h);
            }
       
           Collections.sort(allHostOnline, new DeviceNameComparator());
           Collections.sort(allHostOffline, new DeviceNameComparator());
           Collections.sort(allHostBlackDevice, new DeviceNameComparator());
           // Filtered hosts come before the other offline hosts.
           allHostOffline.addAll(0, allHostBlackDevice);
           OffLineSize = allHostOffline.size();
           allHost.addAll(allHostOnline);
           OnLineSize = allHost.size();
           // A blank bean stands for the separator row at index OnLineSize.
           HostInfoBean fault = new HostInfoBean();
           // fault as separate line between online and offline 
           if (OffLineSize != 0  && OnLineSize != 0){
               allHost.add(fault);
           }
           // With no online rows there is no separator, so offline rows are shown whatever the
           // flag says.
           if (showOffline || OnLineSize == 0){
               allHost.addAll(allHostOffline);
           }
       }
   }
   
   /**
    * Builds a fresh adapter with the current counts each time and ends the pull animation.
    */
   private void setAdapter(){
       LogUtil.e("customlistview","setAdapter");
       adapter = new HostAdapter(allHost, this, OnLineSize, OffLineSize);
       onLineList.setAdapter(adapter);
       onLineList.setEnabled(true);
       onLineList.setClickable(true);
       outsideList.onRefreshComplete();
       onLineList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            // Without a separator, position minus one maps straight to an allHost index.
            if (OnLineSize == 0 || OffLineSize == 0){
                gotoDetailActivity(allHost.get(arg2 - 1)); // include label
            }
            else{ //that is , there is separate line 
                // With OnLineSize 3, position 4 maps to index 3, which is the separator.
                if( arg2 - 1 == OnLineSize) // separator line
                {
                    showOffline = !showOffline;
                    if (showOffline){
                        // Removing before re-adding keeps the offline group from appearing twice
                        // after the separator.
                        allHost.removeAll(allHostOffline);
                        allHost.addAll(allHostOffline);
                    }
                    else{
                        allHost.removeAll(allHostOffline);
                    }
                    // Goes back to the first visible position saved by the scroll listener, then
                    // redraws the rows.
                    onLineList.setSelection(first);
                    adapter.notifyDataSetInvalidated();
                }
                else{
                    gotoDetailActivity(allHost.get(arg2 - 1));
                }
            }
        }
                
       });
       
       onLineList.setOnScrollListener(new AbsListView.OnScrollListener()
               {
                   
                   @Override
                   public void onScrollStateChanged(AbsListView view, int scrollState)
                   {
                         // State 0 is the idle state, so the position is saved only once scrolling
                         // stops.
                         if(scrollState==0){
                             scrolledX=onLineList.getScrollX();  
                             scrolledY=onLineList.getScrollY();  
                             first = onLineList.getFirstVisiblePosition();
                             LogUtil.d("HostInfo", "scrolledX = "+String.valueOf(scrolledX));
                             LogUtil.d("HostInfo", "scrolledY = "+String.valueOf(scrolledY));
                             LogUtil.d("HostInfo", "first = "+String.valueOf(first));
                         }    
                   }
                   
                   @Override
                   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                   {
                   }
               });
   }
   
   int scrolledX;//这里是屏幕上的点x,y
   int scrolledY;
   /**
    * First visible position when scrolling last stopped; used again after the offline group is
    * toggled.
    */
   int first;
    
   // go to HostDetailActivity
   private void gotoDetailActivity(HostInfoBean info){
       Intent intent = new Intent(HostInfoActivity.this,HostDetailActivity.class);
       Bundle bundle = new Bundle();
       bundle.putSerializable("hostInfo", info);
       intent.putExtras(bundle);
       goToActivity(intent, false, 99);
   }
   
   /**
    * Orders hosts by their names using Chinese-locale collation; a null name is compared as an
    * empty string, so unnamed hosts sort first.
    */
   private class DeviceNameComparator implements Comparator<HostInfoBean>
   {
       Collator collator = Collator.getInstance(Locale.CHINA);
       
       @Override
       public int compare(HostInfoBean lhs, HostInfoBean rhs)
       {
           // A host with no name is sorted as an empty string.
           CollationKey key0 = collator.getCollationKey(null == lhs.getName() ? "" : lhs.getName());
           CollationKey key1 = collator.getCollationKey(null == rhs.getName() ? "" : rhs.getName());
           return key0.compareTo(key1);
       }
       
   }

   /**
    * MAC of this phone's Wi-Fi connection; it is compared with each host's MAC to find the local
    * device.
    */
   private String getLocalMac()
   {
       WifiManager wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
       WifiInfo info = wifi.getConnectionInfo();
       return info.getMacAddress();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       // On return from any started activity, stamps the current date and time as the last-updated
       // label and puts the list into its refreshing state.
       String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
       outsideList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
       if (!outsideList.isRefreshing())
           outsideList.setRefreshing();
       super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   protected void onResume()
   {
       super.onResume();
   }

   @Override
   protected void onStop()
   {
       super.onStop();
   }
  
   /**
    * Only when DeviceManager.isbLocal() holds does a case-insensitive MAC match mark a host as
    * this phone. The filter-list lookup is an exact contains. Active hosts count as online even if
    * their MAC is filtered.
    */
   private void addBeanToResultData(HostInfoBean h){ //classify
       if (DeviceManager.isbLocal() && !TextUtils.isEmpty(h.MACAddress) && h.MACAddress.equalsIgnoreCase(getLocalMac()))
       // add to list as the self host
       {
           // This phone is marked active and put at the front of allHost, ahead of the online
           // group that process adds later.
           h.Active = true;
           allHost.add(0, h);
           h.setSelf(true);
       }
       else
       {
           h.setSelf(false);
           if (h.getActive())
           {
               allHostOnline.add(h);
           }
           else if (blackList2g.contains(h.MACAddress)||blackList5g.contains(h.MACAddress)){
               h.setBlack(true);
               h.setInfo(getString(R.string.host_in_blacklist));
               allHostBlackDevice.add(h);
           }
           else
           {
               h.setBlack(false);
               h.setInfo(getString(R.string.host_offline));
               allHostOffline.add(h);
           }
       }
   }  
   
}
