/*
 * Builds WLAN settings posts for /api/ntwk/WlanBasic from the WlanBean list cached by a prior
 * getInfos, with WifiErrorCodeBean for errors. Each setter adds one config object per band:
 * "2.4GHz" maps to config2g and every other band to config5g. The setters post under their own
 * actions, "SsidSettings", "SendSettings" and "BasicSettings". Each one fails the callback with
 * status 200 when nothing is cached. postSSID also changes the cached beans in place.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.WifiErrorCodeBean;
import com.huawei.atp.bean.WlanBean;

import org.json.JSONException;
import org.json.JSONObject;

public class WlanBasicController extends MultiObjController<WlanBean> {

    public WlanBasicController() {
        super(WlanBean.class, WifiErrorCodeBean.class, "/api/ntwk/WlanBasic");
    }

    /**
     * Writes the new SSID, key and security mode into each cached bean before serializing it. Open
     * networks use BeaconType "Basic", and secured ones use "WPAand11i" with "TKIP+AES".
     */
    public void postSSID(String mSSId, String mPWD, boolean isOpen, IControllerCallback callback) {
        JSONObject data = new JSONObject();
        if (content == null) {
            callback.onRequestFailure(mControllerId, 200, null);
            return;
        } else {
            try{
                for (WlanBean e : content) {
                e.WpaPreSharedKey = mPWD;
                if(isOpen){
                    e.BeaconType="Basic";
                }
                else{
                    e.BeaconType="WPAand11i";
                    e.MixedEncryptionModes="TKIP+AES";
                }

                // The 2.4 GHz radio takes the SSID as given, and any other band gets "_5G"
                // appended, so "Home" becomes "Home_5G".
                if (e.FrequencyBand.equals("2.4GHz")) {
                    e.WifiSsid = mSSId;
                    data.put("config2g",createOneSSID(e));
                }else {
                    e.WifiSsid = mSSId+"_5G";
                    data.put("config5g", createOneSSID(e));
                }
            }
            // If a JSONException occurs, nothing is posted and the callback is never called.
            post("SsidSettings", data.toString(), callback);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps one bean to the short lowercase keys the SsidSettings action uses.
     */
    private JSONObject createOneSSID(WlanBean entity){
        JSONObject json = new JSONObject();
        try {
            json.put("ID",entity.ID);
            json.put("ssid",entity.WifiSsid);
            json.put("ssidenable",entity.WifiSsidEnable);
            json.put("isolate",entity.X_WlanIsolateControl);
            // The advertisement value is the inverse of WifiHideBroadcast: a hidden SSID gives 0
            // and a broadcast one gives 1.
            if(entity.WifiHideBroadcast){
                json.put("advertisement",0);
            }else{
                json.put("advertisement", 1);
            }
            // Only WPAand11i sends the encryption mode and key. Any other beacon type is sent with
            // basicencmode "None".
            if("WPAand11i".equals(entity.BeaconType)){
                json.put("beacontype",entity.BeaconType);
                json.put("wpaencmode",entity.MixedEncryptionModes);
                json.put("wpakey",entity.WpaPreSharedKey);
            }else{
                json.put("beacontype",entity.BeaconType);
                json.put("basicencmode","None");
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Sends each radio's current channel, country, mode and WMM settings together with a transmit
     * power chosen from mode.
     */
    public void setTransmitPowerMode(int mode,IControllerCallback callback) {
        if (content == null) {
            callback.onRequestFailure(mControllerId, 200, null);
            return;
        } else {
            String action = "SendSettings";
            // Power starts at 100 and changes only for mode 0, which gives 50. Mode 1 and any
            // other value leave it at 100.
            int power = 100;
            JSONObject json = new JSONObject();
            try {
                for (WlanBean bean : content) {
                    JSONObject data = new JSONObject();
                    data.put("ID",bean.ID);
                    if(mode == 0){
                        power = 50;
                    }
                    if(mode ==  1){
                        power = 100;
                    }
                    data.put("power",power);
                    data.put("channel", Integer.parseInt(bean.Channel));
                    data.put("country", bean.RegulatoryDomain);
                    data.put("mode",bean.WlanStandard);
                    data.put("wmm",bean.WMMEnable);

                    // Radios share one JSON object, so a second bean of the same band replaces the
                    // first.
                    if (bean.FrequencyBand.equals("2.4GHz")) {
                        json.put("config2g", data);
                    }else {
                        json.put("config5g", data);
                    }
                }
                post(action, json.toString(), callback);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the same enable flag for every cached radio, each tagged with its ID under its band
     * key.
     */
    public void setWifiEnable(boolean enable, IControllerCallback callback) {
        JSONObject data = new JSONObject();
        if (content == null) {
            callback.onRequestFailure(mControllerId, 200, null);
            return;
        } else {
            try {
                for (WlanBean e : content) {
                    JSONObject config = new JSONObject();
                    if (e.FrequencyBand.equals("2.4GHz")) {
                        config.put("enable", enable);
                        config.put("ID",e.ID);
                        data.put("config2g", config);
                    } else {
                        config.put("enable", enable);
                        config.put("ID", e.ID);
                        data.put("config5g", config);
                    }
                }
                // An empty cached list still posts "{}" under BasicSettings.
                post("BasicSettings", data.toString(), callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
