// Stand-in for the micro-kernel's ComponentInfo (com.huawei.deviceCloud.microKernel.manager.update.info):
// a plugin's package name and version code.
package com.huawei.deviceCloud.microKernel.manager.update.info;

public class ComponentInfo {
    private final String packageName;
    private final int versionCode;

    public ComponentInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
