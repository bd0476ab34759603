/*
 * Reads the system proxy host and port through android.net.Proxy and applies them in one of three
 * ways: onto an Apache client's params for a request, as a java.net.Proxy for an
 * HttpURLConnection, or onto a freshly built DefaultHttpClient. setHttpProxy applies the proxy on
 * any active network other than Wi-Fi, while getHttpURLConnection and getHttpClient apply it only
 * on TYPE_MOBILE. Each method asks ConnectivityManager for the active network at call time.
 */
package com.huawei.gateway.update.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.huawei.gateway.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP proxy class
 * 
 */
public class ProxyUtil {
	private static String TAG = "ProxyUtil";
	private Context mContext;

	public ProxyUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Determine whether to use the agent,If you use the agent to set up http
	 * parameters
	 * 
	 * @param httpPost
	 * @param httpClient
	 */
	public void setHttpProxy(HttpRequest httpPost, HttpClient httpClient) {
		// Proxy.getPort returns -1 when no proxy is set.
		String apn = getProxyHost();
		int port = getProxyPort();
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMan.getActiveNetworkInfo();
		// With no active network, or on Wi-Fi, the request is left without a proxy.
		if (ni != null) {
			if (ni.getType() != ConnectivityManager.TYPE_WIFI) {
				// A proxy is applied only when the host is non-empty and the port is not -1.
				if (null != apn && apn.length() > 0 && -1 != port) {
					HttpParams params = httpClient.getParams();
					// Written into the client's shared params, so the proxy stays set for later
					// requests on the same client, even after a switch to Wi-Fi; the same params
					// object is also attached to the request.
					ConnRouteParams.setDefaultProxy(params, new HttpHost(
							getProxyHost(), getProxyPort()));
					httpPost.setParams(params);
				}
			}
		}
	}

	public String getProxyHost() {
		String host = Proxy.getHost(mContext);

		return host;
	}

	public int getProxyPort() {
		int port = Proxy.getPort(mContext);
		return port;
	}

	public HttpURLConnection getHttpURLConnection(String urlstr) {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(urlstr);

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this dereference
			// throws; the catch below logs it and the method returns null.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				ProxyUtil myProxy = new ProxyUtil(mContext);
				String proxyHost = myProxy.getProxyHost();
				int proxyPort = myProxy.getProxyPort();
				LogUtil.i(TAG, "proxy begin ------------------------------------");
				LogUtil.i(TAG, "host:" + proxyHost);
				LogUtil.i(TAG, "port:" + proxyPort);
				// A null host or a port of -1 means no proxy is configured.
				if (null == proxyHost || -1 == proxyPort) {
					// 代理host或代理port为空，直连URL
					urlConn = (HttpURLConnection) url.openConnection();
				} else {
					// 使用代理，URL经过代理
					InetSocketAddress addr = new InetSocketAddress(proxyHost,
							proxyPort);
					java.net.Proxy proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP, addr);
					urlConn = (HttpURLConnection) url.openConnection(proxy);
				}
			} else {
				// 网络类型不是手机网络，直连URL
				urlConn = (HttpURLConnection) url.openConnection();
			}
			// openConnection only configures the connection; nothing is sent until the caller
			// connects.
			urlConn.setRequestProperty("connection", "Keep-Alive");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "getHttpURLConnection()" + e.getMessage());
		}
		return urlConn;
	}

	public HttpClient getHttpClient() {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();

			// Redirects are followed, and both timeouts are 30000 ms, as in HttpClientUtil.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpClientParams.setRedirecting(httpParams, true);

			// disable expect-continue handshake
			HttpProtocolParams.setUseExpectContinue(httpParams, false);

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			// As above, no active network throws inside the try; here the catch still returns the
			// client, just without a proxy.
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				ProxyUtil myProxy = new ProxyUtil(mContext);
				String proxyHost = myProxy.getProxyHost();
				int proxyPort = myProxy.getProxyPort();
				if (null == proxyHost || -1 == proxyPort) {
					// 直连
					return httpClient;
				} else {
					HttpHost httpProxy = new HttpHost(proxyHost, proxyPort);
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
							httpProxy);
					// 代理连接
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpClient;
	}

}
