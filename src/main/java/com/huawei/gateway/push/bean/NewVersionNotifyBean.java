/*
 * New-firmware push payload. Its text is the home device name followed by the version name and its
 * formatted size.
 */
package com.huawei.gateway.push.bean;

import android.text.format.Formatter;

import com.huawei.gateway.GatewyApplication;
import com.huawei.rumate.R;

public class NewVersionNotifyBean extends NotifyBaseBean {
    private String VersionName;
    private int    VersionSize;
    /**
     * No method in this class sets this field, so any value comes from deserializing the payload.
     */
    private String HomeDeviceName;
    
    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public int getVersionSize() {
        return VersionSize;
    }

    public void setVersionSize(int versionSize) {
        VersionSize = versionSize;
    }
    
    @Override
    public String getNotifyMsg() {
        // VersionSize is in kilobytes and is scaled by 1024 to bytes for formatFileSize.
        String msg = HomeDeviceName + GatewyApplication.getInstance().getString(R.string.new_version_notify, 
                VersionName, Formatter.formatFileSize(GatewyApplication.getInstance(), VersionSize*1024));
        return msg;
    }
}
