/*
 * Decides whether to refresh the cached start response, and stores that response. isNeedFileCache
 * picks a rule by network type. On the 2G and 3G codes it asks getNeedStartInfo whether the
 * recordTime saved by saveFileCache is older than 48 or 24 hours. On the Wi-Fi code it answers
 * false only for a weak signal, and on any other code it answers true. saveFileCache writes the
 * response, a map of device details and the current time into the preferences file named by
 * Constant.START_INFO, which getNeedStartInfo reads back.
 */
package com.huawei.gateway.app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.app.market.TelphoneInformationManager;

import java.util.HashMap;

import org.json.JSONObject;

public class FileCacheHelper {
    public static boolean isNeedFileCache(Context context) {
        boolean isNeed = true;

        // 3: 3G, 2: 2G, 1: WIFI
        if (3 == com.huawei.appsupport.utils.NetworkUtil.getPsType(context)
                || 2 == com.huawei.appsupport.utils.NetworkUtil
                        .getPsType(context)) {
            // The mobile branch replaces the default true with the stale check, so a fresh record
            // yields false.
            isNeed = getNeedStartInfo(context);
        } else if (1 == com.huawei.appsupport.utils.NetworkUtil
                .getPsType(context)) {
        	WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo  mWifiInfo = mWifiManager.getConnectionInfo();

        	// RSSI is in dBm, and a reading of -85 or higher keeps isNeed true; for example, -70
        	// keeps it true and -90 makes it false.
        	if(mWifiInfo.getRssi() < -85) {
        		isNeed = false;
        	}
        }

        return isNeed;
    }

    private static boolean getNeedStartInfo(Context context) {
        boolean isNeed = false;
        // 24 h is 86,400,000 ms and 48 h is 172,800,000 ms; both products fit in an int before
        // they widen to long.
        long UPDATE_TIME_3G = 24 * 60 * 60 * 1000;
        long UPDATE_TIME_2G = 48 * 60 * 60 * 1000;
        LocalSharedPrefrenceService localSharedPrefrenceService = new LocalSharedPrefrenceService(
                context, Constant.START_INFO);

        // With no saved record the time is 0, so the stale check below is true on first use.
        Long getRecordTime = localSharedPrefrenceService.getLong(
                "recordTime", 0);
        Long getCurrentTime = System.currentTimeMillis();
        if (3 == com.huawei.appsupport.utils.NetworkUtil
                .getPsType(context)) {
            if (getRecordTime + UPDATE_TIME_3G < getCurrentTime) {
                isNeed = true;
            }
        } else if (2 == com.huawei.appsupport.utils.NetworkUtil
                .getPsType(context)) {
            if (getRecordTime + UPDATE_TIME_2G < getCurrentTime) {
                isNeed = true;
            }
        }
        return isNeed;
    }

    
    public static void saveFileCache(JSONObject response) {
    	if (response != null) {
    		Context context = GatewyApplication.getInstance();
    		LocalSharedPrefrenceService localSharedPrefrenceService = new LocalSharedPrefrenceService(context,Constant.START_INFO);
	        String strName = "startInfo";

	        HashMap<String, String> startMap = new HashMap<String, String>();
	        startMap.put(Parameters.TEL_FIRMWARE, "4.2");
	        startMap.put(Parameters.RESOLUTION, "720_1280");
	        startMap.put(Parameters.Tel_MCC,
	                TelphoneInformationManager
	                        .getTelMCCFromSIM(context));
	        startMap.put(Parameters.Tel_MNC,
	                TelphoneInformationManager
	                        .getTelMNCFromSIM(context));
	        startMap.put(Parameters.LANGUAGE,
	                TelphoneInformationManager
	                        .getTelephoneLanguageFromSys(context));
	        startMap.put(Parameters.THEME, Boolean
	                .toString(ManageCenterUtil.hasTheme(context)));
	        startMap.put(
	                Parameters.VERSIONCODE,
	                TelphoneInformationManager
	                        .getVersionCode(context));

	        localSharedPrefrenceService.putString(strName, response.toString());
	        localSharedPrefrenceService.putString("startMap", startMap.toString());
	        localSharedPrefrenceService.putLong("recordTime", System.currentTimeMillis());
    	}
    }
}
