/*
 * Bundles one app's info, running status, local icon path and start/stop flags.
 */
package com.huawei.gateway.app.bean;

/**
 * 状态数据
 * @ClassName: App
 */
public class App
{
    public AppInfo info;
    public AppStatus status;
    public String iconLocalUrl;
    public boolean isStarting;
    public boolean isStoping;
}
