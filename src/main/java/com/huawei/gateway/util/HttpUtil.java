package com.huawei.gateway.util;

/**
 * 该类主要提供http与https切换时的协议
 */
public class HttpUtil {

	/**
	 * 协议，http或https
	 */
	public static class Proxy {
		public static final String HTTP = "http";
		public static final String HTTPS = "https";

	}

	/**
	 * 根据外网或内网，获取协议
	 * 
	 * @param isWan
	 *            是否是外网 true:外网 false:内网
	 * @return http或https
	 */
	public static String getProxy(boolean isWan) {

		// WAN access uses https and LAN access uses plain http. The argument is usually
		// Cache.isControlByWan().
		return isWan ? Proxy.HTTPS : Proxy.HTTP;
	}
}
