/*
 * Asks the server about newer versions: one method reports the versions of given installed
 * packages to get an upgrade list, and the other checks whether this application itself has a
 * newer release. The upgrade request gathers package versions plus memory and storage figures into
 * one JSON object. It sends that object encrypted through ApiBase.getSecretRequest to the secret
 * API URL. The version check instead builds a plain parameter map, including stored phone details
 * and a hash of a local apk file, and signs it through getRequest. Both methods catch every
 * exception and then return an empty string.
 */
package com.huawei.appsupport.openability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.appsupport.download.DownloadUtil;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.openability.service.ApiUtil;
import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.appsupport.utils.SdcardUtil;
import com.huawei.appsupport.utils.TelphoneInformationManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provide app update operation functions.
 * 
 */
public class ApiAppUpdate extends ApiBase {

    /**
     * This is a default constructor.
     * 
     */
    ApiAppUpdate() {
    }
    
    /**
     * This is constructor,only this constructor can be used.When calls the
     * constructor {@link ApiAbilityFactory#createApiAppUpdate(Context)} the
     * initialize operation will be done. at the same time call the function
     * {@link #destory()} is required.
     */
    ApiAppUpdate(Context context) {
        super(context);
    }

    /**
     * This method is used to procure different version list of apk files from
     * server which satisfies the installed apks on your system.
     * 
     * @param packagename
     *            This parameter is package name of app which needs to upgrade
     * @param wifiAuto
     *            This parameter is indicate whether switch packagename to wifi
     *            automatically
     * @return the content list of calling back.If error, return an empty
     *         string
     * @throws JSONException
     * 
     * @throws NetConnectionException
     *             if net connection is exception,throw out this exception
     * @throws ApiException
     *             this is common exception
     */
    public String getApkUpgrade(String[] packagename, int wifiAuto) throws ApiException, JSONException, NetConnectionException {
        String responseStr = "";
        try {
            JSONObject obj = new JSONObject();
            
            obj.put("sign", TelphoneInformationManager.getSignature(mContext));
            PackageManager packageManager = mContext.getPackageManager();
            JSONArray packageParam = new JSONArray();
            // When LangUtil.isNull reports the array as null, params is sent as an empty JSON
            // array.
            if (!LangUtil.isNull(packagename)) {
                for (String apkStr : packagename) {
                    // Packages that getPackageInfo cannot find throw and are skipped one by one,
                    // so the list holds only installed ones; for ["a", "b"] with only a installed,
                    // params becomes [{"package":"a","versionCode":n}].
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(apkStr, 0);
                        JSONObject tmp = new JSONObject();
                        tmp.put("package", apkStr);
                        tmp.put("versionCode", packageInfo.versionCode);
                        packageParam.put(tmp);
                    } catch (Exception e) {
                    }
                }
            }
            obj.put("params", packageParam);
            // The storage and memory figures come from SdcardUtil at call time, so each request
            // reflects the device's current state.
            obj.put("space", SdcardUtil.getAvailableExternalMemorySize());
            obj.put("cmp", "0");
            obj.put("cno", ConfigHelper.getProperty("cno"));
            obj.put("net", Integer.toString(NetworkUtil.getPsType(mContext)));
            obj.put("maxMem", SdcardUtil.getTotalMemory(mContext));
            obj.put("overMem", SdcardUtil.getAvailMemory(mContext));
            
            HashMap<String, String> map = new HashMap<String, String>();
            // The whole JSON object travels as one map entry, so getSecretRequest writes it as
            // json=<text> before encrypting the joined string.
            map.put("json", obj.toString());
            map.put("wifiAuto", wifiAuto + "");
            
            // This path skips getRequest, so the body gets no ts or nsp_key; instead
            // getSecretRequest encrypts the joined parameters.
            String body = super.getSecretRequest(map, AppSupportConstant.ApiMethod.CDIFFUPGRADE);
            // Posted to getURLSECRETAPI rather than getURLAPI, matching the encrypted body format.
            responseStr = super.doPostResponse(AppSupportConstant.ApiMethod.getURLSECRETAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }
    
    /**
     * This method is used to check whether a newer version of the current
     * application is available.
     * 
     * @return The json of result.If error, return an empty string
     * @throws ApiException
     *             this is common exception
     */
    public String checkVersion() throws ApiException {
        String responseStr = "";
        
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Fills buildNumber, firmwareVersion, density, screen, locale, version, versionCode
            // and theme from the TelInfo preferences and package info before the fields below are
            // added.
            getTelInfoAsParameters(map, mContext);
            map.put("phoneType", StringCodec.encode2utf8(TelphoneInformationManager.getTelephoneDevice(mContext)));
            map.put("suppType", "150");
            map.put("maxMem", SdcardUtil.getTotalMemory(mContext));
            map.put("overMem", SdcardUtil.getAvailMemory(mContext));
            map.put("cno", ConfigHelper.getProperty("cno"));
            // The package checked is always the one that owns mContext, the running application.
            map.put("packagename", mContext.getPackageName());
            // If locating the stored apk or hashing it throws, the request is never sent and the
            // empty string is returned.
            File oldFile = DownloadUtil.getApkObjFile(mContext.getPackageName(), mContext);
            String oldHash = ApiUtil.getHashCode(oldFile);
            map.put("hashCode", oldHash);
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            String body = super.getRequest(map, AppSupportConstant.ApiMethod.CHECKVERSION);
            responseStr = super.doPostResponse(AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }
    
    
    /**
     * This method is used to destroy the ApiAppUpdate object. After called the
     * method the object will be destroyed.also the method can be reentrant.
     */
    @Override
    public void destory() {
        super.destory();
    }
}
