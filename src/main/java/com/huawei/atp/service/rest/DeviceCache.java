/*
 * Keeps the state needed to address one device: its id, auth value and base URL per instance, plus
 * a CSRF param and token pair held in a static map shared by every instance. Replies feed
 * updateCsrf, which overwrites only the keys they contain, and getCsrf builds the object that
 * BaseRest puts in each POST body. Constructing a new cache resets the shared pair to empty
 * strings, which affects every other instance as well.
 */
package com.huawei.atp.service.rest;

import android.text.TextUtils;

import com.huawei.gateway.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCache {
    private static final String TAG = "Device";
    private String deviceId;
    private String auth;
    private String baseUrl;

    protected final String JSON_CSRF_PARAM = "csrf_param";
    protected final String JSON_CSRF_TOKEN = "csrf_token";
    /**
     * Static, so the CSRF pair is global across all caches and reads and writes from different
     * threads go through the concurrent map.
     */
    private static final ConcurrentHashMap<String,Object> conMaps = new ConcurrentHashMap<String,Object>();

    /**
     * Resets the shared tokens, so any new BaseRest clears the pair that other instances send
     * until the next reply refills it.
     */
    public DeviceCache() {
        conMaps.put(JSON_CSRF_TOKEN, "");
        conMaps.put(JSON_CSRF_PARAM, "");
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void updateInfo(String deviceId, String baseUrl) {
        this.deviceId = deviceId;
        this.baseUrl = baseUrl;
        // Id and base URL change together; callers pass both even when only one differs.
        LogUtil.e(TAG,"update info ......................." + deviceId + "  baseUrl = " + baseUrl);
    }

    /**
     * Builds a fresh object on each call; before any reply has set the tokens it is
     * {"csrf_param":"","csrf_token":""}.
     */
    public JSONObject getCsrf() throws JSONException {
        JSONObject csrf = new JSONObject();
        csrf.put(JSON_CSRF_PARAM, conMaps.get(JSON_CSRF_PARAM));
        csrf.put(JSON_CSRF_TOKEN, conMaps.get(JSON_CSRF_TOKEN));
        return csrf;
    }

    /**
     * True when either stored value is an empty string; only the param is checked first, so a
     * non-empty param still returns true if the token is empty.
     */
    public boolean isCsrfEmpty() {
        if((conMaps.get(JSON_CSRF_PARAM) instanceof String) && TextUtils.isEmpty((CharSequence)conMaps.get(JSON_CSRF_PARAM)))
            return true;
        else if((conMaps.get(JSON_CSRF_TOKEN) instanceof String) && TextUtils.isEmpty((CharSequence)conMaps.get(JSON_CSRF_TOKEN)))
        {
            return true;
        }
        return false;
    }
    /**
     * Only keys present in the reply are replaced, so a reply with neither key leaves the pair as
     * it was; getString turns non-string values into text.
     */
    public void updateCsrf(JSONObject jsonResponse) {
        try {
            if (jsonResponse.has(JSON_CSRF_PARAM)) {
                String csrf_param = jsonResponse.getString(JSON_CSRF_PARAM);
                conMaps.put(JSON_CSRF_PARAM, csrf_param);
            }
            if (jsonResponse.has(JSON_CSRF_TOKEN)) {
                String csrf_token = jsonResponse.getString(JSON_CSRF_TOKEN);
                conMaps.put(JSON_CSRF_TOKEN, csrf_token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
