/*
 * Talks to the home cloud's control endpoint and drives the account bind, unbind and switch flows
 * for a home device. Each request body is a Gson-serialized parameter object posted as JSON to one
 * fixed URL, with an Authorization header and the bound device's serial number set on a shared
 * AsyncHttpClient. RemoteHandler turns the library's responses into onSucess/onFail, which the
 * post overloads pass to an IControllerCallback with cmd 0. The account flows chain callbacks: a
 * CloudAccountManager login and auth step stores the account's device id and type in Cache, then
 * starts a cloud or LAN request whose callback reports result codes to a TaskHandler. Binding runs
 * in a fixed order: cloud bind, then LAN bind with the secret the cloud returned, then a cloud
 * unbind as rollback if the LAN step fails.
 */
package com.huawei.atp.device.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;
import com.huawei.atp.bean.UnbindParamBean;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.IDiscoverCallback;
import com.huawei.atp.device.IDiscoverDevice;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.atp.device.controller.BindController;
import com.huawei.atp.device.controller.UnbindController;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.LogUtil;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own HTTP client, so headers set by addHead stay on it for later requests
 * from the same instance. The int constants are of two kinds: result codes passed to
 * TaskHandler.onTaskComplete, and cmd numbers written into request bodies.
 */
public class RemoteController implements IDiscoverDevice
{

    /**
     * The result codes from here down to UNBIND_FAIL_NEED_ROLLED reach TaskHandler.onTaskComplete.
     * The ones with values of zero or more report success or a step, and the negative ones report
     * failure.
     */
    public static final int UNBIND_SUCESS = 1;

    //需要切换帐号
    public static final int NEED_SWITCH = 2;

    //重新设置成功
    public static final int RESET_SUCESS = 3;

    public static final int BIND_SUCESS = 0;

    /**
     * Reported on every failed bind path. The wrapper handler built in lanBind also reacts to this
     * exact value by starting a rollback.
     */
    public static final int BIND_FAIL = -1;

    /**
     * Reported by the unbind callbacks in four cases: the request fails, the reply is missing, the
     * reply can't be parsed, or the server code is not a success.
     */
    public static final int UNBIND_FAIL = -2;

    public static final int UNBIND_FAIL_NEED_ROLLED = -3;

    final static String TAG = "RemoteRest";


    /**
     * Every request is posted to the same URL, so the cmd and cmdDesc fields in the JSON body are
     * the only parts of a request that name the operation.
     */
    public static final int CMD_GET_HOMEDEVICES = 1;

    public static final int CMD_UPDATE_DEVICETOKEN = 3;

    public static final int CMD_UNBIND_HOMEDEVICE = 4;

    public static final int CMD_SUB_HOMEDEVICE_EVT = 5;

    public static final int CMD_UNSUB_HOMEDEVICE_EVT = 6;

    public static final int CMD_BIND_HOMEDEVICES = 7;


    /**
     * Progress codes for the bind account flow. 7 is also the value of CMD_BIND_HOMEDEVICES, but
     * these codes only travel through TaskHandler and never appear in a request body.
     */
    public static final int BIND_ACCOUNT_ONLOGIN_ERROR = 7;

    public static final int BIND_ACCOUNT_ONLOGIN = 8;

    public static final int BIND_ACCOUNT_AUTH_ERROR = 9;

    public static final int BIND_ACCOUNT_AUTH_SUCCESS = 10;

    /**
     * Switch flow codes 30 to 33 follow the same pattern as the bind set: login error, login, auth
     * error, auth success. This lets a shared handler tell which flow reported.
     */
    public static final int SWITCH_ACCOUNT_ONLOGIN_ERROR = 30;

    public static final int SWITCH_ACCOUNT_ONLOGIN = 31;

    public static final int SWITCH_ACCOUNT_AUTH_ERROR = 32;

    public static final int SWITCH_ACCOUNT_AUTH_SUCCESS = 33;

    /**
     * Unbind flow codes 40 to 43 follow the same four-step pattern as the switch set.
     */
    public static final int UNBIND_ACCOUNT_ONLOGIN_ERROR = 40;

    public static final int UNBIND_ACCOUNT_ONLOGIN = 41;

    public static final int UNBIND_ACCOUNT_AUTH_ERROR = 42;

    public static final int UNBIND_ACCOUNT_AUTH_SUCCESS = 43;


    /**
     * This is only the path part of the control endpoint; requests are posted to the full URL
     * below.
     */
    private static final String REMOTE_API = "/ForControl/Control4App";

    /**
     * Every post overload sends to this one endpoint. get is the exception: it takes its URL from
     * the caller.
     */
    public static final String URL = "https://home.hicloud.com/HomeCloud/ForControl/Control4App";

    /**
     * All requests from this instance share this client. Timeout, SSL factory, user agent and
     * headers are set on it, so they carry over from one request to the next.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    Context mContext;

    BindController bindController; // 绑定

    /**
     * Only bindAccount uses this manager. switchAccount and unbindAccount create a fresh
     * CloudAccountManager on each call.
     */
    CloudAccountManager mCloudAccountManagerNew; // 用户帐号获取


    /**
     * Sets up the client before any request can be made: first the user agent, then the SSL
     * factory and the 30-second timeout. mContext is later passed to the account manager and to
     * the RemoteController that is built for the cloud bind callback.
     */
    public RemoteController(Context context)
    {
        client.setUserAgent("Android Remote Client");
        setSSLSocketFactory();
        mContext = context;
        bindController = new BindController();
        mCloudAccountManagerNew = new CloudAccountManager();
    }


