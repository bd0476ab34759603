/*
 * Reads the list of Wi-Fi status entries from /api/ntwk/wifistatus and triggers channel selection
 * with an "update". The body holds config2g and config5g objects, each with the entry's ID and
 * Trigger true. Its entries come either from the cached content or from a list the caller passes
 * in.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.WifiStatusBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiStatusController extends MultiObjController<WifiStatusBean> {

    public WifiStatusController() {
        super(WifiStatusBean.class, "/api/ntwk/wifistatus");
    }

    public void postChannelSelection(IControllerCallback callback) {
        String action = "update";
        JSONObject json = new JSONObject();
        // With no cached list nothing is posted and the callback is never called, so getInfos must
        // have succeeded first.
        if (null != content) {
            for (WifiStatusBean info : content) {
                // Only the exact strings "2.4GHz" and "5GHz" add a config. Entries of any other
                // band are skipped, and a later entry of the same band replaces the earlier one.
                if (info.FrequencyBand.equals("2.4GHz")) {
                    try {
                        JSONObject jsons = new JSONObject();
                        jsons.put("ID", info.ID);
                        jsons.put("Trigger", true);
                        // Here the config is nested as an object, as in the overload below.
                        json.put("config2g", jsons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (info.FrequencyBand.equals("5GHz")) {
                    try {
                        JSONObject jsons = new JSONObject();
                        jsons.put("ID", info.ID);
                        jsons.put("Trigger", true);
                        json.put("config5g", jsons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If no entry matched a band, the body posted is "{}".
            String data = json.toString();
            post(action, data, callback);
        }
    }

    /**
     * Same body as the no-argument version, but built from a caller-supplied list instead of the
     * cached content.
     */
    public void postChannelSelection(ArrayList<WifiStatusBean> contents, IControllerCallback callback) {
        String action = "update";
        JSONObject json = new JSONObject();
        // A null list posts nothing and never calls the callback.
        if (null != contents) {
            for (WifiStatusBean info : contents) {
                if (info.FrequencyBand.equals("2.4GHz")) {
                    try {
                        JSONObject jsons = new JSONObject();
                        jsons.put("ID", info.ID);
                        jsons.put("Trigger", true);
                        json.put("config2g", jsons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (info.FrequencyBand.equals("5GHz")) {
                    try {
                        JSONObject jsons = new JSONObject();
                        jsons.put("ID", info.ID);
                        jsons.put("Trigger", true);
                        json.put("config5g", jsons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            String data = json.toString();
            post(action, data, callback);
        }
    }

}
