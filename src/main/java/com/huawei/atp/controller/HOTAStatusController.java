/*
 * Reads the online-state endpoint into a HOTAStatusBean.
 */
package com.huawei.atp.controller;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.atp.bean.HOTAStatusBean;

public class HOTAStatusController extends SingleObjController {
    public HOTAStatusController() {
        super(HOTAStatusBean.class,"/api/system/onlinestate");
    }

    /**
     * Also stores the result in the inherited content field; a JSON syntax error is logged and
     * yields a default bean instead of an exception.
     */
    @Override
    protected Object parseGetResponse(String response) {
    	try {
    		content = new Gson().fromJson(response,classOfBean);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			content = new HOTAStatusBean();
		}
		return content;
    }
}
