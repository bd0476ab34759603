/*
 * One row of the router's install-status list, matched by package name against the market list.
 */
package com.huawei.atp.bean;

/**
 * One item of /api/app/appsliststatus: whether a market app is installed on the router.
 */
public class AppInstandBean extends Bean
{
    private static final long serialVersionUID = 1L;

    public String PackageName;

    /**
     * 1 when the app is installed on the router.
     */
    public int Status;
}