    /**
     * 设置https ，ssl 证书
     */
    public void setSSLSocketFactory()
    {
        // If building the factory throws, the exception is only printed. The timeout set inside
        // the same try block is then skipped as well, so the client keeps its defaults.
        try
        {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // Uses Apache HttpClient's browser-compatible hostname verifier for the host name
            // check on the server certificate.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // 30 * 1000 ms gives a 30-second timeout.
            client.setTimeout(30 * 1000);
            client.setSSLSocketFactory(sf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 从服务器获取设备列表
     * 
     * @param getListParam 请求参数
     * 
     * @param callback 回调
     */
    public void getDeviceList(GetListParam getListParam, IControllerCallback callback)
    {
        // The body is the Gson JSON of the param, for example
        // {"cmd":1,"cmdDesc":"GetHomeDevices","userId":"u1"}. The auth header comes from Cache
        // through the two-argument post.
        post(getListParam.toString(), callback);
    }


    /**
     * Builds the account callback for switchAccount. Login events and auth errors report the
     * SWITCH_ codes. A successful auth goes on to a LAN unbind whose result reaches callback, so
     * the handler sees 33 first and then the unbind result.
     */
    public CloudAccountManager.IAccountCallback getSwitchCallback(final TaskHandler taskHandler,
            final IControllerCallback callback)
    {
        return new CloudAccountManager.IAccountCallback()
        {

            // Logout and the account-array finish are ignored in this flow.
            @Override
            public void onLogout(CloudAccount[] accounts, int err)
            {

            }


            @Override
            public void onLoginError(ErrorStatus status)
            {
                taskHandler.onTaskComplete(SWITCH_ACCOUNT_ONLOGIN_ERROR, "");
            }


            @Override
            public void onLogin(CloudAccount[] accounts, int err)
            {

                // Only reports progress; the unbind itself starts from onFinish(Bundle,
                // CloudAccount).
                taskHandler.onTaskComplete(SWITCH_ACCOUNT_ONLOGIN, "");

            }


            @Override
            public void onFinish(Bundle bundle, CloudAccount mCloudAccount)
            {
                // A null bundle means there is no auth result to read. It is treated as an auth
                // error without touching Cache or mCloudAccount.
                if (bundle == null)
                {

                    LogUtil.e("RemoteRest", "onAuthComplete  bundle == null");
                    taskHandler.onTaskComplete(SWITCH_ACCOUNT_AUTH_ERROR, "");
                }
                else
                {
                    // Bundle.getBoolean returns false for a missing key, so a bundle without
                    // isSuccess takes the failure branch.
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    LogUtil.e("RemoteRest",
                            "device id = " + mCloudAccount.getDeviceId() + ", device type = "
                                    + mCloudAccount.getDeviceType());
                    // 设置设备类型到cache中.
                    Cache.getCache().setDeviceId(mCloudAccount.getDeviceId());
                    // Device id and type are cached before the success check, so Cache is updated
                    // even when auth failed. mCloudAccount is dereferenced here, so it must be
                    // non-null whenever bundle is.
                    Cache.getCache().setDeviceType(mCloudAccount.getDeviceType());
                    if (isSuccess)
                    {
                        LogUtil.e("RemoteRest", "onAuthComplete  isSuccess");
                        // Reported before the unbind starts. The handler therefore gets 33 and
                        // later either NEED_SWITCH (2) or UNBIND_FAIL (-2) from the LAN unbind
                        // callback.
                        taskHandler.onTaskComplete(SWITCH_ACCOUNT_AUTH_SUCCESS, "");
                        UnbindParamBean unBindParame =
                                new UnbindParamBean();
                        unBindParame.setUserName(mCloudAccount.getAccountName());
                        unBindParame.setUserId(mCloudAccount.getUserId());
                        // The auth header is built from this account's service token, not from the
                        // cached default that the two-argument post overloads use.
                        unBindParame.setAuthorization(Cache.getCache().getAuthHead(
                                mCloudAccount.getServiceToken()));

                        UnbindController mUnbindController = new UnbindController();
                        // Unbinds over the LAN using the callback from switchAccount, which was
                        // built with needSwitch true.
                        mUnbindController.lanUnbind(unBindParame, callback);

                    }
                    else
                    {
                        LogUtil.e("RemoteRest", "onAuthComplete  fail");

                        taskHandler.onTaskComplete(SWITCH_ACCOUNT_AUTH_ERROR, "");
                    }
                }

            }


            @Override
            public void onFinish(CloudAccount[] accounts)
            {

            }


            @Override
            public void onAuthError(ErrorStatus status)
            {
                // Reports the same code, 32, as a failed or missing bundle result.
                taskHandler.onTaskComplete(SWITCH_ACCOUNT_AUTH_ERROR, "");
            }
        };
    }


    /**
     * Follows the same sequence as getSwitchCallback but reports the UNBIND_ codes 40 to 43. Its
     * callback comes from unbindAccount with needSwitch false, so a LAN unbind with resultCode 1
     * ends in UNBIND_SUCESS (1).
     */
    public CloudAccountManager.IAccountCallback getUnbindCallback(final TaskHandler taskHandler,
            final IControllerCallback callback)
    {
        return new CloudAccountManager.IAccountCallback()
        {

            @Override
            public void onLogout(CloudAccount[] accounts, int err)
            {

            }


            @Override
            public void onLoginError(ErrorStatus status)
            {
                taskHandler.onTaskComplete(UNBIND_ACCOUNT_ONLOGIN_ERROR, "");
            }


            @Override
            public void onLogin(CloudAccount[] accounts, int err)
            {

                taskHandler.onTaskComplete(UNBIND_ACCOUNT_ONLOGIN, "");

            }


            @Override
            public void onFinish(Bundle bundle, CloudAccount mCloudAccount)
            {
                if (bundle == null)
                {

                    LogUtil.e("RemoteRest", "onAuthComplete  bundle == null");
                    taskHandler.onTaskComplete(UNBIND_ACCOUNT_AUTH_ERROR, "");
                }
                else
                {
                    // As in the switch flow, a missing isSuccess key reads as false.
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    LogUtil.e("RemoteRest",
                            "device id = " + mCloudAccount.getDeviceId() + ", device type = "
                                    + mCloudAccount.getDeviceType());
                    // 设置设备类型到cache中.
                    Cache.getCache().setDeviceId(mCloudAccount.getDeviceId());
                    // Cache gets the account's device id and type whether or not the auth
                    // succeeded.
                    Cache.getCache().setDeviceType(mCloudAccount.getDeviceType());
                    if (isSuccess)
                    {
                        LogUtil.e("RemoteRest", "onAuthComplete  isSuccess");
                        // 43 is reported before the LAN unbind is sent; the final outcome comes
                        // afterwards through callback.
                        taskHandler.onTaskComplete(UNBIND_ACCOUNT_AUTH_SUCCESS, "");
                        UnbindParamBean unBindParame =
                                new UnbindParamBean();
                        unBindParame.setUserName(mCloudAccount.getAccountName());
                        unBindParame.setUserId(mCloudAccount.getUserId());
                        unBindParame.setAuthorization(Cache.getCache().getAuthHead(
                                mCloudAccount.getServiceToken()));

                        UnbindController mUnbindController = new UnbindController();
                        // The outcome arrives in unbindAccount's LAN callback as either
                        // UNBIND_SUCESS or UNBIND_FAIL.
                        mUnbindController.lanUnbind(unBindParame, callback);

                    }
                    else
                    {
                        LogUtil.e("RemoteRest", "onAuthComplete  fail");

                        taskHandler.onTaskComplete(UNBIND_ACCOUNT_AUTH_ERROR, "");
                    }
                }

            }


            @Override
            public void onFinish(CloudAccount[] accounts)
            {

            }


            @Override
            public void onAuthError(ErrorStatus status)
            {
                // Reports the same code, 42, as a failed bundle result.
                taskHandler.onTaskComplete(UNBIND_ACCOUNT_AUTH_ERROR, "");
            }
        };
    }


    /**
     * Builds the LAN unbind callback first so the account callback can hand it to
     * UnbindController. Always returns true, because success or failure only arrives later through
     * taskHandler.
     */
    public boolean switchAccount(Handler mBaseHandler, Context currentContext, TaskHandler taskHandler)
    {

        IControllerCallback callback = getLanUnBindCallback(taskHandler, true);

        // Creates a fresh manager on each call, separate from mCloudAccountManagerNew.
        CloudAccountManager mCloudAccountManager = new CloudAccountManager();

        mCloudAccountManager.switchAccount(mBaseHandler, currentContext,
                getSwitchCallback(taskHandler, callback));

        return true;

    }


    /**
     * Same as switchAccount except that needSwitch is false and the UNBIND_ account codes are
     * used. Returns true whatever the outcome.
     */
    public boolean unbindAccount(Handler mBaseHandler, Context currentContext, TaskHandler taskHandler)
    {

        IControllerCallback callback = getLanUnBindCallback(taskHandler, false);

        CloudAccountManager mCloudAccountManager = new CloudAccountManager();

        mCloudAccountManager.unbindAccount(mBaseHandler, currentContext,
                getUnbindCallback(taskHandler, callback));

        return true;
    }


    /**
     * Starts the bind flow with mContext and the shared mCloudAccountManagerNew. The callback
     * captures device and homeToken and only uses them once auth succeeds.
     */
    public void bindAccount(Handler mBaseHandler, final TaskHandler taskHandler, final Device device,
            final String homeToken)
    {
        mCloudAccountManagerNew.bindAccount(mBaseHandler, mContext,
                getBindAccountCallback(taskHandler, device, homeToken));
    }


    /**
     * Drives the bind flow. Login and auth events report BIND_ACCOUNT_ codes 7 to 10. A successful
     * auth posts the cloud bind, whose callback then continues to the LAN bind.
     */
    public CloudAccountManager.IAccountCallback getBindAccountCallback(final TaskHandler taskHandler,
            final Device device, final String homeToken)
    {
        return new CloudAccountManager.IAccountCallback()
        {

            @Override
            public void onLogout(CloudAccount[] accounts, int err)
            {
                LogUtil.e(TAG, "onLogout ");
            }


            @Override
            public void onLoginError(ErrorStatus status)
            {
                LogUtil.e(TAG, "onLoginError ");
                taskHandler.onTaskComplete(BIND_ACCOUNT_ONLOGIN_ERROR, "");

            }


            @Override
            public void onLogin(CloudAccount[] accounts, int err)
            {
                LogUtil.e(TAG, "onLogin ");
                taskHandler.onTaskComplete(BIND_ACCOUNT_ONLOGIN, "");
            }


            @Override
            public void onFinish(Bundle bundle, CloudAccount mCloudAccount)
            {

                LogUtil.e(TAG, "onFinish ");
                if (bundle == null)
                {

                    LogUtil.e("RemoteRest", "onAuthComplete  bundle == null");
                    taskHandler.onTaskComplete(BIND_ACCOUNT_AUTH_ERROR, "");
                }
                else
                {
                    // As in the other flows, a missing key reads as false.
                    boolean isSuccess = bundle.getBoolean("isSuccess");
                    LogUtil.e("RemoteRest", "isSuccess = " + isSuccess);
                    LogUtil.e("RemoteRest",
                            "device id = " + mCloudAccount.getDeviceId() + ", device type = "
                                    + mCloudAccount.getDeviceType());
                    // 设置设备类型到cache中.
                    Cache.getCache().setDeviceId(mCloudAccount.getDeviceId());
                    // Must be written before BindParam is built, because BindParam reads the
                    // device id back from Cache. This way the request carries the id just taken
                    // from this account.
                    Cache.getCache().setDeviceType(mCloudAccount.getDeviceType());
                    if (isSuccess)
                    {

                        LogUtil.e("RemoteRest", "onAuthComplete  isSuccess");
                        taskHandler.onTaskComplete(BIND_ACCOUNT_AUTH_SUCCESS, "");
                        // Arguments follow the constructor order. User id and account name come
                        // from the account; device id and push token from Cache; then the device
                        // serial number as homeDeviceId, homeToken, the friendly name, and the
                        // versions from device.info, which must be non-null.
                        BindParam bindParam =
                                new RemoteController.BindParam(mCloudAccount.getUserId(),
                                        mCloudAccount.getAccountName(),
                                        Cache.getCache().getDeviceId(),
                                        Cache.getCache().getPushToken(),
                                        device.getSerialNumber(),
                                        homeToken,
                                        device.getFriendlyName(),
                                        device.info.SoftwareVersion,
                                        device.info.HardwareVersion);
                        // The cloud bind callback comes from a new RemoteController built on
                        // mContext, so the later lanBind runs on that instance's BindController.
                        IControllerCallback mControllerCallback =
                                new RemoteController(mContext).getWanBindCallBack(mCloudAccount,
                                        taskHandler);

                        // Posts with a header built from this account's service token; the reply
                        // goes to the wan bind callback.
                        bindDevice(Cache.getCache().getAuthHead(mCloudAccount.getServiceToken()),
                                bindParam,
                                mControllerCallback);
                    }
                    else
                    {
                        LogUtil.e("RemoteRest", "onAuthComplete  fail");

                        taskHandler.onTaskComplete(BIND_ACCOUNT_AUTH_ERROR, "");
                    }
                }

            }


            @Override
            public void onFinish(CloudAccount[] accounts)
            {
                LogUtil.e(TAG, "onFinish cloudAccounts");
            }


            @Override
            public void onAuthError(ErrorStatus status)
            {
                LogUtil.e(TAG, "onAuthError");
                taskHandler.onTaskComplete(BIND_ACCOUNT_AUTH_ERROR, "");

            }
        };
    }


    /**
     * 绑定设备.
     * 
     * @param auth 鉴权头.
     * 
     * @param bindParam 设备信息.
     * 
     * @param callback 回调.
     */
    public void bindDevice(String auth, BindParam bindParam, IControllerCallback callback)
    {
        LogUtil.e(TAG, "bindDevice param = " + bindParam.toString());

        // Unlike the other senders, this one uses the auth the caller passes in rather than
        // Cache.getAuthHead().
        post(auth, bindParam.toString(), callback);
    }


    /**
     * 更新token
     * 
     * @param updateParam 更新参数
     * 
     * @param callback 回调
     */
    public void updateDeviceToken(UpdateParam updateParam, IControllerCallback callback)
    {
        // Sent with the cached auth header through the two-argument post.
        post(updateParam.toString(), callback);
    }


    /**
     * 解绑设备方法.
     * 
     * @param unBindParame 解绑参数
     * 
     * @param callback 回调
     */
    public boolean unBindDevice(UnBindParame unBindParame, IControllerCallback callback)
    {
        boolean result = false;

        // Both arguments must be non-null; otherwise nothing is sent and false is returned. A true
        // result only means the request was handed to the client, not that the server unbound
        // anything.
        if (unBindParame != null && callback != null)
        {
            post(unBindParame.toString(), callback);

            result = true;
        }

        return result;
    }


    /**
     * Reads the cloud unbind reply as a BindDeviceRes, since only its resultCode field is needed.
     * resultCode 0 counts as success. needSwitch then decides between NEED_SWITCH (2) and
     * UNBIND_SUCESS (1), and the raw reply string is passed as the result.
     */
    public IControllerCallback getWanUnBindCallack(final TaskHandler taskHandler,
            final boolean needSwitch)
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int cmd, int resultCode, Object result)
            {
                if (result == null)
                {
                    LogUtil.e(TAG, "wan unbind fail result is null !!! ");
                    taskHandler.onTaskComplete(UNBIND_FAIL, "");
                }
                else
                {
                    

                    // Gson parses the reply's string form. Fields missing from the JSON keep their
                    // defaults, so a reply without resultCode reads as 0 and takes the success
                    // branch.
                    BindDeviceRes unbindDeviceRes = BindDeviceRes.getInstance(result.toString());

                    if (unbindDeviceRes == null)
                    {
                          LogUtil.e(TAG, "wan unbind fail unbindDeviceRes is null !!! ");
                          taskHandler.onTaskComplete(UNBIND_FAIL, "");
                    }
                    else
                    {
                         int errorCode = unbindDeviceRes.resultCode;
                         // Example: {"resultCode":0} with needSwitch false gives UNBIND_SUCESS,
                         // with that same JSON string as the result.
                         if(errorCode == 0)
                         {

                                 if (needSwitch)
                                 {
                                     LogUtil.e(TAG, "wan unbind success need switch !!! ");
                                     taskHandler.onTaskComplete(NEED_SWITCH, result.toString());
                                 }
                                 else
                                 {// 解绑成功
                                     LogUtil.e(TAG, "wan unbind success !!! ");
                                     taskHandler.onTaskComplete(UNBIND_SUCESS, result.toString());
                                 }
                         }
                         else
                         {
                              LogUtil.e(TAG, "wan unbind fail server return errorCode = "+errorCode+" !!! ");
                              taskHandler.onTaskComplete(UNBIND_FAIL, result != null?result.toString():"");
                         }
                    }
                }
            }


            @Override
            public void onRequestFailure(int cmd, int resultCode, Object result)
            {
                LogUtil.e(TAG, "wan unbind fail request fail !!! ");
                // On failure the handler gets the response body, or an empty string when there is
                // none.
                taskHandler.onTaskComplete(UNBIND_FAIL, result != null?result.toString():"");
            }
        };
    }


