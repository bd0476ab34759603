/*
 * Turns JSON text from the app market server into bean objects: paged application lists, one
 * application's details, paged category lists and startup settings. The list parser hands the
 * "list" array to addApplicationfromJsonArray, then stamps the page's listId on every entry with
 * setListId and drops repeated ids with filterRepeatById. The detail and category parsers read
 * their entries inline. Shared helpers check URLs (isHttpLink) and convert string arrays
 * (convertJSONArrayToStringArray). Startup parsing changes shared state through
 * NetWorkSetting.setHost, and toMap flattens its result into a map; every method is static and no
 * instance state exists.
 */
package com.huawei.gateway.app.market;

import android.content.Context;

import com.huawei.appsupport.utils.LangUtil;
import com.huawei.atp.common.AESUtil;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.bean.Category;
import com.huawei.gateway.app.bean.DetailAppInfo;
import com.huawei.gateway.app.bean.PageinationContainer;
import com.huawei.gateway.app.bean.Permission;
import com.huawei.gateway.app.bean.StartUpInfo;
import com.huawei.gateway.app.util.DataParseException;
import com.huawei.gateway.app.util.LocalSharedPrefrenceService;
import com.huawei.gateway.app.util.NetWorkSetting;
import com.huawei.gateway.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps translates data form JSON format to instances of a spesific class.
 */
public class DataExchangeUtil {

    /**
     * Tip of DataParseException.
     */
    private static final String Tip_DataParseException = "There are something wrongs with date while parse data!";

    /**
     * 日志标签.
     */
    public static final String TAG = "DataExchangeUtil";

    /**
     * 将传进来的String类型的json串转化成PageinationContainer对象.
     * 其中的PageinationContainer对象中的appList字段由以下的数组组成
     * @param json json
     * @return PageinationContainer
     * @exception DataParseException 异常
     */
    public static PageinationContainer toAppInforTypeList(String json) throws DataParseException {
        // Returns null, not an exception, when json is null or only whitespace. Any failure while
        // parsing a non-empty string is caught as Throwable and rethrown as DataParseException
        // with the shared message, so callers see one exception type. This covers a missing
        // required key and a non-numeric field alike.
        PageinationContainer appPage = new PageinationContainer();
        ArrayList<Application> arrayList = new ArrayList<Application>();
        if (json == null) {
            appPage = null;
        } else if (json.trim().length() == 0) {
            appPage = null;
        } else {

            try {
                // The whole response text is logged at error level on every call.
                LogUtil.e(TAG, ":toAppInforTypeList() json = " + json);
                JSONObject jSONObject = new JSONObject(json);
                // getInt makes totalPages and count mandatory: a missing or non-numeric value
                // throws JSONException, which becomes DataParseException. listId uses optString,
                // so a missing key yields an empty string, and setListId then leaves the entries
                // unchanged.
                appPage.totalPage = jSONObject.getInt("totalPages");
                appPage.counts = jSONObject.getInt("count");
                appPage.listId = jSONObject.optString("listId");

                JSONArray array = jSONObject.getJSONArray("list");
                // A limit of 0 means no cap, and a null map turns off the installed-version
                // comparison, so every element of "list" is parsed and appended in server order. A
                // missing required key in any single element aborts the whole page.
                addApplicationfromJsonArray(0, arrayList, array, null);
                // 保存listId到appList中的每一个对象中
                setListId(arrayList, appPage.listId);

                // 剔除重复的应用
                appPage.appList = filterRepeatById(arrayList);
            } catch (Throwable e) {
                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
                throw new DataParseException(Tip_DataParseException);
            }

        }
        return appPage;
    }

