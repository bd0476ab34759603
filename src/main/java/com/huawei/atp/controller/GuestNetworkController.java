/*
 * Posts guest Wi-Fi settings by editing each inherited GuestNetworkBean in content and sending one
 * JSON body keyed by band, so the beans keep the posted values afterwards.
 */
package com.huawei.atp.controller;

import com.huawei.atp.bean.GuestNetworkBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestNetworkController extends MultiObjController<GuestNetworkBean> {

    public GuestNetworkController() {
        super(GuestNetworkBean.class, "/api/ntwk/guest_network");
    }

    /***
     * @param ssid 需要设置的guest_ssid, 5G频段自动加上"_5G"后缀
     * @param passwd 访客网络密码
     * @param openMode true: 不加密
     * @param enableNet 是否启用访客网络
     * @param ValidTime 有效时间
     * @param callback
     */
    public void postSSID(String ssid, String passwd, boolean openMode, boolean enableNet, int ValidTime, IControllerCallback callback) {

        JSONObject data = new JSONObject();

        try {
        	for (GuestNetworkBean e : content) {
				e.ValidTime = ValidTime;
				// Disabling only clears EnableFrequency; enabling also sets the key and SecOpt
				// "none" for open mode, or turns a cached "none" into "aes" when a password is
				// wanted.
				if (!enableNet) {
                    e.EnableFrequency = false;
                } else {
                    e.EnableFrequency = true;
                    e.WpaPreSharedKey = passwd;
                    if (openMode) {
                        e.SecOpt = "none";
                    } else {
                        if (e.SecOpt.equals("none")) {
                            e.SecOpt = "aes";
                        }
                    }
                }
				// Any band but exactly "2.4GHz" goes to config5g with a suffix, e.g. "Guest"
				// becomes "Guest_5G"; a second bean of the same band overwrites the first key.
				if (e.FrequencyBand.equals("2.4GHz")) {
				    e.WifiSsid = ssid;
                    data.put("config2g", createOneSSID(e));
                } else {
                    e.WifiSsid = ssid + "_5G";
                    data.put("config5g", createOneSSID(e));
                }
			}

            // Inside the try, so a JSONException skips the post.
            post("", data.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the fields sent per band, with EnableFrequency under the "Enable" key.
     */
    private JSONObject createOneSSID(GuestNetworkBean entity) {

        JSONObject json = new JSONObject();

        try {

            json.put("ID", entity.ID);
            json.put("ValidTime", entity.ValidTime);
            json.put("WifiSsid", entity.WifiSsid);
            json.put("SecOpt", entity.SecOpt);
            json.put("Enable", entity.EnableFrequency);

            json.put("FrequencyBand", entity.FrequencyBand);
            json.put("WpaPreSharedKey", entity.WpaPreSharedKey);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
