/*
 * Unbinds the device over the LAN in two phases. lanUnbind posts a "create" request to
 * "/api/device/unbind". If the reply is an ErrorCodeBean reporting success, the controller then
 * polls the same endpoint once a second for the unbind status. Polling stops on UNBIND_SUCCESS or
 * UNBIND_FAIL, or when count runs out, and the outcome goes to the stored mCallback.
 */
package com.huawei.atp.device.controller;

import android.os.Handler;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.UnbindParamBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.util.LogUtil;

public class UnbindController extends SingleObjController {

	private static final String TAG = "UnbindController";

	public static final int UNKNOWN_CODE = 0;
	public static final int UNBIND_SUCCESS = 1;
	public static final int UNBIND_FAIL = 2;
	public static final int UNBIND_PROCESSING = 3;
	public static final int UNBIND_TIMEOUT = 4;

	/**
	 * Sets how many non-final polls are allowed. Because calc only gives up once count drops below
	 * zero, this allows 21 polls, about 21 seconds at the 1000 ms delay.
	 */
	public static final int TIMEOUT = 20;

	private static int GET_BIND_STATE_DELAY = 1000;

	private IControllerCallback mCallback;
	private Handler mHandler = new Handler();
	private int count = TIMEOUT;

	public UnbindController() {
		super(UnbindParamBean.class , "/api/device/unbind");
	}

	public boolean lanUnbind(UnbindParamBean unbindParam , IControllerCallback callback) {
		mCallback = callback;
		boolean result = false;
		// Returns false and sends nothing if either argument is null. A true result only means the
		// request was sent; the actual outcome comes through the callback.
		if ((unbindParam != null) && (callback != null)) {
			result = true;
			post("create" , unbindParam.toString() , new IControllerCallback() {

				@Override
				public void onRequestSuccess(int controlId, int statusCode, Object result) {
					if (result != null && result instanceof ErrorCodeBean) {
						ErrorCodeBean errorCodeBean = (ErrorCodeBean) result;
						if (errorCodeBean.isSuccess()) {
							LogUtil.v(TAG, " lanUnbind onRequestSuccess startGetBindState");
							startGetBindState();
						} else {
							LogUtil.v(TAG, " lanUnbind onRequestSuccess errorCode is not 0");
							// Every request-phase failure is reported with id 0, status 0 and an
							// empty string, so the caller cannot tell these cases apart.
							mCallback.onRequestFailure(0, 0, "");
						}
					} else {
						LogUtil.v(TAG, " lanUnbind onRequestSuccess result is error");
						mCallback.onRequestFailure(0, 0, "");
					}
				}

				@Override
				public void onRequestFailure(int controlId, int statusCode,
						Object result) {
					LogUtil.v(TAG, " lanUnbind onRequestFailure");
					mCallback.onRequestFailure(0, 0, "");
				}
			});
		}
		else {
			result = false;
		}
		return result;
	}

	private void startGetBindState() {
		mHandler.postDelayed(mRunnable, GET_BIND_STATE_DELAY);
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			getBindState();
			// The runnable reschedules itself right after issuing the request, so a poll goes out
			// every second whether or not the previous reply has arrived. Only removeCallbacks in
			// calc or unbindComplete stops the loop.
			mHandler.postDelayed(this, GET_BIND_STATE_DELAY);
		}
	};

	private void getBindState() {
		LogUtil.d(TAG, "getBindState");
		get(new IControllerCallback() {

			@Override
			public void onRequestSuccess(int controlId, int statusCode,
					Object result) {
				LogUtil.d(TAG, "getBindState onRequestSuccess result = " + result);
				// A result of the wrong type (an unreadable reply) counts toward the timeout too,
				// so the polling ends.
				if (result != null && result instanceof UnbindParamBean) {
					UnbindParamBean unbindState = (UnbindParamBean) result;
					int bindState = unbindState.getStatus();
					LogUtil.d(TAG, "unbindComplete bindState = " + bindState);
					// UNBIND_PROCESSING, UNKNOWN_CODE and any other value count as not finished.
					if (bindState == UNBIND_SUCCESS || bindState == UNBIND_FAIL) {
						LogUtil.d(TAG, "unbindComplete");
						unbindComplete(bindState);
					} else {
						LogUtil.d(TAG, "calc");
						calc();
					}
				} else {
					LogUtil.d(TAG, "result error");
					calc();
				}
			}

			@Override
			public void onRequestFailure(int controlId, int statusCode, Object result) {
				LogUtil.d(TAG, "getBindState onRequestFailure");
				calc();
			}   
		});
	}

	private void reset() {
		count = TIMEOUT;
	}

	private void calc() {
		// For example, count starts at 20 and reaches -1 on the 21st non-final reply. At that
		// point it is restored to 20 and the caller gets a failure with status UNBIND_TIMEOUT (4).
		count--;
		LogUtil.d(TAG, "calc count = " + count);
		if (count < 0) {
			reset();
			mHandler.removeCallbacks(mRunnable);
			mCallback.onRequestFailure(0, UNBIND_TIMEOUT, "");

		}
	}

	public void unbindComplete(int bindState) {
		// The pending poll is removed before reporting, so no further request is scheduled. The
		// final status (1 or 2) is passed as the status code.
		reset();
		mHandler.removeCallbacks(mRunnable);
		if (mCallback != null) {
			if (bindState == UNBIND_SUCCESS) {
				LogUtil.d(TAG, "unbindComplete SUCCESS");
				mCallback.onRequestSuccess(0, bindState, "");
			} else {
				LogUtil.d(TAG, "unbindComplete FAIL");
				mCallback.onRequestFailure(0, bindState, "");
			}
		}
	}
}
