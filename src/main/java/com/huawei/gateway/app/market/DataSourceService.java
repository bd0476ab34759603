/*
 * Builds signed query strings for an app-market server and hands them to DataInterface, which
 * returns parsed store pages, app details and category lists. A start-up exchange (getSignFromNet,
 * getDataJson) must succeed first: it fetches a start record, or reuses a cached one, and stores
 * the returned signature, encrypted device id and secret in preferences and on the application
 * object. Later requests send that signature. The static SplashInitTask flags record whether
 * start-up has done this, and insureHaveSignature reruns it when they are false. Every request
 * passes through getRequest, which adds the common fields, sorts them into a body and appends an
 * HMAC-style signature.
 */
package com.huawei.gateway.app.market;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.appsupport.utils.MD5Util;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.atp.common.AESUtil;
import com.huawei.atp.common.SHA256;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.bean.DetailAppInfo;
import com.huawei.gateway.app.bean.PageinationContainer;
import com.huawei.gateway.app.bean.Permission;
import com.huawei.gateway.app.task.SplashInitTask;
import com.huawei.gateway.app.util.DataParseException;
import com.huawei.gateway.app.util.FileCacheHelper;
import com.huawei.gateway.app.util.LocalSharedPrefrenceService;
import com.huawei.gateway.app.util.ManageCenterUtil;
import com.huawei.gateway.util.LogUtil;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceService {

    private static final String TAG = "DataSourceService";

    /**
     * Lazily created shared instance, guarded by lock in getInstance.
     */
    private static DataSourceService service;

    private static Object lock = new Object();

    private final DataInterface dataInterface;

    private final Context mContext;

    /**
     * Set by getSignFromNet and cleared after a successful start query, so isFirstLaunch=1 is sent
     * only until the server first answers with rtnCode 0.
     */
    private boolean isFirstStart = false;

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static DataSourceService getInstance(Context context) {
        synchronized (lock) {
            if (service == null) {
                service = new DataSourceService(context);
            }
            return service;
        }
    }

    public DataSourceService(Context context) {
        super();
        this.dataInterface = new DataInterface(context);
        this.mContext = context;
    }

    /**
     * Leaves dataInterface null; the flag value is not read.
     */
    public DataSourceService(Context context, boolean flag) {
        super();
        this.dataInterface = null;
        this.mContext = context;
    }

    /**
     * Replaces application.permissionList with a two-element list: index 0 maps group description
     * to shown permissions and index 1 maps it to hidden ones. Permissions are first de-duplicated
     * by description, and a null group description is filed under the key "NULL". With no
     * permissions the list becomes null rather than empty.
     */
    private void resortPermissionList(Context ctx,
            com.huawei.gateway.app.bean.Application application) {
        if (application.permission != null) {
            ArrayList<Permission> arrayList = this.filterRepeat(application.permission);
            HashMap<String, List<Permission>> showPermisonMap = new HashMap<String, List<Permission>>();
            HashMap<String, List<Permission>> hidePermisonMap = new HashMap<String, List<Permission>>();
            List<HashMap<String, List<Permission>>> permissonGroupList = new ArrayList<HashMap<String, List<Permission>>>();
            for (int i = 0; i < arrayList.size(); i++) {
                Permission permission = (Permission) arrayList.get(i);
                String gname = permission.groupDescription;
                if (gname == null) {
                    gname = "NULL";
                }
                if (permission.isShow) {
                    addMap(showPermisonMap, permission, gname);
                } else {
                    addMap(hidePermisonMap, permission, gname);
                }
            }
            permissonGroupList.add(showPermisonMap);
            permissonGroupList.add(hidePermisonMap);
            application.permissionList = permissonGroupList;
        } else {
            application.permissionList = null;
        }
    }

    /**
     * Only a "store" tab tag, in any letter case, makes a request; any other tag returns an empty
     * container. The store query asks for non-game apps of the category, sorted by modifydate, 20
     * per page.
     */
    public PageinationContainer getApplicationList(Context context, String tabTag,
            int requestPageNum, String areaTag, String categoryID, String isProper,
            boolean forceGoOnline) throws Exception {
        PageinationContainer mAppList = new PageinationContainer();

        if ("store".equalsIgnoreCase(tabTag)) {
            mAppList = dataInterface.queryMarketStoreData(context,
                    getCategoryAppList(context, categoryID, "modifydate", ""
                            + requestPageNum, false));
        }

        return mAppList;

    }

    /**
     * Requests the given area's app page through getRumateAppList, which sends serviceType 3.
     */
    public PageinationContainer getAppsList(Context context, String areaid, int requestPageNum)
            throws Exception {
        PageinationContainer mAppList = new PageinationContainer();
        mAppList = dataInterface.queryMarketStoreData(context,
                getRumateAppList(context, areaid, "" + requestPageNum));

        return mAppList;

    }

    /**
     * Keeps the first permission for each description and drops later ones with the same
     * description, preserving order. For example A, B, A by description gives A, B. A null input
     * gives an empty list.
     */
    private ArrayList<Permission> filterRepeat(ArrayList<Permission> oldArrayList) {
        LogUtil.i(TAG, "filterRepeat()");
        ArrayList<Permission> newArrayList = new ArrayList<Permission>();
        if (oldArrayList != null) {
            ArrayList<String> tempArrayList = new ArrayList<String>();
            int size = oldArrayList.size();
            for (int i = 0; i < size; i++) {
                Permission permission = oldArrayList.get(i);
                if (!tempArrayList.contains(permission.description)) {
                    tempArrayList.add(permission.description);
                    newArrayList.add(permission);
                }
            }
        }
        return newArrayList;
    }

    /**
     * Appends the permission to the list stored under gname, creating the list on first use.
     */
    private void addMap(HashMap<String, List<Permission>> map, Permission permission, String gname) {
        LogUtil.i(TAG, "addMap()");
        List<Permission> list = map.get(gname);
        if (list == null) {
            List<Permission> lt = new ArrayList<Permission>();
            lt.add(permission);
            map.put(gname, lt);
        } else {
            list.add(permission);
            map.put(gname, list);
        }
    }

    /**
     * Runs the start query, retrying recursively while the server answers with a non-zero rtnCode.
     * An attempt is made for each retry value up to 3 and 4 returns null, so getDataJson(0) makes
     * at most four attempts and getDataJson(2) at most two. A recursive result replaces json, so a
     * run that never gets rtnCode 0 returns null. Parse, network and JSON errors are logged and
     * return whatever json held.
     */
    public JSONObject getDataJson(int retry) {
        LogUtil.d(TAG, "getDataJson client.front=" + System.currentTimeMillis());
        if (3 < retry)
            return null;
        JSONObject json = null;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Fills the device and client fields first; the later puts add to them and getRequest
            // then adds the common fields and signature.
            getTelInfoAsParameters(map, mContext);

            if (isFirstStart) {
                LogUtil.i(TAG, "isfirstStart :" + isFirstStart);
                map.put("isFirstLaunch", "1");
            }

            LocalSharedPrefrenceService service = new LocalSharedPrefrenceService(mContext,
                    "TelInfo");
            map.put("phoneType", "WS860S");
            map.put("suppType", "150");
            // Read after any earlier clear, so a retry sends the "0" defaults.
            map.put("mnc", service.getString("mnc", "0"));
            map.put("mcc", service.getString("mcc", "0"));
            map.put("resolution", "720_1280");
            map.put("maxResults", Integer.toString(20));
            map.put("reqPageNum", "1");

            // Must run after the TelInfo values above, because a failed attempt clears TelInfo and
            // this call then falls back to freshly derived ids with encrypt "0".
            getSecretDeviceId(map);
            map.put("gmsSupport", getGMSSupported());
            map.put("entranceType", "2");
            json = dataInterface.queryData(getRequest(map, "client.front"));
            if (null != json) {
                int ret = json.getInt("rtnCode");
                if (ret != 0) {
                    // Clearing TelInfo drops the stored device id and secret, forcing the retry
                    // onto the unencrypted id path.
                    service.clear();
                    json = getDataJson(retry + 1);
                } else {
                    isFirstStart = false;
                }
            }
            ((GatewyApplication) mContext.getApplicationContext()).setStartInfoUpdate(true);
        } catch (DataParseException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } catch (NetConnectionException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Uses the stored phoneimei with encrypt "1" only when it is a 32-character value and a secret
     * is stored. Otherwise it uses freshly derived ids with encrypt "0". Both values come from
     * setHwAppData after a successful start-up. subId is added only when an imsi is available.
     */
    protected void getSecretDeviceId(HashMap<String, String> map) {
        String deviceId = null;
        String imsi = null;
        String encrypt = "1";
        LocalSharedPrefrenceService service = new LocalSharedPrefrenceService(mContext,
                "TelInfo");
        deviceId = service.getString("phoneimei", null);
        String secret = service.getString("secret", null);
        if (isErrorDeviceId(deviceId) || LangUtil.isNull(secret)) {
            deviceId = TelphoneInformationManager.getSecretDeviceId(mContext);
            imsi = TelphoneInformationManager.getSecretImsi(mContext);
            encrypt = "0";
        } else {
            imsi = TelphoneInformationManager.getSecretImsiByServiceKey(mContext);
        }
        map.put("userId", deviceId);
        map.put("encrypt", encrypt);
        if (!LangUtil.isNull(imsi)) {
            map.put("subId", imsi);
        }

    }

    /**
     * True for null, blank or any trimmed length other than 32; a 31-character id counts as an
     * error.
     */
    private boolean isErrorDeviceId(String deviceId) {
        return null == deviceId || deviceId.trim().length() == 0
                || deviceId.trim().length() != 32;
    }

    /**
     * Order matters: getAppKey adds userId, ts and the other common fields to the map before
     * getBody reads it, so those fields are part of the signed body. The signature is appended
     * last as nsp_key and is not itself signed.
     */
    private String getRequest(HashMap<String, String> map, String method) {
        String appKey = getAppKey(map, method);
        StringBuffer body = new StringBuffer();
        getBody(body, map);
        String sign = getSign(body.toString(), appKey);
        body.append("&nsp_key=" + sign);
        String str = body.toString();
        return str;
    }

    /**
     * Writes key=value pairs joined by "&" in sorted key order, with each value UTF-8 encoded. For
     * example {b=2, a=1} gives "a=1&b=2". A null value is written as the text "null" by string
     * concatenation.
     */
    private static void getBody(StringBuffer body, HashMap<String, String> map) {
        Collection<String> keyset = map.keySet();
        List<String> list = new ArrayList<String>(keyset);
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            String value = (String) map.get((String) list.get(i));
            if (value != null)
                value = StringCodec.encode2utf8(value);
            body.append((String) list.get(i) + "=" + value);
            if (i != list.size() - 1) {
                body.append("&");
            }
        }
    }

    // Base64 of the SHA256 signature of the body keyed with appKey, URL-encoded
    protected String getSign(String body, String appKey) {
        byte[] signature = null;
        String code = null;
        try {
            signature = SHA256.getSignature(body.getBytes(), appKey.getBytes());
            code = new String(Base64.encodeBase64(signature));
            code = StringCodec.encode2utf8(code);
        } catch (InvalidKeyException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        return code;
    }

    /**
     * With no json given, it runs the start query with retry 2, allowing at most two attempts. A
     * missing or malformed "list" array is logged and gives an empty map.
     */
    public Map<String, Serializable> getStartMap(JSONObject json) throws DataParseException,
            NetConnectionException {
        if (json == null) {
            json = getDataJson(2);
        }

        Map<String, Serializable> map = new HashMap<String, Serializable>();
        try {
            JSONArray arrayStart = json.getJSONArray("list");
            map = DataExchangeUtil.toMap(arrayStart);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        return map;
    }

    // Adds the common request parameters and returns the MD5 of userId + ts + "&" as signing key
    protected String getAppKey(HashMap<String, String> map, String method) {
        String userId = null;
        if (!map.containsKey("userId")) {
            userId = TelphoneInformationManager.gettPhoneDeviceId();
            map.put("userId", userId);
        } else {
            userId = (String) map.get("userId");
        }
        String ts = Long.toString(System.currentTimeMillis());
        map.put("ts", ts);
        map.put("cno", ConfigHelper.getProperty("cno"));
        map.put("net", Integer.toString(NetworkUtil.getPsType(mContext)));
        map.put("method", method);
        map.put("cid", "0001");
        map.put("code", "0500");
        String appKey = userId + ts + "&";
        MD5Util m = new MD5Util();
        appKey = m.getMD5ofByte(appKey.getBytes());
        return appKey;
    }

    /**
     * Only the build number comes from stored TelInfo, defaulting to "0"; the display and firmware
     * values are fixed, and the rest are read from the system.
     */
    protected void getTelInfoAsParameters(HashMap<String, String> map, Context context) {
        LogUtil.v(TAG, ":getTelInfoAsParameters()");
        map.put(
                "buildNumber",
                new LocalSharedPrefrenceService(mContext, "TelInfo")
                        .getString("buildnumber", "0"));
        map.put("firmwareVersion", StringCodec.encode2utf8("4.2"));
        map.put("density", "240");
        map.put("screen", "LARGE");
        map.put("locale", TelphoneInformationManager.getTelephoneLanguageFromSys(context));
        map.put("version", TelphoneInformationManager.getVersionNameTopThree(context));
        map.put("versionCode", TelphoneInformationManager.getVersionCodeFromSys(context));
        map.put("theme", Boolean.toString(ManageCenterUtil.hasTheme(context)));
    }

    /**
     * Runs start-up. It sets the first-launch flag and makes sure backup addresses are stored. It
     * then gets the start record, from the network or the startInfo cache, and on success stores
     * its data and sets the SplashInitTask flags. A null result or non-zero rtnCode is returned at
     * once and stores nothing.
     */
    public JSONObject getSignFromNet(Boolean isFirstStart) throws DataParseException,
            NetConnectionException {
        LogUtil.i(TAG, "datasource getSignFromNet ");
        this.isFirstStart = isFirstStart;
        JSONObject json = null;
        String getStartJson = DataExchangeUtil.getStartInfo(mContext,
                "startInfo", null);
        boolean isNeedUpdate = FileCacheHelper.isNeedFileCache(mContext);
        boolean isInfoChecked = TelphoneInformationManager.isStartInfoChecked(mContext);
        String backips = null;
        String tmpBackips = null;
        LocalSharedPrefrenceService service = new LocalSharedPrefrenceService(mContext,
                "backupips");
        backips = service.getString("backupips", null);
        // With nothing stored, the backup list is loaded from config.properties and saved; when
        // one is already stored, the interface and download flags are reset instead.
        if (backips == null || backips.trim().length() == 0) {
            ConfigHelper.loadConfig(mContext, "config.properties");
            backips = ConfigHelper.getProperty("backupips", null);
            if (backips != null) {
                service.putString("backupips", backips);
                saveBackIps(backips, service);
            }
        } else {
            service.putBoolean("interfaceFlag", false);
            service.putInt("downFlag", 0);
        }

        LogUtil.i(TAG, "test getdata time 0:::" + System.currentTimeMillis());
        // The network is used when a refresh is needed, nothing is cached, or the start info is
        // marked checked; a cache that does not parse as JSON also falls back to the network.
        if (isNeedUpdate || LangUtil.isNull(getStartJson) || isInfoChecked) {
            json = getDataJson(0);
        } else {
            try {
                json = new JSONObject(getStartJson);
            } catch (JSONException e) {
                json = getDataJson(0);
            }
        }
        LogUtil.i(TAG, "test getdata time 1:::" + System.currentTimeMillis());
        if ((json == null) || (json.optInt("rtnCode") != 0))
            return json;
        try {
            tmpBackips = json.getString("backips");
            if (tmpBackips != null && tmpBackips.trim().length() > 0) {
                // A new server list replaces the stored one only when it differs and a list was
                // already known, whether from preferences or the config file.
                if (backips != null && !backips.equals(tmpBackips)) {
                    service.putString("backupips", tmpBackips);
                    saveBackIps(tmpBackips, service);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }

        Map<String, Serializable> map = getStartMap(json);

        GatewyApplication hwApplication = ((GatewyApplication) mContext.getApplicationContext());
        hwApplication.setStartJson(json);
        hwApplication.setStartInfoUpdate(true);
        setHwAppData(hwApplication, map);

        // is_DEVICEID is set on every successful start, but IS_SIGN only when a signature was
        // actually stored; insureHaveSignature checks both.
        SplashInitTask.is_DEVICEID = true;
        if (!LangUtil.isNull(TelphoneInformationManager.getSignature(hwApplication)))
            SplashInitTask.IS_SIGN = true;
        return json;
    }

    /**
     * Copies start values onto the application and into TelInfo. The stored phoneimei and
     * AES-encrypted secret written here are what getSecretDeviceId reads on the next start. The
     * casts assume the map holds those types, and a mismatch throws ClassCastException. A failing
     * secret encryption is only logged and leaves the stored secret unchanged.
     */
    private void setHwAppData(GatewyApplication hwApplication, Map<String, Serializable> map) {
        hwApplication.setHasClientUpdate((Boolean) map.get("client"));
        hwApplication.setHasBatch((Boolean) map.get("batch"));
        hwApplication.setKeyWords((ArrayList<String>) map.get("keywords"));
        TelphoneInformationManager.setSignature(mContext,
                StringCodec.encode2utf8((String) map.get("sign")));
        LogUtil.i(TAG, "siteID= " + (String) map.get("siteID"));
        LocalSharedPrefrenceService service = new LocalSharedPrefrenceService(mContext,
                "TelInfo");
        TelphoneInformationManager.settPhoneDeviceId((String) map.get("encryptedStr"));
        String encryptedStr = (String) map.get("encryptedStr");
        service.putString("phoneimei", encryptedStr);
        TelphoneInformationManager.settPhonescret((String) map.get("secret"));
        try {
            service.putString("secret", AESUtil.AESBaseEncrypt((String) map.get("secret"),
                    AESUtil.getSkey()));
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Any exception from start-up is logged and gives null, so callers cannot tell a failure from
     * a null start record.
     */
    public JSONObject normalStartUP() {
        JSONObject json = null;
        try {
            json = getSignFromNet(false);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a shelf query: sign from the stored signature, 20 results per page, filterFlag false,
     * and serviceType 1 for games or 0 otherwise.
     */
    private String getCategoryAppList(Context context, String catId, String orderTag,
            String requestPage, boolean isGameIn) {
        insureHaveSignature();
        String resultString = "";
        HashMap<String, String> map = new HashMap<String, String>();
        insureHaveSignature();
        map.put("sign", TelphoneInformationManager.getSignature(context));
        map.put("cat", catId);
        map.put("sortColumn", orderTag);
        map.put("reqPageNum", requestPage);
        map.put("maxResults", Integer.toString(20));
        map.put("filterFlag", "false");

        if (isGameIn) {
            map.put("serviceType", "1");
        } else {
            map.put("serviceType", "0");
        }

        LogUtil.e(TAG, "Request getCategoryAppList----" + getRequest(map, "client.appShevles"));
        resultString = getRequest(map, "client.appShevles");
        return resultString;
    }

    /**
     * Same shape as getCategoryAppList, but keyed by areaId and always sending serviceType 3.
     */
    private String getRumateAppList(Context context, String areaid, String requestPage) {
        insureHaveSignature();
        String resultString = "";
        HashMap<String, String> map = new HashMap<String, String>();
        insureHaveSignature();
        map.put("sign", TelphoneInformationManager.getSignature(context));
        map.put("areaId", areaid);
        map.put("reqPageNum", requestPage);
        map.put("maxResults", Integer.toString(20));
        map.put("filterFlag", "false");
        map.put("serviceType", "3");

        LogUtil.e(TAG, "Request getRumateAppList----" + getRequest(map, "client.waplinkShelvesApps"));
        resultString = getRequest(map, "client.waplinkShelvesApps");
        return resultString;
    }

    /**
     * Reruns start-up when either SplashInitTask flag is false, so the signature read next is
     * current. If start-up fails the flags stay false and the next request tries again.
     */
    public void insureHaveSignature() {
        if (!SplashInitTask.IS_SIGN || !SplashInitTask.is_DEVICEID) {
            normalStartUP();
        }
    }

    /**
     * Sent as gmsSupport: "1" or "0".
     */
    protected String getGMSSupported() {
        return isGMSSupported() ? "1" : "0";
    }

    /**
     * True only if all three packages are installed and the last one is flagged as a system app.
     * The first missing package returns false without checking the rest.
     */
    private boolean isGMSSupported() {
        boolean result = true;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.gsf.login",
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
        try {
            packageManager.getPackageInfo("com.google.android.gsf", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
            return false;
        }
        try {
            ApplicationInfo info = packageManager
                    .getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES).applicationInfo;
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Clears the three stored addresses, then saves each entry's uri by its use code: 1 is
     * downHttp, 2 is downHttps and 3 is interfaceHttp. Other codes are ignored, and a later entry
     * with the same code overwrites an earlier one. Malformed JSON is logged after the old keys
     * are already removed, so they stay cleared.
     */
    private void saveBackIps(String backips, LocalSharedPrefrenceService service) {
        try {
            service.remove("downHttp");
            service.remove("downHttps");
            service.remove("interfaceHttp");
            JSONArray tmpArray = new JSONArray(backips);
            for (int i = 0; i < tmpArray.length(); i++) {
                switch (tmpArray.getJSONObject(i).getInt("use")) {
                    case 1:
                        service.putString("downHttp", tmpArray.getJSONObject(i).getString("uri"));
                        break;
                    case 2:
                        service.putString("downHttps", tmpArray.getJSONObject(i).getString("uri"));
                        break;
                    case 3:
                        service.putString("interfaceHttp", tmpArray.getJSONObject(i)
                                .getString("uri"));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Requests one app's details with serviceType 2, then regroups that app's permissions in place
     * through resortPermissionList before returning.
     */
    public DetailAppInfo getDetailInfoById(Context context, String appId, String sessionId)
            throws Exception {

        DetailAppInfo detailAppInfo;
        HashMap<String, String> map = new HashMap<String, String>();
        insureHaveSignature();
        map.put("sign", TelphoneInformationManager.getSignature(context));
        map.put("id", appId);
        map.put("source", sessionId);
        map.put("serviceType", "2");
        Application resultApp = new Application();
        detailAppInfo = dataInterface.queryDetail(getRequest(map, "client.appDetailById"));
        resultApp = detailAppInfo.application;
        if (resultApp != null) {
            resortPermissionList(context, resultApp);
        }

        return detailAppInfo;
    }

    /**
     * Requests a special category page with serviceType 3, 20 results per page, of the given type.
     */
    public PageinationContainer getWapCategoryList(Context context, int requestPageNum, int type)
            throws Exception {
        LogUtil.i(TAG, ":getWapCategoryList()");
        HashMap<String, String> map = new HashMap<String, String>();
        insureHaveSignature();
        map.put("sign", TelphoneInformationManager.getSignature(context));
        map.put("special", "true");
        map.put("reqPageNum", Integer.toString(requestPageNum));
        map.put("maxResults", Integer.toString(20));
        map.put("type", Integer.toString(type));
        map.put("serviceType", "3");
        LogUtil.e(TAG, "Request----getWapCategoryList: " + getRequest(map, "client.waplinkShelves"));

        return dataInterface.queryWapCategory(getRequest(map, "client.waplinkShelves"));
    }

}
