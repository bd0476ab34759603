/*
 * Runs WLAN scans and dials through the device controllers and reports every step to registered
 * listeners as a State, a status code and a payload. A scan goes in three steps: a start request,
 * polling of the scan status on scanManager, then a fetch of the list, which is sorted so the
 * connected entry comes first. A dial goes in more steps: it reads the phone's current WiFi and
 * looks up that network's password in the WLAN list from wlanController, then sends the dial.
 * After that it rejoins the phone to that network on a worker thread and polls the dial error
 * status and then the dial result, one after the other, on the shared dialManager. All callbacks
 * share currWorkingState, mScanResult and the dial history in mConnectedList, and that history is
 * saved in SharedPreferences.
 */
package com.huawei.gateway.wlanconn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.WiFiDialResult;
import com.huawei.atp.bean.WiFiScanBean;
import com.huawei.atp.bean.WiFiScanResultBean;
import com.huawei.atp.bean.WifiDialErrorBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.common.PollingManager;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.controller.wan.wlan.WlanConnDialController;
import com.huawei.atp.controller.wan.wlan.WlanConnDialErrorController;
import com.huawei.atp.controller.wan.wlan.WlanConnDialResultController;
import com.huawei.atp.controller.wan.wlan.WlanConnScanController;
import com.huawei.atp.controller.wan.wlan.WlanConnScanResultController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.WifiConnectThread;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WlanConnManager 
{
	
	private static final String TAG = "WlanConnManager";
	/**
	 * Latest sorted scan list; sortResult keeps any connected entry at index 0, and a successful
	 * dial rewrites every entry's isConnect flag.
	 */
	private List<WiFiScanResultBean> mScanResult = new ArrayList<WiFiScanResultBean>();
	/**
	 * Dial history with no two entries equal by equals; a repeated result is removed and appended
	 * again, so the most recent dial is last.
	 */
	private List<WiFiDialResult> mConnectedList = new ArrayList<WiFiDialResult>();
	
    private PollingManager scanManager = null;
    /**
     * Used for both dial error polling and dial result polling; it is stopped before each new task
     * is registered and started.
     */
    private PollingManager dialManager = null;
    
    /**
     * Changed by notifyForStateChanged and reset to STATE_IDLE by the constructor, stop and
     * destory; scanWifiList and connect read it to avoid a second scan or dial.
     */
    private WlanConnManager.State currWorkingState = WlanConnManager.State.STATE_IDLE;
    private List<WlanConnStateListener> listeners = new ArrayList<WlanConnStateListener>();
    
    /**
     * At most one rejoin thread is kept; it is aborted and cleared when replaced or when it
     * reports back.
     */
    private WifiConnectThread mThread = null;
    /**
     * Filled by getCurrentWifiSsidPw from the WLAN list; reconnectWiFi rejoins with currentSsid
     * and currentPw and then compares the phone's SSID with currentSsid.
     */
    private String currentSsid = null, currentPw = null, currentBssid = null;
    /**
     * The phone's current SSID with its double quotes stripped, so it can be compared with the
     * SSIDs in the WLAN list.
     */
    private String ssidFromDevice = null;
    
    private WlanConnScanController scanController = new WlanConnScanController();
    private WlanConnScanResultController scanResultController = new WlanConnScanResultController();
    private WlanConnDialController dialController = new WlanConnDialController();
    private WlanConnDialResultController dialResultController = new WlanConnDialResultController();
    private WlanConnDialErrorController dialErrorController = new WlanConnDialErrorController();
    
 	private WlanBasicController wlanController = new WlanBasicController();
    
	/**
	 * Values kept by saveWiFiConnState; loadWiFiConnState falls back to 1, the value of
	 * WLAN_CONN_CLOSE.
	 */
	public static final int WLAN_CONN_OPEN = 0;
	public static final int WLAN_CONN_CLOSE = 1;
     // option : scan
	public static final int SCAN_SUCCESS = 0;
    public static final int SCAN_FAILED = 1;
    
    // option : dial
    public static final int CONN_SUCCESS = 2;
	public static final int CONN_FAILED = 3;
	public static final int PWD_ERROR = 5;
	/**
	 * Sent with the in-progress states SCANNING, CONNECTING and RECONN_WIFI, and never with a
	 * finished state.
	 */
	public static final int STATUS_UNKNOWN = 4;
    
	/**
	 * Compared against bean fields in getAuthMode.
	 */
	public static final String WEP_MODE = "WEP";
	public static final String FREE_MODE = "Open";
	
	public static final int LEVEL_STRONGER = 0; // <50
	public static final int LEVEL_STRONG = 1; // <61
    public static final int LEVEL_NORMAL = 2; // <70
	public static final int LEVEL_MEDIUM = 3; // <77
	public static final int LEVEL_WEAK = 4; // <84
	public static final int LEVEL_WEAKER = 5; // for default
	
	/**
	 * Name of the preference file; the per-entry keys below get the entry's index appended, for
	 * example wifi_ssid0.
	 */
	private static final String CONNECTED_WIFI_CONFIGURATION = "wifi_configuration";
	private static final String CONNECTED_WIFI_SSID = "wifi_ssid";
	private static final String CONNECTED_WIFI_BSSID = "wifi_bssid";
	private static final String CONNECTED_WIFI_SIGNAL = "wifi_signal";
	private static final String CONNECTED_WIFI_SPEED = "wifi_speed";
	private static final String CONNECTED_WIFI_CHANNEL = "wifi_channel";
	
	/**
	 * Current Conn State
	 */
	private static final String WLAN_CONN_STATE = "conn_state";
	
	/**
	 * Connect objects num
	 */
	private static final String CONNECTED_WIFI_SIZE = "conn_size";
	/**
	 * Count read back by loadConfiguration; destory sets it to 0.
	 */
	private int connSize;
	
	/**
	 * A normal run moves from IDLE to SCANNING and SCAN_FINISHED, then to CONNECTING, RECONN_WIFI
	 * and CONN_FINISHED.
	 */
	public static enum State 
	{ 
		STATE_IDLE, 
		STATE_SCANNING, 
		STATE_SCAN_FINISHED, 
		STATE_CONNECTING,
		STATE_RECONN_WIFI,
		STATE_CONN_FINISHED 
	}
	
	public static interface WlanConnStateListener
	{
		/**
		 * The payload depends on the step: the copied scan list, an SSID string, a WiFiDialResult,
		 * or null.
		 */
		void onConnStateChanged(State state, int status, Object list);
	}
	
	private static WlanConnManager mInstance;
	/**
	 * Private, so getInstance is the only way in; the saved dial history is loaded here, before
	 * any dial can append to it.
	 */
	private WlanConnManager()
	{
		scanManager = new PollingManager();
		dialManager = new PollingManager();
        
		loadConfiguration();
        currWorkingState = State.STATE_IDLE;
	}



    public static WlanConnManager getInstance()
    {
    	
    	// Creates the instance on the first call; after destory the next call builds a new one and
    	// reloads the history.
    	mInstance = mInstance == null ? new WlanConnManager() : mInstance;
    	return mInstance;
    }
    
	public void scanWifiList() 
	{
		// Does nothing while a scan is running, so a repeated tap does not start a second polling
		// task.
		if(this.scanController != null && this.currWorkingState != WlanConnManager.State.STATE_SCANNING)
		{
			this.scanController.startScan(getScanCallback());
			// The listeners learn of the scan only after the start request has been sent.
			this.notifyForStateChanged(WlanConnManager.State.STATE_SCANNING, STATUS_UNKNOWN, null);
		}
	}
	
	
	private IControllerCallback getScanCallback()
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,Object result) 
			{ 
				// A result of any other type notifies nobody, so the state stays STATE_SCANNING.
				if(result != null && result instanceof ErrorCodeBean) 
				{ 
					ErrorCodeBean err = (ErrorCodeBean)result; 
					if(err.isSuccess()) 
					{ 
						scanManager.registTask(getScanPollingTask()); 
						scanManager.start(); 
					} 
					else 
					{ 
						 // When the start request is not accepted, the list is still fetched
						 // instead of polling the scan status.
						 if(scanResultController != null) scanResultController.getInfos(getScanListResultCallback()); 
					} 
				} 
				
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,Object result) 
			{
				notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_FAILED, null);
			}
		}; 
	}
    
	
	private PollingManager.PollingHandler getScanPollingTask()
	{
		
		// Each round asks the device for the scan status; onTimeout stops polling and reports the
		// scan as failed.
		return new PollingManager.PollingHandler(GatewyApplication.getInstance().getHandler(), 2000, 5) 
		{
			
			@Override
			public void onTimeout() 
			{
				scanManager.stop();
				notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_FAILED, null);
			}
			
			@Override
			public void doSomething() 
			{
				getScanResult();
			}
		};
	}
	
	private void getScanResult()
	{
		if(this.scanController != null)
		{
			this.scanController.getScanResult(getScanResultCallback());
		}
	}
	
	
	private IControllerCallback getScanResultCallback()
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,Object result) 
			{
				// A status that is neither success nor failure leaves polling running, so the next
				// round asks again.
				if(result != null && result instanceof WiFiScanBean)
				{
					WiFiScanBean bean = (WiFiScanBean)result;
					if(bean.isScanSuccess())
					{
						scanManager.stop();
						if(scanResultController != null) 
							scanResultController.getInfos(getScanListResultCallback());
					}
					else if(bean.isScanFailed())
					{
						scanManager.stop();
						notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_FAILED, null);
					}
				}
				
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,Object result) 
			{ 
			} 
		};
	}
	
	private IControllerCallback getScanListResultCallback()
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,Object result) 
			{
				if(result != null && result instanceof ArrayList<?>)
				{
					// sortResult sorts this list in place, and the same object becomes
					// mScanResult.
					ArrayList<WiFiScanResultBean> beans = (ArrayList<WiFiScanResultBean>)result;
					mScanResult = sortResult(beans);
					
					// Listeners get a copy made by getCurrWlanList, not mScanResult itself.
					notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_SUCCESS, getCurrWlanList());
				}
				else
				{
					notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_FAILED, null);
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,Object result) 
			{
				notifyForStateChanged(State.STATE_SCAN_FINISHED, SCAN_FAILED, null);
			}
		};
	}
	
	public List<WiFiScanResultBean> getCurrWlanList()
	{
		// Always returns a fresh ArrayList, empty when there are no results; its beans are the
		// same objects as in mScanResult.
		List<WiFiScanResultBean> results= new ArrayList<WiFiScanResultBean>();
		if(mScanResult != null && !mScanResult.isEmpty())
		{
			results = new ArrayList<WiFiScanResultBean>(mScanResult);
		}
		return results;
	}
	
	public String getCurrDialedSSid()
	{
		// Returns the SSID of the first entry flagged isConnect, or null when the list is empty or
		// no entry is connected.
		String ssid = null;
		if(TextUtils.isEmpty(ssid) && mScanResult != null && !mScanResult.isEmpty())
		{  
			WiFiScanResultBean bean = null;
			for(int i = 0; i < mScanResult.size(); i++)
			{
				bean = mScanResult.get(i);
				if(bean.isConnect)
				{
					ssid = bean.WifiSsid;
					break;
				}
			}
		}
		return ssid;
	}
	
	private List<WiFiScanResultBean> sortResult(List<WiFiScanResultBean> result)
	{
        // Sorts in place by WifiSignal, lowest first, and returns the same list; a null or empty
        // list is returned unchanged.
        WiFiScanResultBean bean = null;
        if(result == null || result.isEmpty())
        {
        	return result;
        }
        
        Collections.sort(result, new SignalStrengthComparator());
        for(int i = 0; i < result.size(); i++)
        {
        	bean = result.get(i);
        	if(bean.isConnect)
        	{
        		break;
        	}
        }
        
        // move the connected entry to the top of the list
        if(bean != null && bean.isConnect && result.size() > 1)
        {
        	// When no entry is connected, bean ends as the last element, which is why isConnect is
        	// checked again. Example: A at 60, B at 45 and connected C at 75 sort to B, A, C, and
        	// moving C gives C, B, A.
        	result.remove(bean);
        	result.add(0, bean);
        }
        return result;
	}
	
	private class SignalStrengthComparator implements Comparator<WiFiScanResultBean> 
	{ 
	    @Override 
	    public int compare(WiFiScanResultBean lhs, WiFiScanResultBean rhs) 
	    { 
	        // Ascending WifiSignal; calculateSignalLevel treats lower values as stronger, so the
	        // strongest networks come first. A pair with a null member compares as equal.
	        int result = 0; 
	        if(lhs != null && rhs != null) 
	        { 
	            if(lhs.WifiSignal < rhs.WifiSignal) 
	            { 
	                result = -1; 
	            } 
	            else if(lhs.WifiSignal > rhs.WifiSignal) 
	            { 
	                result = 1; 
	            } 
	        } 
	        return result; 
	    } 
	} 
	

	public void connect(WiFiScanResultBean bean, String ssid, String pwd) 
	{
		// A call while a dial is running only repeats the STATE_CONNECTING notification and starts
		// nothing.
		if(currWorkingState != WlanConnManager.State.STATE_CONNECTING)
		{
			// Only networks found by the last scan can be dialled this way; an empty list fails at
			// once.
			if(this.mScanResult == null || this.mScanResult.isEmpty())
			{
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
				return;
			}
			else
			{
				WiFiScanResultBean result = null;
				for(int i = 0; i < mScanResult.size(); i++)
				{
					result = mScanResult.get(i);
					if(result == null) continue;
					// Matching uses WiFiScanResultBean.equals, so the stored scan entry, not the
					// caller's bean, is what gets dialled.
					if(result.equals(bean)) 
					{
                        // The credentials typed by the user are copied onto the stored entry only
                        // when a password was given.
                        if(!TextUtils.isEmpty(pwd))
                        {
                        	result.wifiwisprpwd = bean.wifiwisprpwd;
                        	result.WepKey = bean.WepKey;
                        	result.WepEncyptionMode = bean.WepEncyptionMode;
                        	result.WepEncyptionIndex = bean.WepEncyptionIndex;
                        }
						// Starts the chain of credential lookup, dial, rejoin and polling;
						// listeners are told STATE_CONNECTING right after.
						getCurrentWifiSsidPw(result, false);
						notifyForStateChanged(State.STATE_CONNECTING, STATUS_UNKNOWN, ssid);
						return;
					}
				}
				// Reached when the bean matches no scan entry.
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
			}
		}
		else
		{
			notifyForStateChanged(State.STATE_CONNECTING, STATUS_UNKNOWN, ssid);
		}
	}
    /**
     * @param bean --- manualInstance of scan result 
     */
	public void connectManual(WiFiScanResultBean bean)
	{
		// Unlike connect, the bean is dialled as given and need not be in the scan list;
		// isManual=true makes saveConfiguration add it when absent.
		if(currWorkingState != WlanConnManager.State.STATE_CONNECTING)
		{
			if(bean == null)
			{
				notifyForStateChanged(WlanConnManager.State.STATE_CONN_FINISHED, CONN_FAILED, null);
				return;
			}
			else
			{ 
				getCurrentWifiSsidPw(bean, true);
				notifyForStateChanged(State.STATE_CONNECTING, STATUS_UNKNOWN, bean.WifiSsid);
			}
		}
		
	}
	
	private void getCurrentWifiSsidPw(final WiFiScanResultBean dialBean, final boolean isManual)
	{
		// data[0] is the quoted SSID and data[1] the BSSID of the network the phone is on.
		String[] data = CommonUtil.getCurrentWifiInfo(GatewyApplication.getMainContext());
		this.ssidFromDevice = data[0].replace("\"", "");
		LogUtil.d(TAG, "bssid = " +data[1]);
		final String bssidFromDevice = data[1];
		if(wlanController == null) wlanController = new WlanBasicController();
		IControllerCallback wificallback = new IControllerCallback() 
         {
             
             @Override
             public void onRequestSuccess(int controlId, int statusCode, Object result)
             {
            	
                 // A null list is read as one without the phone's network, so the dial still goes on.
                 ArrayList<WlanBean> en = result == null ? new ArrayList<WlanBean>() : (ArrayList<WlanBean>) result;
                 for (WlanBean wifi : en) 
                 {
					// The SSID match picks the WLAN entry whose password lets the phone rejoin
					// after the dial. When nothing matches, currentSsid, currentPw and
					// currentBssid keep their earlier values.
					if (!ssidFromDevice.equals(wifi.getSSID()))
                     {
                         continue;
                     }
                     else
                     {
                    	 currentSsid = wifi.getSSID();
                    	 currentBssid = bssidFromDevice;
                    	 // An empty BSSID is stored as null.
                    	 if(TextUtils.isEmpty(bssidFromDevice))
                    	 {
                    		 currentBssid = null;
                    	 }
                    	 // An open network gets an empty password.
                    	 if (wifi.isOpen())
                    	 {
                             currentPw = "";
                         }
                    	 else
                    	 {
                             currentPw = wifi.getPassword();
                         }
						break;
                     }
                 }
                 
                 // The dial is sent whether or not a matching entry was found.
                 if(dialController != null) dialController.wifiDial(dialBean, getDialCallback(dialBean, isManual));
             }
             
             @Override
             public void onRequestFailure(int controlId, int statusCode, Object result) 
             {
            	 // When the WLAN list can't be read, the rejoin later uses an empty SSID and
            	 // password.
            	 currentSsid = "";
            	 currentPw = "";
            	 currentBssid = null;
            	 if(dialController != null) dialController.wifiDial(dialBean, getDialCallback(dialBean, isManual));
             }
             
         };
         this.wlanController.getInfos(wificallback);
	}
	
	private IControllerCallback getDialCallback(final WiFiScanResultBean bean, final boolean isManual)
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,Object result) 
			{
				if(result != null && result instanceof ErrorCodeBean)
				{
					ErrorCodeBean error = (ErrorCodeBean)result;
					// Only an ErrorCodeBean reporting success moves on to the rejoin; anything
					// else ends the dial as CONN_FAILED.
					if(error.isSuccess())
					{
						reconnectWiFi(bean, isManual);
						return;
					}
				}
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,Object result) 
			{
				// A failed dial request while the phone has no WiFi still goes on to the rejoin;
				// with WiFi still up it ends as CONN_FAILED.
				if(!CommonUtil.checkWiFiConnected(GatewyApplication.getMainContext()))
				{
					reconnectWiFi(bean, isManual);
				}
				else
				{
					notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
				}
				
			}
		};
	}
	
	private void reconnectWiFi(final WiFiScanResultBean bean, final boolean isManual)
	{
		 // Listeners see STATE_RECONN_WIFI before the thread starts.
		 notifyForStateChanged(State.STATE_RECONN_WIFI, STATUS_UNKNOWN, null);
		 // Aborts any earlier rejoin so that only one thread reports back.
		 if(mThread != null) {
             mThread.setAbort();
             mThread = null;
         }
		 mThread = new WifiConnectThread(GatewyApplication.getMainContext(), currentSsid, currentPw, new IControllerCallback()
		 {
			
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result)
			{
				if(mThread != null) {
                    mThread.setAbort();
                    mThread = null;
				}
				// Re-enabled in both outcomes after the thread reports back.
				BaseActivity.enableWifiStateListener();
				
				String[] data = CommonUtil.getCurrentWifiInfo(GatewyApplication.getMainContext());
				String ssid = data[0].replace("\"", "");
				// Polling starts only when the phone rejoined the network recorded before the
				// dial.
				if(ssid.equals(currentSsid))
				{
					if(dialManager != null) 
					{
						LogUtil.d(TAG, "reconnect success -> get dial polling task!");
						// Error polling runs first; it hands over to dial result polling on
						// success or on timeout.
						dialManager.registTask(getDialErrorTask(bean, isManual));
						dialManager.start();
					}
				}
				else
				{
		    		LogUtil.d(TAG, "reconnect success ssid != currentSsid");
		    		notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
		    		// On a mismatch or failure the device list is cleared and a WiFi change is
		    		// broadcast with a fixed code.
		    		DeviceManager.getInstance().clearDevices();
					GatewyApplication.getInstance().broadcastWifiChange(10000005);
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				if(mThread != null) {
                    mThread.setAbort();
                    mThread = null;
				}
				BaseActivity.enableWifiStateListener();
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
	    		DeviceManager.getInstance().clearDevices();
				GatewyApplication.getInstance().broadcastWifiChange(10000005);
			}

			
		}, null);
		 mThread.start();
	}
	
	private PollingManager.PollingHandler getDialPollingTask(final WiFiScanResultBean bean, final boolean isManual)
	{
		
		// Each round reads the dial result; onTimeout ends the dial as CONN_FAILED.
		return new PollingManager.PollingHandler(GatewyApplication.getInstance().getHandler(), 4000, 10) 
		{
			
			@Override
			public void onTimeout() 
			{
				if(dialManager != null) dialManager.stop();
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
			}
			
			@Override
			public void doSomething() 
			{
				if(dialResultController != null) dialResultController.getInfo(getDialResultCallback(bean, isManual));
			}
		};
	}
	
	private IControllerCallback getDialResultCallback(final WiFiScanResultBean bean, final boolean isManual)
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,
					Object result) {
				if(result != null && result instanceof WiFiDialResult)
				{
					WiFiDialResult dialResult = (WiFiDialResult)result;
					// Only a successful dial stops polling and saves; other results wait for the
					// next round.
					if(dialResult.isDialSuccess())
					{
						if(dialManager != null) dialManager.stop();
						saveConfiguration(dialResult, bean, isManual);
					}
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,
					Object result) {
			}
		};
	}
	
	private PollingManager.PollingHandler getDialErrorTask(final WiFiScanResultBean bean, final boolean isManual)
	{
		// Each round reads the dial error status. On timeout the task switches to result polling
		// instead of failing, so a silent error status is not taken as a wrong password.
		return new PollingManager.PollingHandler(GatewyApplication.getInstance().getHandler(), 1000, 10) 
		{
			
			@Override
			public void onTimeout() 
			{
				if(dialManager != null) dialManager.stop();
				if(dialManager != null) 
		        {
		            LogUtil.d(TAG, "reconnect success -> get dial polling task!");
		            dialManager.registTask(getDialPollingTask(bean, isManual));
		            dialManager.start();
		        }
			}
			
			@Override
			public void doSomething() 
			{
				if(dialErrorController != null) dialErrorController.getInfo(getDialErrorCallback(bean, isManual));
			}
		};
	}
	
	private IControllerCallback getDialErrorCallback(final WiFiScanResultBean connected, final boolean isIgnore)
	{
		return new IControllerCallback()
		{
			@Override
			public void onRequestSuccess(int controlId, int statusCode,
					Object result) {
				if(result != null && result instanceof WifiDialErrorBean)
				{
					WifiDialErrorBean dialError = (WifiDialErrorBean)result;
					// A successful status swaps in the result polling task; the return keeps the
					// PWD_ERROR branch from running.
					if(dialError.isDialSuccess())
					{
						if(dialManager != null) dialManager.stop();
						if(dialManager != null) 
				        {
				            LogUtil.d(TAG, "reconnect success -> get dial polling task!");
				            dialManager.registTask(getDialPollingTask(connected, isIgnore));
				            dialManager.start();
				            return;
				        }
					}
					// Any WifiDialErrorBean not reporting success is reported as a password error.
					if(dialManager != null) dialManager.stop();
					notifyForStateChanged(State.STATE_CONN_FINISHED, PWD_ERROR, null);
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode,
					Object result) {
			}
		};
	}
	

    public static void saveWiFiConnState(int state) {
    	// commit writes synchronously; mode 0 is Context.MODE_PRIVATE.
    	SharedPreferences sp = GatewyApplication.getMainContext().getSharedPreferences(CONNECTED_WIFI_CONFIGURATION, 0);
    	SharedPreferences.Editor edit = sp.edit();
    	edit.putInt(WLAN_CONN_STATE, state);
    	
    	edit.commit();
    }
    
    public static int loadWiFiConnState()
    {
    	SharedPreferences sp = GatewyApplication.getMainContext().getSharedPreferences(CONNECTED_WIFI_CONFIGURATION, 0);
    	PreferenceManager.getDefaultSharedPreferences(GatewyApplication.getMainContext());
    	// Returns 1, WLAN_CONN_CLOSE, when nothing has been saved.
    	return sp.getInt(WLAN_CONN_STATE, 1);
    }
	
	private void saveConfiguration(WiFiDialResult result, WiFiScanResultBean connected, boolean isManual)
	{
		if(result != null)
		{
			int index = -1;
			WiFiDialResult conn = null;
			// The history is updated before the SSID checks, so a dial that then fails the check
			// is still recorded.
			for(int i = 0; i < mConnectedList.size(); i++)
			{
				conn = mConnectedList.get(i);
				if(result.equals(conn)) 
				{
					index = i;
					break;
				}
			}
			if(index != -1) mConnectedList.remove(index);
			mConnectedList.add(result);
		}
		
		// A manual dial is checked by SSID only; a dial from the list must also match the chosen
		// entry's BSSID.
		if(isManual && result != null && connected != null)
		{
			if(!TextUtils.equals(result.ssid, connected.WifiSsid))
			{
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
				return;
			}
		}else if(result != null && connected != null)
        {
            if(!TextUtils.equals(result.ssid, connected.WifiSsid) || !TextUtils.equals(result.bssid, connected.BSSID))
            {
            	notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, null);
            	return;
            }
        }
		
		if(isManual)
		{
			String bssid = null;
			boolean isContained = false;
			// The entry whose BSSID equals the result's is flagged connected and all others are
			// cleared, so at most one flag per matching BSSID stays set.
			for(int i = 0; i < mScanResult.size(); i++)
			{
				WiFiScanResultBean manResult = mScanResult.get(i);
				bssid = manResult.BSSID;
				if(TextUtils.equals(bssid, result.bssid))
				{
					isContained = true;
					manResult.isConnect = true;
				}
				else
				{
					manResult.isConnect = false;
				}
			}
			
			// A manually dialled network missing from the scan list is added with the BSSID that
			// was dialled, then moved to the top by sortResult.
			if(!isContained)
			{
				connected.isConnect = true;
                connected.BSSID = result.bssid;
				mScanResult.add(connected);
			}
			
			sortResult(mScanResult);
			
			notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_SUCCESS, result);
		}
		else
		{
			String bssid = null;
			// success only when the joined network is still in the scan list
			boolean isSuccess = false;
			for(int i = 0; i < mScanResult.size(); i++)
			{
				WiFiScanResultBean autoResult = this.mScanResult.get(i);
				bssid = autoResult.BSSID;
				if(TextUtils.equals(bssid, result.bssid))
				{
					isSuccess = true;
					autoResult.isConnect = true;
				}
				else
				{
					autoResult.isConnect = false;
				}
			}
			
			// The list is re-sorted in both branches; CONN_FAILED still carries the dial result to
			// the listeners.
			if(isSuccess)
			{
				sortResult(mScanResult);
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_SUCCESS, result);
			}
			else
			{
				sortResult(mScanResult);
				notifyForStateChanged(State.STATE_CONN_FINISHED, CONN_FAILED, result);
			}
			// update connected list
			SharedPreferences sp = GatewyApplication.getMainContext().getSharedPreferences(CONNECTED_WIFI_CONFIGURATION, 0);
			SharedPreferences.Editor edit = sp.edit();
			WiFiDialResult dialResult = null;
			// Saved under indexed keys. Example: two entries give conn_size=2 and wifi_ssid0,
			// wifi_bssid0 through wifi_speed1; only this non-manual path saves the history.
			edit.putInt(CONNECTED_WIFI_SIZE, mConnectedList.size());
			for(int i = 0; i < mConnectedList.size(); i++)
			{
				dialResult = mConnectedList.get(i);
				edit.remove(CONNECTED_WIFI_SSID + i);
				edit.putString(CONNECTED_WIFI_SSID + i, dialResult.ssid);
				edit.remove(CONNECTED_WIFI_BSSID + i);
				edit.putString(CONNECTED_WIFI_BSSID + i, dialResult.bssid);
				edit.remove(CONNECTED_WIFI_SIGNAL + i);
				edit.putInt(CONNECTED_WIFI_SIGNAL + i, dialResult.signal);
				edit.remove(CONNECTED_WIFI_CHANNEL + i);
				edit.putInt(CONNECTED_WIFI_CHANNEL + i, dialResult.channel);
				edit.remove(CONNECTED_WIFI_SPEED + i);
				edit.putInt(CONNECTED_WIFI_SPEED + i, dialResult.speed);
			}
			edit.commit();
		}
	}
	
	private void loadConfiguration()
	{
		SharedPreferences sp = GatewyApplication.getMainContext().getSharedPreferences(CONNECTED_WIFI_CONFIGURATION, 0);
    	PreferenceManager.getDefaultSharedPreferences(GatewyApplication.getMainContext());
    	WiFiDialResult result = null;
        mConnectedList.clear();
        // Rebuilds mConnectedList from the indexed keys written by saveConfiguration, in the same
        // order.
        connSize = sp.getInt(CONNECTED_WIFI_SIZE, 0);
        LogUtil.v(TAG, "load wifi config count ... " + connSize);
        for(int i = 0; i < connSize; i++)
        {
            result = new WiFiDialResult();
            result.ssid = sp.getString(CONNECTED_WIFI_SSID + i, null);
            result.bssid = sp.getString(CONNECTED_WIFI_BSSID + i, null);
            // A missing signal defaults to 84, which calculateSignalLevel puts in the weakest
            // band, since 84 is not below 84.
            result.signal = sp.getInt(CONNECTED_WIFI_SIGNAL + i, 84);
            result.speed = sp.getInt(CONNECTED_WIFI_SPEED + i, 0);
            result.channel = sp.getInt(CONNECTED_WIFI_CHANNEL + i, 0);
            mConnectedList.add(result);
        }
	}
	
	/**
	 * @param listener
	 *            ---add to list if not exists
	 */
	public void registerStateListener(WlanConnStateListener listener) 
	{
		 if(listener != null && listeners != null)
		 {
			 // Duplicates are ignored, so each listener is called once per change.
			 if(!listeners.contains(listener)) listeners.add(listener);
		 }
	}

	/**
	 * @param listener
	 *            ---remove from listener if exists.
	 */
	public void unregisterStateListener(WlanConnStateListener listener) {
		 if(listener != null && listeners != null && !listeners.isEmpty())
		 {
			 if(listeners.contains(listener)) listeners.remove(listener);
		 }
	}
	
	/**
	 * @param state
	 *            ---state
	 * @param status
	 *            ---status
	 * @param obj
	 *            ---target object
	 */
	public void notifyForStateChanged(WlanConnManager.State state, int status, Object obj)
	{
		// The state is set before listeners run, so getCurrentState called inside a callback
		// already returns the new state.
		this.currWorkingState = state;
		if(this.listeners != null && !this.listeners.isEmpty())
		{
			for(int i = 0; i < this.listeners.size(); i++)
			{
				this.listeners.get(i).onConnStateChanged(state, status, obj);
			}
		} 
	}

	/**
	 * update signal display string
	 * 
	 * @param level
	 *            ---level
	 * @return ---display string
	 */
	public static String calculateSignalLevel(int level) 
	{
			// Maps a value to a label by the first threshold it falls below; for example, 65 is
			// not below 50 or 61 but is below 70, so it gets the normal label.
			Context context = GatewyApplication.getMainContext();
			return level<50 ?context.getString(R.string.wlan_conn_degree_stronger)
					:level<61?context.getString(R.string.wlan_conn_degree_strong)
					:level<70?context.getString(R.string.wlan_conn_degree_normal) 
					:level<77?context.getString(R.string.wlan_conn_degree_middle)
					:level<84?context.getString(R.string.wlan_conn_degree_weak)
					:context.getString(R.string.wlan_conn_degree_weaker);
	}
	
	public WlanConnManager.State getCurrentState()
	{
		return this.currWorkingState;
	}
	
	public static void stop() 
	{
		// Clears the scan list and listeners but keeps the instance and its dial history.
		if(mInstance != null)
	    {
	    	mInstance.currWorkingState = WlanConnManager.State.STATE_IDLE;
	    	if(mInstance.mScanResult != null)
	    	{
	    		mInstance.mScanResult.clear();
	    	}
	    	if(mInstance.listeners != null)
	    	{
	    		mInstance.listeners.clear();
	    	}
	    }
	}
	
	public static void destory()
	{
		if(mInstance != null)
	    {
			// Clears the same state as stop, then drops the instance, so the next getInstance
			// reloads the saved history.
			mInstance.connSize = 0;
	    	// reset
	    	mInstance.currWorkingState = State.STATE_IDLE;
	    	mInstance.listeners.clear();
	    	mInstance.mScanResult.clear();
	    	mInstance = null;
	    }
	}
	
	
	public static String getAuthMode(WiFiScanResultBean bean)
	{
		// A null bean gives null; otherwise WifiSecMode is returned unless the mode is Open.
		if(bean == null)
		{
			return null;
		}
		String auth = bean.WifiSecMode;
		// For an Open mode, EncryptionType NONE gives Open and WEP gives WEP; any other type keeps
		// Open.
		if(bean.WifiSecMode.equals(WlanConnManager.FREE_MODE))
		{
			if(bean.EncryptionType.equals("NONE"))
			{
				auth = WlanConnManager.FREE_MODE;
			}
			else if(bean.EncryptionType.equals(WlanConnManager.WEP_MODE))
			{
				auth = WlanConnManager.WEP_MODE;
			}
		}
		return auth;
	}
 
}
