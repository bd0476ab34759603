/*
 * Base controller for endpoints whose GET reply is a JSON array. parseGetResponse turns each
 * element into classOfBean with Gson and stores the results in the public content list, which
 * subclasses read when building later writes. Writes go through post with the action name
 * "update", "delete" or "create"; delete sends a DeleteBean that carries only the ID.
 */
package com.huawei.atp.controller;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiObjController<T> extends BaseController {

    /**
     * 用于保存数据对象
     */
    public ArrayList<T> content;

    /**
     * @param classOfBean  请求响应返回的bean
     * @param classOfError 请求post、create时响应如果失败后返回的错误码bean
     * @param api          命令字
     */
    public MultiObjController(Class<? extends Bean> classOfBean, Class<? extends ErrorCodeBean> classOfError,
                              String api) {
        super(classOfBean, classOfError, api);
    }

    /**
     * @param classOfBean 请求响应返回的bean
     * @param api         命令字
     */
    public MultiObjController(Class<? extends Bean> classOfBean, String api) {
        super(classOfBean, api);
    }

    /**
     * 获取对象数据
     *
     * @param callback 回调方法
     */
    public void getInfos(IControllerCallback callback) {
        get(callback);
    }

    /**
     * 根据bean的某一个字段去查找对应的bean
     *
     * @param callback 回调方法
     */
    public void getInfos(String params, IControllerCallback callback) {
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
     * 删除对象数据
     *
     * @param callback 回调方法
     */
    public void delete(String ID, IControllerCallback callback) {
        post("delete", new DeleteBean(ID), callback);
    }

    /**
     * 创建对象数据
     *
     * @param obj      要创建的对象数据
     * @param callback 回调方法
     */
    public void create(Bean obj, IControllerCallback callback) {
        post("create", obj, callback);
    }


    @Override
    protected Object parseGetResponse(String response) {
        try {
            // If the reply is not a JSON array, this throws before content is replaced, so the
            // previous list is returned unchanged.
            JSONArray jsonArray = new JSONArray(response);

            // A fresh list replaces content for each parse. If an element fails to parse, the list
            // keeps the elements read before it.
            content = new ArrayList<T>();
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                LogUtil.v("MultiObjController",jsonArray.get(i).toString());
                // The cast is unchecked, so classOfBean must match T, or a later read of content
                // fails with a ClassCastException.
                content.add((T) gson.fromJson(jsonArray.get(i).toString(), classOfBean));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Wraps a bare ID so delete posts an object holding only that field.
     */
    class DeleteBean extends Bean {
        public String ID;

        public DeleteBean(String ID) {
            this.ID = ID;
        }
    }
}
