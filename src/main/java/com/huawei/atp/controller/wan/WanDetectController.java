/*
 * Runs a WAN detection sequence against /api/ntwk/wandetect. detect posts a trigger, then
 * scanningWanType rereads the status every 1500 until searching finishes, and detectWanStatus
 * polls again after a connection-type change. Both polling callbacks report through the
 * detectCallback field that detect stores, so detect must run before getWanStatus. They share one
 * AtpTimer and keep their counters across runs, resetting them in the branches that end polling
 * after a successful read.
 */
package com.huawei.atp.controller.wan;

import android.text.TextUtils;

import com.huawei.atp.bean.WanBean;
import com.huawei.atp.common.AtpTimer;
import com.huawei.atp.common.IOnTimeCallback;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**网络侦测Controller
 * 
 *
 */
public class WanDetectController extends SingleObjController {
    /**
     * Status codes passed as the status argument of detectCallback.onRequestSuccess: finished,
     * layer-2 down, or authentication failure.
     */
    public static final int ERR_AUTHFAILED = -2;
    public static final int ERR_FINISH = 0;
    public static final int ERR_LAYER2DOWN = -1;
    private String TAG = "WANDetectController";
    public static final String TYPE = "Type";
    public static final String WAN = "wan";
    protected static final String REQUEST_URI = "/api/ntwk/wandetect";
    protected static final String REQUEST_ACTION = "trigger";
    
    /**
     * Single timer shared by both polling loops to schedule the next status read.
     */
    AtpTimer timer;
    /**
     * The wizard controller switches the connection type mid-scan; if it is null, that step is
     * skipped.
     */
    public WanDetectController(WanWizardController singpleController) {
    	super(WanBean.class, REQUEST_URI);
    	this.wanWizardController = singpleController;
    	this.timer = new AtpTimer();
    }
    
    /**
     * Posts a trigger with a caller-chosen Type and WAN id, without starting any polling.
     */
    public void update(String type, String wan, IControllerCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, type);
            json.put(WAN, wan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		post(REQUEST_ACTION, json.toString(), callback);
    }
    
    public void getInternetStateInfo(IControllerCallback callback) {
        get(callback);
    }
    
    IControllerCallback detectCallback;
    WanWizardController wanWizardController;
    /**
     * Clears supportBoth, stores the callback for the polling chain and posts a connType trigger
     * for the given WAN. Scanning starts only after the trigger succeeds, and a trigger failure
     * goes straight to the caller.
     */
    public void detect(String ID, final IControllerCallback detectCallback) {
    	supportBoth = false;
    	this.detectCallback = detectCallback;
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, "connType");
            json.put(WAN, ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		LogUtil.v(TAG, "trigger wan detect ... ");
        post(REQUEST_ACTION, json.toString(), new IControllerCallback() {
			
			@Override
			public void onRequestSuccess(int id, int status, Object result) {
				getInternetStateInfo(scanningWanType);
			}
			
			@Override
			public void onRequestFailure(int id, int status, Object result) {
				detectCallback.onRequestFailure(id, status, result);
			}
		});
    }
    
    
	/**
	 * Polls until the link is connected or the sixth read (count 6 > 5), with a 1500 wait between
	 * reads. ErrLayer2Down and ErrAuthFail are checked before the plain finish.
	 */
	IControllerCallback detectWanStatus = new IControllerCallback() {
		int detectStatus = 0;
        IOnTimeCallback detectStatusTimeCallback = new IOnTimeCallback() {
            public void onTime() {
                getInternetStateInfo(detectWanStatus);
            }
        };
        
		@Override
		public void onRequestSuccess(int id, int status, Object result) {
			detectStatus ++;
			WanBean wanBean = (WanBean) result;
			LogUtil.v(TAG, "in detect wan status ... result="+wanBean.ErrReason);
			
			if (wanBean.isConnected() || detectStatus > 5) {
				if (TextUtils.equals(wanBean.ErrReason, "ErrLayer2Down")) {
					detectStatus = 0;
					detectCallback.onRequestSuccess(0, ERR_LAYER2DOWN, result);
				} else if (TextUtils.equals(wanBean.ErrReason, "ErrAuthFail")) {
					detectStatus = 0;
					detectCallback.onRequestSuccess(0, ERR_AUTHFAILED, result);
				} else if (detectStatus > 5 || wanBean.isConnected()){
					detectCallback.onRequestSuccess(0, ERR_FINISH, result);
					detectStatus = 0;
				}
			} else {
				timer.setTimeOut(detectStatusTimeCallback, 1500);
			}
		}
		
		@Override
		public void onRequestFailure(int id, int status, Object result) {
			detectCallback.onRequestFailure(id, status, result);
		}
	};
	
