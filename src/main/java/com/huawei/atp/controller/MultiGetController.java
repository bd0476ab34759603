/*
 * Batches reads for several controllers into one POST to /api/device/pipe. The body lists each
 * bean's controller API under RequestList. The reply's data array is split into one object per
 * API, and each object is matched to the bean with the same API, parsed by that bean's controller
 * and handed to that bean's callback. After every reply, success or failure, another request is
 * scheduled 2000 ms later on the Handler. This forms a polling chain that runs while isCancel is
 * false and the chain's generation is current. pauseRequest stops the chain, resumeRequest starts
 * a new one, destroyRequest stops it and empties the bean list, and a null Handler gives a single
 * request.
 */
package com.huawei.atp.controller;

import android.os.Handler;
import android.text.TextUtils;

import com.huawei.atp.bean.MultiGetBean;
import com.huawei.atp.bean.MultiGetResponseBean;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiGetController extends BaseController {

    private static final String TAG = "MultiGetController";
    private static final String API_TAG = "api";
    private static final String RESPONSE_TAG = "response";
    private static final String DATA_TAG = "data";
    private static final String ERROR_CODE_TAG = "errcode";
    private static final String REQIEST_LIST_TAG = "RequestList";
    /**
     * 需要请求的MultiGetBean的集合
     */
    public List<MultiGetBean> beans = new ArrayList<MultiGetBean>();
    /**
     * 为true时此对象不再请求数据
     */
    public boolean isCancel = false;
    /**
     * 延迟两秒post消息用的
     */
    public Handler mHandler = null;
    /**
     * 每次恢复请求时递增，旧的轮询链据此停止
     */
    private int mGeneration = 0;

    /**
     * @param list 需要请求的MultiGetBean的集合
     */
    public MultiGetController(List<MultiGetBean> list, Handler handler) {
        // The first class describes each request entry and the second describes the pipe reply.
        super(MultiGetBean.class, MultiGetResponseBean.class, "/api/device/pipe");
        this.beans = list;
        mHandler = handler;
    }

    /**
     * multiget没有get请求
     */
    @Override
    protected Object parseGetResponse(String json) {
        // The pipe is only ever posted to, so GET parsing returns an empty string.
        return "";
    }

    /**
     * 发起multiget请求
     */
    public void getMultiGetRequest() {
        // The generation is captured per request so its scheduled successor can tell whether a
        // newer chain has replaced it.
        final int generation = mGeneration;
        post("", getRequestData(), new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // Once cancelled, the reply is neither dispatched nor rescheduled, so the chain
                // ends here.
                if (!isCancel) {
                    MultiGetResponseBean rBean;
                    JSONObject object;
                    if (result != null) {
                        if (result instanceof MultiGetResponseBean) {
                            rBean = (MultiGetResponseBean) result;
                            // Only a successful reply is dispatched, but the next poll is
                            // scheduled whatever the error code.
                            if (rBean.isSuccess()) {
                                for (int i = 0; i < rBean.dataList.size(); i++) {
                                    object = rBean.dataList.get(i);
                                    responseToCallback(object);
                                }
                            }
                        }
                    }

                    // With no Handler there is no repeat, so the controller makes one request per
                    // getMultiGetRequest call.
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For example, two resumeRequest calls raise mGeneration to 2. A
                                // runnable scheduled by the generation-1 chain sees 1 != 2 and
                                // stops, leaving only one chain polling.
                                if (!isCancel && generation == mGeneration) {
                                    getMultiGetRequest();
                                }
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                if (!isCancel) {
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancel && generation == mGeneration) {
                                    getMultiGetRequest();
                                }
                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * 拿到请求结果回调给控件
     *
     * @param obj 请求到的单个响应
     */
    public void responseToCallback(JSONObject obj) {
        // Entries without an "api" key, and any reply while the bean list is null or empty, are
        // dropped silently.
        if (beans == null || beans.isEmpty() || !obj.has(API_TAG)) {
            return;
        }
        String api = obj.optString(API_TAG);
        // Literal "u003d" sequences in the returned API are turned into "=" so the string can
        // equal the bean's getAPI() value.
        if (api.indexOf("u003d") > -1) {
            api = api.replace("u003d", "=");
        }
        if (TextUtils.isEmpty(api)) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            MultiGetBean bean = beans.get(i);
            // The first bean with an equal API and a "response" key wins. Its own controller
            // parses the response, and the callback gets controlId 0 and status 200.
            if (TextUtils.equals(api, bean.getAPI()) && obj.has(RESPONSE_TAG)) {
                String response = obj.optString(RESPONSE_TAG);
                bean.callback.onRequestSuccess(0, 200, bean.controller.parseGetResponse(response));
                return;
            }
        }
    }

    @Override
    protected MultiGetResponseBean parsePostResponse(String responseString) {
        // An empty reply string returns null. A JSONException part-way through returns the bean
        // with the entries added before the failure.
        MultiGetResponseBean bean = null;
        if (!TextUtils.isEmpty(responseString)) {
            try {
                bean = new MultiGetResponseBean();
                JSONObject object = new JSONObject(responseString);
                if (object.has(ERROR_CODE_TAG)) {
                    bean.errcode = object.getInt(ERROR_CODE_TAG);
                }
                if (bean.isSuccess() && object.has(DATA_TAG)) {
                    // Each element of the data array is kept as its own JSONObject, in reply
                    // order, for responseToCallback.
                    JSONArray jsonArray = new JSONArray(object.getJSONArray(DATA_TAG).toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LogUtil.v(TAG, jsonArray.get(i).toString());
                        bean.dataList.add(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * 生成发送请求的json数据
     */
    private String getRequestData() {
        // A null or empty bean list produces "{}" with no RequestList key.
        JSONObject dataObj = new JSONObject();
        try {
            if (beans != null && !beans.isEmpty()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < beans.size(); i++) {
                    MultiGetBean bean = beans.get(i);
                    JSONObject apiObj = new JSONObject();
                    apiObj.put(API_TAG, bean.controller.getApi());
                    array.put(apiObj);
                }
                dataObj.put(REQIEST_LIST_TAG, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj.toString();
    }

    /**
     * 暂停请求
     */
    public void pauseRequest() {
        isCancel = true;
    }

    /**
     * 恢复请求并立即发起一次请求
     */
    public void resumeRequest() {
        // Each call starts a new poll chain; any earlier chain stops at its next scheduled run.
        mGeneration++;
        isCancel = false;
        getMultiGetRequest();
    }

    /**
     * 停止请求并清空待请求List
     */
    public void destroyRequest() {
        isCancel = true;
        if (beans != null) {
            beans.clear();
        }
    }

    /**
     * 向待请求List中添加请求信息
     */
    public void addMultiGetBean(MultiGetBean... beans) {
        // Nothing is added when the varargs array or the bean list is null.
        if (beans != null) {
            for (int i = 0; i < beans.length; i++) {
                if (this.beans != null) {
                    this.beans.add(beans[i]);
                }
            }
        }
    }
}
