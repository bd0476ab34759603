/*
 * Runs the WPS pairing flow and reports every outcome to the caller's Handler as one of the MSG_
 * constants. startWPS first reads the WPS status entries, and if any has WpsEnable set it posts
 * the start request. A successful start launches a PollingTask that requests the host list each
 * round. The first host list becomes a baseline of active hosts on SSID interfaces, and later
 * lists are compared against it until a MAC outside the baseline appears, the rounds run out or a
 * request fails. abort stops the polling.
 */
package com.huawei.atp.controller;

import android.os.Handler;
import android.os.Message;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.WlanWpsBean;
import com.huawei.atp.common.PollingTask;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WlanWpsManageController {
	public static final int MSG_NOT_FIND_NEW_DEVICE = 1;
	public static final int MSG_FIND_NEW_DEVICE = 2;
	public static final int MSG_START_WPS_FAILED = 3;
	public static final int MSG_START_WPS_SUCCESS = 4;
	public static final int MSG_WPS_NOT_ENABLE = 5;
	
	private static final String TAG = "WlanWpsManageController";
	private static final int REQUEST_DELAY_TIME = 2000;
	private static final int REQUEST_MAX_COUNT = 60;
	
	/**
	 * Baseline of MACs from the first poll; null means the next host list should become the
	 * baseline rather than be compared.
	 */
	private List<BasicHostInfo> mOnlineDeviceList = null;
	private PollingTask mGetNewUserTask;
	private Handler mWpsManageHandler;
	private HostInfoController mHostInfoController;
	private WlanWpsController wlanWpsController = null;
	private IControllerCallback hostCallback;
	private BasicHostInfo mNewOnlineDevice;
	
	/**
	 * The handler is required because every result, success or failure, is delivered only through
	 * it.
	 */
	public WlanWpsManageController(Handler handler) throws Exception{
		if(handler == null){
			throw new Exception();
		}
		mWpsManageHandler = handler;
		mHostInfoController = new HostInfoController();
		mNewOnlineDevice = new BasicHostInfo();
		wlanWpsController = new WlanWpsController();
		
		// A failed host request ends the whole search, not just one round: it reports
		// MSG_NOT_FIND_NEW_DEVICE and stops the task.
		hostCallback = new IControllerCallback() {
			
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result) {
				if(result != null) {
					// Unchecked cast: the host controller must deliver an ArrayList of
					// HostInfoBean, or this throws ClassCastException.
					ArrayList<HostInfoBean> hostinfo= (ArrayList<HostInfoBean>) result;
					process(hostinfo);
				}
			}
			
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				LogUtil.d(TAG,"Get HostInfo Request Failure 1");
				mWpsManageHandler.sendEmptyMessage(MSG_NOT_FIND_NEW_DEVICE);
				mGetNewUserTask.stop();
			}
		};
		
		// Each round issues one asynchronous host-list request; onTimeout reports that no new
		// device was found.
		mGetNewUserTask = new PollingTask(REQUEST_MAX_COUNT, REQUEST_DELAY_TIME, new PollingTask.IPolling() {
			
			@Override
			public void doSomething() {
				if (mHostInfoController != null) {
					mHostInfoController.getInfos(hostCallback);		
				}
			}

			@Override
			public void onTimeout() {
				LogUtil.d(TAG,"time out");
				mWpsManageHandler.sendEmptyMessage(MSG_NOT_FIND_NEW_DEVICE);
			}	 
		});
	}
	
	public void startWPS(){
		if (wlanWpsController != null) {
			wlanWpsController.getInfos(new IControllerCallback() {
				
				@Override
				public void onRequestSuccess(int controlId, int statusCode,
						Object result) {

					if (result != null) {
						ArrayList<WlanWpsBean> wlanWpsStatusList = (ArrayList)result;
						Iterator iterator = wlanWpsStatusList.iterator();
						WlanWpsBean wpsStauts;
						boolean wpsEnabled = false;
						// Stops at the first entry with WpsEnable true, so one enabled band is
						// enough; an empty list leaves wpsEnabled false and reports
						// MSG_WPS_NOT_ENABLE.
						while(iterator.hasNext()){
							wpsStauts = (WlanWpsBean)iterator.next();
							LogUtil.d(TAG,wpsStauts.dump());
							LogUtil.d(TAG,"WpsEnable:" + wpsStauts.WpsEnable + "FrequencyBand " + wpsStauts.FrequencyBand );
							
							if (wpsStauts != null && (true == wpsStauts.WpsEnable)) {
								wpsEnabled = true;
								break;
							}
						}
						if (!wpsEnabled) {
							LogUtil.d(TAG,"wps not enables");
							mWpsManageHandler.sendEmptyMessage(MSG_WPS_NOT_ENABLE);
							return;
						}
					} else {
						LogUtil.d(TAG,"wps not enables");
						mWpsManageHandler.sendEmptyMessage(MSG_WPS_NOT_ENABLE);
						return;
					}
					// Reached only when some entry had WPS enabled; the start result is handled by
					// mStartWpsCallback.
					WlanWpsStartController StartWpsController = new WlanWpsStartController();
					StartWpsController.startWPS(mStartWpsCallback);
				}

				@Override
				public void onRequestFailure(int controlId, int statusCode,
						Object result) {
					LogUtil.d(TAG,"request failure ");
					mWpsManageHandler.sendEmptyMessage(MSG_WPS_NOT_ENABLE);
				}
				
			});
		}
	}
	
	/**
	 * Only an ErrorCodeBean whose isSuccess is true starts the device search; a null or other
	 * result type falls through to MSG_START_WPS_FAILED.
	 */
	private IControllerCallback mStartWpsCallback = new IControllerCallback() {
		
		@Override
		public void onRequestSuccess(int controlId, int statusCode, Object result) {
			
			if (result != null) {
				if(result instanceof ErrorCodeBean){
					ErrorCodeBean rCode = (ErrorCodeBean) result;
					LogUtil.d(TAG,"<<===Wps Start===>> onRequestSuccess -> rCode = " + rCode.errcode);
					if(rCode.isSuccess()){
						startObtainNewDevice();
						return;
					}
				}
			}
			LogUtil.d(TAG,"start wps failed");
			mWpsManageHandler.sendEmptyMessage(MSG_START_WPS_FAILED);
		}

		@Override
		public void onRequestFailure(int controlId, int statusCode, Object result) {
			LogUtil.d(TAG,"start wps failed===");
			mWpsManageHandler.sendEmptyMessage(MSG_START_WPS_FAILED);
		}
	};
	
	protected void startObtainNewDevice() {
		// Clearing the baseline first makes the first poll of this run rebuild it instead of
		// comparing against hosts from an earlier run.
		mOnlineDeviceList = null;
		mGetNewUserTask.start();
	}
	
	private void setOnLineDeviceList(ArrayList<HostInfoBean> info) {
		
	
			// Only active hosts whose Layer2Interface starts with "SSID" are recorded; the
			// comparison in findNewUserFromList applies the same filter.
			mOnlineDeviceList = new ArrayList<BasicHostInfo>();
			for (HostInfoBean h : info) {
				LogUtil.d(TAG, h.toString());
				if (h.Active) {
					LogUtil.d(TAG,"active is ture");
					BasicHostInfo online = new BasicHostInfo();
					if(h.Layer2Interface.startsWith("SSID")){
						LogUtil.d(TAG,"active is ssid");
						online.mac = h.MACAddress;
						mOnlineDeviceList.add(online);
						LogUtil.d(TAG,"online device :" + h.MACAddress);
					}
				}
			}
		
	}
	
	/**
	 * Linear scan by exact MAC string match; with an empty baseline every MAC counts as new.
	 */
	private boolean isNewDevice(String mac) {
		for (BasicHostInfo old : mOnlineDeviceList) {
			if (old.mac.equals(mac)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * For example, a baseline of {A, B} and a poll returning active SSID hosts A, B and C reports
	 * C. Only the first new MAC is reported, because the loop breaks after stopping the task.
	 */
	private void findNewUserFromList(ArrayList<HostInfoBean> info){
		for (HostInfoBean h : info) {
			if (h.Active && h.Layer2Interface.startsWith("SSID")) {
				LogUtil.d(TAG,"----"+h.MACAddress);
				if(true != isNewDevice(h.MACAddress)){
					
					continue;
				}
				LogUtil.d(TAG,"we have find new access user.");
				mGetNewUserTask.stop();
				LogUtil.d(TAG,"find mac is " + h.MACAddress);
				mNewOnlineDevice.mac = h.MACAddress;
				Message msg = mWpsManageHandler.obtainMessage(MSG_FIND_NEW_DEVICE);
				// The MAC string travels as msg.obj for the handler to read.
				msg.obj = mNewOnlineDevice.mac;
				mWpsManageHandler.sendMessage(msg);
				mOnlineDeviceList.clear();
				// Dropping the baseline means any host list that still arrives is treated as a new
				// baseline rather than triggering a second report.
				mOnlineDeviceList = null;
				break;
			}
		}
		
	}
	
	/**
	 * The first response after a start only records the baseline; each later one is checked for a
	 * newcomer.
	 */
	private void process(ArrayList<HostInfoBean> info) {
		if(mOnlineDeviceList == null){
			LogUtil.d(TAG, "fisrt visit, we will save the Online Device");
			setOnLineDeviceList(info);
		} else {
			LogUtil.d(TAG, "other visit, find the new device");
			findNewUserFromList(info);
		}
		
	}
	
	public void abort() {
		mGetNewUserTask.stop();
	}
	
	private class BasicHostInfo {
		public String mac;
	}
}
