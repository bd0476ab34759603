/*
 * String constants for data types, list element names, tab tags and the remote app-state codes
 * returned for an application.
 */
package com.huawei.gateway.app.util;

public class DataSourceConstants {
	//hifi 21取得challenge
	public static final String TYPE_21_COMM = "150";

    public static class DataType {

        public static final String appCategory = "catergory";

        public static final String appProvider = "provider";
    }

    public static class DataConstruct {

        public static final String List_Cateory = "list";

        public static final String List_Applition = "item";
    }

    /**
     * This TabTag is separate from Constant.TabTag in the same package, so a reference has to be
     * qualified by its outer class.
     */
    public static class TabTag {
        public static final String CATEGORY_ALL = "all";

        public static final String CATEGORY_GAME = "game";

        public static final String CATEGORY_SOFT = "soft";

        public static final String CATEGORY_HOT = "hot";

        public static final String CATEGORY_LATEST = "latest";

        public static final String SEARCH = "search";

        public static final String ADVERTISE = "advertisement";

        public static final String COMMEND = "commend";

        public static final String GALLERY = "gallery";

        /**
         * TOP50 carries the value query, unlike most other tags, whose value matches their name.
         */
        public static final String TOP50 = "query";

    }

    // app状态值 
    public static class AppStateRemote {
    	//判断是否需要更新返回的值，判断应用状态
        public static final String OK_STATE = "0";
        public static final String NOT_EXIST_STATE = "1";
        public static final String UPDATE_STATE = "2";
    }

}
