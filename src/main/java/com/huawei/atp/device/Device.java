/*
 * Holds one gateway as the app knows it: its address, the bean data read from it (info, capability
 * and user account), its saved passwords, and its login and guide flags. DeviceManager and
 * DevicePersistence fill and read these fields directly. Equality rests only on the serial number
 * inside info, which is how saved passwords are matched to a device found again by discovery.
 */
package com.huawei.atp.device;

import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.atp.device.bean.UserAccount;

public class Device implements Comparable<Device>
{
    private DeviceCapability cap;
    public DeviceInfo info;
    private UserAccount user;
    public boolean hasLogin = false;
    /**
     * Starts true. DeviceManager sets it to true again before asking the device, and lowers it
     * only when the guide reply says so.
     */
    public boolean hasGuided = true;
    public boolean isLocal = true;
    public boolean isHuaweiDevice = false;

    public String ip;
    public String password;
    /**
     * Kept alongside password. DevicePersistence stores this value AES-encrypted and stores
     * password as given.
     */
    public String origPasswod;


    public Device()
    {
    }


    public Device(String ip)
    {
        this.ip = ip;
    }

    public Device(String ip, boolean isLocal)
    {
        this.ip = ip;
        this.isLocal = isLocal;
    }


    public void setDeviceInfo(DeviceInfo info)
    {
        this.info = info;
    }


    public void setDeviceCapability(DeviceCapability cap)
    {
        this.cap = cap;
    }


    public void setUserAccount(UserAccount user)
    {
        this.user = user;
    }
    
    public UserAccount getUserAccount()
    {
        return user;
    }
    
    public DeviceCapability getDeviceCapability()
    {
        return cap;
    }


    @Override
    public int compareTo(Device another)
    {
        if (another == null)
        {
            return 1;
        }
        return another.compareTo(this);
    }


    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Device))
            return false;
        Device another = (Device)o;
        // Only serial numbers decide equality. If either side has no info, or this side has no
        // serial, the result is false, so two loaded entries without serials never match.
        if (info != null && another.info != null && info.SerialNumber != null)
            return info.SerialNumber.equals(another.info.SerialNumber);
        return false;
    }

    public boolean isFirstLogin()
    {
        // A device whose accounts were never read counts as not first login.
        return user == null ? false : user.isFirstLogin();
    }


    public String getSerialNumber()
    {
        return info == null ? null : info.SerialNumber;
    }


    public String getDeviceName()
    {
        return info == null ? null : info.DeviceName;
    }


    public String getFriendlyName()
    {
        return info == null ? null : info.getFriendlyName();
    }


    public String getSoftwareVersion()
    {
        return info == null ? null : info.SoftwareVersion;
    }


    public boolean isHasLogin()
    {
        return hasLogin;
    }


    public void setHasLogin(boolean hasLogin)
    {
        this.hasLogin = hasLogin;
    }
    
    public boolean isHasGuided() 
    {
        return hasGuided;
    }
    
    public void setHasGuided(boolean hasGuided) 
    {
        this.hasGuided = hasGuided;
    }


	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
