/*
 * A bound service that runs gateway REST calls on a single background thread. The public request
 * methods pack their arguments into a Bundle, put the caller's callback in Message.obj and queue a
 * message with a request code on workHandler. WorkThreadCallback unpacks each message on the
 * HandlerThread and calls the shared BaseRest, wrapping the callback so that JSON results reach
 * the caller as strings. A successful "ok" login restarts the HeartBeat singleton and logout stops
 * it. onCreate must run before any request method, because it builds rest and workHandler; setAuth
 * and setHeartBeatEnabled act directly on the calling thread instead.
 */
package com.huawei.atp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.atp.service.rest.BaseRest;
import com.huawei.atp.service.rest.RestResponseHandler;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayService extends Service {
    private static final String TAG = "GatewayService";

    /**
     * The HeartBeat singleton, set in onCreate; the login and logout paths restart or stop it.
     */
    HeartBeat heartBeat;
    /**
     * Bundle keys under which the send methods store arguments and WorkThreadCallback reads them
     * back, so a writer and its reader must use the same key.
     */
    private final static String EXTRA_SN = "request_sn";
    private final static String EXTRA_BASEURL = "request_baseUrl";
    private final static String EXTRA_USERNAME = "request_username";
    private final static String EXTRA_PASSWORD = "request_password";
    private final static String EXTRA_API = "request_api";
    private final static String EXTRA_ACTION = "request_action";
    private final static String EXTRA_PARAMS = "request_params";
    
    /**
     * Message.what codes: each send method uses one and handleMessage switches on it, so a new
     * request needs a code here, a send method and a case there.
     */
    static final int REST_REQUEST_GET = 1001;
    static final int REST_REQUEST_POST = 1002;
    static final int REST_REQUEST_LOGIN = 1003;
    static final int BIND_DEVICE = 1004;
    static final int REST_REQUEST_LOGOUT = 1005;
    static final int REST_REQUEST_GET_BYTEARRAY = 1006;

    /**
     * Returned from onBind, so a client in the same process can cast the binder and call the
     * service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public GatewayService getService() {
                return GatewayService.this;
        }
    }
    
    /**
     * Adapts BaseRest's JSON results to IResponseCallback by passing the object or array as its
     * string form; with no callback the result is only logged.
     */
    class RuMateRestResponseHandler extends RestResponseHandler{
    	private final static String TAG = "RuMateRestResponseHandler";
    	
        protected IResponseCallback callback;
        
        public RuMateRestResponseHandler() {
        	
        }
        
        public RuMateRestResponseHandler(IResponseCallback callback) {
        	this.callback = callback;
        }
        /*
         * 实现缺省的failure处理，如果业务需要特殊处理，由子类重载。
         */
        @Override
        public void onFailure(int statusCode, JSONObject response) {
            LogUtil.d(TAG, "<<===get===>> onFailure = response " + response);
            if (null != callback) {
                // A null failure body is forwarded as null rather than as the text "null".
                callback.onFailure(statusCode, (response == null) ? null : response.toString());
            }
        }
        
        /*
         * 实现缺省的success处理，如果业务需要特殊处理，由子类重载。
         */
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
        	LogUtil.d(TAG, "<<===get===>> onSuccess = response " + response + (callback == null));
        	LogUtil.d(TAG, " " + (callback == null));
            if (null != callback) {
                callback.onSuccess(statusCode, response.toString());
            }
        }
        
        @Override
        public void onSuccess(int statusCode, JSONArray response) {
            LogUtil.d(TAG, "<<===get===>> onSuccess = response " + response);
            if (null != callback) {
                callback.onSuccess(statusCode, response.toString());
            }
        }
    }
    
    /**
     * On a successful login, restarts the heartbeat before passing the result on.
     */
    class LoginRestResponseHandler extends RuMateRestResponseHandler {
        public LoginRestResponseHandler(IResponseCallback callback) {
            super(callback);
        }
        
        public void onSuccess(int statusCode, JSONObject response) {
        	LogUtil.d(TAG, "<<===get===>> onSuccess = response " + response + (callback == null));
        	LogUtil.d(TAG, " " + (callback == null));
        	try {
        		if (response.has("errorCategory")) {
                    String errorCategory = (String) response.get("errorCategory");
                    // Only an errorCategory of exactly "ok" counts as logged in; any other value,
                    // or no errorCategory at all, leaves the heartbeat as it was.
                    if (errorCategory.equals("ok")) {
                        // Logged in: restart the heartbeat
                        heartBeat.stop();
                        // HeartBeat.start posts its runnable again on every call, so the stop just
                        // before it removes any pending beat and keeps a single beat chain.
                        heartBeat.start(rest);
                    }
        		}
            	// Every successful HTTP reply is passed on, including refused logins, so the
            	// caller must check errorCategory itself.
            	callback.onSuccess(statusCode, response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the heartbeat again once logout succeeds; a failed logout goes to the default
     * onFailure, and the heartbeat stays stopped by handleLogoutMessage.
     */
    class LogoutRestResponseHandler extends RuMateRestResponseHandler {
        public LogoutRestResponseHandler(IResponseCallback callback) {
            super(callback);
        }
        
        public void onSuccess(int statusCode, JSONObject response) {
        	LogUtil.d(TAG, "<<===get===>> onSuccess = response " + response + (callback == null));
        	LogUtil.d(TAG, " " + (callback == null));
            heartBeat.stop();
            if (callback != null) {
                callback.onSuccess(statusCode, response.toString());
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "<<===onCreate===>> thread = " + Thread.currentThread().getId()
                + ", context = " + this.getApplicationContext());
        // rest and heartBeat are created here, before the work thread starts, so every queued
        // request finds them set.
        rest = new BaseRest();
        heartBeat = HeartBeat.getInstance();
        Util util = new Util(getApplicationContext());
        // The user agent is built from the device SDK version and the app version name.
        rest.setUserAgent(Util.getDeviceSDKVersion() + " HUAWEI RuMate V"
                + util.getAppVersionName());
        
        // Every queued request runs on this one thread, one at a time in queue order.
        workThread = new HandlerThread(GatewayService.class.getName() + ".WorkThread");
        workThread.start();
        // getLooper waits until the thread's looper is ready and returns null only if the thread
        // is not alive; in that case workHandler stays null.
        if (workThread.getLooper() != null) {
            workHandler = new Handler(workThread.getLooper(), new WorkThreadCallback());
            LogUtil.e(TAG, "<<===onCreate===>> start work thread = " + workThread.getId());
        }
    }

    /**
     * Runs on workThread; each handle method reads the Bundle and the callback from the message
     * and starts the matching BaseRest call.
     */
    class WorkThreadCallback implements Handler.Callback {

        private void handleGetMessage(android.os.Message msg) {
            // peekData returns the Bundle stored by setData without creating a new one; every send
            // method stores one.
            Bundle b = msg.peekData();
            String api = b.getString(EXTRA_API);
            String params = b.getString(EXTRA_PARAMS);
            // msg.obj carries the caller's callback unchanged, as sendGetRequestMsg stored it.
            IResponseCallback callback = (IResponseCallback) msg.obj;
            if (rest != null) {
                rest.get(api, params, new RuMateRestResponseHandler(callback));
            }
        }
        
        private void handlePostMessage(android.os.Message msg) {
            Bundle b = msg.peekData();
            String api = b.getString(EXTRA_API);
            String action = b.getString(EXTRA_ACTION);
            String params = b.getString(EXTRA_PARAMS);
            IResponseCallback callback = (IResponseCallback) msg.obj;
            if (rest != null) {
                rest.post(api, action, params, new RuMateRestResponseHandler(callback));
            }
        }

        private void handleLoginMessage(android.os.Message msg) {
            Bundle b = msg.peekData();
            String username = b.getString(EXTRA_USERNAME);
            String password = b.getString(EXTRA_PASSWORD);
            IResponseCallback callback = (IResponseCallback) msg.obj;
            if (rest != null) {
                rest.login(username, password, new LoginRestResponseHandler(callback));
            }
        }

        /**
         * The beat is stopped before the logout request is sent, whatever the logout result turns
         * out to be.
         */
        private void handleLogoutMessage(android.os.Message msg) {
            if (heartBeat != null) {
                heartBeat.stop();
            }
            IResponseCallback callback = (IResponseCallback) msg.obj;
            if (rest != null) {
                rest.logout(new LogoutRestResponseHandler(callback));
            }
        }

        /**
         * Binding has no callback, so msg.obj is not read here.
         */
        private void handleBindDeviceMessage(android.os.Message msg) {
            Bundle b = msg.peekData();
            String baseUrl = b.getString(EXTRA_BASEURL);
            String sn = b.getString(EXTRA_SN);
            if (rest != null) {
                rest.bindDevice(sn, baseUrl);
            }
        }

        private void handleGetByteArrayMessage(android.os.Message msg) {
            Bundle b = msg.peekData();
            String api = b.getString(EXTRA_API);
            String params = b.getString(EXTRA_PARAMS);
            IByteArrayResponseCallback callback = (IByteArrayResponseCallback) msg.obj;
            if (rest != null) {
                // The byte-array callback goes to BaseRest without a wrapper, so it receives the
                // raw bytes.
                rest.getByteArrayData(api, params, callback);
            }
        }

        /**
         * Returning false lets Handler also call its own handleMessage, which does nothing for a
         * plain Handler.
         */
        @Override
        public boolean handleMessage(android.os.Message msg) {
            LogUtil.e(TAG, "++++++++++++++++++++ work thread id = "
                    + Thread.currentThread().getId());
            switch (msg.what) {
            case REST_REQUEST_GET:
                handleGetMessage(msg);
                break;
            case REST_REQUEST_POST:
                handlePostMessage(msg);
                break;
            case REST_REQUEST_LOGIN:
                handleLoginMessage(msg);
                break;
            case BIND_DEVICE:
                handleBindDeviceMessage(msg);
                break;
            case REST_REQUEST_LOGOUT:
                handleLogoutMessage(msg);
                break;
            case REST_REQUEST_GET_BYTEARRAY:
                handleGetByteArrayMessage(msg);
                break;
            // Unknown codes are dropped without a reply.
            default:
                break;
            }
            return false;
        }

    }
    
    /**
     * Both are set in onCreate; every send method uses workHandler, so it must be non-null before
     * any request is made.
     */
    HandlerThread workThread = null;
    Handler workHandler = null;
    /**
     * The one BaseRest instance, shared by the work thread, by setAuth on the caller's thread and
     * by HeartBeat.
     */
    private BaseRest rest;
    private final IBinder mBinder = new LocalBinder();
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns as soon as the message is queued; the result arrives only through callback.
     */
    public void post(String api, String action, String params, IResponseCallback callback) throws RemoteException {
        LogUtil.d(TAG, "<<===post===>> url = " + api);
        sendPostRequestMsg(api, action, params, callback);
    }
    
    public void get(String api, String params, IResponseCallback callback) throws RemoteException {
        LogUtil.d(TAG, "<<===get===>> url = " + api + ", Process = " + android.os.Process.myPid() + ", Thread = " + Thread.currentThread().getId());
        sendGetRequestMsg(api, params, callback);
    }
    
    /**
     * Always returns false; the bind itself runs later on the work thread.
     */
    public boolean bindDevice(String sn, String baseUrl) throws RemoteException {
        LogUtil.d(TAG, "<<===bindDevice===>> sn = " + sn + " baseUrl = " + baseUrl);
        sendBindDeviceMsg(sn, baseUrl);
        return false;
    }

    public void login(String username, String password, IResponseCallback callback) throws RemoteException {
        LogUtil.d(TAG, "<<===login===>> username = " + username);
        sendRestLoginMsg(username, password, callback);
    }

    public void logout(IResponseCallback callback) throws RemoteException {
        LogUtil.d(TAG, "<<===logout===>> ");
        sendRestLogoutMsg(callback);
    }

    /**
     * Calls rest directly on the caller's thread rather than through the queue, so it can take
     * effect before requests that are already queued.
     */
    public void setAuth(String auth) throws RemoteException {
        LogUtil.d(TAG, "<<===setAuth===>> ");
        rest.setAuth(auth);
    }
    
    public void getByteArray(String api, String params, IByteArrayResponseCallback callback) throws RemoteException {
        sendGetByteArrayMsg(api, params, callback);
    }
    
    /**
     * Enabling stops first so that repeated calls still leave one beat chain; heartBeat is null
     * only before onCreate.
     */
    public void setHeartBeatEnabled(boolean enabled) throws RemoteException {
        if (heartBeat == null) {
            LogUtil.d(TAG, "setHeartBeatEnabled heartBeat = null");
            return;
        }
        if (enabled) {
            heartBeat.stop();
            heartBeat.start(rest);
        } else {
            heartBeat.stop();
        }
    }

    /**
     * Returns the pid of the process the service runs in.
     */
    public int getServicePid() throws RemoteException {
        int spid = android.os.Process.myPid();
        LogUtil.e(TAG, "spid = " + spid);
        return spid;
    }
    
    private void sendGetRequestMsg(String api, String params, IResponseCallback callback) {
        Bundle data = new Bundle();
        data.putString(EXTRA_API, api);
        data.putString(EXTRA_PARAMS, params);
        // obtainMessage fills in what and sets workHandler as the target, and sendToTarget then
        // queues the message on the work thread.
        Message msg = workHandler.obtainMessage(REST_REQUEST_GET);
        msg.obj = callback;
        msg.setData(data);
        msg.sendToTarget();
    }
    
    private void sendPostRequestMsg(String api, String action, String params, IResponseCallback callback) {
        Bundle data = new Bundle();
        data.putString(EXTRA_API, api);
        data.putString(EXTRA_PARAMS, params);
        data.putString(EXTRA_ACTION, action);
        Message msg = workHandler.obtainMessage(REST_REQUEST_POST);
        msg.obj = callback;
        msg.setData(data);
        msg.sendToTarget();
    }
    
    private void sendRestLoginMsg(String username, String password, IResponseCallback callback) {
        Bundle data = new Bundle();
        data.putString(EXTRA_USERNAME, username);
        data.putString(EXTRA_PASSWORD, password);
        Message msg = workHandler.obtainMessage(REST_REQUEST_LOGIN);
        msg.obj = callback;
        msg.setData(data);
        msg.sendToTarget();
    }
    
    private void sendRestLogoutMsg(IResponseCallback callback) {
        Bundle data = new Bundle();
        // The Bundle stays empty, because handleLogoutMessage reads only msg.obj.
        Message msg = workHandler.obtainMessage(REST_REQUEST_LOGOUT);
        msg.obj = callback;
        msg.setData(data);
        msg.sendToTarget();
    }

    private void sendBindDeviceMsg(String sn, String baseUrl) {
        Bundle data = new Bundle();
        data.putString(EXTRA_BASEURL, baseUrl);
        data.putString(EXTRA_SN, sn);
        // No obj is set, because binding reports no result.
        Message msg = workHandler.obtainMessage(BIND_DEVICE);
        msg.setData(data);
        msg.sendToTarget();
    }
    
    private void sendGetByteArrayMsg(String api, String params, IByteArrayResponseCallback callback) {
        Bundle data = new Bundle();
        data.putString(EXTRA_API, api);
        data.putString(EXTRA_PARAMS, params);
        Message msg = workHandler.obtainMessage(REST_REQUEST_GET_BYTEARRAY);
        msg.setData(data);
        msg.obj = callback;
        msg.sendToTarget();
    }
    
    @Override
    public void onDestroy() {
        LogUtil.e(TAG, "<<===onDestroy===>>");
        // quit stops the looper and drops messages still queued, so their callbacks are never
        // called.
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
            workThread = null;
            LogUtil.e(TAG, "<<===onDestroy===>> to stop work thread");
        }
        super.onDestroy();
    }
}
