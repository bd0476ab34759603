/*
 * Reads and updates the MAC filter lists for the 2.4 GHz and 5 GHz bands. An instance built with
 * no arguments serves 2.4 GHz itself and holds a second instance on the same endpoint for 5 GHz,
 * and each keeps its own fetched content. Updates go out as one update post carrying config2g and
 * config5g objects.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.MacfilterBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WlanfilterController extends SingleObjController {
	
	private WlanfilterController w5gController;
	
	 /**
	  * Unlike the no-argument constructor, this one creates no 5 GHz child, so building the child
	  * does not recurse.
	  */
	 public WlanfilterController(String api) {
		  
	        super(MacfilterBean.class, api);
	        
	    }
	
	public WlanfilterController() {
		super(MacfilterBean.class, "/api/ntwk/wlanfilter");
		w5gController = new WlanfilterController(api);
	}

	@Override
	public void getInfo(IControllerCallback callback){
		if(w5gController != null){
			w5gController.getInfo("frequency=5GHz",callback);
		}
		
		super.getInfo("frequency=2.4GHz", callback);	
	}
	
	public void get24GInfo(IControllerCallback callback){
		super.getInfo("frequency=2.4GHz", callback);	
	}
	
	public void get5GInfo(IControllerCallback callback){
		w5gController.getInfo("frequency=5GHz",callback);
	}
	
	
	/**
	 * Builds each band's list from the content last fetched by that instance; a band whose content
	 * is still null is left out of the post.
	 */
	public void postBlackUser(String mac, Boolean isadd, IControllerCallback callback){
		JSONObject json = new JSONObject();
		try {
			if(content != null){
				json.put("config2g", createOneSSIDData((MacfilterBean)content, mac, isadd));
			}
			if(w5gController.content != null){
				json.put("config5g",createOneSSIDData((MacfilterBean)w5gController.content, mac, isadd));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.post("update",json.toString(), callback);

	}
	
	public void postBlackUser(String mac, Boolean isadd, MacfilterBean bean24g, MacfilterBean bean5g, IControllerCallback callback) {
		JSONObject json = new JSONObject();
		try {
			if (bean24g != null) {
				json.put("config2g", createOneSSIDData(bean24g, mac, isadd));
			}
			if (bean5g != null) {
				json.put("config5g", createOneSSIDData(bean5g, mac, isadd));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.post("update", json.toString(), callback);
	}
	
	/**
	 * When adding, the given MAC goes first and is then skipped among the existing entries, so it
	 * never appears twice. For example, existing [A, B] with B added gives [B, A], and B removed
	 * gives [A]. MACAddressControlEnabled is always sent as true.
	 */
	private JSONObject createOneSSIDData(MacfilterBean content, String mac, Boolean isAdd){
		JSONObject json = new JSONObject();
		try {
			json.put("ID", content.getID());
			json.put("MacFilterPolicy", content.getMacFilterPolicy());
			json.put("MACAddressControlEnabled", true);
			JSONArray jArray = new JSONArray();
			
			if(isAdd){
				JSONObject s = new JSONObject();
				s.put("MACAddress", mac);
				jArray.put(s);
			}
			
			
			for (String sMac : content.getMACAddr()) {
				if (sMac.equals(mac)) {
					continue;
				}
				JSONObject ss = new JSONObject();
				ss.put("MACAddress", sMac);
				jArray.put(ss);
			}
			
			
			json.put("MacFilters", jArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}	
}
