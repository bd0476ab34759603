/*
 * Checks connectivity through ConnectivityManager, either for any network at all or for one given
 * type such as Wi-Fi or Ethernet.
 */
package com.huawei.gateway.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] net_info = cm.getAllNetworkInfo();
            if (net_info != null) {
                // Returns on the first network found CONNECTED; entries in any other state do not
                // count.
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}
	
	public static boolean isEthConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_ETHERNET);
	}
	
	/**
	 * Returns true only when some network is active and the requested type's own state is
	 * CONNECTED; a null info for either yields false.
	 */
	private static boolean isConnected(Context context,int connTypeId) {
		boolean isConnected = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//检测手机当前是否连接网络;
		NetworkInfo networkInfo = conManager.getNetworkInfo(connTypeId);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		if (netInfo != null && networkInfo != null) {
			// Despite the variable name, this is the state of whichever type was requested.
			NetworkInfo.State mobile = networkInfo.getState();
			if (NetworkInfo.State.CONNECTED == mobile) {
				isConnected = true;
			}
		}
		return isConnected;
	}
}
