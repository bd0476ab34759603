/*
 * Binds the speed-test endpoint to BandWidthBean; post sends an empty action and empty body,
 * reporting through the callback.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.BandWidthBean;

public class BandWidthStatusController extends
		SingleObjController {
	public BandWidthStatusController() {
		super(BandWidthBean.class, "/api/ntwk/speedtest");
	}

	public void post(IControllerCallback callback) {
		post("", "", callback);
	}

}
