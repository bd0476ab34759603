/*
 * Handles the gateway's user accounts. Password changes use the inherited update on
 * "/api/system/useraccount", while login and logout are handed to the application's remote
 * service. The service answers through an IResponseCallback, and each answer is logged and then
 * passed to the caller's IControllerCallback. That call is posted through the inherited handler
 * when one exists, so the caller runs on the handler's thread; otherwise it runs directly on
 * whatever thread the service used. A successful login reply is parsed into a LoginEntity, and
 * failures pass the raw response string.
 */
package com.huawei.atp.device.controller;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.MultiObjController;
import com.huawei.atp.device.bean.LoginEntity;
import com.huawei.atp.device.bean.UserAccount;
import com.huawei.atp.service.IResponseCallback;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

public class LoginController extends MultiObjController<UserAccount> {
    private static final String TAG = "LoginController";

    public LoginController() {
        super(UserAccount.class , "/api/system/useraccount");
    }

    /**
     * Change the password of the given user.
     * @param curpwd  Original password.
     * @param newpwd  New password.
     * @param user  User whose password is changed.
     * @param callback  Callback for request.
     */
    public void changepwd(String curpwd , String newpwd , UserAccount user , IControllerCallback callback) {
        // The given account object is changed in place before the update is sent. The confirmation
        // field is set to the new password, so the request always carries matching new and
        // confirmation values.
        if (user != null) {
            user.curpwd = curpwd;
            user.newpwd = newpwd;
            user.confirmpwd = newpwd;
            update(user , callback);
        } else {
            // With no user, nothing is sent and the failure is reported at once with status code 0
            // and a null response. The callback is used directly on this path, so it must be
            // non-null here.
            LogUtil.e(TAG, "user is null");
            callback.onRequestFailure(getmControllerId(), 0, null);
        }
    }

    /**
     * Sign in for UI
     * @param username  Sign in for username.
     * @param password  Sign in for password.
     * @param callback  callback for login.
     */
    public void login(String username, String password , final IControllerCallback callback) {
        // When the service is not available, no request is made and the callback is not called at
        // all.
        if (GatewyApplication.getInstance().getService() != null) {
            try {
                // The username and password are passed on unchecked, and the result arrives later
                // on the anonymous IResponseCallback below.
                GatewyApplication.getInstance().getService().login(username, password,
                        new IResponseCallback() {
                            @Override
                            public void onSuccess(final int statusCode, final String response) {
                                LogUtil.d(TAG, "<<===login===>> ->onSuccess->statusCode = "
                                        + statusCode + ", response = " + response);
                                // The status code and response are final so that the posted
                                // Runnable can still read them after this method has returned.
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                // Gson parses the body inside the Runnable, so
                                                // parsing happens on the handler's thread, and each
                                                // success creates a new Gson instance.
                                                callback.onRequestSuccess(getmControllerId(), statusCode,
                                                        (new Gson()).fromJson(response, LoginEntity.class));
                                            }
                                        }
                                    });
                                } else if (callback != null) {
                                    callback.onRequestSuccess(getmControllerId(), statusCode,
                                            (new Gson()).fromJson(response, LoginEntity.class));
                                }
                            }

                            @Override
                            public void onFailure(final int statusCode, final String response) {
                                LogUtil.d(TAG, "<<===login===>> ->onFailure->statusCode = "
                                        + statusCode + ", response = " + response);
                                // Failures skip parsing and pass the service's status code and raw
                                // response string through unchanged.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onRequestFailure(getmControllerId(), statusCode, response);
                                            }
                                        }
                                    });
                                } else if (callback != null) {
                                    callback.onRequestFailure(getmControllerId(), statusCode, response);
                                }
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * logout about UI
     * @param callback  callback for logout.
     */
    public void logout(final IControllerCallback callback) {
        // Works like login: if there is no service, no request is sent and no callback is made.
        if (GatewyApplication.getInstance().getService() != null) {
                try {
                        GatewyApplication.getInstance().getService().logout(new IResponseCallback() {
                                @Override
                                public void onSuccess(final int statusCode, final String response) {
                                    LogUtil.d(TAG, "<<===logout===>> ->onSuccess->statusCode = "
                                            + statusCode + ", response = " + response);
                                    if (handler != null) {
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    // A successful logout carries no result object, so
                                                    // the response body only appears in the log line
                                                    // above.
                                                    callback.onRequestSuccess(getmControllerId(), statusCode, null);
                                                }
                                            }
                                          });
                                     } else if (callback != null) {
                                        callback.onRequestSuccess(getmControllerId(), statusCode, null);
                                     }
                                }

                                @Override
                                public void onFailure(final int statusCode, final String response) {
                                    LogUtil.d(TAG, "<<===logout===>> ->onFailure->statusCode = "
                                            + statusCode + ", response = " + response);
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onRequestFailure(getmControllerId(), statusCode, response);
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.onRequestFailure(getmControllerId(), statusCode, response);
                                    }
                                }
                            });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
        }
    }
}
