/*
 * Classifies the active connection as none (0), Wi-Fi (1), 2G (2) or faster mobile (3) and caches
 * that code in a static field. It also answers whether a network is connected, whether it goes
 * through a wap APN, and which proxy that APN sets. getPsType reads the system only the first
 * time; after that only setPsType refreshes the cache.
 */
package com.huawei.appsupport.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;

/**
 * 网络类型：0 无/未知，1 WIFI，2 2G，3 3G及以上（同gateway/app/util/FileCacheHelper的取值）
 */
public class NetworkUtil {

    /** last type seen; -1 until first read, refreshed by NetCheckReceiver */
    private static volatile int psType = -1;

    public static int getPsType(Context context) {
        // -1 marks never read; once a code is stored it is returned even after the connection
        // changes, until setPsType runs again.
        if (psType < 0) {
            setPsType(context);
        }
        return psType;
    }

    public static void setPsType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Stays 0 when there is no active network or it is not connected.
        int type = 0;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed older radio types count as 2G; every other subtype, unknown ones
                // included, is 3.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = 2;
                        break;
                    default:
                        type = 3;
                        break;
                }
            } else {
                // Any connected non-mobile type counts as 1, not only Wi-Fi.
                type = 1;
            }
        }
        psType = type;
    }

    public static boolean hasActiveNetwork(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /** a mobile connection through a wap APN (cmwap, uniwap, ctwap...) */
    public static boolean psIsWap(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Extra info holds the APN name on mobile networks; lowercasing lets "3GWAP" match as well
        // as "3gwap".
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap");
    }

    /** the carrier proxy of the wap APN, or null */
    @SuppressWarnings("deprecation")
    public static HttpHost getWapDefaultProxy() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // A missing host or a port of -1 (none set) gives null, so the caller gets no proxy to
        // use.
        return (host == null || port <= 0) ? null : new HttpHost(host, port);
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no network, so callers see type 0 or false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
