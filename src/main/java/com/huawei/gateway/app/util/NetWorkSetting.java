/*
 * Builds the store API address from a host that setHost may rewrite once with a numeric site ID;
 * getURLAPI appends the fixed API path to the current special host.
 */
package com.huawei.gateway.app.util;

/**
 * 网络连接设置
 *
 */
public class NetWorkSetting {

    public static final String DEFAULTVERSION = "V100R001C000B038";
    public static final String UPDATECHANNEL = "150";
    public static final String TAG = "NetWorkSetting";
    private static boolean bHostChange = false;
    
    private static final String HOST_NAME_DEFAULT = "http://hispaceclt.hicloud.com:8080/hwmarket";   
    private static String HOST_NAME = HOST_NAME_DEFAULT;
    private static String HOST_NAME_SPECIAL = HOST_NAME_DEFAULT;

    private static class Url {
        private static String URL_API = "/api/storeApi";
    }

    private NetWorkSetting() {

    }

    /**
	 * 根据siteID进行host的重组
	 * 
	 * @param siteID
	 */
	private static void setHost(int siteID) {
		// bHostChange lets the rewrite happen at most once per process, so a later site ID has no
		// effect.
		if (bHostChange || siteID == 0 || HOST_NAME.contains("192")) {
			// 已替换过、siteID=0 或 IP 地址时不替换
			return;
		} else {
			bHostChange = true;
		}
		// 在第一个"."前插入siteID
		HOST_NAME_SPECIAL = HOST_NAME.replaceFirst("\\.", siteID + ".");
	}

	/**
	 * 根据siteID进行host的重组（注意此步骤一定要在getURLAPI调用前进行）
	 * 
	 * @param siteID
	 */
	public static void setHost(String siteID) {
		try {
			// A non-numeric siteID is dropped, and the host keeps its last value.
			setHost(Integer.parseInt(siteID));
		} catch (NumberFormatException e) {
			
		}
	}

	/**
     * 获取统一接口
     * 
     */
    public static String getURLAPI() {
        return HOST_NAME_SPECIAL + Url.URL_API;
    }

}
