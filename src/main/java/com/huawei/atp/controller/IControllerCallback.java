package com.huawei.atp.controller;

/**
 * Controller请求回调接口，在Activity使用Controller请求远端时要实现这个接口
 */
public interface IControllerCallback {
    /**
     * 请求成功的回调方法
     *
     * @param controlId  请求命令字id
     * @param statusCode 请求到的http的状态码
     * @param result     请求成功后的返回结果
     */
    void onRequestSuccess(int controlId, int statusCode, Object result);

    /**
     * 请求失败的回调方法
     *
     * @param controlId  请求命令字id
     * @param statusCode 请求到的http的状态码
     * @param result     请求失败后的返回结果
     */
    void onRequestFailure(int controlId, int statusCode, Object result);
}
