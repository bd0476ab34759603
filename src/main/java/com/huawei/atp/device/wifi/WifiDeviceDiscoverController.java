/*
 * Reports the Wi-Fi network's DHCP gateway as the one discovered device. It reads the gateway
 * address from the WifiManager fetched at construction, wraps it in a list and hands that list to
 * the callback in the same call. If no WifiManager was available, the callback is never called.
 */
package com.huawei.atp.device.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.huawei.atp.device.Device;
import com.huawei.atp.device.IDiscoverCallback;
import com.huawei.atp.device.IDiscoverDevice;

import java.util.ArrayList;

public class WifiDeviceDiscoverController implements IDiscoverDevice {

    private static final String TAG = "WifiDeviceDiscoverController";
    protected WifiManager mWifiManager;

    public WifiDeviceDiscoverController(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void discoverDevice(IDiscoverCallback callback) {
        if (mWifiManager != null) {
            DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
            String ip = Formatter.formatIpAddress(dhcpInfo.gateway);
            Device device = new Device(ip, true);
            ArrayList<Device> deviceList = new ArrayList<Device>();

            deviceList.add(device);
            // The list always holds exactly one device.
            callback.onComplete(100, deviceList);
        }
    }
}
