package com.huawei.gateway.app.bean;

import com.huawei.atp.bean.Bean;

/**
 * Install progress for one package; State takes one of the APP_INSTALL_STATUS_* values, 1 through
 * 4 in order.
 */
public class AppInstallStatus extends Bean
{
    //ERRORCODE_OK
    public static final int ERRORCODE_OK = 0;
    
    //INSTALL_STATUS
    //downloading
    public static final int APP_INSTALL_STATUS_DOWNLOADING = 1;
    
    //download finshed
    public static final int APP_INSTALL_STATUS_DOWNLOAD_FINISH = 2;
    
    //installing
    public static final int APP_INSTALL_STATUS_INSTALLING = 3;
    //install finshed
    public static final int APP_INSTALL_STATUS_INSTALL_FINISH = 4;
    
    /**
     * ErrorCode
     */
    public int ErrorCode;
    //install process(%)
    public int InstallProcess;
    //作用：安装状态
    // APP_INSTALL_STATUS_DOWNLOADING 正在下载
    // APP_INSTALL_STATUS_DOWNLOAD_FINISH 下载完成
    // APP_INSTALL_STATUS_INSTALLING 正在安装
    // APP_INSTALL_STATUS_INSTALL_FINISH 安装完成
    public int State;
}