    /**
     * 将传进来的String类型的json串转化成DetailAppInfo对象.
     * @param json json
     * @return DetailAppInfo
     * @exception DataParseException 异常
     */
    public static DetailAppInfo toAppInfor(String json) throws DataParseException {

        // Unlike the list parsers, this method never throws. A null or blank string returns null,
        // and any Exception during parsing is logged and swallowed, so the caller still gets a
        // DetailAppInfo holding whatever fields were filled before the failure. The two timestamp
        // logs bracket the parse.
        LogUtil.i(TAG, "DataExchangeUtil:toAppInfor() start =" + System.currentTimeMillis() + "  " + "jsonString = "
                + json);
        // One Application is created before the loop and every iteration writes into it. When
        // detailInfo has several elements, unconditional fields end up from the last element,
        // while conditionally set fields keep the value from the last element that had the key.
        DetailAppInfo detailAppInfor = new DetailAppInfo();
        Application appInfor = new Application();
        try {
            if (json == null || json.trim().equals("")) {
                return null;
            } else {
                JSONObject jSONObject = new JSONObject(json);
                // detailInfo is read before rtnCode. If detailInfo is missing, the JSONException
                // also skips rtnCode, and the caller receives an empty Application with the
                // initial rtnCode.
                JSONArray array = jSONObject.getJSONArray("detailInfo");
                if (jSONObject.has("rtnCode")) {
                    detailAppInfor.rtnCode = jSONObject.getInt("rtnCode");
                }
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    appInfor.copyRight = LangUtil.filterNull(array.getJSONObject(i).optString("copyright"));
                    // download goes through filterZero and then Integer.parseInt. A non-numeric
                    // value throws NumberFormatException, which the outer handler catches, so none
                    // of the later fields of the element are read.
                    appInfor.downloads = Integer.parseInt(LangUtil.filterZero(array.getJSONObject(i).optString(
                            "download")));
                    appInfor.name = LangUtil.filterNull(array.getJSONObject(i).optString("name"));
                    appInfor.id = LangUtil.filterNull(array.getJSONObject(i).optString("id"));

                    // 假如不存在http,我们就将其icon置 为空,不显示
                    String tempIconUrl = array.getJSONObject(i).optString("icoUri");
                    if (isHttpLink(tempIconUrl)) {
                        appInfor.iconUri = tempIconUrl;
                        appInfor.imagepath = tempIconUrl;
                    } else {
                        appInfor.iconUri = "";
                        appInfor.imagepath = "";
                    }

                    appInfor.developer = LangUtil.filterNull(array.getJSONObject(i).optString("developer"));
                    // manufacturer is filled from the same "developer" key as developer, so both
                    // fields hold the same value.
                    appInfor.manufacturer = LangUtil.filterNull(array.getJSONObject(i).optString("developer"));
                    appInfor.price = LangUtil.filterNull(array.getJSONObject(i).optString("price"));
                    appInfor.productId = LangUtil.filterNull(array.getJSONObject(i).optString("productId"));
                    appInfor.curVersion = LangUtil.filterNull(array.getJSONObject(i).optString("version"));

                    // version keeps the numeric versionCode as a string, while curVersion above
                    // holds the text of the "version" key.
                    appInfor.version = LangUtil.filterZero(array.getJSONObject(i).optString("versionCode"));
                    appInfor.releaseDate = LangUtil.filterNull(array.getJSONObject(i).optString("releaseDate"));

                    appInfor.desc = LangUtil.filterNull(array.getJSONObject(i).optString("description"));
                    // 解析应用详情返回的大小字段
                    appInfor.size = LangUtil.filterNull(array.getJSONObject(i).optString("size"));

                    // stars is parsed with Float.parseFloat, so a malformed value ends parsing
                    // through the outer catch.
                    appInfor.stars = Float.parseFloat(LangUtil.filterZero(array.getJSONObject(i).optString("stars")));

                    appInfor.kindId = LangUtil.filterNull(LangUtil.filterZero(array.getJSONObject(i).optString("kindId")));

                    appInfor.tariffDesc = LangUtil.filterNull(array.getJSONObject(i).optString("tariffDesc"));
                    // 解析应用详情返回的是否是游戏字段
                    appInfor.isGame = array.getJSONObject(i).optInt("isGame", 0);

                    // 给下载地址追加flag参数
                    String tempUrl;
                    if (array.getJSONObject(i).optString("url").indexOf("?") == -1) {
                        tempUrl = array.getJSONObject(i).optString("url") + "?flag=true";
                    } else {
                        tempUrl = array.getJSONObject(i).optString("url") + "&flag=true";
                    }
                    // 添加合理的http的条件判定，否則將appInfor的下載的url置空
                    if (isHttpLink(tempUrl)) {
                        appInfor.downUrl = tempUrl;
                    } else {
                        appInfor.downUrl = "";
                    }

                    appInfor.packageName = LangUtil.filterNull(array.getJSONObject(i).optString("package"));
                    if (array.getJSONObject(i).has("images")) {
                        ArrayList<String> imgList = new ArrayList<String>();
                        // has() only proves the key exists. optJSONArray returns null when the
                        // value is not an array, and the length() call then throws, which ends the
                        // parse through the outer catch.
                        JSONArray imgArray = array.getJSONObject(i).optJSONArray("images");
                        int length = imgArray.length();
                        for (int j = 0; j < length; j++) {
                            imgList.add(imgArray.optString(j));
                        }
                        appInfor.images = imgList;
                    }

                    // 解析预图片集合
                    if (array.getJSONObject(i).has("compressions")) {
                        ArrayList<String> compressionList = new ArrayList<String>();
                        JSONArray imgArray = array.getJSONObject(i).optJSONArray("compressions");
                        int length = imgArray.length();
                        for (int j = 0; j < length; j++) {
                            compressionList.add(imgArray.optString(j));
                        }
                        // compressions is collected exactly like images, keeping server order.
                        appInfor.compressionArray = compressionList;
                    }

                    if (array.getJSONObject(i).has("defaultComment")) {
                        // Keys "1" to "5" fill starOne to starFive, each empty when missing. The
                        // surrounding loop runs once per key in the object and repeats the same
                        // five assignments, so the result matches a single pass.
                        JSONObject commentArray = array.getJSONObject(i).optJSONObject("defaultComment");
                        int length = commentArray.length();
                        for (int j = 0; j < length; j++) {
                            appInfor.starOne = LangUtil.filterNull(commentArray.optString("1", ""));
                            appInfor.starTwo = LangUtil.filterNull(commentArray.optString("2", ""));
                            appInfor.starThree = LangUtil.filterNull(commentArray.optString("3", ""));
                            appInfor.starFour = LangUtil.filterNull(commentArray.optString("4", ""));
                            appInfor.starFive = LangUtil.filterNull(commentArray.optString("5", ""));

                        }
                    }
                    // label and labelUrl are always assigned: a missing or non-array value becomes
                    // an empty String array, not null.
                    appInfor.label = convertJSONArrayToStringArray(array.getJSONObject(i).optJSONArray("label"));
                    appInfor.labelUrl = convertJSONArrayToStringArray(array.getJSONObject(i).optJSONArray("labelUrl"));

                    // isSafe defaults to the string "1" when absent, before filterZero and
                    // parseInt are applied.
                    appInfor.isSafe = Integer.parseInt(LangUtil.filterZero(array.getJSONObject(i).optString("isSafe",
                            "1")));

                    appInfor.strPromotion = LangUtil.filterNull(array.getJSONObject(i).optString("comment", ""));

                    /********* 图片比例 **********/
                    appInfor.imgaeType = LangUtil.filterNull(array.getJSONObject(i).optString("imageTag", "S"));
                    // The permission list is built from this element's index and is null when the
                    // element has no permission array.
                    appInfor.permission = toPermission4Appliacation(i, array);
                    // 差量更新数据
                    appInfor.diffSize = array.getJSONObject(i).optLong("diffSize", 0L);
                    // The detail response carries the new hash under "hashCode", while the list
                    // parser reads it from "hash". Both default to empty here.
                    appInfor.oldHashCode = array.getJSONObject(i).optString("oldHash", "");
                    appInfor.hashCode = array.getJSONObject(i).optString("hashCode", "");

                    // downloadDesc is overwritten only when downCountDesc is non-empty; otherwise
                    // the Application keeps its initial value.
                    String downladDescStr = LangUtil.filterNull(array.getJSONObject(i).optString("downCountDesc", ""));
                    if (!downladDescStr.equals("")) {
                        appInfor.downloadDesc = downladDescStr;
                    }
                    appInfor.commentCount = array.getJSONObject(i).optInt("commentCount", 0);

                    // 是否参与抽奖活动
                    appInfor.isPrize = array.getJSONObject(i).optInt("isPrize", 0);
                    // 获奖信息提示文案
                    appInfor.strAwardsInfoCuse = LangUtil
                            .filterNull(array.getJSONObject(i).optString("activityInfoCues", ""));
                    appInfor.strAwardsName = LangUtil.filterNull(array.getJSONObject(i).optString("activityName", ""));
                    appInfor.strAwards = LangUtil.filterNull(array.getJSONObject(i).optString("activityDetail", ""));
                    appInfor.strAwardsID = LangUtil.filterNull(array.getJSONObject(i).optString("activityId", ""));
                    appInfor.prizeState = array.getJSONObject(i).optInt("prizeState", 0);

                    // adviseType defaults to 2, unlike the neighbouring counters, which default to
                    // 0.
                    appInfor.adviseType = array.getJSONObject(i).optInt("adviseType", 2);
                    appInfor.devVipType = array.getJSONObject(i).optInt("devVipType", 0);
                    appInfor.adviseCounts = array.getJSONObject(i).optInt("adviseCounts", 0);

                    // 适用年龄等级
                    if (array.getJSONObject(i).has("ageClass")) {
                        // fitage, godnum, kindName and isalone are set only when their keys exist,
                        // so otherwise they keep their initial values. Each assignment is also
                        // logged at error level.
                        appInfor.fitage = LangUtil.filterNull(array.getJSONObject(i).optString("ageClass", ""));
                        LogUtil.e("appInfor.fitage----", "" + appInfor.fitage);
                    }

                    // 点赞数
                    if (array.getJSONObject(i).has("likeCounts")) {
                        // likeCounts and appNetType go through Integer.parseInt, so a non-numeric
                        // value ends the parse through the outer catch.
                        appInfor.godnum = Integer.parseInt(LangUtil.filterZero(array.getJSONObject(i).optString(
                                "likeCounts")));
                        LogUtil.e("appInfor.godnum----", "" + appInfor.godnum);
                    }
                    // 应用分类名
                    if (array.getJSONObject(i).has("appType")) {
                        appInfor.kindName = LangUtil.filterNull(array.getJSONObject(i).optString("appType", ""));
                        LogUtil.e("appInfor.kindName----", "" + appInfor.kindName);
                    }
                    // 将是否独立联网加入到应用对象
                    if (array.getJSONObject(i).has("appNetType")) {
                        appInfor.isalone = Integer.parseInt(LangUtil.filterZero(array.getJSONObject(i).optString(
                                "appNetType")));
                        LogUtil.e("appInfor.isalone----", "" + appInfor.isalone);
                    }

                    // 独立展示的icon
                    String recommendIcon = array.getJSONObject(i).optString("recommendIcon");
                    // launchpath is touched only when recommendIcon is present. It is set to empty
                    // when the value is not an http or https link.
                    if (array.getJSONObject(i).has("recommendIcon")) {
                        if (isHttpLink(recommendIcon)) {
                            appInfor.launchpath = LangUtil
                                    .filterZero(array.getJSONObject(i).optString("recommendIcon"));
                        } else {
                            appInfor.launchpath = "";
                        }
                        LogUtil.e("appInfor.launchpath----", "" + appInfor.launchpath);
                    }

                    // 应用标签
                    appInfor.imageTag = LangUtil.filterNull(array.getJSONObject(i).optString("imageTag"));
                    // imageTag reads the same key as imgaeType above, but without the "S" default.
                    LogUtil.e("appInfor.imageTag----", appInfor.imageTag);

                }

            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        LogUtil.i(TAG, "DataExchangeUtil:toAppInfor() end =" + System.currentTimeMillis());

        // The Application is attached even after a caught exception, so partially parsed data
        // reaches the caller.
        detailAppInfor.application = appInfor;
        return detailAppInfor;

    }

    /**
     * 过滤重复的ApplicationInfo.
     * @param oldArrayList 原始ArrayList
     * @return ArrayList
     */
    private static ArrayList<Application> filterRepeatById(final ArrayList<Application> oldArrayList) {

        // Keeps the first entry for each id in input order and drops later entries with the same
        // id. Entries whose id is the empty string are all kept, because an empty id already seen
        // is added again. For ids ["a","b","a","",""] the output keeps "a","b","","". A null input
        // gives an empty list.
        ArrayList<Application> newArrayList = new ArrayList<Application>();
        if (oldArrayList != null) {
            ArrayList<String> tempArrayListID = new ArrayList<String>();
            for (int i = 0; i < oldArrayList.size(); i++) {
                Application application = oldArrayList.get(i);
                // contains on an ArrayList is a linear scan, so this loop takes quadratic time in
                // the list length.
                if (tempArrayListID.contains(application.id)) {
                    if (application.id.equals("")) {
                        tempArrayListID.add(application.id);
                        newArrayList.add(application);
                    }
                } else {
                    tempArrayListID.add(application.id);
                    newArrayList.add(application);
                }
            }
        }
        return newArrayList;
    }

    /**
     * @param i
     *            i
     * @param jSONArray
     *            jSONArray
     * @return ArrayList
     * @exception JSONException
     *                JSONException
     */
    private static ArrayList<Permission> toPermission4Appliacation(final int i, final JSONArray jSONArray)
            throws JSONException {
        // Reads the "permission" array of the element at index i. optJSONArray returns null when
        // the key is missing or is not an array, and the method then returns null rather than an
        // empty list, so callers must handle both.
        ArrayList<Permission> permission = new ArrayList<Permission>();

        JSONArray permissionArray = jSONArray.getJSONObject(i).optJSONArray("permission");
        if (permissionArray == null) {
            permission = null;
        } else {
            int count = permissionArray.length();
            for (int j = 0; j < count; j++) {
                Permission permission2 = new Permission();
                // groupDesc and permissionLabel default to empty. The hide value, defaulting to
                // "n", is converted by LangUtil.stringToBoolean and stored in isShow.
                permission2.groupDescription = LangUtil.filterNull(permissionArray.getJSONObject(j).optString(
                        "groupDesc", ""));
                permission2.description = LangUtil.filterNull(permissionArray.getJSONObject(j).optString(
                        "permissionLabel", ""));
                permission2.isShow = LangUtil.stringToBoolean(permissionArray.getJSONObject(j)
                        .optString("hide", "n"));
                // A permission entry that is not a JSON object makes getJSONObject throw
                // JSONException, which propagates to the caller.
                permission.add(permission2);
            }
        }

        return permission;

    }

    /**
     * 判断是否为http链接.
     * @param string
     *            http链接
     * @return boolean
     */
    private static boolean isHttpLink(final String string) {
        if (string != null) {
            String link = string.trim();
            if (link.startsWith("https:") || link.startsWith("http:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param appMap
     *            appMap
     * @param limitSize
     *            limitSize
     * @param arrayList
     *            arrayList
     * @param jsonArray
     *            jsonArray
     * @exception JSONException
     *                JSONException
     */
    private static void addApplicationfromJsonArray(final int limitSize, final ArrayList<Application> arrayList,
            final JSONArray jsonArray, final HashMap<String, Integer> appMap) throws JSONException {
        // 判定appMap是否为空，若为空就不判定版本更新
        boolean compareWithLocal = false;
        // The local comparison is active only for a non-empty map from package name to installed
        // version code. toAppInforTypeList passes null, so there every element is taken.
        if (null != appMap && appMap.size() > 0) {
            compareWithLocal = true;
        }
        // When limitSize is non-zero, the loop stops early once the list holds that many entries;
        // 0 means no limit.
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element, even one the filter below will skip, must carry versionCode and
            // package, because both are read with getString before the check. A missing key throws
            // JSONException out of the whole call.
            Application application = new Application();

            // 比较包名，若包名存在本地和云端，把版本号大的存放到applicationInfo中
            // 解析云端返回的版本号
            int versionCode = LangUtil.String2Int(jsonArray.getJSONObject(i).getString("versionCode"));
            application.version = Integer.toString(versionCode);
            application.packageName = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("package"));

            /*
             * 判定应用是否在已下载的组合中，若存在，只有云端版本号更大时才放在list中，若不在已下载列表中，就直接将应用放入list，
             * 参与抽奖的应用总是放入list
             */
            application.isPrize = jsonArray.getJSONObject(i).optInt("isPrize", 0);
            // An element is added when there is no local map, when its package is not installed,
            // when the cloud version is higher, or when isPrize is non-zero. With appMap {"com.a":
            // 5}, a cloud com.a at versionCode 7 is added. The same package at 5 or 4 is skipped
            // unless it takes part in the prize activity, and any other package is always added.
            if (!compareWithLocal || appMap.get(application.packageName) == null || appMap.get(application.packageName) < versionCode
                    || application.isPrize != 0) {
                if (jsonArray.getJSONObject(i).has("developer")) {
                    application.developer = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("developer"));
                }

                // url, id, name, downloads, icon, stars and size use getString and are mandatory
                // for an accepted element. downloads and stars are also parsed as numbers, so
                // malformed text fails the call.
                application.url = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("url"));
                application.id = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("id"));
                application.name = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("name"));
                // 应用下载量
                application.downloads = Integer.parseInt(LangUtil.filterZero(jsonArray.getJSONObject(i).getString(
                        "downloads")));
                if (jsonArray.getJSONObject(i).has("downCountDesc")) {
                    application.downloadDesc = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("downCountDesc"));
                }
                application.iconUri = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("icon"));
                // productId and price use optString, so they may be absent.
                application.productId = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("productId"));
                application.price = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("price"));
                application.stars = Float.parseFloat(LangUtil.filterZero(jsonArray.getJSONObject(i).getString("stars")));

                application.size = LangUtil.filterZero(jsonArray.getJSONObject(i).getString("size"));

                if (jsonArray.getJSONObject(i).has("releaseDate")) {
                    application.releaseDate = LangUtil
                            .filterNull(jsonArray.getJSONObject(i).getString("releaseDate"));
                }

                if (jsonArray.getJSONObject(i).has("detaileddescribe")) {
                    application.detail_description = LangUtil.filterNull(jsonArray.getJSONObject(i).getString(
                            "detaileddescribe"));
                }

                if (jsonArray.getJSONObject(i).has("comefrom")) {
                    String comeForm = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("comefrom"));
                    if (!"".equals(comeForm)) {
                        // comefrom is parsed only when non-empty. A non-numeric value throws
                        // NumberFormatException, which is not caught here and leaves the method.
                        application.comefrom = Integer.parseInt(comeForm);
                    }
                }

                if (jsonArray.getJSONObject(i).has("label")) {
                    // Each label-style array is converted only when its key exists, leaving the
                    // field at its initial value otherwise. convertJSONArrayToStringArray already
                    // turns bad input into an empty array.
                    try {
                        application.label = convertJSONArrayToStringArray(jsonArray.getJSONObject(i).optJSONArray(
                                "label"));
                    } catch (JSONException exp) {
                        LogUtil.e(TAG, "no label field " + exp.toString());
                    }
                }

                if (jsonArray.getJSONObject(i).has("labelDouble")) {
                    try {
                        application.labelDouble = convertJSONArrayToStringArray(jsonArray.getJSONObject(i)
                                .optJSONArray("labelDouble"));
                    } catch (JSONException exp) {
                        LogUtil.e(TAG, "no labelDouble field " + exp.toString());
                    }
                }

                if (jsonArray.getJSONObject(i).has("labelUrl")) {
                    try {
                        application.labelUrl = convertJSONArrayToStringArray(jsonArray.getJSONObject(i).optJSONArray(
                                "labelUrl"));
                    } catch (JSONException exp) {
                        LogUtil.e(TAG, "no labelUrl field " + exp.toString());
                    }

                }

                if (jsonArray.getJSONObject(i).has("isActivity")) {
                    application.isActivity = jsonArray.getJSONObject(i).getInt("isActivity");
                }

                if (jsonArray.getJSONObject(i).has("weburl")) {
                    application.web_url = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("weburl"));
                }

                if (jsonArray.getJSONObject(i).has("kindId")) {
                    application.kindId = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("kindId"));
                }
                if (jsonArray.getJSONObject(i).has("alias")) {
                    application.kindAlias = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("alias"));
                }

                // 优先使用"downurl"下载地址，没有时使用"url"
                if (jsonArray.getJSONObject(i).has("downurl")) {
                    application.downUrl = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("downurl"));
                } else {
                    application.downUrl = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("url"));
                }

                // 设置专供产品的标识
                if (jsonArray.getJSONObject(i).has("support")) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Any
                    // other text, or a missing key, gives false.
                    application.isSupport = Boolean.parseBoolean(LangUtil.filterNull(jsonArray.getJSONObject(i)
                            .getString("support")));
                } else {
                    application.isSupport = false;
                }

                if (jsonArray.getJSONObject(i).has("action")) {
                    application.action = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("action"));
                } else {
                    // action and update default to the string "0" when absent.
                    application.action = "0";
                }

                if (jsonArray.getJSONObject(i).has("update")) {
                    application.update = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("update"));
                } else {
                    application.update = "0";
                }
                if (jsonArray.getJSONObject(i).has("galleryImage")) {
                    application.galleryImage = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("galleryImage"));
                }
                // 某种特殊类型具有的特殊属性
                if (jsonArray.getJSONObject(i).has("special_attr")) {
                    application.specialAttr = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("special_attr"));
                }

                // 解析排行榜的orderName字段
                if (jsonArray.getJSONObject(i).has("orderName")) {
                    application.orderName = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("orderName"));
                }

                // 云端数据里的version字段
                if (jsonArray.getJSONObject(i).has("version")) {
                    application.curVersion = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("version"));
                }

                if (jsonArray.getJSONObject(i).has("searchProvider")) {
                    application.searchProvider = LangUtil.filterNull(jsonArray.getJSONObject(i).getString(
                            "searchProvider"));
                }

                if (jsonArray.getJSONObject(i).has("ctype")) {
                    try {
                        // A non-numeric ctype is recorded as -1 instead of failing the element.
                        application.cType = Integer.parseInt(LangUtil.filterNull(jsonArray.getJSONObject(i).getString(
                                "ctype")));
                    } catch (NumberFormatException e) {
                        application.cType = -1;
                    }
                }

                // 获取云端返回的应用分类名
                if (jsonArray.getJSONObject(i).has("kindName")) {
                    application.kindName = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("kindName"));
                }

                if (jsonArray.getJSONObject(i).has("newFeatures")) {
                    application.newFeatures = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("newFeatures"));
                }

                if (jsonArray.getJSONObject(i).has("position")) {
                    // position uses optInt, so a non-numeric value becomes 0.
                    application.position = jsonArray.getJSONObject(i).optInt("position");
                    LogUtil.d(TAG, "addApplicationfromJsonArray->  application.position =" + application.position);
                }
                if (jsonArray.getJSONObject(i).has("detailId")) {
                    application.detailId = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("detailId"));
                    LogUtil.d(TAG, "DataExchangeUtiladdApplicationfromJsonArray ->application.detailId="
                            + application.detailId);
                }

                // 获奖信息提示文案
                application.strAwardsInfoCuse = LangUtil.filterNull(jsonArray.getJSONObject(i).optString(
                        "activityInfoCues", ""));
                application.strAwardsName = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("activityName",
                        ""));
                application.strAwards = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("activityDetail", ""));
                application.strAwardsID = LangUtil.filterNull(jsonArray.getJSONObject(i).optString("activityId", ""));

                // prizeState defaults to 0; isPrize was already read before the filter above.
                application.prizeState = jsonArray.getJSONObject(i).optInt("prizeState", 0);

                LogUtil.i(TAG, "application name :" + application.name + "~~application prize:" + application.isPrize
                        + "~~application state:" + application.prizeState);

                // 差量更新大小
                application.diffSize = jsonArray.getJSONObject(i).optLong("diffSize");
                // diffSize, oldHash, hash and sameS default to 0 or an empty string when absent.
                // The list response uses the key "hash" for the new hash.
                String oldHashCodeStr = jsonArray.getJSONObject(i).optString("oldHash");
                application.oldHashCode = oldHashCodeStr;
                String hashcodeStr = jsonArray.getJSONObject(i).optString("hash");
                application.hashCode = hashcodeStr;

                application.sameS = jsonArray.getJSONObject(i).optInt("sameS");
                // imagepath repeats the icon value by reading icon a second time, without the http
                // check the detail parser applies.
                application.imagepath = LangUtil.filterNull(jsonArray.getJSONObject(i).getString("icon"));
                // The entry is appended before the limit check, so the list holds exactly
                // limitSize entries when the method returns early. Entries already in arrayList
                // before the call count toward the limit.
                arrayList.add(application);

                if (limitSize != 0 && arrayList.size() >= limitSize) {
                    return;
                }
            }
        }
    }

    /**
     * 转换JSON为JavaString.
     * @param jsonArray
     *            jsonArray
     * @return String[]
     */
    private static String[] convertJSONArrayToStringArray(final JSONArray jsonArray) {
        // Never returns null: a null input gives an empty array. If reading any element fails, the
        // elements already copied are discarded and an empty array is returned too. getString
        // turns numbers into their text, so [1,"a"] yields {"1","a"}.
        String[] retString = null;
        if (jsonArray == null) {
            retString = new String[0];
        } else {
            try {
                int len = jsonArray.length();
                retString = new String[len];
                for (int i = 0; i < len; i++) {
                    retString[i] = jsonArray.getString(i);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                retString = new String[0];
            }
        }
        return retString;
    }

    /**
     * 将在启动时候取到的信息放入到map中.
     * @param jsonArray
     *            jsonArray
     * @return Map
     */
    public static Map<String, Serializable> toMap(final JSONArray jsonArray) {

        // The trims below read fields that toAppInfoAsClientStart sets only when the array has at
        // least one element. Only JSONException is caught, and on it the map collected so far is
        // returned.
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        try {
            StartUpInfo startUpInfo = toAppInfoAsClientStart(jsonArray);
            LogUtil.d(TAG, "startUpInfo.clentUpdataState =" + startUpInfo.clentUpdataState);
            // Each flag is false only when the trimmed text is exactly "0" and true for anything
            // else, so "1" and "2" both give true.
            if ("0".equalsIgnoreCase(startUpInfo.clentUpdataState.trim())) {
                map.put("client", false);
            } else {
                map.put("client", true);
            }

            // An empty or "0" galleryCount maps to 0. Otherwise the trimmed text is parsed, so "3"
            // gives 3 and " 0" also gives 0. A non-numeric value throws NumberFormatException to
            // the caller.
            if ("".equals(startUpInfo.galleryCount) || "0".equals(startUpInfo.galleryCount)) {
                map.put("gallery", 0);
            } else {
                map.put("gallery", Integer.valueOf(startUpInfo.galleryCount.trim()));
            }

            if ("0".equalsIgnoreCase(startUpInfo.recommendFlag.trim())) {
                map.put("application", false);
            } else {
                map.put("application", true);
            }

            if ("0".equals(startUpInfo.first.trim())) {
                map.put("first", false);
            } else {
                map.put("first", true);
            }

            // The remaining values are copied unchanged. signature and siteID are set only when
            // their keys exist, so without them the map receives whatever StartUpInfo holds
            // initially.
            map.put("keywords", startUpInfo.keywords);
            map.put("batch", startUpInfo.batch);
            map.put("sign", startUpInfo.signature);
            map.put("siteID", startUpInfo.siteID);
            map.put("encryptedStr", startUpInfo.encryptedStr);
            map.put("secret", startUpInfo.secret);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }

        return map;
    }

    /**
     * JSONArray转化为对象.
     * @param jsonArray
     *            jsonArray
     * @return StartUpInfo
     * @exception JSONException
     *                JSONException
     */
    public static StartUpInfo toAppInfoAsClientStart(final JSONArray jsonArray) throws JSONException {

        // Only the first element of the array is read, and an empty array returns a StartUpInfo
        // with none of these fields set. shelvesuseflag, gallerys and updateType are mandatory; a
        // missing one throws JSONException.
        StartUpInfo startUpInfo = new StartUpInfo();

        int count = jsonArray.length();

        if (count > 0) {

            startUpInfo.recommendFlag = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("shelvesuseflag"));
            startUpInfo.galleryCount = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("gallerys"));
            startUpInfo.clentUpdataState = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("updateType"));

            // 解析热词的json部分，为空时设置空列表
            if (jsonArray.getJSONObject(0).isNull("keywords")) {
                // keywords is always a list, and it is empty when the response has null or no
                // keywords.
                ArrayList<String> keyList = new ArrayList<String>();
                startUpInfo.keywords = keyList;
            } else {
                ArrayList<String> keyList = new ArrayList<String>();
                JSONArray keywordsArray = jsonArray.getJSONObject(0).getJSONArray("keywords");
                int keywordsNum = keywordsArray.length();
                for (int j = 0; j < keywordsNum; j++) {
                    // Null entries and entries that are empty after filterNull are skipped, so
                    // ["a", null, "b"] gives ["a","b"]. Kept entries are added as read.
                    if (!keywordsArray.isNull(j) && !"".equals(LangUtil.filterNull(keywordsArray.getString(j)))) {
                        keyList.add(keywordsArray.getString(j));
                    }
                }
                startUpInfo.keywords = keyList;
            }

            if (jsonArray.getJSONObject(0).has("app_batch_check")) {
                // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
                // any other value throws JSONException. An absent key gives false.
                startUpInfo.batch = jsonArray.getJSONObject(0).getBoolean("app_batch_check");
            } else {
                startUpInfo.batch = false;
            }

            if (jsonArray.getJSONObject(0).has("sign")) {
                startUpInfo.signature = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("sign"));
                // An empty sign after filterZero is replaced by "0".
                if (startUpInfo.signature.equals("")) {
                    startUpInfo.signature = "0";
                }
            }

            if (jsonArray.getJSONObject(0).has("siteID")) {
                startUpInfo.siteID = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("siteID"));
                // Parsing has a side effect: the site id is passed to NetWorkSetting.setHost at
                // once. Shared network settings change even if a later field fails.
                NetWorkSetting.setHost(startUpInfo.siteID);
            }

            if (jsonArray.getJSONObject(0).has("first")) {
                startUpInfo.first = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("first"));
            } else {
                // first defaults to "0", which toMap turns into false.
                startUpInfo.first = "0";
            }

            if (jsonArray.getJSONObject(0).has("encryptedStr")) {
                startUpInfo.encryptedStr = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("encryptedStr"));
            } else {
                startUpInfo.encryptedStr = "";
            }

            if (jsonArray.getJSONObject(0).has("secret")) {
                String secret = LangUtil.filterZero(jsonArray.getJSONObject(0).getString("secret"));
                try {
                    // The secret is passed through AESUtil.AESBaseDecrypt with the key from
                    // AESUtil.getSkey. If that throws, the error is logged and the undecrypted
                    // text is stored instead.
                    secret = AESUtil.AESBaseDecrypt(secret, AESUtil.getSkey());
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                    e.printStackTrace();
                }
                startUpInfo.secret = secret;
            } else {
                startUpInfo.secret = "";
            }
        }
        return startUpInfo;
    }

    /**
     * @param c
     *            c
     * @param key
     *            key
     * @param value
     *            value
     * @return String
     */
    public static String getStartInfo(final Context c, final String key, final String value) {
        // Reads key from the "startInfo" store through LocalSharedPrefrenceService, handing value
        // over as the second argument. Any exception while opening or reading is logged, and null
        // is returned.
        String result = null;
        try {
            LocalSharedPrefrenceService xp = new LocalSharedPrefrenceService(c, "startInfo");
            result = xp.getString(key, value);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 批量设置应用对象的listId.
     * @param arrayList
     *            应用列表信息
     * @param listId
     *            listId的值
     */
    private static void setListId(final ArrayList<Application> arrayList, final String listId) {
        // 判定arrayList是否存在以及是否有数据
        if (arrayList != null && arrayList.size() > 0) {
            // 判定listId是否为空，若不为空，设置对象的listId的值
            if (listId != null && !"".equals(listId)) {
                // Nothing changes when the list is null or empty, or when listId is null or empty;
                // entries then keep their own listId.
                for (Application app : arrayList) {
                    app.listId = listId;
                }
            }
        }
    }

    /**
     * 由JSON转到分类.
     * @param json
     *            json
     * @return PageinationContainer
     * @exception DataParseException
     *                DataParseException
     */
    public static PageinationContainer toWapCatgoryList(final String json) throws DataParseException {

        // Follows the contract of toAppInforTypeList: null or blank input returns null, and any
        // Throwable becomes DataParseException. Here totalPages and count use optInt, so missing
        // values become 0 instead of failing.
        LogUtil.i(TAG, ":toWapCatgoryList() jsonString = " + json);

        PageinationContainer appPage = new PageinationContainer();
        ArrayList<Category> arrayList = new ArrayList<Category>();
        if (json == null) {
            appPage = null;
        } else if (json.trim().length() == 0) {
            appPage = null;
        } else {

            try {

                JSONObject jSONObject = new JSONObject(json);
                appPage.totalPage = jSONObject.optInt("totalPages");
                appPage.counts = jSONObject.optInt("count");

                JSONArray array = jSONObject.getJSONArray("list");

                int count = array.length();

                for (int i = 0; i < count; i++) {

                    Category category = new Category();

                    // ID, ICO, URL and NAME are mandatory for each category; a missing one aborts
                    // the whole page.
                    category.id = LangUtil.filterNull(array.getJSONObject(i).getString("ID"));
                    category.icon = LangUtil.filterNull(array.getJSONObject(i).getString("ICO"));
                    category.wap_url = LangUtil.filterNull(array.getJSONObject(i).getString("URL"));

                    category.name = LangUtil.filterNull(array.getJSONObject(i).getString("NAME"));

                    if (array.getJSONObject(i).has("DESCRIBE")) {
                        category.description = LangUtil.filterNull(array.getJSONObject(i).getString("DESCRIBE"));
                    }
                    try {
                        // CTYPE, VISITCOUNT and ISNEW share one try block. If CTYPE is missing or
                        // non-numeric, cType becomes -1 and the other two are skipped. A
                        // non-numeric VISITCOUNT also resets an already parsed cType to -1.
                        category.cType = Integer.parseInt(LangUtil.filterNull(array.getJSONObject(i).getString("CTYPE")));
                        if (array.getJSONObject(i).has("VISITCOUNT")) {

                            String visicount = LangUtil.filterNull(array.getJSONObject(i).getString("VISITCOUNT"))
                                    .trim();

                            if (visicount != null) {
                                category.visitCount = Integer.valueOf(visicount);
                            } else {
                                category.visitCount = 0;
                            }

                        }
                        if (array.getJSONObject(i).has("ISNEW")) {
                            // Boolean.valueOf yields true only for "true" in any letter case.
                            category.isNewUpdate = Boolean.valueOf(LangUtil.filterNull(array.getJSONObject(i)
                                    .getString("ISNEW")));
                        }
                    } catch (Exception e) {
                        category.cType = -1;
                    }
                    if (array.getJSONObject(i).has("DETAILEDDESCRIBE")) {
                        category.detail_description = LangUtil.filterNull(array.getJSONObject(i).getString(
                                "DETAILEDDESCRIBE"));
                    }

                    if (array.getJSONObject(i).has("WEBURL")) {
                        category.web_url = LangUtil.filterNull(array.getJSONObject(i).getString("WEBURL"));
                    }

                    if (array.getJSONObject(i).has("LABEL")) {
                        category.label = convertJSONArrayToStringArray(array.getJSONObject(i).optJSONArray("LABEL"));
                    }
                    if (array.getJSONObject(i).has("LABELURL")) {
                        category.labelUrl = convertJSONArrayToStringArray(array.getJSONObject(i).optJSONArray(
                                "LABELURL"));
                    }
                    // process defaults to "wap" when PROCESS is absent.
                    if (array.getJSONObject(i).has("PROCESS")) {
                        category.process = array.getJSONObject(i).getString("PROCESS");
                    } else {
                        category.process = "wap";
                    }
                    if (array.getJSONObject(i).has("SERVICETYPE")) {
                        category.serviceYype = array.getJSONObject(i).getString("SERVICETYPE");
                    }
                    if (array.getJSONObject(i).has("action")) {
                        category.action = array.getJSONObject(i).getString("action");
                    }
                    if (array.getJSONObject(i).has("update")) {
                        category.update = array.getJSONObject(i).getString("update");
                    }
                    if (array.getJSONObject(i).has("packageName")) {
                        category.packageName = array.getJSONObject(i).getString("packageName");
                    }
                    if (array.getJSONObject(i).has("setClass")) {
                        category.className = array.getJSONObject(i).getString("setClass");
                    }
                    if (array.getJSONObject(i).has("versionCode")) {
                        category.versionCode = array.getJSONObject(i).getString("versionCode");
                    }

                    if (array.getJSONObject(i).has("isActivity")) {
                        category.isActivity = array.getJSONObject(i).getInt("isActivity");
                    }

                    // 解析出数据更新的时间
                    if (array.getJSONObject(i).has("updateTime")) {
                        // updateTime uses getLong; a non-numeric value throws and ends the page
                        // parse with DataParseException.
                        category.updateTime = array.getJSONObject(i).getLong("updateTime");
                    }

                    arrayList.add(category);

                    // The filtered list is rebuilt after every append, so after the loop
                    // categoryList holds the unique categories of all elements. topicCounts is the
                    // raw element count, duplicates included. An empty list leaves both fields at
                    // their initial values.
                    appPage.categoryList = categoryfilterRepeatById(arrayList);
                    appPage.topicCounts = count;

                }
            } catch (Throwable e) {

                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
                throw new DataParseException(Tip_DataParseException);
            }
        }
        return appPage;
    }

    /**
     * 去除重复的category标签.
     * @param oldArrayList
     *            oldArrayList
     * @return ArrayList
     */
    private static ArrayList<Category> categoryfilterRepeatById(final ArrayList<Category> oldArrayList) {
        // Keeps the first Category for each id in input order and drops later ones, repeated empty
        // ids included, unlike filterRepeatById. When LangUtil.isNull reports the list, an empty
        // list is returned. For example, ids ["1","2","1"] give ["1","2"].
        ArrayList<Category> newArrayList = new ArrayList<Category>();
        if (!LangUtil.isNull(oldArrayList)) {
            ArrayList<String> tempArrayListID = new ArrayList<String>();
            for (int i = 0; i < oldArrayList.size(); i++) {
                Category application = oldArrayList.get(i);
                if (tempArrayListID.contains(application.id)) {
                    continue;
                } else {
                    tempArrayListID.add(application.id);
                    newArrayList.add(application);
                }
            }
        }

        return newArrayList;
    }

}
