/*
 * Drives account sign-in through the CloudAccount SDK in two chained steps. The first is an
 * account step (getAccountsByType, with or without the account chooser). The second, run once an
 * account is picked, is service-token authentication (serviceTokenAuth). Each entry point builds a
 * CloudAccountHandler, which owns both SDK listener objects and keeps the chosen account. It
 * forwards every SDK event to the caller's IAccountCallback by posting it to the supplied Handler.
 * Authentication starts from the listener's onLogin, so callers see onLogin first and then either
 * onFinish with a Bundle or onAuthError.
 */
package com.huawei.atp.device.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.atp.common.Constant;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.gateway.util.LogUtil;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class CloudAccountManager {
    private static final String TAG = "CloudAccountManagerNew";

    /**
     * login, bindAccount, switchAccount and unbindAccount all show the chooser and differ only in
     * the flags stored on the handler. loginWithoutChoose uses doLoginStep instead.
     */
    public void login(Handler handler, Context context, IAccountCallback accountCallback) {
        doChooseStep(getLoginHandler(handler, context, accountCallback));
    }

    public void bindAccount(Handler handler, Context context, IAccountCallback accountCallback) {
        doChooseStep(getBindAccountHandler(handler, context, accountCallback));
    }

    public void switchAccount(Handler handler, Context context, IAccountCallback accountCallback) {
        doChooseStep(getSwitchAccountHandler(handler, context, accountCallback));
    }

    public void unbindAccount(Handler handler, Context context, IAccountCallback accountCallback) {
        doChooseStep(getUnbindAccountHandler(handler, context, accountCallback));
    }

    public void loginWithoutChoose(Handler handler, Context context, IAccountCallback accountCallback) {
        doLoginStep(getLoginHandler(handler, context, accountCallback));
    }

    /**
     * Every method here is called through the supplied Handler. The array form of onFinish ends
     * the account step. The Bundle form ends authentication and also carries the account that was
     * authenticated.
     */
    public interface IAccountCallback {
        void onFinish(CloudAccount[] accounts);

        void onLogin(CloudAccount[] accounts, int index);

        void onLogout(CloudAccount[] accounts, int index);

        void onLoginError(ErrorStatus error);

        void onFinish(Bundle bundle, CloudAccount account);

        void onAuthError(ErrorStatus error);
    }

    /**
     * Holds the state for one sign-in. mCloudAccount starts as given, which is null from the
     * shorter constructor, and is replaced by the account picked in onLogin before authentication
     * reads its service token and site ID.
     */
    public static class CloudAccountHandler {
        public CloudAccount mCloudAccount;
        Context mContext;
        Handler mhandler;
        public LoginHandler loginHandler;
        public CloudRequestHandler cloudRequestHandler;
        public boolean mSwitch = false;
        public boolean mChoose = false;
        public IAccountCallback mAccountCallback;

        public CloudAccountHandler(Handler handler, Context context, boolean bSwitch, boolean choose, IAccountCallback accountCallback) {
            this(handler, context, null, bSwitch, choose, accountCallback);
        }

        public CloudAccountHandler(Handler handler, Context context, CloudAccount cloudAccount, boolean bSwitch, boolean choose,
                                   IAccountCallback accountCallback) {
            mhandler = handler;
            mContext = context;
            mCloudAccount = cloudAccount;
            mSwitch = bSwitch;
            mChoose = choose;
            mAccountCallback = accountCallback;
            // Each listener method logs and then posts to mhandler, so mhandler and
            // mAccountCallback must be non-null before the SDK reports anything.
            loginHandler = new LoginHandler() {
                @Override
                public void onLogout(final CloudAccount[] cloudAccounts, final int index) {
                    LogUtil.e(TAG, "onLogout");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onLogout(cloudAccounts, index);
                        }
                    });
                }

                @Override
                public void onLogin(final CloudAccount[] cloudAccounts, final int index) {
                    LogUtil.e(TAG, "onLogin");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onLogin(cloudAccounts, index);
                        }
                    });

                    // The caller's onLogin is posted first, and authentication then starts
                    // directly on the SDK's calling thread. If Constant.getCloudAccount returns
                    // null for this index, no auth step runs and the caller only ever gets
                    // onLogin.
                    CloudAccount cloudAccount = Constant.getCloudAccount(cloudAccounts, index);
                    if (null != cloudAccount) {
                        mCloudAccount = cloudAccount;
                        LogUtil.e(TAG, "onLogin doAuth");
                        doAuthStep(CloudAccountHandler.this);
                    }
                }

                @Override
                public void onFinish(final CloudAccount[] cloudAccounts) {
                    LogUtil.e(TAG, "onFinish login");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onFinish(cloudAccounts);
                        }
                    });

                }

                @Override
                public void onError(final ErrorStatus errorStatus) {
                    LogUtil.e(TAG, "onError");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onLoginError(errorStatus);
                        }
                    });
                }
            };

            // Receives the results of doAuthStep. The posted Runnable reads mCloudAccount when it
            // runs, so it reports the account stored at that moment.
            cloudRequestHandler = new CloudRequestHandler() {
                @Override
                public void onFinish(final Bundle result) {
                    LogUtil.e(TAG, "onFinish auth");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onFinish(result, mCloudAccount);
                        }
                    });
                }

                @Override
                public void onError(final com.huawei.hwid.core.helper.handler.ErrorStatus errorStatus) {
                    LogUtil.e(TAG, "onError auth");
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAccountCallback.onAuthError(errorStatus);
                        }
                    });
                }
            };
        }
    }

    public CloudAccountHandler getLoginHandler(Handler handler, Context context, IAccountCallback accountCallback) {
        return new CloudAccountHandler(handler, context, false, false, accountCallback);
    }

    public CloudAccountHandler getBindAccountHandler(Handler handler, Context context, IAccountCallback accountCallback) {
        return new CloudAccountHandler(handler, context, false, true, accountCallback);
    }

    public CloudAccountHandler getUnbindAccountHandler(Handler handler, Context context, IAccountCallback accountCallback) {
        return new CloudAccountHandler(handler, context, false, true, accountCallback);
    }

    public CloudAccountHandler getSwitchAccountHandler(Handler handler, Context context, IAccountCallback accountCallback) {
        return new CloudAccountHandler(handler, context, true, true, accountCallback);
    }

    /**
     * Login without choosing account.
     */
    public static void doLoginStep(CloudAccountHandler cloudAccountHandler) {
        // Sets needAuth without any chooser flags and sends the results to the same loginHandler
        // as doChooseStep.
        Bundle bundle = new Bundle();
        bundle.putBoolean("needAuth", true);
        // doChooseStep sends the same loginChannel and reqClientType values.
        bundle.putInt("loginChannel", 37000001);
        bundle.putInt("reqClientType", 37);
        CloudAccount.getAccountsByType(cloudAccountHandler.mContext, cloudAccountHandler.mContext.getPackageName(), bundle,
                cloudAccountHandler.loginHandler);
    }

    /**
     * Login with the account choosing window.
     * @param cloudAccountHandler  handler receiving the login results.
     */
    public static void doChooseStep(CloudAccountHandler cloudAccountHandler) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("chooseWindow", true); // 显示切换账号窗口。
        // chooseAccount is set along with chooseWindow, and unlike doLoginStep, needAuth is not
        // put in this bundle.
        bundle.putBoolean("chooseAccount", true);
        bundle.putInt("loginChannel", 37000001);
        bundle.putInt("reqClientType", 37);
        CloudAccount.getAccountsByType(cloudAccountHandler.mContext, cloudAccountHandler.mContext.getPackageName(), bundle,
                cloudAccountHandler.loginHandler);
    }

    public static void doAuthStep(CloudAccountHandler cloudAccountHandler) {
        // Requires mCloudAccount to be set, which onLogin does before calling this. The outcome
        // arrives on cloudRequestHandler.
        CloudAccount.serviceTokenAuth(cloudAccountHandler.mContext, cloudAccountHandler.mContext.getPackageName(), cloudAccountHandler.mCloudAccount.getServiceToken(),
                cloudAccountHandler.mCloudAccount.getSiteId(), cloudAccountHandler.cloudRequestHandler);
    }

}
