package com.huawei.gateway.app.bean;

import java.util.ArrayList;

/**
 * 启动应用市场的请求数据实体类
 * @ClassName: StartUpInfo
 * Project: App_Market_Client
 * Description: 启动应用市场的请求数据实体类。
 *
 */
public class StartUpInfo {
    /**
     * Request data sent when the app market starts; all the fields are public and set by callers.
     */
    public String secret;
    public String galleryCount;
    public boolean batch; // 是否更新程序
    public String first; // 是否首次启动
    public String recommendFlag; // 标识
    public String clentUpdataState; // 客户端更新状态
    public String signature; // 签名
    public String siteID; // 网站id
    public String encryptedStr; // 签名
    public ArrayList<String> keywords;
}
