/*
 * One page of list results: page and item totals, a title that defaults to a placeholder, and
 * category and app lists that stay null until assigned.
 */
package com.huawei.gateway.app.bean;

import java.util.ArrayList;

public class PageinationContainer {
	public int totalPage = 0; // 总的页数
	public int counts = 0; // 总的数量
	public String title = "Specia Name";// 标题
	public String blockDesc = null; // 描述，功能同title
	public int topicCounts = 0;
	public ArrayList<Category> categoryList = null; // 分类列表
	public ArrayList<Application> appList = null; // 应用列表
	public String listId;
}
