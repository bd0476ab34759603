/*
 * Plain data holder for one market category, with public fields that the filling code sets
 * directly and no behaviour of its own.
 */
package com.huawei.gateway.app.bean;

import java.io.Serializable;

/**
 * A market category (a shelf of apps or a wap link), as DataExchangeUtil.toWapCatgoryList fills it
 * from the market's "list" entries; serviceYype "3" marks the router apps' shelf.
 */
public class Category implements Serializable {
    /**
     * Fixed, so serialized instances stay readable after compatible changes to the field list.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String icon;
    public String wap_url;
    public String name;
    public String description;
    public int cType;
    public int visitCount;
    public boolean isNewUpdate;
    public String detail_description;
    public String web_url;
    /**
     * label and labelUrl are separate arrays; nothing here ties their lengths together.
     */
    public String[] label;
    public String[] labelUrl;
    public String process;
    public String serviceYype;
    public String action;
    public String update;
    public String packageName;
    public String className;
    public String versionCode;
    public int isActivity;
    public long updateTime;
}
