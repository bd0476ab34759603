/*
 * Names of the network request parameters, plus the ServiceType values. saveFileCache in
 * FileCacheHelper uses the firmware, resolution, MCC, MNC, language, theme and version-code keys
 * for its startMap.
 */
package com.huawei.gateway.app.util;

/**
 * 网络参数公共类
 *
 */
public class Parameters {

    public static final String APPKEY = "nsp_key";
    
    public static final String VERSION = "version";

    public static final String NET_TYPE = "net";

    public static final String TEL_DENSITY = "density";

    public static final String TEL_SCREEN = "screen";

    public static final String TEL_MODEL = "phoneType";

    /**
     * saveFileCache stores the fixed text 4.2 under this key rather than reading it from the
     * device.
     */
    public static final String TEL_FIRMWARE = "firmwareVersion";

    public static final String TEL_BUILDNUMBER = "buildNumber";

    public static final String ISFIRSTLAUNCH = "isFirstLaunch";

    public static final String REQPAGENUM = "reqPageNum";

    public static final String MAXRESULTS = "maxResults";

    public static final String LOCALE = "locale";

    public static final String AREAID = "areaId";

    public static final String USERID = "userId";

    public static final String FIRST_PART_SEC = "firstPartSecretKey";

    public static final String CID = "cid";

    public static final String CHANNEL_NO = "cno";

    public static final String CATEGORY = "cat";

    /**
     * saveFileCache stores the fixed value 720_1280 under this key.
     */
    public static final String RESOLUTION = "resolution";

    public static final String ORDER = "sortColumn";

    public static final String FILTER_FLAG = "filterFlag";

    public static final String ID = "id";

    public static final String SIGNATURE = "sign";

    public static final String METHOD = "method";

    public static final String GMS_SUPPORT = "gmsSupport";
    
    // 时间戳
    public static final String TS = "ts";
    
    public static final String CODE = "code";
    
    /**
     * saveFileCache stores the result of ManageCenterUtil.hasTheme under this key as the text true
     * or false.
     */
    public static final String THEME = "theme";
    
    public static final String VERSIONCODE = "versionCode";

    
    public static final String SUPPORTYPE = "suppType";
    
    // 加密方式
    public static final String ENCRYPT = "encrypt";
    
    /**
     * saveFileCache fills this key from the SIM through TelphoneInformationManager, together with
     * Tel_MNC.
     */
    public static final String Tel_MCC = "mcc";
    
    public static final String Tel_MNC = "mnc";
    
    public static final String LANGUAGE = "language";
    
    
    public static final String SITEID = "siteID";
    
    public static final String IMSI = "subId";
    
    public static final String SERVICETYPE = "serviceType";
    
    /**
     * These are numeric-string codes 0, 1 and 3; no code 2 is defined here.
     */
    public static final class ServiceType {

        public static final String ISRUMATE = "3";

        public static final String ISAPPMARKET = "0";

        public static final String ISGAMEBOX = "1";// 游戏盒子

    }
}