    /**
     * Judges the LAN unbind by the resultCode argument, not by the body. 1 is success; anything
     * else is UNBIND_FAIL with an empty result.
     */
    public IControllerCallback getLanUnBindCallback(final TaskHandler taskHandler,
            final boolean needSwitch)
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int cmd, int resultCode, Object result)
            {

                // The LAN path treats resultCode 1 as success, whereas the cloud path checks for a
                // resultCode of 0 inside the reply body.
                if (resultCode == 1)
                {
                    if (needSwitch)
                    {
                        LogUtil.e(TAG, "wan unbind success need switch !!! ");
                        // result is dereferenced in both success branches and in the failure log,
                        // so it must be non-null whenever onRequestSuccess is called.
                        taskHandler.onTaskComplete(NEED_SWITCH, result.toString());
                    }
                    else
                    {
                        LogUtil.e(TAG, "wan unbind success !!! ");
                        taskHandler.onTaskComplete(UNBIND_SUCESS, result.toString());
                    }

                }
                else
                {// 解绑失败，不回滚，通知上报错

                    LogUtil.e(TAG, "Lan unbind fail result = " + result.toString() + " !!! ");

                    // The reply body is only logged; the handler receives an empty result.
                    taskHandler.onTaskComplete(UNBIND_FAIL, "");

                }

            }


            @Override
            public void onRequestFailure(int cmd, int resultCode, Object result)
            {

                LogUtil.e(TAG, "Lan unbind fail request fail !!!");
                taskHandler.onTaskComplete(UNBIND_FAIL, result != null?result.toString():"");
            }
        };
    }


    /**
     * Any non-null reply counts as success and reports BIND_SUCESS (0) with the user name as the
     * result. The reply body itself is never inspected.
     */
    public IControllerCallback getLanBindCallback(final String usersName, final TaskHandler taskHadler)
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int cmd, int resultCode, Object result)
            {
                if (result == null)
                {
                    LogUtil.e(TAG, "lan bind fail result is null !!!");
                    taskHadler.onTaskComplete(BIND_FAIL, "");
                }
                else
                { // 绑定成功
                    LogUtil.e(TAG, "lan bind success !!!");
                    taskHadler.onTaskComplete(BIND_SUCESS, usersName);
                }

            }


            @Override
            public void onRequestFailure(int cmd, int resultCode, Object result)
            {

                LogUtil.e(TAG, "lan bind fail request !!!");
                // When this callback was built by lanBind, BIND_FAIL goes through the wrapper
                // handler there, which then runs bindRolled.
                taskHadler.onTaskComplete(BIND_FAIL, result != null?result.toString():"");

            }
        };
    }


    /**
     * Handles the cloud bind reply. Only a parsed reply with resultCode 0, together with a
     * non-null account, moves on to lanBind. Every other case ends in BIND_FAIL carrying the raw
     * reply, or an empty string if there was none.
     */
    public IControllerCallback getWanBindCallBack(final CloudAccount account,
            final TaskHandler TaskHandler)
    {
        return new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int cmd, int resultCode, Object responeresult)
            {

                if (responeresult == null)
                {

                    LogUtil.e(TAG, "wan bind fail responeresult is null !!!");
                    TaskHandler.onTaskComplete(BIND_FAIL, "");
                }
                else
                {

                    BindDeviceRes wanBindDeviceRes =
                            BindDeviceRes.getInstance(responeresult.toString());

                    // The account is checked before the code because lanBind reads the account's
                    // user id and name.
                    if (account == null)
                    {

                        LogUtil.e(TAG, "wan bind fail account is null !!!");
                        TaskHandler.onTaskComplete(BIND_FAIL, responeresult.toString());

                    }
                    else if (wanBindDeviceRes == null)
                    {

                        LogUtil.e(TAG, "wan bind fail wanBindDeviceRes is null !!!");
                        TaskHandler.onTaskComplete(BIND_FAIL, responeresult.toString());
                    }
                    else if (wanBindDeviceRes.resultCode == 0)
                    { // 绑定成功
                        // No success code is reported at this point; BIND_SUCESS only comes later
                        // from the LAN bind callback.
                        lanBind(wanBindDeviceRes, account, TaskHandler);
                    }
                    else
                    {
                        LogUtil.e(TAG,
                                "wan bind fail wanBindDeviceRes is errorCode = "
                                        + wanBindDeviceRes.resultCode + "!!!");
                        TaskHandler.onTaskComplete(BIND_FAIL, responeresult.toString());

                    }
                }
            }


            @Override
            public void onRequestFailure(int cmd, int resultCode, Object e)
            {
                LogUtil.e(TAG, "wan bind fail request fail !!!");
                TaskHandler.onTaskComplete(BIND_FAIL, e != null?e.toString():"");

            }
        };
    }


    /**
     * Sends the user id, account name and the cloud-issued secret to the device through
     * BindController, and returns BindController's result. The handler is wrapped: each code goes
     * to the original handler first, and then on BIND_FAIL (-1) bindRolled runs, so a LAN failure
     * undoes the cloud bind.
     */
    public boolean lanBind(final BindDeviceRes wanBindDeviceRes, final CloudAccount account,
            final TaskHandler TaskHandler)
    {

        BindController.BindState bindBean = new BindController.BindState();
        bindBean.setUserId(account.getUserId());
        bindBean.setUserName(account.getAccountName());
        bindBean.setSecret(wanBindDeviceRes.secret);
        return bindController.lanBind(bindBean,
                getLanBindCallback(account.getAccountName(), new TaskHandler(TaskHandler)
                {

                    @Override
                    public void handlerResult(int cmd, String e)
                    {
                        // Only BIND_FAIL starts a rollback; BIND_SUCESS just reaches the outer
                        // handler.
                        if (BIND_FAIL == cmd)
                        {
                            bindRolled(account);
                        }

                    }
                }));

    }


    /**
     * Undoes a cloud bind by posting an UnBindParame with cmd 4 for the account's user id and the
     * bound device's serial number. Does nothing if either the device or the account is null.
     */
    public void bindRolled(final CloudAccount account)
    {
        // 局域网绑定失败.需要回滚，调用wlan 解绑接口.
        Device device = DeviceManager.getInstance().getBindDevice();
        if (device != null && account != null)
        {
            UnBindParame unBindParame =
                    new UnBindParame(account.getUserId(), device.getSerialNumber());
            LogUtil.e(TAG, "lan bind fail do unbind !!!");
            // The callback is empty, so the rollback outcome is never reported; the outer handler
            // has already received BIND_FAIL.
            unBindDevice(unBindParame, new IControllerCallback()
            {

                @Override
                public void onRequestSuccess(int cmd, int resultCode, Object result)
                {

                }


                @Override
                public void onRequestFailure(int cmd, int resultCode, Object result)
                {

                }
            });
        }

    }


    /**
     * Appends params after a '?' exactly as given, without encoding: url x with params a=1&b=2
     * becomes x?a=1&b=2. Default headers are set before sending, and a null params leaves url
     * unchanged.
     */
    public RequestHandle get(String url, String params, RemoteHandler mRemoteHandler)
    {
        if (null != params)
        {
            url += "?";
            url += params;
        }
        addHead();
        RequestHandle rh = client.get(url, null, mRemoteHandler);

        return rh;
    }


    /**
     * Adapts RemoteHandler to IControllerCallback. cmd is always passed as 0 and resultCode is the
     * HTTP status, so cmd can't be used to tell requests apart.
     */
    public RequestHandle post(String auth, String jsonParams,
            final IControllerCallback callback)
    {
        return post(auth, jsonParams, new RemoteHandler()
        {

            @Override
            public void onSucess(int statusCode, JSONObject response)
            {
                LogUtil.v(TAG, "post onSucess response = " + response);
                callback.onRequestSuccess(0, statusCode, response);
            }


            @Override
            public void onFail(int statusCode, String response)
            {
                LogUtil.v(TAG, "post onFail statusCode = " + statusCode);
                // The caller's callback runs before the 401 check.
                callback.onRequestFailure(0, statusCode, response);

                // On either kind of failure, a 401 also sends a fixed empty message to the
                // application's handler.
                if (RemoteHandler.AUTH_ERROR == statusCode)
                {
                    GatewyApplication.getInstance().getHandler()
                            .sendEmptyMessage(100000010);
                }

            }


            @Override
            public void onFail(int statusCode, JSONObject response)
            {
                LogUtil.v(TAG, "post onFail statusCode = " + statusCode);
                callback.onRequestFailure(0, statusCode, response);

                if (RemoteHandler.AUTH_ERROR == statusCode)
                {
                    GatewyApplication.getInstance().getHandler()
                            .sendEmptyMessage(100000010);
                }

            }
        });
    }


    /**
     * Uses Cache.getAuthHead() as the auth. getDeviceList, updateDeviceToken and unBindDevice all
     * go through this overload.
     */
    public RequestHandle post(String jsonParams, IControllerCallback callback)
    {
        return post(Cache.getCache().getAuthHead(), jsonParams, callback);
    }


    /**
     * Re-parses jsonParams into a JSONObject and sends its string form. A null or unparsable
     * string becomes {} instead of failing, so "abc" is sent as {}.
     */
    public RequestHandle post(String auth, String jsonParams, RemoteHandler mRemoteHandler)
    {

        LogUtil.e(TAG, "post 1 url = " + URL);

        JSONObject mJSONObject = new JSONObject();
        if (null != jsonParams)
        {
            try
            {
                mJSONObject = new JSONObject(jsonParams);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        StringEntity entity = null;
        try
        {
             LogUtil.e(TAG, "post request = " + mJSONObject.toString());
            // Encodes the body as UTF-8, and the content type passed below is application/json.
            entity = new StringEntity(mJSONObject.toString(), "UTF-8");
        }
        catch (UnsupportedCharsetException e)
        {
            e.printStackTrace();
        }
        LogUtil.e(TAG, "post url = " + URL);

        // Headers are set on the shared client before the call, so they also stay in place for
        // later requests.
        addHead(auth);
        // Passes a null Android context, so the request is not grouped under a context for
        // cancellation; it can still be cancelled through the returned RequestHandle.
        RequestHandle rh =
                client.post(
                        null,
                        URL,
                        null,
                        entity,
                        "application/json", mRemoteHandler);
        return rh;
    }


    /**
     * Same as the three-argument form, using the cached auth header.
     */
    public RequestHandle post(String jsonParams, RemoteHandler mRemoteHandler)
    {

        return post(Cache.getCache().getAuthHead(), jsonParams, mRemoteHandler);

    }


    /**
     * 远程请求的响应处理.
     */
    abstract class RemoteHandler extends JsonHttpResponseHandler
    {
        /**
         * The post adapter checks for this HTTP status to send the application-level message.
         */
        public static final int AUTH_ERROR = 401;


        /**
         * Runs the library's handling first, then calls onSucess; the response headers are not
         * passed on.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            super.onSuccess(statusCode, headers, response);
            onSucess(statusCode, response);
        }


        /**
         * Failures with an object body go to onFail(int, JSONObject); errorResponse may be null
         * there.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse)
        {
            super.onFailure(statusCode, headers, error, errorResponse);
            onFail(statusCode, errorResponse);
        }


        /**
         * Called when request fails
         * 
         * @param statusCode http response status line
         * @param headers response headers if any
         * @param responseString string response of given charset
         * @param throwable throwable describing the way request failed
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable)
        {
            super.onFailure(statusCode, headers, responseString, throwable);
            // Failures with a text body, including non-JSON replies, reach onFail(int, String).
            onFail(statusCode, responseString);
        }


        /**
         * Called when request fails
         * 
         * @param statusCode http response status line
         * @param headers response headers if any
         * @param throwable throwable describing the way request failed
         * @param errorResponse parsed response if any
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONArray errorResponse)
        {
            // Failures with an array body run only the library's handling; neither onFail is
            // called.
            super.onFailure(statusCode, headers, throwable, errorResponse);

        }


        /**
         * Called when a string response is received. Unless the status is 204,
         * the body is parsed on a worker thread and dispatched as JSONObject or
         * JSONArray; anything else is reported as a failure with a
         * JSONException. A 204 response is passed on as an empty JSONObject.
         * 
         * @param statusCode the status code of the response
         * @param headers the headers of the HTTP response
         * @param responseString the body of the HTTP response as a String
         */
        @Override
        public void onSuccess(final int statusCode, final Header[] headers,
                final String responseString)
        {
            if (statusCode != 204)
            {
                // Starts a new thread for each response to parse it. Results are posted back
                // through postRunnable, so the onSuccess and onFailure calls below do not run on
                // the parser thread.
                Thread parser = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            // getBytes uses the platform default charset before parseResponse
                            // decodes the bytes.
                            final Object jsonResponse = parseResponse(responseString.getBytes());
                            postRunnable(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if (jsonResponse instanceof JSONObject)
                                    {
                                        onSuccess(statusCode, headers, (JSONObject) jsonResponse);
                                    }
                                    else if (jsonResponse instanceof JSONArray)
                                    {
                                        // This class doesn't override the array form of onSuccess,
                                        // so an array body gets only the library's default
                                        // handling and never reaches onSucess.
                                        onSuccess(statusCode, headers, (JSONArray) jsonResponse);
                                    }

                                    else if (jsonResponse instanceof String)
                                    {
                                        // A text body that isn't JSON becomes a failure with the
                                        // original status and text.
                                        onFailure(
                                                statusCode,
                                                headers,
                                                responseString,
                                                new JSONException(
                                                        "Response is not json"));
                                    }
                                    else
                                    {
                                        // Reported with status 0, which the post adapter passes on
                                        // to the caller as resultCode 0.
                                        onFailure(0, headers,
                                                new JSONException(
                                                        ("Unexpected type ")
                                                                + jsonResponse.getClass().getName()),
                                                (JSONObject) null);
                                    }
                                }
                            });
                        }
                        catch (final JSONException ex)
                        {
                            postRunnable(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Parse errors are also reported with status 0 and a null
                                    // body, so they reach onFail(int, JSONObject) with null.
                                    onFailure(0, headers, ex, (JSONObject) null);
                                }
                            });
                        }
                    }
                });
                parser.start();
            }
            else
            {
                onSuccess(statusCode, headers, new JSONObject());
            }
        }


        /**
         * These names are spelled differently from the library's onSuccess and onFailure, so
         * subclasses implement them without overriding the library methods.
         */
        public abstract void onSucess(int statusCode, JSONObject response);


        public abstract void onFail(int statusCode, JSONObject response);


        public abstract void onFail(int statusCode, String response);
    }


    /**
     * 解绑参数
     * 
     */
    public static class UnBindParame
    {

        public int cmd = 0;

        public String cmdDesc = "UnBindHomeDevice";

        public String userId;

        public String homeDeviceId;


        /**
         * Overwrites the cmd initializer with 4. The body then looks like
         * {"cmd":4,"cmdDesc":"UnBindHomeDevice","userId":...,"homeDeviceId":...}; Gson leaves out
         * any field that is null.
         */
        public UnBindParame(String userId, String homeDeviceId)
        {
            cmd = RemoteController.CMD_UNBIND_HOMEDEVICE;
            this.userId = userId;
            this.homeDeviceId = homeDeviceId;
        }


        /**
         * Returns null for null input; otherwise returns whatever Gson builds from the JSON.
         */
        public static UnBindParame getInstance(String jsonString)
        {
            UnBindParame unBindParame = null;
            if (jsonString == null)
            {
                return unBindParame;
            }
            Gson gson = new Gson();
            unBindParame = gson.fromJson(jsonString, UnBindParame.class);
            return unBindParame;
        }


        /**
         * Gson writes out the public fields, so this string serves as the request body and not
         * just as a debug view.
         */
        public String toString()
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    /**
     * 绑定参数
     * 
     */
    public static class BindParam extends Bean
    {


        public int cmd = 0;

        public String cmdDesc = "BindHomeDevice";

        public String userId;

        public String userName;

        public String deviceId;

        public String deviceToken;

        public String homeDeviceId;

        public String homeDeviceToken;

        public String deviceName;

        public String softwareVersion;

        public String hardwareVersion;


        /**
         * Sets cmd to 7. homeDeviceId receives the device serial number in getBindAccountCallback.
         */
        public BindParam(String userId, String userName, String deviceId, String deviceToken,
                String homeDeviceId, String homeDeviceToken, String deviceName,
                String softwareVersion, String hardwareVersion)
        {

            cmd = RemoteController.CMD_BIND_HOMEDEVICES;
            this.userId = userId;
            this.userName = userName;
            this.deviceId = deviceId;
            this.deviceToken = deviceToken;
            this.homeDeviceId = homeDeviceId;
            this.homeDeviceToken = homeDeviceToken;
            this.deviceName = deviceName;
            this.softwareVersion = softwareVersion;
            this.hardwareVersion = hardwareVersion;
        }


        public static BindParam getInstance(String jsonString)
        {
            BindParam bindParam = null;
            if (jsonString == null)
            {
                return bindParam;
            }
            Gson gson = new Gson();
            bindParam = gson.fromJson(jsonString, BindParam.class);
            return bindParam;
        }


        /**
         * Serves as the request body and is logged in full by bindDevice.
         */
        public String toString()
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    /**
     * Parsed form of both the cloud bind reply and the cloud unbind reply; the callbacks treat
     * resultCode 0 as success.
     */
    public static class BindDeviceRes extends Bean
    {
        public int resultCode;

        public String resultDesc;

        /**
         * lanBind passes this to BindController as the LAN bind secret.
         */
        public String secret;


        /**
         * Null input gives null; when resultCode is missing from the JSON it parses as 0.
         */
        public static BindDeviceRes getInstance(String jsonString)
        {
            BindDeviceRes bindDeviceRes = null;
            if (jsonString == null)
            {
                return bindDeviceRes;
            }
            Gson gson = new Gson();
            bindDeviceRes = gson.fromJson(jsonString, BindDeviceRes.class);
            return bindDeviceRes;
        }


        public String toString()
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    /**
     * 更新参数
     * 
     */
    public static class UpdateParam extends Bean
    {

        public int cmd = 0;

        public String cmdDesc = "updateDeviceToken";

        public String deviceId;

        public String userId;

        public String deviceToken;


        /**
         * Sets cmd to 3. Note the argument order: deviceId, then userId, then deviceToken.
         */
        public UpdateParam(String deviceId, String userId, String deviceToken)
        {

            cmd = RemoteController.CMD_UPDATE_DEVICETOKEN;
            this.deviceId = deviceId;
            this.userId = userId;
            this.deviceToken = deviceToken;
        }


        public static UpdateParam getInstance(String jsonString)
        {
            UpdateParam getUpdateParam = null;
            if (jsonString == null)
            {
                return getUpdateParam;
            }
            Gson gson = new Gson();
            getUpdateParam = gson.fromJson(jsonString, UpdateParam.class);
            return getUpdateParam;
        }


        public String toString()
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    /**
     * 获取设备列表参数
     * 
     */
    public static class GetListParam extends Bean
    {

        public int cmd = 0;

        public String cmdDesc = "GetHomeDevices";

        public String userId;


        /**
         * Sets cmd to 1.
         */
        public GetListParam(String userId)
        {
            cmd = RemoteController.CMD_GET_HOMEDEVICES;
            this.userId = userId;
        }


        public static GetListParam getInstance(String jsonString)
        {
            GetListParam getListParam = null;
            if (jsonString == null)
            {
                return getListParam;
            }
            Gson gson = new Gson();
            getListParam = gson.fromJson(jsonString, GetListParam.class);
            return getListParam;
        }


        public String toString()
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

    }


    @Override
    public void discoverDevice(IDiscoverCallback callback)
    {
        // Returns at once; this class never invokes the discover callback.
        return;
    }


    /**
     * Turns a response holding a device array into Device objects. Each one is built from the
     * entry's deviceIP and false, with the DeviceInfo made from that entry. An empty or null
     * response gives an empty list.
     */
    public List<Device> getDevices(String response)
    {
        LogUtil.e(TAG, "response = " + response);

        List<Device> devices;
        if (TextUtils.isEmpty(response))
        {
            devices = new ArrayList<Device>();
        }
        else
        {
            devices = new ArrayList<Device>();
            try
            {
                JSONObject rep = new JSONObject(response);
                // If the device key is missing this throws, and the list stays empty.
                JSONArray resDevices = rep.getJSONArray("device");
                for (int i = 0; i < resDevices.length(); i++)
                {
                    DeviceInfo.WanDeviceInfo wanDeviceInfo =
                            new Gson().fromJson(resDevices.get(i).toString(),
                                    DeviceInfo.WanDeviceInfo.class);
                    DeviceInfo deviceInfo = new DeviceInfo(wanDeviceInfo);
                    Device device = new Device(wanDeviceInfo.deviceIP, false);
                    device.setDeviceInfo(deviceInfo);
                    devices.add(device);
                }
            }
            catch (JSONException e)
            {
                // If a failure happens partway through, the devices parsed so far are kept and
                // still sorted.
                e.printStackTrace();
            }
            Sort(devices);
        }
        return devices;
    }


    /**
     * Sorts in place so that devices whose info.Status is true come first. Collections.sort is
     * stable, so [off A, on B, off C, on D] becomes [B, D, A, C].
     */
    public void Sort(List<Device> devices)
    {
        if (devices != null)
        {
            Comparator comp = new Comparator<Device>()
            {
                public int compare(Device d1, Device d2)
                {
                    // A null device or a null info compares as equal to everything.
                    if (d1 == null || d2 == null)
                    {
                        return 0;
                    }
                    if (d1.info == null || d2.info == null)
                    {
                        return 0;
                    }
                    if (d1.info.Status && !d2.info.Status)
                    {
                        return -1;
                    }
                    if (!d1.info.Status && d2.info.Status)
                    {
                        return 1;
                    }
                    return 0;

                }
            };
            // 在线设备排在前面
            Collections.sort(devices, comp);
        }
    }


    public void addHead(String auth, String deviceId)
    {
        if (client != null)
        {
            // An empty value adds no header.
            if (!TextUtils.isEmpty(auth))
            {
                client.addHeader("Authorization", auth);
            }
            if (!TextUtils.isEmpty(deviceId))
            {
                client.addHeader("X_DeviceId", deviceId);
            }
            LogUtil.e(TAG, "remote header----------");
            // The Authorization value is masked in the log; only its presence shows.
            LogUtil.e(TAG, "Authorization : " + (TextUtils.isEmpty(auth) ? "" : "******"));
            LogUtil.e(TAG, "X_DeviceId : " + deviceId);
            LogUtil.e(TAG, "remote header end----------");
        }
    }


    /**
     * Uses the cached auth header and the bound device's serial number. get relies on this
     * overload.
     */
    public void addHead()
    {
        Device device = DeviceManager.getInstance().getBindDevice();
        String deviceId = "";
        if (device != null)
        {
            deviceId = device.getSerialNumber();
        }
        addHead(Cache.getCache().getAuthHead(), deviceId);
    }


    /**
     * Called by the core post with the caller's token. An empty serial number adds no X_DeviceId
     * header.
     */
    public void addHead(String token)
    {
        Device device = DeviceManager.getInstance().getBindDevice();
        String deviceId = "";
        if (device != null)
        {
            deviceId = device.getSerialNumber();
        }
        addHead(token, deviceId);
    }


    /**
     * A result sink that can be chained. onTaskComplete hands the code to an optional parent first
     * and then to handlerResult. This lets a wrapper such as the one in lanBind add its own
     * reaction while the original handler still sees every code.
     */
    public static abstract class TaskHandler
    {

        /**
         * Parent handler that receives each result first; null means there is no parent.
         */
        public TaskHandler mSuperHandler = null;


        public TaskHandler()
        {

        }


        public TaskHandler(TaskHandler superHandler)
        {
            mSuperHandler = superHandler;
        }


        public void onTaskComplete(int resultCode, String result)
        {
            if (null != this.mSuperHandler)
            {
                mSuperHandler.onTaskComplete(resultCode, result);
            }
            // Runs after the parent's whole chain. With a wrapper w over parent p, p's
            // handlerResult runs before w's.
            handlerResult(resultCode, result);
        }


        /**
         * 处理结果
         * 
         * @param resultCode 结果码
         * @param result 结果
         */
        public abstract void handlerResult(int resultCode, String result);

    }

}
