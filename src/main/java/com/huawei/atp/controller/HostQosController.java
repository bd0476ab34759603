/*
 * Sets a host's QoS class queue ("degree") by posting an "update" to /api/app/qosclass_host. If
 * the host already carries a QosclassID, one update is sent. Otherwise a first update creates the
 * class. Its ErrorCodeBean reply is checked, then the host is fetched again by MAC through a
 * HostInfoController, and a second update is posted with that refreshed bean. Every failure along
 * the chain reaches the caller as onRequestFailure(0, 0, null). The HostInfoController is created
 * once and reused, and the hostInfoCallBack field is overwritten by each refresh.
 */
package com.huawei.atp.controller;

import android.text.TextUtils;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.HostQosClassBean;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HostQosController extends SingleObjController {
	private static String TAG = HostQosController.class.getSimpleName();

	private HostInfoController hostInfocontroller = null;
	private IControllerCallback hostInfoCallBack = null;

	public HostQosController() {
		super(HostQosClassBean.class, "/api/app/qosclass_host");
	}

	public void setHostQos(final HostInfoBean hostBean, final int degree,
			final IControllerCallback callback) {
		// A null host can build no request, so the caller is failed at once and nothing is posted.
		if(hostBean == null){
			LogUtil.d(TAG, "hostBean is null");
			callback.onRequestFailure(0, 0, null);
			return ;
		}
		// A non-empty QosclassID means the class already exists on the device, so a single update
		// finishes the job.
		if (hostBean.QosclassID != null && !TextUtils.isEmpty(hostBean.QosclassID)) {
			LogUtil.d(TAG, "the Mode have been exists, we will update the degree");
			updateHostQos(hostBean, degree, callback);
			return ;
		} 
		
		// With no QosclassID, this first update creates the class. The host is then re-read,
		// because the bean in hand still lacks the identifiers the device assigned.
		updateHostQos(hostBean, degree, new IControllerCallback() {
			@Override
			public void onRequestSuccess(int controlId, int statusCode,
					Object result) {
				ErrorCodeBean bean = null;
				// The reply must be an ErrorCodeBean reporting success. A null reply or an error
				// code ends the chain as a failure.
				if (result != null
						&& ((bean = (ErrorCodeBean)result).isSuccess())) {
					LogUtil.d(TAG, "create the mode success," +
							" Refresh the HostInfo [MAC:" + hostBean.MACAddress + "]");
					refreshAndUpdateHostQos(hostBean.MACAddress, degree, callback);
				} else {
					LogUtil.d(TAG, "create the mode error: ErrorCode unnormal");
					callback.onRequestFailure(0, 0, null);
				}
			}
			@Override
			public void onRequestFailure(int controlId, int statusCode,
					Object result) {
				LogUtil.d(TAG, "create the mode error: onRequestFailure");
				callback.onRequestFailure(0, 0, null);
			}
		});
	}

	/**
	 * Builds the update body from the host bean. A degree of -1 turns DeviceDownRateEnable off and
	 * any other degree turns it on. ClassQueue always receives the raw degree, even -1. If a
	 * JSONException occurs, the fields added so far are still posted.
	 */
	protected void updateHostQos(HostInfoBean hostBean, int degree, IControllerCallback callback) {
		JSONObject json = new JSONObject();
		try {
			if(degree == -1){
				json.put("DeviceDownRateEnable", false);
			}else{
				json.put("DeviceDownRateEnable", true);
			}
			
			json.put("ClassQueue", degree);
			json.put("DeviceMaxDownLoadRate", hostBean.DeviceMaxDownLoadRate);
			json.put("MACAddress", hostBean.MACAddress);
			json.put("QosclassID", hostBean.QosclassID);
			json.put("PolicerID", hostBean.PolicerID);
			json.put("HostName", hostBean.HostName);
			json.put("ActualName", hostBean.ActualName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("update", json.toString(), callback);
	}

	protected void refreshAndUpdateHostQos(final String Mac, final int degree, final IControllerCallback callback) {
		// The HostInfoController is built lazily on the first refresh and kept for later calls.
		if(hostInfocontroller == null){
			hostInfocontroller = new HostInfoController();
		}
		
		// a new callback per call so that Mac, degree and callback belong to this request
		hostInfoCallBack = new IControllerCallback() {
			@Override
			public void onRequestSuccess(int controlId, int statusCode, Object result) {
				if(result != null){
					LogUtil.d(TAG, "refresh HostInfo[" + Mac + "] success");
					HostInfoBean hostBean = (HostInfoBean)result;
					LogUtil.d(TAG, "we will update the degree");
					updateHostQos(hostBean, degree, callback);
				} else {
					LogUtil.d(TAG, "refresh HostInfo[" + Mac + "] fail : result is null");
					callback.onRequestFailure(0, 0, null);
				}
			}
			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				LogUtil.d(TAG, "refresh HostInfo[" + Mac + "] fail : onRequestFailure");
				callback.onRequestFailure(0, 0, null);
			}
		};
		
		LogUtil.d(TAG, "get refresh MAC ");
		// A non-null result is taken to be a HostInfoBean and goes straight back into
		// updateHostQos with the same degree and caller callback.
		hostInfocontroller.getInfoByMac(Mac, hostInfoCallBack);
	}
}
