/*
 * Reads and writes the third-party app install permission through the allow3rdpartapp endpoint.
 * queryAllow3rdpartapp hands the request to the inherited get, and parseGetResponse turns the
 * reply into a Boolean. setAllowInstall builds a one-key JSON body and posts it with the update
 * action.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 允许安装应用设置
 */
public class Allow3rdpartappController extends SingleObjController {
    public static final String TAG = "Allow3rdpartappController";

    public static final String ALLOW_KEY = "allow3rdpartapp";
    public static final int ALLOW_INSTALL = 0;

    public Allow3rdpartappController() {
        super(null, "/api/app/allow3rdpartapp");
    }

    /**
     * 查询允许 安装设置 状态
     * 
     * @param callback
     *            void
     */
    public void queryAllow3rdpartapp(IControllerCallback callback) {
        super.get(callback);
    }

    /**
     * 控制 是否可以安装第三方应用
     * 
     * @param installApp
     *            true sends 0 (allowed), false sends 1, as parseGetResponse reads them
     * @param callback
     *            返回结果
     * @return boolean 参数组装失败时返回 false
     */
    public boolean setAllowInstall(boolean installApp,
            IControllerCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            if (!installApp) {
                // ALLOW_INSTALL + 1 gives 1, a value parseGetResponse reads as not allowed.
                obj.put(ALLOW_KEY, ALLOW_INSTALL + 1);
            } else {
                obj.put(ALLOW_KEY, ALLOW_INSTALL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is posted when the body cannot be built, so the callback is not called in
            // that case.
            return false;
        }
        super.post("update", obj.toString(), callback);

        return true;
    }

    @Override
    protected Object parseGetResponse(String response) {
        LogUtil.v(TAG, "response = " + response);
        // Stays null when the response is not valid JSON, because the exception is swallowed; a
        // JSON reply without the key gives false. Example: {"allow3rdpartapp":0} gives true, while
        // 1 or any other number gives false.
        Boolean isAllowedToInstall = null;
        try {
            boolean allowed = false;
            JSONObject obj = new JSONObject(response);
            if (null != obj && obj.has("allow3rdpartapp")) {
                // 0 : 允许安装.
                // 1 : 不允许安装.
                if (obj.getInt("allow3rdpartapp") == ALLOW_INSTALL) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
            isAllowedToInstall = allowed;
        } catch (Exception e) {
        }
        return isAllowedToInstall;
    }
}
