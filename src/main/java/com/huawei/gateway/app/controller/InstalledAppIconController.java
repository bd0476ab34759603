/*
 * Fetches an installed app's icon as raw bytes from the app icon endpoint by calling the bound
 * service's getByteArray directly. parseGetResponse returns null, and getByteArrayData does not
 * use it. The service replies through an IByteArrayResponseCallback. Each outcome goes to the
 * caller's IControllerCallback with the inherited controller id: it is posted to the inherited
 * handler when one exists, and otherwise called on the thread that delivered the result. A missing
 * service is reported as failure code 1001.
 */
package com.huawei.gateway.app.controller;

import android.os.RemoteException;

import com.huawei.atp.controller.BaseController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.service.IByteArrayResponseCallback;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

public class InstalledAppIconController extends BaseController
{
    private static final String TAG = "InstalledAppIconController";

    public InstalledAppIconController()
    {
        super(null, null, "/api/app/appicon");
    }

    @Override
    protected Object parseGetResponse(String response)
    {
        return null;
    }

    /**
     * param is passed unchanged to the service as the request parameter; callback may be null, in
     * which case every result is dropped.
     */
    public void getByteArrayData(String param,
            final IControllerCallback callback)
    {

        // Checked first so that a disconnected service yields failure 1001 rather than a
        // NullPointerException.
        if (GatewyApplication.getInstance().getService() != null)
        {
            try
            {
                GatewyApplication.getInstance().getService()
                        .getByteArray(api, param,
                                new IByteArrayResponseCallback() {

                                    // statusCode and response are final so the posted Runnable can
                                    // capture them; the byte array reference goes to
                                    // onRequestSuccess as received.
                                    @Override
                                    public void onSuccess(final int statusCode, final byte[] response)
                                    {
                                        // Logs the icon bytes decoded as a string, or null for an
                                        // empty reply.
                                        LogUtil.d(TAG, "<<===onSuccess===>> statusCode = " + statusCode
                                                + ", response = " + (response == null ? null : new String(response)));
                                        // With a handler, the callback runs on that handler's
                                        // thread; without one, it runs on whatever thread invoked
                                        // onSuccess, so callers must not assume the UI thread.
                                        if (handler != null)
                                        {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run()
                                                {
                                                    if (callback != null)
                                                    {
                                                        callback.onRequestSuccess(mControllerId, statusCode, response);
                                                    }
                                                }
                                            });
                                        }
                                        else
                                        {
                                            if (callback != null)
                                            {
                                                callback.onRequestSuccess(mControllerId, statusCode, response);
                                            }

                                        }

                                    }

                                    @Override
                                    public void onFailure(final int statusCode)
                                    {
                                        LogUtil.d(TAG, "<<===onFailure===>> statusCode = "
                                                + statusCode);
                                        if (handler != null)
                                        {
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run()
                                                {
                                                    if (callback != null)
                                                    {
                                                        // Failures pass null as the third argument because
                                                        // there is no payload.
                                                        callback.onRequestFailure(mControllerId, statusCode, null);
                                                    }
                                                }
                                            });

                                        }
                                        else
                                        {
                                            if (callback != null)
                                            {
                                                callback.onRequestFailure(mControllerId, statusCode, null);
                                            }

                                        }

                                    }
                                });
            }
            catch (RemoteException e)
            {
                // A RemoteException is only printed; the callback gets neither success nor
                // failure, so no result reaches the caller.
                e.printStackTrace();
            }
        }
        else
        {
            LogUtil.d(TAG, "<<===onFailure===>> service not connected");
            // 1001: 服务未连接
            if (handler != null)
            {
                // Same dispatch rule as for service replies: through the handler when present,
                // otherwise inline on the thread that called getByteArrayData.
                handler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (callback != null)
                        {
                            callback.onRequestFailure(mControllerId, 1001, null);
                        }
                    }
                });

            }
            else
            {
                if (callback != null)
                {
                    callback.onRequestFailure(mControllerId, 1001, null);
                }

            }

        }
    }
}
