/*
 * Shared constants for the market code: launcher package names, preference file names, entrance
 * types, sort values and keys for special attributes.
 */
package com.huawei.gateway.app.util;

public class Constant {
	 /**
     * 中国大陆地区MCC是460
     */
    public static final String CHINA_MCC = "460";
    public static final String HISPACE_DOMAIN_NAME = "http://hispaceclt.hicloud.com:8080";

    public static final String LAUNCHER_PACKAGENAME_OLD = "com.huawei.launcher";
    /**
     * ManageCenterUtil.hasTheme checks LAUNCHER_PACKAGENAME_OLD first and then this package.
     */
    public static final String LAUNCHER_PACKAGENAME_NEW ="com.huawei.android.launcher";

    public static final int PER_PAGE_NUM = 20;

    public static final String ENTRANCE_TYPE = "entranceType";
    public static final String ENTRANCE_TYPE_FOURIMAGE = "2";
    
    // startInfo
    public static final String PROPNAME = "config.properties";

    /**
     * FileCacheHelper uses this value as the name of its preferences file, and the same text is
     * the key of the stored response; SharedPrefName.StartInfo holds the same string.
     */
    public static final String START_INFO = "startInfo";

    public static class DataOrder {
        public static final String Order_Latest = "modifydate";
        public static final String Order_Hot = "downcount";
    }

    public static class TabTag {

        public static final String STORE_DATA = "store";
    }
    
    public final static int LIMITSIZE = 0;
    
    
    /**
     * The values mix words with the numeric strings of APP and PRIZEACT; all of them are plain
     * strings.
     */
    public static final class EntranceType {

        public static final String WAP = "wap";

        public static final String CLIENT = "client";
        
        public static final String MODEL = "model";
        
        public static final String FAMOUS = "famous";
        
        // 应用
        public static final String APP = "0";
        // 抽奖
        public static final String PRIZEACT = "1";
    }
    
    public static final class SpecialAttr {

        public static final String SPECIAL_ATTRIBUTE = "special_attr";

        public static final String STAR = "star";

        public static final String DATE = "date";

        public static final String KIND_NAME = "kindName";

        public static final String ORDER_NAME = "orderName";

        public static final String DOWNLOAD_COUNT = "Dcount";

        public static final String REC_COUNT = "Rcount";

    }
    	
    /**
     * Fields of an interface are implicitly public static final, so the explicit modifiers here
     * change nothing.
     */
    public interface SharedPrefName {

        public static final String StartInfo = "startInfo";

        public static final String CrashTime = "CrashTime";

    }

}