    public boolean supportBoth = false;
    /**
     * AccessStatus Down and ErrAuthFail end the scan at once; otherwise it waits for
     * SearchingStatus Finished.
     */
    IControllerCallback scanningWanType = new IControllerCallback() {
    	int detectCnt = 0;
        IOnTimeCallback detectTimeCallback = new IOnTimeCallback() {
            public void onTime() {
                getInternetStateInfo(scanningWanType);
            }
        };

        public void onRequestSuccess(int id, int status, Object result) {
        	WanBean wanBean = (WanBean) result;
        	LogUtil.v(TAG, "in sanning wan type ... result="+wanBean.SearchingStatus);
			if (TextUtils.equals(wanBean.AccessStatus, "Down")) {
            	detectCnt = 0;
            	detectCallback.onRequestSuccess(0, ERR_LAYER2DOWN, result);
			} else if (TextUtils.equals(wanBean.ErrReason, "ErrAuthFail")) {
				detectCnt = 0;
				detectCallback.onRequestSuccess(0, ERR_AUTHFAILED, result);
			} else if (TextUtils.equals(wanBean.SearchingStatus, "Finished")) {
				detectCnt = 0;
            	if (wanBean.isConnected()) {
            		// A connected IP_Routed result with WanResult 1 sets supportBoth and is
            		// reported with ERR_AUTHFAILED rather than ERR_FINISH.
            		if (TextUtils.equals(wanBean.ConnectionType, "IP_Routed") && wanBean.WanResult.equals("1")) {
                        supportBoth = true;
                        detectCallback.onRequestSuccess(0, ERR_AUTHFAILED, result); 
            		} else {
            			detectCallback.onRequestSuccess(0, ERR_FINISH, result);
            		}
            	} else {
            		// If the search ends unconnected, WanResult 2 picks IP_Routed and any other
            		// value picks PPP_Routed. Once the wizard applies the type, detectWanStatus
            		// takes over polling.
            		String connection = TextUtils.equals(wanBean.WanResult, "2") ? "IP_Routed":"PPP_Routed";
            		if (wanWizardController != null) {
						LogUtil.v(TAG, "change wan type ... ");
						wanWizardController.changeWanType(connection, new IControllerCallback() {
							
							@Override
							public void onRequestSuccess(int id, int status, Object result) {
								getInternetStateInfo(detectWanStatus);
							}
							
							@Override
							public void onRequestFailure(int id, int status, Object result) {
								detectCallback.onRequestFailure(id, status, result);
							}
						});
            		}
            	}
            } else {
    			// Reads with detectCnt 0 through 20 each schedule another read. The 22nd
    			// unfinished read (count 21) stops polling and resets the counter.
    			if (detectCnt > 20) {
    				detectCnt = 0;
    			} else {
	    			detectCnt++;
    				timer.setTimeOut(detectTimeCallback, 1500);
    			}
            }
        }

        @Override
        public void onRequestFailure(int id, int status, Object result) {
        	detectCallback.onRequestFailure(id, status, result);
        }
    };
        
	/**
	 * Starts a status poll directly, so detectCallback must already be set by detect.
	 */
	public void getWanStatus() {
		get(detectWanStatus);
	}

    
}
