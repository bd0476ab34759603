package com.huawei.atp.service.rest;

import com.huawei.gateway.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestResponseHandler extends JsonHttpResponseHandler {
    private static final String TAG = "RestResponseHandler";
    /**
     * Marks the start of the wrapper around JSON replies; JSON_SUBFIX closes it.
     */
    static final String JSON_PREFIX = "while(1); /*" ;
    static final String JSON_SUBFIX = "*/" ;
    static final String JSON_CSRF_PARAM = "csrf_param";
    static final String JSON_CSRF_TOKEN = "csrf_token";

    /**
     * Set by BaseRest.bindLocalDevice; while null, replies are logged but CSRF tokens are left as
     * they were.
     */
    private DeviceCache device;

    public void updateCsrf(JSONObject response) {
        LogUtil.d(TAG, response.toString());
        if (null != device) {
            device.updateCsrf(response);
        } else {
            LogUtil.d(TAG, "not update csrf");
        }
    }

    public void setDevice(DeviceCache device) {
        this.device = device;
    }

    /**
     * Default only logs; subclasses override this to receive JSON-object replies after the CSRF
     * update.
     */
    public void onSuccess(int statusCode, JSONObject response) {
        LogUtil.v(TAG, "response " + response.toString());
    }

    public void onSuccess(int statusCode, JSONArray response) {
        LogUtil.v(TAG, "response " + response.toString());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // An error body that is a JSON array is dropped and the subclass gets null.
        onFailure(statusCode, null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, null);
    }

    public abstract void onFailure(int statusCode, JSONObject errorResponse);

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
        LogUtil.v(TAG, "responseString " + responseString);
        // need process 'no content responses' as 'success response' with empty json
        if (statusCode != HttpStatus.SC_NO_CONTENT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Object jsonResponse = parseResponse(responseString.getBytes());
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.v(TAG, "postRunnable 1");
                                if (jsonResponse instanceof JSONObject) {
                                    LogUtil.v(TAG, "is JSONObject ");	
                                    onSuccess(statusCode, headers, (JSONObject) jsonResponse);
                                } else if (jsonResponse instanceof JSONArray) {									
                                    LogUtil.v(TAG, "is JSONArray ");
                                    onSuccess(statusCode, headers, (JSONArray) jsonResponse);
                                } else if (jsonResponse instanceof String) {
                                    LogUtil.v(TAG, "is String ");
                                    onFailure(statusCode, headers, responseString, new JSONException("Response is not json"));
                                } else {
                                    LogUtil.v(TAG, "is else ");
                                    onFailure(statusCode, (JSONObject)null);
                                }
                            }
                        });
                    } catch (JSONException ex) {
                        // A parse error also comes back through postRunnable, so onFailure runs
                        // where a successful dispatch would have.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onFailure(statusCode, (JSONObject)null);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // The empty object also goes through updateCsrf, which finds no keys and keeps the
            // current tokens.
            onSuccess(statusCode, headers, new JSONObject());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // update csrf
        updateCsrf(response);
        LogUtil.v(TAG, "onSuccess JSONObject    ==== ");
        onSuccess(statusCode, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        LogUtil.v(TAG, "onSuccess JSONArray    ==== ");
        onSuccess(statusCode, response);
    }

    @Override
    protected Object parseResponse(byte[] responseBytes) throws JSONException {
        if (null == responseBytes) {
            return null;
        }
        String responseBody = getResponseString(responseBytes, getCharset());

        int start = responseBody.indexOf(JSON_PREFIX);
        int end = responseBody.lastIndexOf(JSON_SUBFIX);

        if (end < 0 || start < 0 || start >= end) {
            return super.parseResponse(responseBytes);
        }

        String data = responseBody.substring(start + JSON_PREFIX.length(), end);

        return super.parseResponse(data.getBytes());
    }
}
