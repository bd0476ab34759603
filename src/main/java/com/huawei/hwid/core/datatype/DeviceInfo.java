/*
 * Holds one device entry of an account as four strings: id, id type, terminal type and alias name.
 * It travels between processes as a Parcelable. CREATOR rebuilds it by reading the four strings in
 * exactly the order writeToParcel writes them, so a change to either method must be made to both.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A phone bound to the account: its id and id type, model and the name the user gave it.
 */
public class DeviceInfo implements Parcelable
{
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>()
    {
        public DeviceInfo createFromParcel(Parcel in)
        {
            DeviceInfo info = new DeviceInfo();
            // Reads must follow writeToParcel's order; a swap would silently exchange field
            // values, since all four are strings.
            info.mDeviceID = in.readString();
            info.mDeviceType = in.readString();
            info.mTerminalType = in.readString();
            info.mDeviceAliasName = in.readString();
            return info;
        }

        public DeviceInfo[] newArray(int size)
        {
            return new DeviceInfo[size];
        }
    };

    private String mDeviceID;

    private String mDeviceType;

    private String mTerminalType;

    private String mDeviceAliasName;

    public String getDeviceID()
    {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID)
    {
        mDeviceID = deviceID;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType)
    {
        mDeviceType = deviceType;
    }

    public String getTerminalType()
    {
        return mTerminalType;
    }

    public void setTerminalType(String terminalType)
    {
        mTerminalType = terminalType;
    }

    public String getDeviceAliasName()
    {
        return mDeviceAliasName;
    }

    public void setDeviceAliasName(String deviceAliasName)
    {
        mDeviceAliasName = deviceAliasName;
    }

    public boolean isObjectEquals(DeviceInfo other)
    {
        // A field-by-field value comparison with TextUtils.equals, where two nulls count as equal.
        // A null other gives false, and an entry always equals itself.
        return other != null && TextUtils.equals(mDeviceID, other.mDeviceID)
                && TextUtils.equals(mDeviceType, other.mDeviceType)
                && TextUtils.equals(mTerminalType, other.mTerminalType)
                && TextUtils.equals(mDeviceAliasName, other.mDeviceAliasName);
    }

    public int describeContents()
    {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mDeviceID);
        dest.writeString(mDeviceType);
        dest.writeString(mTerminalType);
        dest.writeString(mDeviceAliasName);
    }
}
