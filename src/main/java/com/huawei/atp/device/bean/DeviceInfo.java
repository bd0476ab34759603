/*
 * Describes a gateway's identity and state, filled either field by field or from a WanDeviceInfo,
 * with getFriendlyName choosing the name to show.
 */
package com.huawei.atp.device.bean;

import android.text.TextUtils;

import com.huawei.atp.bean.Bean;

public class DeviceInfo extends Bean {

    public String DeviceName;

    public String HardwareVersion;

    public String ManufacturerOUI;

    public String SerialNumber;

    public String SoftwareVersion;

    public int UpTime;

    public boolean Status = false;

    public String DeviceIP;

    public String FriendlyName = null;

    /**
     * Prefers FriendlyName and falls back to DeviceName when it is null or empty; the result is
     * still null if DeviceName is.
     */
    public String getFriendlyName() {
        if (null != FriendlyName && !TextUtils.isEmpty(FriendlyName)) {
            return FriendlyName;
        }
        return DeviceName;
    }

    /**
     * Non-static inner class, so instances are created through an existing DeviceInfo (outer.new
     * WanDeviceInfo()).
     */
    public class WanDeviceInfo {

        public String friendlyName = null;

        public String deviceName = null;

        public String deviceId = null;

        public String softwareVersion = null;

        public String hardwareVersion = null;

        public boolean status = false;

        public String deviceIP = null;
    }

    public DeviceInfo() {
    }

    /**
     * Maps deviceId to SerialNumber; ManufacturerOUI and UpTime keep their defaults (null and 0).
     * A null wdi throws.
     */
    public DeviceInfo(WanDeviceInfo wdi) {
        DeviceName = wdi.deviceName;
        SerialNumber = wdi.deviceId;
        SoftwareVersion = wdi.softwareVersion;
        HardwareVersion = wdi.hardwareVersion;
        Status = wdi.status;
        DeviceIP = wdi.deviceIP;
        FriendlyName = wdi.friendlyName;
    }

    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceName: " + DeviceName + "\n");
        sb.append("HardwareVersion: " + HardwareVersion + "\n");
        sb.append("ManufacturerOUI: " + ManufacturerOUI + "\n");
        sb.append("SerialNumber: " + SerialNumber + "\n");
        sb.append("SoftwareVersion: " + SoftwareVersion + "\n");
        sb.append("UpTime: " + UpTime + "\n");
        return sb.toString();
    }

}
