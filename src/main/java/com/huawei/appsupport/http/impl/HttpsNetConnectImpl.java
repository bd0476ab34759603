/*
 * Sends an HTTPS GET and returns the parsed response text. The client's "https" scheme is backed
 * by CustomSSLSocketFactory on port 8443, with a 5000 ms connect timeout and a 10000 ms read
 * timeout. Unlike the HTTP variant, the URL is used as given, with no preference rewrite, and
 * empty responses are not recorded.
 */
package com.huawei.appsupport.http.impl;

import android.content.Context;

import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.utils.DebugLog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpsNetConnectImpl  extends INetConnect {
	/**
	 * Default port of the registered "https" scheme, so an https URL without an explicit port
	 * connects to 8443.
	 */
	private static final int PORT = 8443;
	private static final int connectTimeout = 5000;
	private static final int readTimeout = 10000;

	public HttpsNetConnectImpl(Context context) {
		super(context);
	}

	/**
	 * 用指定端口发https请求
	 */
	@Override
	public String doResponse(String url) throws NetConnectionException {
		HttpGet getRequest = null;
		HttpResponse hrResponse = null;
		HttpClient client = null;
		String strResoponse = null;
		if(DebugLog.isDebug())
			DebugLog.d("INetConnect", ":url:"+url);
		try {
			// The client and its timeouts are created anew for each call, and nothing is reused
			// between requests.
			client = makeHttpsClient(PORT);
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, readTimeout);
			getRequest = new HttpGet(url);
			addHeaders(getRequest);
			// Failures in building the client, executing the request or parsing are all wrapped in
			// NetConnectionException, and the finally block still closes the request and client.
			hrResponse = client.execute(getRequest);
			// 解析数据
			strResoponse = parseHttpResponse(hrResponse);
		} catch (Exception e) {
			if (DebugLog.isDebug())
				DebugLog.e("INetConnect", e.getMessage());
			throw new NetConnectionException(e.getMessage(),e.getCause());
		} finally {
			// If makeHttpsClient throws, client is still null here, and casting null succeeds
			// without an exception.
			closeHttp(null, getRequest, (DefaultHttpClient)client);
		}
		return strResoponse;
	}
	
	/**
	 * 创建https客户端
	 */
	private HttpClient makeHttpsClient(int port){
    	final CustomSSLSocketFactory sf = CustomSSLSocketFactory.getSocketFactory();
	    // Registering under the name "https" replaces any scheme of that name already in this
	    // client's registry.
	    final Scheme sch = new Scheme("https",sf, port);
	    HttpClient client = createHttpClient(mContext);
    	client.getConnectionManager().getSchemeRegistry().register(sch);
    	return client;
    }

	@Override
	public String doPostResponse(String url, String data)
			throws NetConnectionException {
		return null;
	}

	@Override
	public String doResponse(String url, List<NameValuePair> nvps)
			throws NetConnectionException {
		return null;
	}
}
