/*
 * Wraps WifiManager for scanning, saving and joining networks. A network is joined in one of two
 * ways. Either the id of a saved configuration is found with getExsitsSSIDId and passed to
 * connetToSSID, or a configuration is built with createWifiInfo and handed to addNetwork.
 */
package com.huawei.atp.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi as WifiConnectThread uses it: scan, look up saved networks, add and join one.
 */
public class WifiAdmin {
    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        // The application context is taken so the service lookup is not tied to an activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        // Returns at once; results are read later through getWifiList.
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        // The latest finished scan, which may be older than the last startScan call.
        return wifiManager.getScanResults();
    }

    /** A configuration for ssid: type 2 is WPA with pwd, type 3 an open network. */
    public WifiConfiguration createWifiInfo(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID inside double quotes; the key below is quoted the
        // same way.
        config.SSID = "\"" + ssid + "\"";
        // Only type 3 is open; every other type, not just 2, gets WPA-PSK with pwd.
        if (type == 3) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network and joins it. */
    public boolean addNetwork(WifiConfiguration config) {
        int id = wifiManager.addNetwork(config);
        // -1 means the system refused the configuration; enableNetwork with true also disables the
        // other saved networks so that this one is joined.
        return id != -1 && wifiManager.enableNetwork(id, true);
    }

    /** The id of the saved configuration for ssid (plain, or quoted as WifiInfo gives it), or -1. */
    public int getExsitsSSIDId(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Both forms are compared because a saved SSID may be stored quoted or plain; the
                // first match wins.
                if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    public boolean connetToSSID(int networkId) {
        return wifiManager.enableNetwork(networkId, true);
    }
}
