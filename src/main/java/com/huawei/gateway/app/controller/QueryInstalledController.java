/*
 * Asks the gateway which of a list of store applications are installed. query turns the apps'
 * package names into a JSON body and posts it with the query action. The overridden
 * parsePostResponse unwraps a JSON string under "data" and converts each element to an
 * AppInstandBean with Gson.
 */
package com.huawei.gateway.app.controller;

import com.google.gson.Gson;
import com.huawei.atp.bean.AppInstandBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.app.bean.Application;
import com.huawei.gateway.app.bean.InstalledAppNum;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据包名查询状态
 */
public class QueryInstalledController extends SingleObjController {
    private static final String TAG = "QueryInstalledController";

    private static final String PAMAE_KEY_PACKAG_ENAME = "PackageNames";
    private static final String ITEM_KEY_PACKAG_ENAME = "PackageName";

    public QueryInstalledController() {
        super(InstalledAppNum.class, "/api/app/appsliststatus");
    }

    /**
     * 获取本地安装应用列表中是否已经安装的推荐应用
     * 
     * @param apps
     *            要检查的应用列表
     * @param callback 结果
     * @return apps 为 null 时返回 false，否则返回 true
     */
    public boolean query(List<Application> apps, IControllerCallback callback) {
        LogUtil.e(TAG, "query");
        // A null list sends nothing and returns false; an empty list still posts an empty
        // PackageNames array.
        if (apps == null) {
            LogUtil.e(TAG, "apps == null");
            return false;
        }
        JSONObject postValue = new JSONObject();
        JSONArray appArray = new JSONArray();
        try {
            // List order is kept. Example: package names a.b and c.d give
            // {"PackageNames":[{"PackageName":"a.b"},{"PackageName":"c.d"}]}.
            for (Application application : apps) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ITEM_KEY_PACKAG_ENAME, application.packageName);
                appArray.put(jsonObject);
            }
            postValue.put(PAMAE_KEY_PACKAG_ENAME, appArray);
        } catch (JSONException e1) {
            // The error is only printed, and the post still goes out with whatever was built,
            // possibly just {}.
            e1.printStackTrace();
        }

        super.post("query", postValue.toString(), callback);
        LogUtil.e(TAG, "QueryInstalledController post params.toString() = "
                + postValue.toString());

        return true;
    }

    @Override
    protected Object parsePostResponse(String response) {
        LogUtil.v(TAG, "app response: " + response);

        // Stays null when the reply has no data key or is not valid JSON; an empty array yields an
        // empty list.
        ArrayList<AppInstandBean> appList = null;
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("data")) {
                // data must be a string holding JSON array text, not an inline array, because it
                // is cast to String and then parsed again.
                String data = (String) json.get("data");
                JSONArray appListJson = new JSONArray(data);
                appList = new ArrayList<AppInstandBean>();
                Gson gson = new Gson();
                for (int i = 0; i < appListJson.length(); i++) {
                    LogUtil.v(TAG, appListJson.get(i).toString());
                    AppInstandBean bean = (gson.fromJson(appListJson.get(i)
                            .toString(), AppInstandBean.class));
                    appList.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appList;
    }
}
