/*
 * Requests an account token from a remote HwID service over AIDL and reports the outcome to a
 * CloudRequestHandler. getToken checks its inputs and, if they pass, hands setTask a ProxyTask
 * that calls getToken on the bound IHwID interface. onConnected wraps the binder and registers
 * mCallback. mCallback's actionPerformed turns the returned Bundle into onFinish or onError, then
 * unregisters itself and calls endTask. mHandler is shared state: getToken writes it and the
 * callback reads it, so results go to the handler from the most recent call.
 */
package com.huawei.hwid.api.common.apkimpl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.api.aidl.IHwID;
import com.huawei.hwid.api.aidl.ITaskCallBack;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.HwAccountManagerBuilder;

public class HwIDBackgroundService extends ServiceProxy {
    private static final String TAG = "HwIDBackgroundService";

    /**
     * Binder interface to the remote service; it stays null until onConnected runs, and both the
     * queued task and mCallback dereference it.
     */
    private IHwID mHwIDBackgroundService;

    /**
     * Handler from the latest getToken call; each new call overwrites it.
     */
    private CloudRequestHandler mHandler;

    public HwIDBackgroundService(Context context) {
        super(context, new Intent("com.huawei.hwid.ACTION_HWIDAIDLSERVICE"));
    }

    public void getToken(final Context context, final String tokenType, final String accountName, final Bundle bundle,
            final CloudRequestHandler callback) {
        // Stored before validation, so even a request that is rejected below replaces the handler
        // that later callbacks report to.
        mHandler = callback;
        if (TextUtils.isEmpty(tokenType)) {
            ErrorStatus error = new ErrorStatus(12,
                    "params invalid: tokenType is null");
            LogX.v(TAG, "error: " + error.toString());
            callback.onError(error);
            return;
        }
        if (null == context) {
            ErrorStatus error = new ErrorStatus(12,
                    "params invalid: Context is null");
            LogX.v(TAG, "error: " + error.toString());
            callback.onError(error);
            return;
        }
        // An empty account name skips the login check, and the remote call receives it unchanged.
        if (!TextUtils.isEmpty(accountName)) {
            boolean hasLogin = HwAccountManagerBuilder.getInstance(context).isAccountAlreadyLogin(accountName);
            if (!hasLogin) {
                LogX.v(TAG, accountName + " has not login");
                ErrorStatus error = new ErrorStatus(12, "params invalid: "
                        + accountName + " has not login");
                LogX.v(TAG, "error: " + error.toString());
                callback.onError(error);
                return;
            }
        }
        try {
            setTask(new ProxyTask() {
                public void run() throws RemoteException {
                    mHwIDBackgroundService.getToken(context.getPackageName(), tokenType, accountName, bundle);
                }
            }, "GetToken");
        }
        catch (SecurityException e) {
            // A SecurityException from setTask is reported as code 15. The callback is
            // unregistered only if the interface is already bound, but endTask runs either way.
            ErrorStatus error = new ErrorStatus(15, "there is no permission");
            callback.onError(error);
            try {
                if(mHwIDBackgroundService != null) {
                    mHwIDBackgroundService.unregisterCallBack(mCallback, new Bundle());
                }
                endTask();
            }
            catch (RemoteException ex) {
                LogX.e(TAG, "RemoteException: /" + ex.toString(), ex);
            }
        }
    }

    /**
     * Receives the remote result; the bundle keys read below are the contract with the service.
     */
    private ITaskCallBack mCallback = new ITaskCallBack.Stub() {
        public void actionPerformed(String id, Bundle retBundle) throws RemoteException {
            LogX.d(TAG, "callback id=" + id);
            if (mHandler != null) {
                String accountName = "";
                String requestTokenType = "";
                String userId = "";
                ErrorStatus errorStatus = null;
                if (null != retBundle) {
                    accountName = retBundle.getString("accountName");
                    requestTokenType = retBundle.getString("requestTokenType");
                    userId = retBundle.getString("userId");
                    errorStatus = (ErrorStatus)retBundle.getParcelable("error");
                }

                // A parcelled error takes precedence. Success requires all three strings to be
                // non-empty; otherwise code 13 is reported. For example, a bundle with accountName
                // and userId but no requestTokenType yields code 13.
                if (errorStatus != null) {
                    LogX.v(TAG, "error: " + errorStatus.toString());
                    mHandler.onError(errorStatus);
                } else if (retBundle != null && !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(requestTokenType) && !TextUtils.isEmpty(userId)) {
                    LogX.i(TAG, "get info success" + Proguard.getProguard(retBundle));
                    mHandler.onFinish(retBundle);
                } else {
                    ErrorStatus error = new ErrorStatus(13, "there is no account!");
                    LogX.v(TAG, "error: " + error.toString());
                    mHandler.onError(error);
                }
            }
            // Unregistration and endTask run even when mHandler is null, so one callback ends the
            // current task.
            mHwIDBackgroundService.unregisterCallBack(mCallback,  new Bundle());
            endTask();
        }
    };

    @Override
    public void onConnected(IBinder service) {
        // asInterface returns null for a null binder, hence the check before registering the
        // callback.
        mHwIDBackgroundService = IHwID.Stub.asInterface(service);
        try {
            if (mHwIDBackgroundService != null) {
                mHwIDBackgroundService.registeCallBack(mCallback, new Bundle());
            }
        }
        catch (RemoteException e) {
            LogX.e(TAG, "RemoteException: /" + e.toString(), e);
        }
    }

}
