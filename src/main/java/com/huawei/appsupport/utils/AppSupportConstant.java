/*
 * Holds the market server's base address and the method names of its requests, and builds the two
 * request URLs from a host name set at start-up. The URLs are concatenated from the static
 * hostName on every call, so setHostName must run before getURLAPI or getURLSECRETAPI; until then
 * both begin with the text "null".
 */
package com.huawei.appsupport.utils;

/**
 * 市场接口地址与方法名（同gateway/app/util的Constant、NetWorkSetting、ApiMethod）
 */
public class AppSupportConstant {

    /** same as Constant.HISPACE_DOMAIN_NAME */
    public static final String DOMAIN_NAME = "http://hispaceclt.hicloud.com:8080";

    /** set by ApiAbilityFactory.initHostName, e.g. "http://hispaceclt.hicloud.com:8080/hwmarket" */
    private static String hostName = null;

    public static void setHostName(String name) {
        hostName = name;
    }

    public static String getHostName() {
        return hostName;
    }

    public static class ApiMethod {
        public static final String CSEARCHAPP = "client.searchApp";
        public static final String COMPLETEWORD = "client.completeWord";
        public static final String CSEARCHHOTWORD = "client.searchHotWord";
        public static final String CHOTSEARCHAPPS = "client.hotSearchApps";
        public static final String COMMENT_LIST = "client.commentList";
        public static final String FAVORITE_APP = "client.favoriteApp";
        public static final String FAVORITE_LIST = "client.favoriteList";
        public static final String CDIFFUPGRADE = "client.diffUpgrade";
        public static final String CHECKVERSION = "client.checkVersion";

        /** plain interface, as NetWorkSetting.getURLAPI */
        public static String getURLAPI() {
            // Built anew on each call, so a later setHostName changes every URL asked for after
            // it; host "h" gives "h/api/storeApi".
            return hostName + "/api/storeApi";
        }

        /** interface whose body is AES encrypted */
        public static String getURLSECRETAPI() {
            // Same host as the plain interface; only the path differs.
            return hostName + "/api/secretStoreApi";
        }
    }
}
