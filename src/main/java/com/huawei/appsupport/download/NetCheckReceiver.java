/*
 * Listens for connectivity broadcasts and, when a network reports itself connected, records the
 * network type and starts DownloadService with the net-change wake-up action.
 */
package com.huawei.appsupport.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.appsupport.Register;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.NetworkUtil;

public class NetCheckReceiver extends BroadcastReceiver{

    private static String TAG = "NetCheckReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Other actions are ignored, and nothing happens unless the NetworkInfo extra is present
        // and connected.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
             // 网络已成功连接上,发出wake up信号
                try {
                    // setPsType runs only when EXTRA_NO_CONNECTIVITY is absent or false, but the
                    // service is started in both cases.
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (!noConnectivity) {
                        NetworkUtil.setPsType(context);
                    }
                    
                    Intent bintent = new Intent(context, DownloadService.class);
                    // The action is the wake-up constant as resolved by
                    // Register.getRealBroadCastName, not the raw constant.
                    bintent.setAction(Register.getRealBroadCastName(DownloaderConstants.ACTION_NETCHANGE_WAKEUP_SERVICE));
                    context.startService(bintent);
                } catch (StackOverflowError soe) {
                    if (DebugLog.isDebug()) {
                        DebugLog.e(TAG, "onReceive() Exception is" + soe.toString());
                    }
                } catch (Exception ex) {
                    if (DebugLog.isDebug()) {
                        DebugLog.e(TAG, "onReceive() Exception is" + ex.toString());
                    }
                }
            }
        }
    }
}
