/*
 * Rejoins a known Wi-Fi network and then hands off to device discovery. run waits ten seconds,
 * scans through waitForWifi, and retries up to fifteen more times at two-second intervals. Whether
 * or not a match was found, it then starts a FindDeviceThread unless aborted. setAbort and that
 * hand-off share the object's lock, so an abort either stops the new find thread or keeps run from
 * creating one.
 */
package com.huawei.atp.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.util.LogUtil;

import java.util.List;

public class WifiConnectThread extends Thread {
    private static final String TAG = "WifiAdmin";
    private boolean isAbort = false;
    private Context context;

    private String ssid;

    private String pwd;

    private IControllerCallback callback;

    private String BSSID;

    private FindDeviceThread findDeviceThread;

    public WifiConnectThread(Context context, String ssid, String pwd, IControllerCallback callback, String BSSID) {
        this.context = context;
        this.ssid = ssid;
        this.pwd = pwd;
        this.callback = callback;
        this.BSSID = BSSID;
    }

    public void setAbort() {
        // Holding the lock keeps the abort from slipping between run's final isAbort check and its
        // assignment of findDeviceThread.
        synchronized (this) {
            isAbort = true;
            if (findDeviceThread != null) {
                findDeviceThread.setAbort();
            }
        }
    }

    @Override
    public void run() {
        LogUtil.d(TAG, " try reconnect wifi");
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        boolean isok = waitForWifi();
        // Fifteen retries at two seconds add roughly 30 seconds after the initial ten-second wait.
        int i = 15;
        // Abort is checked inside this loop and again before the find thread is started.
        while (!isok && i > 0) {
            if (isAbort) {
                abortFindDevice();
                LogUtil.d(TAG, " isAbort ");
                return;
            }

            try {
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i--;
            LogUtil.d(TAG, "left count is " + i);
            isok = waitForWifi();
        }
        synchronized (this) {
            if (isAbort) {
                LogUtil.d(TAG, " isAbort ");
                return;
            }
            abortFindDevice();
            findDeviceThread = new FindDeviceThread(context, callback);
            findDeviceThread.start();
        }
        LogUtil.d(TAG, " try reconnect wifi start findThread");
    }

    private void abortFindDevice() {
        if (findDeviceThread != null) {
            findDeviceThread.setAbort();
            findDeviceThread = null;
        }
    }

    /**
     * Scans once and returns true as soon as it sees the target network and has asked WifiAdmin to
     * join it. With no BSSID it matches by SSID and passes a new entry from createWifiInfo to
     * addNetwork. With a BSSID it matches that access point, looks up the id for ssid, and calls
     * connetToSSID unless the id is -1; in that case it moves on to the next result. A null or
     * empty scan list returns false, as does a null ssid when BSSID is null.
     */
    private boolean waitForWifi() {
        final WifiAdmin wifit = new WifiAdmin(context);
        wifit.startScan();
        List<ScanResult> wifiList = wifit.getWifiList();
        if (wifiList == null || 0 == wifiList.size()) {
            return false;
        }
        for (ScanResult sc : wifiList) {
            if (BSSID == null) {
                if (ssid == null) {
                    return false;
                }
                if (sc.SSID == null) {
                    continue;
                }
                LogUtil.v("WifiAdmin", "scan ssid: " + sc.SSID);
                if (ssid.equals(sc.SSID)) {
                    // cipher type: 2 with password, 3 for an open network
                    int type = 2;
                    if (TextUtils.isEmpty(pwd)) {
                        type = 3;
                    }
                    wifit.addNetwork(wifit.createWifiInfo(ssid, pwd, type));
                    return true;
                }
            } else if (BSSID.equals(sc.BSSID)) {
                int ssidID = wifit.getExsitsSSIDId(ssid);
                LogUtil.d(TAG, "result.ssid = " + sc.SSID + ", bssid = " + sc.BSSID + ", id = " + ssidID);
                if (wifit.getExsitsSSIDId(ssid) != -1) {
                    wifit.connetToSSID(ssidID);
                    return true;
                }
            }
        }
        return false;
    }
}
