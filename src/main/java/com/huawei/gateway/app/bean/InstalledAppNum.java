/*
 * App counts split into total, third-party and others; InstalledAppNumController and
 * QueryInstalledController both name this type.
 */
package com.huawei.gateway.app.bean;

import com.huawei.atp.bean.Bean;

public class InstalledAppNum extends Bean
{

    /**
     * Total
     */
    public int Total;

    /**
     * ThirdParty
     */
    public int ThirdParty;

    /**
     * Others
     */
    public int Others;

}
