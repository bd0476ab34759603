/*
 * Turns Wi-Fi and connectivity broadcasts into numeric codes for
 * GatewyApplication.broadcastWifiChange. It sends 10000004 when the Wi-Fi network becomes
 * disconnected and 10000003 when it becomes connected. It sends 10000009 when a connectivity
 * change leaves an available mobile network active. Each action has its own if, so an intent is
 * tested against all three but matches at most one.
 */
package com.huawei.gateway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

public class WifiStateReceiver  extends BroadcastReceiver
{
    private static final String TAG = "--WifiStateReceiver--";


    @Override
    //wifi状态改变时会进这个方法
    public void onReceive(Context context, Intent intent)
    {
        // Both values are read below, so the receiver stops early rather than throw.
        if (context == null || intent == null)
        {
            LogUtil.e(TAG, "context is  null or intent is null...");
            return;
        }

        if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction()))
        {
            intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);


        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
        {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only Wi-Fi network info counts. A missing extra or any other network type sends
            // nothing.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {

                State state = networkInfo.getState();
                // Transitional states such as CONNECTING fall to default, so only the settled
                // connected and disconnected states are reported.
                switch (state)
                {
                    case DISCONNECTED:
                        GatewyApplication.getInstance().broadcastWifiChange(10000004);
                        break;
                    case CONNECTED:
                        GatewyApplication.getInstance().broadcastWifiChange(10000003);
                        break;
                    default:
                        break;
                }

            }
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != mConnMgr)
            {
                // getActiveNetworkInfo is null when no network is active. An active Wi-Fi network
                // sends nothing from this branch.
                NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo();
                if (null != aActiveInfo && aActiveInfo.isAvailable() && aActiveInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    GatewyApplication.getInstance().broadcastWifiChange(10000009);
                }

            }
        }
    }
}
