/*
 * Fetches the gateway's smart-home device list and builds the list bean by hand. org.json reads
 * error_code, msg and the devices array. Gson maps each device entry to the characteristics type,
 * and an entry that holds its own devices array gets those children mapped into irremoteDevices.
 */
package com.huawei.atp.controller.smarthome;

import com.google.gson.Gson;
import com.huawei.atp.bean.SHDeviceAllCharaBean;
import com.huawei.atp.bean.SHDeviceListBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHDeviceListController extends SingleObjController {
	
	public SHDeviceListController(String api) {
		super(SHDeviceListBean.class, api);
	}
	
	public SHDeviceListController() {
		super(SHDeviceListBean.class, "/api/shp/gateway/device_list");
	}
	
	public void getDeviceList(IControllerCallback callback) {
		super.getInfo(callback);
	}

	/**
	 * Parses the device list out of the GET response. A JSON error leaves the fields read so far
	 * and still returns the bean.
	 */
	@Override
	protected Object parseGetResponse(String response) {
        SHDeviceListBean mBean = new SHDeviceListBean();
		try {
    		JSONObject json = new JSONObject(response);
    		mBean.error_code = json.getInt("error_code");
    		mBean.msg = json.getString("msg");
        	mBean.deviceList = fromJson(json.getJSONArray("devices"));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		
		return mBean;
	}
    
    /**
     * Each element is parsed on its own, so an element that fails with a JSONException is left out
     * and the rest are still returned.
     */
    private List<SHDeviceListBean.Device> fromJson(JSONArray json) {
    	List<SHDeviceListBean.Device> devices = new ArrayList<SHDeviceListBean.Device>();
    	
    	for (int i = 0; i < json.length(); i++) {
    		// Device is an inner class, so a new SHDeviceListBean is created only to serve as its
    		// enclosing instance.
    		SHDeviceListBean.Device device = (new SHDeviceListBean()).new Device();
    		try {
    			JSONObject jsonObject = json.getJSONObject(i);
    			
    			//用gson可以反序列化解析
	    		device.mSHCharacteristics = new Gson().fromJson(json.getString(i), SHDeviceAllCharaBean.SHCharacteristics.class);
	    		
			    // irremoteDevices stays unset for entries without a nested devices array.
			    if(jsonObject.has("devices")){
			    	device.irremoteDevices = new ArrayList<SHDeviceAllCharaBean.SHCharacteristics>();
	            	JSONArray jsonArrayIrremote = jsonObject.getJSONArray("devices");
	            	for (int j = 0; j < jsonArrayIrremote.length(); j++)
	            	{
	            		SHDeviceAllCharaBean.SHCharacteristics deviceIrremote = (new SHDeviceAllCharaBean()).new SHCharacteristics();
	                	deviceIrremote = new Gson().fromJson(jsonArrayIrremote.getString(j), SHDeviceAllCharaBean.SHCharacteristics.class);
	                	device.irremoteDevices.add(deviceIrremote);
	            	}
	            }
			    devices.add(device);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return devices;
    }
	
}
