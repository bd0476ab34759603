/*
 * Describes one installed app; it is the element type InstalledAppsInfoController passes for its
 * app list, and Type starts at 2.
 */
package com.huawei.gateway.app.bean;

import com.huawei.atp.bean.Bean;

public class AppInfo extends Bean
{
    public String Name;
    public String PackageName;
    public int Type = 2;
    public String Version;
    public int State;
    public String Description;
    public String IOSDownloadURL;
    public String AndroidDownloadURL;
    public String IconURL;
}
