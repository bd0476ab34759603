/*
 * Serializable model of one store application, carrying listing, detail, install, update, award
 * and display fields that other code fills in directly. Identity rests only on id and packageName:
 * equals and hashCode compare those two alone, so copies that differ in name, version or any other
 * field still match in sets and maps. toString builds a one-line summary of selected fields for
 * logs. dispose nulls most reference fields so the object releases its strings, lists and arrays.
 */
package com.huawei.gateway.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有应用对象
 * @ClassName: Application
 * @projectName: GatewayApp
 */

public class Application implements Serializable {
    /**
     * Declared explicitly so the serialized form does not depend on a computed default id; keep it
     * unchanged if instances saved before a field change must still load.
     */
    private static final long serialVersionUID = 1L;
    public String washedName;
    public String washedVersion;
    public String washedPackage;
    public String washDescribe;
    public String wapLink;
    /**
     * A plain string value unrelated to the hashCode() method, which never reads it; dispose
     * clears it along with oldHashCode.
     */
    public String hashCode;
    public String oldHashCode;
    /**
     * Many String fields start as empty strings rather than null, so readers and toString see ""
     * until dispose sets them to null.
     */
    public String isundercarriage = "";
    public String developer = "";
    public String oldAppCurVersion = "";
    public String releaseDate = "";
    public String desc = "";
    public int status;
    public List<String> images;
    public String copyRight = "";
    public String strAwards = "";
    public String strAwardsID = "";
    public String strAwardsName = "";
    public String starOne;// 几个星级
    public String starTwo;// 几个星级
    public String starThree;// 几个星级
    public String starFour;// 几个星级
    public String starFive;
    public String tips;
    public boolean bSelected = false;// 用于卸载列表的多选
    public String galleryImage = "";// app简介页面的大图集合,以逗号分开的字符串
    public AppInstallStatus installStatus;
    public boolean isInstalling;
    public boolean isStarting;
    public boolean isDiff = false;
    public boolean updateFlag;
    public String productId = "";
    public String size = "";
    public String className = null;
    public int sameS = 0;
    public int localId = 0;
    public int commentCount = 0;
    public String userComment;
    public int oper;

    public String necessaryListId;
    // 用于从PineActivity跳转到AppDetailActivity的参数
    public String detailId = "";
    public String listId = "";
    public String recommendListId;
    // 用于从PineActivity跳转到AppDetailActivity的参数 end

    public String appKey;
    public String secretKey;
    public String fitage;// 适用年龄
    public String searchProvider = "";// 运营商
    public String manufacturer;
    public int isSafe;// 是否是安全应用
    public int ismarket;
    public int isPrize = 0;// 是否中奖，0：没得中； 1：中奖
    public int prizeState = 0;// 礼品状态
    public String strAwardsInfoCuse = "";
    public String verification;
    public String icon = "";
    public String type = "";// 分类
    public int devVipType = 0;// VIP
    public String imgaeType;// 外网圖片类型：1: gif 动图；其它：静图。

    public Category searchWap;
    public int advertisingOne;
    public String tariffDesc = "";// app资费
    public Integer[] descimages;
    public String detailimages;
    public String imagepath;
    public String launchpath;
    public int isalone = 1;
    public int isupdate = 0;
    public String update;
    public String updatestate = "";
    public String packageName = "";
    public String alias = "";
    public String state = "0";
    public List<String> compressionArray;
    public boolean needUpdate = false;
    public float mystate = 0.0F;  // 我的评分
    public String installPath = "";
    /**
     * One of the two identity keys; changing id or packageName while the object is in a HashSet or
     * is a HashMap key leaves it stored under its old hash.
     */
    public String id = "";
    public int pluginCount;
    public String parentId = "";
    public String action;
    public List<HashMap<String, List<Permission>>> permissionList;
    public int isGame = 0;
    public String kindAlias = "";

    public int isinstall = 0;
    public int cType = -1;// 用于判断是否是分享app,是否是新的fragment标识
    public ArrayList<Permission> permission;

