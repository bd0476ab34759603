/*
 * Fetches every characteristic of one smart-home device, selected by id in the GET query string.
 */
package com.huawei.atp.controller.smarthome;

import com.google.gson.Gson;
import com.huawei.atp.bean.SHDeviceAllCharaBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

import org.json.JSONObject;

public class SHDeviceAllCharaController extends SingleObjController {
	
	public SHDeviceAllCharaController(String api) {
		super(SHDeviceAllCharaBean.class, api);
	}
	
	public SHDeviceAllCharaController() {
		super(SHDeviceAllCharaBean.class, "/api/shp/devices/characteristics");
	}
	
	public void getDeviceAllCharacteristics(IControllerCallback callback, int deviceID) {
		String strParam = "id=" + String.valueOf(deviceID);
		super.getInfo(strParam, callback);
	}
	
	/**
	 * Gson maps the body, then the integer under characteristics.new is copied into isnew by hand.
	 * A parse failure of any kind, including a missing characteristics object, yields null instead
	 * of a partial bean.
	 */
	@Override
	protected Object parseGetResponse(String response) {
		SHDeviceAllCharaBean bean = null;
		try {
    		JSONObject json = new JSONObject(response);
    		bean = new Gson().fromJson(response, SHDeviceAllCharaBean.class);
    		if(json.getJSONObject("characteristics").has("new")) { 
    			bean.characteristics.isnew = json.getJSONObject("characteristics").getInt("new");
            }
    	} catch (Exception e) {
    		bean = null;
    	}
		return bean;
	}
}
