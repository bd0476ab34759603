/*
 * Sends the app's REST calls to one bound device through a single static async HTTP client that
 * every instance shares. Each request first turns the API path into a full URL with the device
 * cache's base URL and hands that cache to the response handler, so JSON replies can refresh the
 * CSRF tokens. It then puts the auth and device-id headers on the client. POST bodies are JSON
 * objects carrying the current CSRF pair plus an optional action and data. Login saves the
 * credentials for autologin and sends the request again while the device answers errcode 1.
 * bindDevice should run before requests so the base URL is set.
 */
package com.huawei.atp.service.rest;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.atp.device.Device;
import com.huawei.atp.device.DevicePersistence;
import com.huawei.atp.service.IByteArrayResponseCallback;
import com.huawei.gateway.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRest implements RestInterface {
    private static final String TAG = "BaseRest";
    private static final String LOGIN_API = "/api/system/user_login";
    private static final String LOGOUT_API = "/api/system/user_logout";
    // one client shared across the whole app; each request runs in its own context over the
    // client's shared one (cookie store), as requests in parallel would otherwise read each
    // other's connection from it and fail
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            // BasicHttpContext with the shared context as parent keeps attributes set during this
            // request local, while lookups it lacks, such as the cookie store, fall through to the
            // parent.
            return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };

    /**
     * Built once per instance in the constructor and mutated in place by bindDevice and setAuth,
     * so handlers already holding it see later changes.
     */
    private DeviceCache bindedDevice;
    /**
     * Empty until login or setLastLoginAccount fills them; autologin does nothing while either one
     * is empty.
     */
    private String lastLoginUser = "";
    private String lastLoginPwd = "";

    /**
     * The user agent is set on the static client, so constructing any instance resets it for all
     * instances.
     */
    public BaseRest() {
        client.setUserAgent("Android RuMate");
        bindedDevice = new DeviceCache();
    }

    /**
     * Loads the last logged-in device from persistence; the password is taken even when the device
     * has no user account, in which case the stored username keeps its previous value.
     */
    public void setLastLoginAccount(Context context) {
        DevicePersistence devicePersistence = new DevicePersistence(context);
        Device lastLoginDevice = devicePersistence.getLastLoginDevice();
        if(lastLoginDevice != null) {
            lastLoginPwd = lastLoginDevice.password;
            if(lastLoginDevice.getUserAccount() != null) {
                lastLoginUser = lastLoginDevice.getUserAccount().username;
            }
        }
    }

    /**
     * Besides the agent, sets a 15 s timeout (15 * 1000 ms); the constructor does not set a
     * timeout, so it stays at the client default until this runs.
     */
    public void setUserAgent(String userAgent) {
        client.setUserAgent(userAgent);
        client.setTimeout(15 * 1000);
    }

    /**
     * Replaces the shared client's cookie store with a persistent one, so cookies survive restarts
     * and are seen by every instance.
     */
    public void setCookiedStore(Context context) {
        if (client != null) {
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            client.setCookieStore(myCookieStore);
        }
    }

    @Override
    public RequestHandle get(String api, RestResponseHandler responseHandler) {
        // A null query makes the overload below skip the '?' suffix.
        return get(api, null, responseHandler);
    }

    @Override
    public RequestHandle get(String api, String query, RestResponseHandler responseHandler) {
         // Binding comes first so the handler holds the device cache before any response can
         // arrive.
         String url = bindLocalDevice(api,responseHandler);
        // The query is appended as given, with no encoding; e.g. api "/api/x" and query "a=1" give
        // base URL + "/api/x?a=1".
        if (query != null) {
            url += "?" + query;
        }
        // Headers live on the shared client, so they must be refreshed before each send to carry
        // the current auth and device id.
        addHead();
        return client.get(url, null, responseHandler);
    }

    @Override
    public RequestHandle post(String api, RestResponseHandler responseHandler) {
        // With no action and no data, the body holds only the csrf object.
        return post(api, null, null, responseHandler);
    }

    /**
     * Returns the base URL joined with the API path and gives the handler the device cache;
     * responseHandler may be null, as in getByteArrayData, and then no CSRF update can happen for
     * that request.
     */
    protected String bindLocalDevice(String api,RestResponseHandler responseHandler){
        String url = api;
        if (null != responseHandler) {
            responseHandler.setDevice(bindedDevice);
        }
        // prepare url prefix
        if (null != bindedDevice) {
            LogUtil.v(TAG, "binded device is not null, thread id = " + Thread.currentThread().getId());
            url = bindedDevice.getBaseUrl() + api;
            if (bindedDevice.getBaseUrl() == null) {
                LogUtil.v(TAG, "################## binded device base url is null, thread id = " + Thread.currentThread().getId());
            }
        } else {
            LogUtil.e(TAG, "---------------------binded device is null");
        }
        return url;
    }

    @Override
    public RequestHandle post(String api, String subAction, String data, RestResponseHandler responseHandler) {
        String url = bindLocalDevice(api,responseHandler);
        addHead();

        // prepare csrf and request data
        JSONObject jsonRequestBody = new JSONObject();
        try {
            if (null != bindedDevice) {
                jsonRequestBody.put("csrf", bindedDevice.getCsrf());
            }
            if (null != subAction) {
                jsonRequestBody.put("action", subAction);
            }
            if (data != null) {
                jsonRequestBody.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonRequestBody.toString(), "UTF-8");


        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        // Headers are passed as null because the ones from addHead are already set on the client;
        // the body is always sent as application/json.
        return client.post(null, url, null, entity, "application/json", responseHandler);

    }

    /**
     * Credentials are stored before sending so autologin can replay them even if this attempt
     * fails.
     */
    public void login(final String username, final String password,
                      final RestResponseHandler responseHandler) {
        JSONObject userInfo = new JSONObject();
        lastLoginUser = username;
        lastLoginPwd = password;
        try {
            userInfo.put("UserName", username);
            userInfo.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wrapper is bound to the device in post, so its JSON-object success passes through
        // updateCsrf before onSuccess here; a retry therefore carries the token from the rejected
        // reply.
        post(LOGIN_API, null, userInfo.toString(), new RestResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Passes the reply on unless it holds errcode 1; e.g. {"errcode":0} or no
                    // errcode goes to the caller, while {"errcode":1} starts a new login with the
                    // same credentials, and this repeats for as long as the device keeps answering
                    // 1.
                    if (!(response.has("errcode") && 1 == (Integer)response.get("errcode"))) {
                        responseHandler.onSuccess(statusCode, response);
                    } else {
                        login(username, password, responseHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logout(final RestResponseHandler responseHandler) {
        // The wrapper goes through post, so the logout reply still updates the CSRF tokens before
        // being forwarded.
        post(LOGOUT_API, null, null, new RestResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
                responseHandler.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);
            }
        });
    }

    /**
     * Fetches a raw body instead of JSON; with no handler bound, CSRF tokens are not updated. The
     * loopj binary handler accepts only the listed content types, and a reply of any other type
     * ends in onFailure.
     */
    public void getByteArrayData(String api,String query, final IByteArrayResponseCallback callback){
        String url =  bindLocalDevice(api,null);
        if (query != null) {
            url += "?" + query;
        }
        addHead();
            // Return a response in binary format
        String[] allowedTypes = new String[] { "text/plain","image/jpeg"};
            client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // Logs the first bytes of the body, at most five.
                    StringBuilder head = new StringBuilder();
                    // Stops after five bytes or at the end of a shorter body; a null body logs
                    // nothing.
                    for (int i = 0; binaryData != null && i < binaryData.length && i < 5; i++) {
                        head.append(binaryData[i]);
                    }
                    LogUtil.v("TAG","BinaryHttpResponseHandler byte[]="+head);
                    // A null callback is allowed; the reply is then only logged.
                    if(callback!=null){
                         callback.onSuccess(statusCode,binaryData);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    if(callback!=null){
                        callback.onFailure(statusCode);
                    }
                }
            });

    }

    /**
     * When either stored credential is empty, nothing is sent and the handler is never called.
     */
    public void autologin(RestResponseHandler responseHandler) {
        if (!TextUtils.isEmpty(lastLoginUser) && !TextUtils.isEmpty(lastLoginPwd)) {
            login(lastLoginUser, lastLoginPwd, responseHandler);
        }
    }

    /**
     * Changes the shared device cache, so all later URLs from this instance use the new base URL
     * and device id.
     */
    public void bindDevice(String deviceId, String baseUrl) {
        LogUtil.v(TAG, "@@@@@@@@@@@@@@@@@bind device baseUrl = " + baseUrl+", thread id = " + Thread.currentThread().getId());
        bindedDevice.updateInfo(deviceId, baseUrl);
    }

    public void setAuth(String auth) {
        bindedDevice.setAuth(auth);
    }

    /**
     * Empty values are skipped, but nothing here removes a header set by an earlier call, so an
     * old value stays on the shared client.
     */
    public void addHead() {
        if (null != client) {
            if (null != bindedDevice) {
                if (!TextUtils.isEmpty(bindedDevice.getAuth())) {
                    client.addHeader("Authorization", bindedDevice.getAuth());
                }
                if (!TextUtils.isEmpty(bindedDevice.getDeviceId())) {
                    client.addHeader("X_DeviceId", bindedDevice.getDeviceId());
                }

                LogUtil.v(TAG, "baseRest header----------");
                // The auth value is masked as *** so the token never reaches the log.
                LogUtil.v(TAG, "Authorization" + " : " + (TextUtils.isEmpty(bindedDevice.getAuth()) ? "" : "***"));
                LogUtil.v(TAG, "X_DeviceId" + " : " + bindedDevice.getDeviceId());
                LogUtil.v(TAG, "baseRest header  end----------");
            }
        }
    }
}
