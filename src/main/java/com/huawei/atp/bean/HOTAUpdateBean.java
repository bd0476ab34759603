/*
 * Carries the action code for a firmware request: 1 checks for a new version and 2 updates.
 */
package com.huawei.atp.bean;

public class HOTAUpdateBean extends Bean
{
    public static final int HOTA_CHECK_NEW_VERSION = 1;
    
    public static final int HOTA_UPDATE_FIRMWARE = 2;
    
    public int UpdateAction;
}