    /**
     * Combines id and packageName with the usual 31 multiplier, counting null as 0, which keeps it
     * consistent with equals. Example: both null gives 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match rather than instanceof, so a subclass instance never equals an
        // Application even when the keys match.
        if (getClass() != obj.getClass())
            return false;
        Application other = (Application) obj;
        // Null-safe comparison: two null ids match, and packageName is compared the same way
        // below. Example: id "7" and packageName "a.b" on both sides gives true whatever the names
        // or versions are.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        return true;
    }

    // 评分描述如评分人数
    public String orderName = "";
    public String name = "";
    public String version = "";
    public String kindName = "";
    public String curVersion = "";
    public String detail_description = "";
    public String newFeatures = "";
    public boolean expandFlag = false;
    // 网页跳转链接
    public String web_url = null;
    public int comefrom = 1; // 是否为门户应用 1：非门户应用,0：门户应用
    // 应用的更新类型 1:覆盖安装 2：补丁安装 3：previous版本下载
    public String updateType = "";
    public int localState = 0;
    public long diffSize;
    public long updateTime = 0L;
    public long orderBySavedUpdate;
    public String screenUrl1 = "";
    public int godnum = 0;
    // 是否支持ushare 分享app
    public boolean isSupport = true;
    public int isActivity = 0;
    public String zone = null;
    public int Downloadstatic = 0;
    public String screenUrl2 = "";
    public String downUrl = "";
    public String url = "";
    public String deverloperId = "";
    public int comNum = 0;
    public String kindId = "";
    public String iconUri = "";
    public String categoryType = "";
    public int appIconId = 0;
    public String specialAttr = "";
    public String strPromotion;// 推广通用名字（如5星级，3配方）
    public String downloadDesc = "1000";
    public int adviseType = 2; // 2:始终推荐 ;5:首次安装应用推荐:1:不推荐
    public int downloads = 0;
    public int adviseCounts = 0;
    public boolean listItemColor;
    public String price = "";
    public float stars = 0.0F;
    public int appShowPri;
    public long appTime;
    public int position;
    public String[] label;
    public String[] labelUrl;
    public String imageTag;
    public String[] labelDouble;
    public boolean loadDefaultImageFlag = false;

    public Application()
    {

    }

    @Override
    public String toString() {
        // Values are concatenated directly, so null fields print as "null" and calling this after
        // dispose does not throw.
        StringBuilder sb = new StringBuilder();
        sb.append("packageName=" + packageName);
        sb.append(" id=" + id);
        sb.append(" commentCount =" + commentCount);
        sb.append(" imageType=" + imgaeType);
        sb.append(" name=" + name);
        sb.append(" version=" + version);
        sb.append(" developer=" + developer);
        sb.append(" downUrl=" + downUrl);
        sb.append(" releaseDate=" + releaseDate);
        sb.append(" size=" + size);
        sb.append(" kindId=" + kindId);
        sb.append(" installPath=" + installPath );
        sb.append(" className=" + className);
        sb.append(" isSafe=" + isSafe);
        sb.append(" isPrize=" + isPrize);
        sb.append(" strAwardsInfoCuse=" + strAwardsInfoCuse);
        sb.append(" strAwards =" + strAwards);
        sb.append(" adviseType=" + adviseType);
        sb.append(" downloadDesc =" + downloadDesc);
        sb.append(" strPromotion=" + strPromotion);
        sb.append(" adviseCounts=" + adviseCounts);
        sb.append(" desc=" + desc);
        sb.append(" iconUri=" + iconUri);
        sb.append(" washpackage=" + washedPackage);
        sb.append(" oper=" + oper);
        sb.append(" washDescribe=" + washDescribe);
        sb.append(" washwashedName=" + washedName);
        sb.append(" position=" + position);
        sb.append(" listId=" + listId);
        sb.append(" localState=" + localState);
        sb.append(" advertisingOne=" + advertisingOne);

        // Only the first label and the first label URL are printed, and only when both arrays are
        // non-empty; if either is null or empty, both are shown as null placeholders.
        if (label != null && label.length > 0 && labelUrl != null && labelUrl.length > 0) {
            sb.append(" label[0]=" + label[0]);
            sb.append(" labelURL[0]=" + labelUrl[0]);
        } else {
            sb.append(" label[]= null");
            sb.append(" labelUrl[]=null");
        }

        return sb.toString();
    }

    /**
     * Only the fields listed are cleared; primitives and several references such as listId, alias,
     * icon, installStatus and searchWap keep their values. Because id and packageName become null,
     * the hash changes to 961, and any two disposed instances are equal. Remove the instance from
     * hash-based collections before calling this.
     */
    public void dispose()
    {

        this.action = null;
        this.appKey = null;
        this.categoryType = null;
        this.className = null;
        this.compressionArray = null;
        this.copyRight = null;
        this.curVersion = null;
        this.desc = null;
        this.detail_description = null;
        this.developer = null;
        this.deverloperId = null;
        this.downloadDesc = null;
        this.downUrl = null;
        this.galleryImage = null;
        this.hashCode = null;
        this.iconUri = null;
        this.id = null;
        this.images = null;
        this.imgaeType = null;
        this.installPath = null;
        this.kindAlias = null;
        this.kindId = null;
        this.label = null;
        this.labelUrl = null;
        this.name = null;
        this.oldAppCurVersion = null;
        this.oldHashCode = null;
        this.packageName = null;
        this.permission = null;
        this.permissionList = null;
        this.price = null;
        this.releaseDate = null;
        this.screenUrl1 = null;
        this.screenUrl2 = null;
        this.size = null;
        this.specialAttr = null;
        this.state = null;
        this.strAwards = null;
        this.strAwardsID = null;
        this.strAwardsInfoCuse = null;
        this.strPromotion = null;
        this.update = null;
        this.updateType = null;
        this.url = null;
        this.userComment = null;
        this.verification = null;
        this.version = null;
        this.wapLink = null;
        this.web_url = null;
        this.zone = null;

        this.washedName = null;
        this.washDescribe = null;
        this.washedPackage = null;
        this.washedVersion = null;

    }
}
