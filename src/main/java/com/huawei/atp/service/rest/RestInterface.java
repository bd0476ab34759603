/*
 * Declares GET with an optional query and POST with an optional sub-action and JSON data, each
 * returning a RequestHandle and reporting to a RestResponseHandler.
 */
package com.huawei.atp.service.rest;

import com.loopj.android.http.RequestHandle;

public interface RestInterface {
    RequestHandle get(String api, RestResponseHandler responseHandler);
    RequestHandle get(String api, String query, RestResponseHandler responseHandler);

    RequestHandle post(String api, RestResponseHandler responseHandler);
    RequestHandle post(String api, String subAction, String data, RestResponseHandler responseHandler);
}
