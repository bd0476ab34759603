/*
 * A worker thread that runs one access token exchange over HTTP and reports the outcome to a
 * ResReqHandler. It checks the network, opens the URL from ChangeSTToATReq and hands the Location
 * header back to it for parsing. It then calls onComplete with the parsed bundle or onError with
 * an ErrorStatus. The handler's callbacks run on this worker thread, not on the thread that
 * started it.
 */
package com.huawei.hwid.api.common.opensdkimpl;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.opensdk.ResReqHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a ChangeSTToATReq off the caller's thread: onComplete gets access_token and expires_in,
 * onError the server's error (or NO_NET_WORK / the HTTP status).
 */
public class ReqResourceInThread extends Thread
{
    private static final String TAG = Constants.HwID_OPENSDK_LOG;

    private final Context mContext;

    private final ChangeSTToATReq mRequest;

    private final ResReqHandler mHandler;

    public ReqResourceInThread(Context context, ChangeSTToATReq request, ResReqHandler handler)
    {
        mContext = context;
        mRequest = request;
        mHandler = handler;
    }

    @Override
    public void run()
    {
        // With no network the handler is told at once and no connection is attempted.
        if (!BaseUtil.networkIsAvaiable(mContext))
        {
            mHandler.onError(new ErrorStatus(Constants.System.NO_NET_WORK, "no network"));
            return;
        }
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(mRequest.getUrl()).openConnection();
            // The token arrives in a redirect, so the redirect must not be followed; its Location
            // header is read instead.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The status code is only carried into the error cases; success is decided by the
            // Location alone.
            int code = conn.getResponseCode();
            Bundle result = mRequest.parseRedirect(conn.getHeaderField("Location"));
            if (result != null && result.containsKey("access_token"))
            {
                mHandler.onComplete(result);
            }
            else if (result != null && result.containsKey("error"))
            {
                // The server's "error" value from the fragment is passed on with the HTTP status.
                mHandler.onError(new ErrorStatus(code, result.getString("error")));
            }
            else
            {
                mHandler.onError(new ErrorStatus(code, "unexpected reply"));
            }
        }
        catch (IOException e)
        {
            LogX.e(TAG, "change ST to AT failed", e);
            // Timeouts and other I/O failures are reported with the same NO_NET_WORK code as a
            // missing network, with the exception text as the message.
            mHandler.onError(new ErrorStatus(Constants.System.NO_NET_WORK, e.toString()));
        }
        finally
        {
            if (conn != null)
            {
                // Runs on every path after the connection was created, including errors.
                conn.disconnect();
            }
        }
    }
}
