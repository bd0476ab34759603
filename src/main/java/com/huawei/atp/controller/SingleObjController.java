package com.huawei.atp.controller;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.gateway.util.LogUtil;

/**
 * Holds one bean that the last GET parsed into content.
 */
public class SingleObjController extends BaseController {

    /**
     * 用于保存数据对象
     */
    public Object content;

    /**
     * @param classOfBean  请求响应返回的bean
     * @param classOfError 请求post、create时响应如果失败后返回的错误码bean
     * @param api          命令字
     */
    public SingleObjController(Class<? extends Bean> classOfBean, Class<? extends ErrorCodeBean> classOfError,
                               String api) {
        super(classOfBean, classOfError, api);
    }

    /**
     * @param classOfBean 请求响应返回的bean
     * @param api         命令字
     */
    public SingleObjController(Class<? extends Bean> classOfBean, String api) {
        super(classOfBean, api);
    }

    private static final String TAG = "SingleObjController";
    /**
     * 获取对象数据
     *
     * @param callback 回调方法
     */
    public void getInfo(IControllerCallback callback) {
        LogUtil.v(TAG,api);
        get(callback);
    }

    /**
     * 获取对象数据
     *
     * @param callback 回调方法
     */
    public void getInfo(String params, IControllerCallback callback) {
        get(params, callback);
    }

    /**
     * 更新对象数据
     *
     * @param data     要更新的对象数据
     * @param callback 回调方法
     */
    public void update(Bean data, IControllerCallback callback) {
        post("update", data, callback);
    }

    /**
     * 更新对象数据
     *
     * @param data     要更新的对象数据
     * @param callback 回调方法
     */
    public void updateString(String data, IControllerCallback callback) {
        post("update", data, callback);
    }

    @Override
    protected Object parseGetResponse(String response) {
        // Any parse exception gives null; content may already be set when Gson throws after a
        // partial assignment.
        Object o = null;
        try {
            // content is overwritten on every successful parse, and also becomes null when the
            // response is empty.
            content = new Gson().fromJson(response, classOfBean);
            o = content;
        } catch (Exception e) {
            // unparsable response: null is returned
        }
        return o;
    }
}
