/*
 * Sends GET and POST requests with a client from the superclass, falling back to a backup host
 * stored in the "backupips" shared preferences. Before each request getUrl swaps in that host when
 * the "interfaceFlag" preference is true. A request that completes with a null or blank body sets
 * the flag, so later requests from any instance in the app go to the backup host. Failures of any
 * kind are rethrown as NetConnectionException, and the request and client are closed in every
 * case. The NameValuePair overload formats the pairs and sends them as a POST.
 */
package com.huawei.appsupport.http.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.utils.DebugLog;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidNetConnectImpl extends INetConnect {
    public static final String TAG = "AndroidNetConnectImpl";

    public static final String NetConnection = "Net Connect Exception";

    public AndroidNetConnectImpl(Context context) {
        super(context);
    }

    /**
     * @param servletURI servlet URI
     * @return string responded from server
     */
    @Override
    public String doResponse(String servletURI) throws NetConnectionException {
        String url = servletURI;
        SharedPreferences sp = null;
        DefaultHttpClient httpCilent = null;
        HttpGet request = null;
        String strResoponse = null;
        sp = mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE);
        url = getUrl(sp, servletURI);
        httpCilent = createHttpClient(mContext);

        try {
            // Appends code=0500 with '&', so the URL is expected to already carry a query string;
            // this applies after any backup-host swap.
            url += "&" + "code" + "=" + "0500";
            request = new HttpGet(url);
            addHeaders(request);
            HttpResponse response = httpCilent.execute(request);
            strResoponse = parseHttpResponse(response);

        } catch (UnknownHostException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            // All three catch blocks act alike. The new exception keeps the caught exception's
            // message, and as cause text the string of that exception's own cause, or "" when it
            // has none.
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } catch (Throwable e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } finally {
            // Runs on success and on failure, so the request and client are released before the
            // empty-response check below.
            closeHttp(null, request, httpCilent);
        }

        // Reached only when no exception was thrown; a blank body marks the main host as failing,
        // and this class only ever sets the flag to true.
        if (strResoponse == null || strResoponse.trim().length() == 0) {
            sp.edit().putBoolean("interfaceFlag", true).commit();
        }
        return strResoponse;
    }

    /**
     * @param servletURI servlet URI
     * @param params request body
     * @return string responded from server
     */
    @Override
    public String doPostResponse(String servletURI,String params) throws NetConnectionException {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "tagtag:doPostResponse() start =" + System.currentTimeMillis());
        }
        String url = servletURI;
        SharedPreferences sp = null;
        DefaultHttpClient httpCilent = null;
        HttpPost request = null;
        String strResoponse = null;
        sp = mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE);
        url = getUrl(sp, servletURI);
        httpCilent = createHttpClient(mContext);

        try {
            request = new HttpPost(url);
            addHeaders(request);
            // The body sent is the byte array that gzipRequestBody returns for params, and its
            // length is the declared content length.
            byte[] buf = gzipRequestBody(params);
            InputStreamEntity isEntity = new InputStreamEntity(new ByteArrayInputStream(buf), buf.length);
            request.setEntity(isEntity);
                
            HttpResponse response = httpCilent.execute(request);
            strResoponse = parseHttpPostResponse(response);
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, "AndroidNetConnectImpltagtag:doPostResponse() end ="
                        + System.currentTimeMillis());
            }
        } catch (UnknownHostException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } catch (Throwable e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
            throw new NetConnectionException(e.getMessage(), e.getCause());
        } finally {
            closeHttp(null, request, httpCilent);
        }

        if (strResoponse == null || strResoponse.trim().length() == 0) {
            sp.edit().putBoolean("interfaceFlag", true).commit();
        }
        return strResoponse;
    }
    
    @Override
    public String doResponse(String servletURI,List<NameValuePair> params) throws NetConnectionException {
        // A null list returns "" without any request; otherwise formatData turns the pairs into
        // one string that is posted to servletURI.
        if (params != null) {
            String jsonData = formatData(params);
            return  doPostResponse(servletURI, jsonData);
        }
        return "";
    }

    /**
     *
     * @param sp SharedPreferences instance
     * @param url current url
     * @return backup domain url if the backup flag is set, otherwise the given url
     */
    public static String getUrl(SharedPreferences sp, String url) {
        // Without the flag, or with a null or blank interfaceHttp, the URL is returned unchanged.
        boolean backupFlag = sp.getBoolean("interfaceFlag", false);
        String sURL = url;
        if (backupFlag) {
            String interfaceHttp = sp.getString("interfaceHttp", null);
            if (interfaceHttp != null && interfaceHttp.trim().length() > 0) {
                try {
                    URL urlTmp = new URL(url);
                    // getFile returns the path plus query, so only scheme, host and port are
                    // replaced. For a URL whose file is /p?x=1, the result is interfaceHttp
                    // followed by /p?x=1.
                    sURL = interfaceHttp + urlTmp.getFile();
                } catch (MalformedURLException e) {
                    // A URL that java.net.URL cannot parse is logged and returned unchanged.
                    if (DebugLog.isDebug()) {
                        DebugLog.e(TAG, e.toString());
                    }
                }
            }
        }
        return sURL;
    }
}
