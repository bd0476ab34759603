/*
 * String constants naming the client API methods, each in the form client.<name>; the last two
 * share one description but carry different method names.
 */
package com.huawei.gateway.app.util;

public class ApiMethod {

	public static final String CFRONT// 首页接口
	= "client.front";
	
	public static final String CAPPDETAILBYID// 获取应用详情
	= "client.appDetailById";

	public static final String CAPPSHEVLES// 更多应用在分类
	= "client.appShevles";

	public static final String CWAPLINKSHELVES// 处理分类页面导航的URL被执行后调用的接口
	= "client.waplinkShelves";

	public static final String CWAPLINKSHELVESAPPS// 处理分类页面导航的URL被执行后调用的接口
	= "client.waplinkShelvesApps";
}
