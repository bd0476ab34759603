/*
 * Sends one account-server request and reports how it went. sendRequestSyn checks the network,
 * then send packs the XML, adds an Authorization header when the request needs one, and posts it,
 * retrying only on I/O failure. A 200 reply is unpacked into the request, and any other outcome
 * sets the request's error code. The request's bundle then gets isRequestSuccess and, for any
 * failure, an ErrorStatus under requestError.
 */
package com.huawei.hwid.core.model.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.HwAccountManagerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends account server requests: the request's XML is POSTed to its URL (retried on I/O errors as
 * many times as the request asks), the reply is unpacked into the request, and the result comes
 * back as the request's result bundle with "isRequestSuccess" and, on failure, "requestError".
 */
public class RequestManager
{
    private static final String TAG = "RequestManager";

    /**
     * Applies to both connecting and reading, in milliseconds, so one attempt can take up to about
     * 30 seconds.
     */
    private static final int TIMEOUT = 15000;

    /** Runs the request on its own thread; the result bundle reaches the handler as message 0. */
    public static void sendRequestAsyn(Context context, HttpRequest request, String accountName, Handler handler)
    {
        new RequestThread(context, request, handler, accountName).start();
    }

    /** Blocks until the request is done; accountName names the signed-in account it acts for. */
    public static Bundle sendRequestSyn(Context context, HttpRequest request, String accountName)
    {
        if (!BaseUtil.networkIsAvaiable(context))
        {
            // The -1 response code makes isRequestSuccess false below without any connection
            // attempt.
            request.setResponseCode(-1);
            request.setErrorCode(HttpStatusCode.ERROR_NETWORK_UNAVAILABLE);
        }
        else
        {
            send(context, request, accountName);
        }
        Bundle bundle = request.getResultBundle();
        // "Answered" means HTTP 200; a 200 carrying a non-zero resultCode still gets a
        // requestError, with isRequestSuccess true.
        boolean answered = request.getResponsecode() == 200;
        bundle.putBoolean("isRequestSuccess", answered);
        if (!answered || request.getResultCode() != 0)
        {
            // The bundle is passed in as well as the raw error code, so the mapping can depend on
            // what unPack put there.
            int code = HttpStatusCode.transformErrorCode(bundle, request.getErrorCode());
            String reason = request.getErrorDesc();
            // A null description becomes "" so the ErrorStatus always has a reason string.
            bundle.putParcelable("requestError", new ErrorStatus(code, reason == null ? "" : reason));
        }
        return bundle;
    }

    private static void send(Context context, HttpRequest request, String accountName)
    {
        String body;
        try
        {
            body = request.pack();
        }
        catch (Exception e)
        {
            LogX.e(TAG, "pack error", e);
            // A body that cannot be built is never sent; the -1 response code marks the request as
            // unanswered.
            request.setResponseCode(-1);
            request.setErrorCode(HttpStatusCode.ILLEGAL_ARGUMENT_EXCEPTION);
            return;
        }
        // Computed once before the loop, so every retry sends the same nonce and response.
        String authorization = request.isNeedAuthorize() ? getAuthorization(context, request, accountName) : null;
        // Zero or a negative count still gives one attempt: getReqestTimes() of 0 gives times = 1.
        int times = Math.max(1, request.getReqestTimes());
        for (int i = 1; i <= times; i++)
        {
            try
            {
                String reply = post(request, body, authorization);
                if (request.getResponsecode() == 200)
                {
                    request.unPack(reply);
                }
                else
                {
                    // A non-200 reply is final and not retried; 401 is reported as an invalid
                    // token and any other status as service unavailable.
                    request.setErrorCode(request.getResponsecode() == 401 ? HttpStatusCode.ERROR_TOKEN_INVALIDATED
                            : HttpStatusCode.ERROR_SERVICE_UNAVAILABLE);
                }
                // Any reply, good or bad, ends the attempts; only an IOException reaches the next
                // iteration.
                return;
            }
            catch (XmlPullParserException e)
            {
                LogX.e(TAG, "unpack error", e);
                request.setErrorCode(HttpStatusCode.XMLPULLPARSER_EXCEPTION);
                return;
            }
            catch (IOException e)
            {
                LogX.e(TAG, request.getRequestOpName() + " attempt " + i + " failed: " + e.toString());
                // If the last attempt fails, the request is left with -1 and the I/O error code,
                // which sendRequestSyn reports.
                request.setResponseCode(-1);
                request.setErrorCode(HttpStatusCode.IOEXCEPTION);
            }
            catch (RuntimeException e)
            {
                // A reply without a numeric resultCode or errorCode.
                LogX.e(TAG, "unpack error", e);
                request.setErrorCode(HttpStatusCode.XMLPULLPARSER_EXCEPTION);
                return;
            }
        }
    }

    private static String post(HttpRequest request, String body, String authorization) throws IOException
    {
        // Each attempt opens a new connection to the request's global host URL, which the finally
        // block always disconnects.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getGlobalHostUrl()).openConnection();
        try
        {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (authorization != null)
            {
                conn.setRequestProperty("Authorization", authorization);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            request.setResponseCode(code);
            // Statuses of 400 and above carry their body on the error stream; getInputStream would
            // throw for them.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no body, and the reply is then an empty
            // string.
            if (in != null)
            {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;)
                {
                    reply.write(buf, 0, n);
                }
                in.close();
            }
            return reply.toString("UTF-8");
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * "Digest" (or "Time" for time-stamped requests) user=<userId>,nonce=<ms>,response=<hex
     * SHA-256 of "serviceToken:nonce">, from the signed-in account's service token; null without
     * one (the server then refuses with 401).
     */
    static String getAuthorization(Context context, HttpRequest request, String accountName)
    {
        HwAccount account = TextUtils.isEmpty(accountName) ? null
                : HwAccountManagerBuilder.getInstance(context).getHwAccount(accountName, BaseUtil.HWID_PACKAGE);
        if (account == null || TextUtils.isEmpty(account.getTokenOrST()))
        {
            LogX.e(TAG, "no service token for " + request.getRequestOpName());
            return null;
        }
        // The current time in milliseconds serves as the nonce, so two requests sent in different
        // milliseconds get different responses.
        String nonce = String.valueOf(System.currentTimeMillis());
        String scheme = request.getAuthorizationType() == HttpRequest.AUTH_TYPE_TIME ? "Time" : "Digest";
        return scheme + " user=" + account.getUserId() + ",nonce=" + nonce + ",response="
                + sha256Hex(account.getTokenOrST() + ":" + nonce);
    }

    static String sha256Hex(String text)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // Failures are rethrown unchecked, because SHA-256 and UTF-8 are both expected to be
            // present on the platform.
            throw new IllegalStateException(e);
        }
    }
}
