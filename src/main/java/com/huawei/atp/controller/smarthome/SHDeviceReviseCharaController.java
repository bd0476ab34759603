/*
 * Changes characteristics of one device by posting, with no action name, a flat JSON object that
 * holds the device id plus one key for each entry in charaNames.
 */
package com.huawei.atp.controller.smarthome;

import com.huawei.atp.bean.SHDeviceCommonBean;
import com.huawei.atp.bean.SHDeviceReviseCharaBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.util.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SHDeviceReviseCharaController extends SingleObjController {
	private static final String TAG = "SHDeviceReviseCharaController";
	
	public SHDeviceReviseCharaController(String api) {
		super(SHDeviceCommonBean.class, api);
	}
	
	public SHDeviceReviseCharaController() {
		super(SHDeviceCommonBean.class, "/api/shp/devices/characteristics");
	}
	
	public void setDeviceReviseCharacteristics(IControllerCallback callback, SHDeviceReviseCharaBean mBean) {
		super.post(null, getParams(mBean), callback);
	}
	
	private String getParams(SHDeviceReviseCharaBean mBean) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mBean.id);
			// Each entry becomes a top-level key named by the key's toString. For example, id 4
			// and {brightness: 50} give {"id":4,"brightness":50}. An entry keyed "id" replaces the
			// id, because JSONObject.put overwrites.
			for (@SuppressWarnings("rawtypes") Iterator iter = mBean.charaNames.entrySet().iterator(); iter.hasNext();) { 
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next(); 
				if(entry != null) {
					LogUtil.e(TAG, "entry key" + entry.getKey() + "entry value:" + entry.getValue());  
					json.put(entry.getKey().toString(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
