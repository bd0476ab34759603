/*
 * Sends app commands such as install, uninstall, start, stop and the cleanups to the app command
 * endpoint. Each command is a post whose action is the command name and whose body is a JSON
 * object with the package name, plus the download URL for installs.
 */
package com.huawei.gateway.app.controller;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.SingleObjController;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOperateController extends SingleObjController
{
    
    public static final String ACTION_CLEAN_DATA = "cleandata";
    
    public static final String ACTION_GET_UNINSTALL_RESULT = "getuninstallresult";
    
    public static final String ACTION_STOP = "stop";
    
    public static final String ACTION_CLEAN_MEMORY = "cleanmemory";
    
    public static final String ACTION_START = "start";
    
    public static final String ACTION_INSTALL = "install";
    
    public static final String ACTION_UNINSTALL = "uninstall";
    
    public AppOperateController()
    {
        super(ErrorCodeBean.class, "/api/app/appcmd");
    }
    
    public void operate(String actionName, String packageName,
            IControllerCallback iCallBack)
    {
        // Commands other than install need no URL, so an empty one is passed and then ignored.
        operate(actionName, packageName, "", iCallBack);
    }
    
    /**
     * 对指定包名的应用执行操作，安装时附带下载地址
     */
    public void operate(String actionName, String packageName, String url,
            IControllerCallback iCallBack)
    {
        // If JSON building fails, this empty string is still posted, so the command goes out with
        // an empty body.
        String param = "";
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("PackageName", packageName);
            // URL is added only for ACTION_INSTALL; the url argument is dropped for every other
            // command.
            if (ACTION_INSTALL.equals(actionName))
            {
                obj.put("URL", url);
            }
            param = obj.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        post(actionName, param, iCallBack);
    }
    
}
