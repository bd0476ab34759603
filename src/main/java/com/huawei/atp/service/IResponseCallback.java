/*
 * Receives a REST result as text; GatewayService passes JSON bodies as strings.
 */
package com.huawei.atp.service;

public interface IResponseCallback {
    public void onSuccess(int statusCode, String response);
    public void onFailure(int statusCode, String response);
}
