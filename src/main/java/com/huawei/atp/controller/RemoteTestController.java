/*
 * Sends a GET to /api/system/heartbeat with no bean class. Because parseGetResponse returns null,
 * a success callback learns only that the request succeeded.
 */
package com.huawei.atp.controller;

import com.huawei.gateway.util.LogUtil;

public class RemoteTestController extends BaseController {

	public static final String TAG = "RemoteTestController";
	public RemoteTestController() {
		super(null, "/api/system/heartbeat");
	}

	@Override
	protected Object parseGetResponse(String response) {
		return null;
	}

	public void testGet(IControllerCallback callback) {
		LogUtil.e(TAG, "  ---- testGet ----");
		get(callback);
	}

}
