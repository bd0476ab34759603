/*
 * Sends an action to smart-home devices or the gateway. It posts the bean's action name with a
 * JSON body whose id holds all the bean's ids joined by dashes.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceActionBean;
import com.huawei.atp.bean.SHDeviceCommonBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

import org.json.JSONException;
import org.json.JSONObject;

public class SHDeviceActionController extends SingleObjController {
	public static final String DEVICE_URI = "/api/shp/devices";
	public static final String GATEWAY_URI = "/api/shp/gateway";
	
	public SHDeviceActionController(String api) {
		super(SHDeviceCommonBean.class, api);
	}
	
	public SHDeviceActionController() {
		super(SHDeviceCommonBean.class, DEVICE_URI);
	}
	
	public void setDeviceAction(IControllerCallback callback, SHDeviceActionBean mBean) {
		super.post(mBean.aciton, getParams(mBean), callback);
	}
	
	/**
	 * For example, ids [3, 7, 9] give {"id":"3-7-9"}. A null bean or an empty id list gives an
	 * empty string and no JSON at all.
	 */
	private String getParams(SHDeviceActionBean mBean) {
		String s = "";
		if(mBean != null && mBean.ids.size() > 0) {
			JSONObject json = new JSONObject();
			StringBuffer sb = new StringBuffer();
			// ids are joined with "-"
			for(int i = 0; i < mBean.ids.size(); i++){
				sb.append(mBean.ids.get(i));
				if(i < mBean.ids.size() - 1){
					sb.append("-");	
				}
			}
			try {
				json.put("id", sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			s = json.toString();
		}
		return s;
	}
	
}
