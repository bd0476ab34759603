/*
 * Base class for request result handlers, created with a context that subclasses can use.
 * disposeRequestMessage reads a result bundle and calls exactly one of onSuccess or onFail, both
 * of which only log here until a subclass overrides them.
 */
package com.huawei.hwid.core.helper.handler;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.utils.log.LogX;

/**
 * Receives the result bundle of a request sent through RequestManager. A request that reached the
 * server and returned resultCode 0 goes to onSuccess; anything else to onFail, with
 * "isRequestSuccess" (the server answered) and "requestError" (an ErrorStatus) in the bundle.
 */
public abstract class RequestCallback
{
    private static final String TAG = "RequestCallback";

    protected Context mContext;

    public RequestCallback(Context context)
    {
        mContext = context;
    }

    public void onSuccess(Bundle bundle)
    {
        LogX.i(TAG, "request success");
    }

    public void onFail(Bundle bundle)
    {
        LogX.i(TAG, "request fail: " + bundle.getParcelable("requestError"));
    }

    public void disposeRequestMessage(Bundle bundle)
    {
        if (bundle == null)
        {
            // A missing bundle is treated as an empty one, which then fails because
            // isRequestSuccess defaults to false.
            bundle = new Bundle();
        }
        // Both must hold: an answered request without a resultCode defaults to -1 and goes to
        // onFail.
        if (bundle.getBoolean("isRequestSuccess", false) && bundle.getInt("resultCode", -1) == 0)
        {
            onSuccess(bundle);
        }
        else
        {
            onFail(bundle);
        }
    }
}
