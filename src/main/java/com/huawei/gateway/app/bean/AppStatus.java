/*
 * Running-status record that AppRunningStatusController is built with; APPSTATUS_STOP (0) and
 * APPSTATUS_RUNNING (1) are the named State values.
 */
package com.huawei.gateway.app.bean;

import com.huawei.atp.bean.Bean;

public class AppStatus extends Bean
{
    
    public static final int APPSTATUS_STOP = 0;
    
    public static final int APPSTATUS_RUNNING = 1;
    
    public String Data;
    public String Memory;
    public int ProcessNum;
    public int RunningTime;
    public int ServiceNum;
    public int State;
}
