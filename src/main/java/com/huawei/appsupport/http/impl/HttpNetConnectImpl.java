/*
 * Sends POST requests through the client built by the base class and returns the parsed response
 * text. Each method first rewrites the URL through AndroidNetConnectImpl.getUrl using the
 * "backupips" preferences. It then builds the request, adds the shared headers, executes it and
 * parses the reply. Any Exception is rethrown as NetConnectionException, and the finally block
 * passes the request and client to closeHttp whether the call succeeded or not. A null or blank
 * result sets "interfaceFlag" to true in the same preferences store.
 */
package com.huawei.appsupport.http.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.appsupport.http.DefaultHttpRequestRetryHandler;
import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.utils.DebugLog;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpNetConnectImpl extends INetConnect {

	public static final String TAG = "HttpNetConnectImpl";
	
	public static final String NET_CONNECT_EXCEPTION = "Net Connect Exception";
	
	/**
	 * Set as the user agent only by the form-parameter doResponse overload.
	 */
	private static final String USER_AGENT = "Android/HuaweiMarket";

	public HttpNetConnectImpl(Context context) {
		super(context);
	}
	
	@Override
	public String doResponse(String url) throws NetConnectionException{
		// The same preferences object serves the URL rewrite before the request and the
		// interfaceFlag write after it.
		SharedPreferences sp = mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE);
		url = AndroidNetConnectImpl.getUrl(sp, url);
		String strResoponse = null;
		DefaultHttpClient httpclient = null;
		HttpResponse httpResponse = null;
		HttpPost postRequest = null;
		try {
			//创建server url 对象
			httpclient = createHttpClient(mContext);
			// This overload sets no entity, so the request carries only the URL and the headers.
			postRequest = new HttpPost(url);
			addHeaders(postRequest);
			//发起请求
			httpResponse = httpclient.execute(postRequest);
			//解析数据
			strResoponse = parseHttpResponse(httpResponse);
			
		} catch (Exception e) {
			// The log line is written only when DebugLog.isDebug() is true, but the
			// NetConnectionException is thrown either way, so the flag check below is skipped on
			// failure.
			if(DebugLog.isDebug())
				DebugLog.e(TAG, e.getMessage());
			throw new NetConnectionException(e.getMessage(),e.getCause());
		}
		finally {
			closeHttp(null, postRequest, httpclient);
		}
		// Reached only after a successful parse; commit() writes synchronously, so the flag is
		// stored before the empty result is returned.
		if(strResoponse==null || strResoponse.trim().length() == 0){
			sp.edit().putBoolean("interfaceFlag", true).commit();
		}
		return strResoponse;
	}

	@Override
	public String doResponse(String url, List<NameValuePair> nvps) throws NetConnectionException{
		SharedPreferences sp = mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE);
		url = AndroidNetConnectImpl.getUrl(sp, url);
		HttpResponse httpResponse = null;
		String strResoponse = null;
		HttpPost postRequest = null;
		DefaultHttpClient httpclient = null;
		try {
			//创建server url 对象
			postRequest = new HttpPost(url);
			// The pairs become one string and then the body bytes; the entity length is their byte
			// count, so 120 bytes give a length of 120.
			String srcStr = formatData(nvps);
			byte[] serDatas = gzipRequestBody(srcStr);
		    InputStreamEntity reqEntity = new InputStreamEntity(
					new ByteArrayInputStream(serDatas), serDatas.length);

			postRequest.setEntity(reqEntity);
			addHeaders(postRequest);

			// 发起请求
			httpclient = createHttpClient(mContext);
			// Only this overload sets limits on its client: 5000 ms to connect, 10000 ms to wait
			// for data, this user agent, and a retry handler built with (3, true).
			HttpParams params = httpclient.getParams();
	        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
	        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
	        HttpProtocolParams.setUserAgent(params, USER_AGENT);
	        // 设置超时重试机制
	        DefaultHttpRequestRetryHandler retryhandler = new DefaultHttpRequestRetryHandler(3, true);
	        httpclient.setHttpRequestRetryHandler(retryhandler);
			httpResponse = httpclient.execute(postRequest);
			//解析数据
			strResoponse = parseHttpResponse(httpResponse);
		} catch (Exception e) {
			if(DebugLog.isDebug())
				DebugLog.e(TAG, e.toString());
			throw new NetConnectionException(e.getMessage(),e.getCause());
		}
		finally {
			closeHttp(null, postRequest, httpclient);
		}
		if(strResoponse==null || strResoponse.trim().length() == 0){
			sp.edit().putBoolean("interfaceFlag", true).commit();
		}
		return strResoponse;
	}

	@Override
	public String doPostResponse(String url, String nvps) throws NetConnectionException{
		SharedPreferences sp = mContext.getSharedPreferences("backupips", Context.MODE_PRIVATE);
		url = AndroidNetConnectImpl.getUrl(sp, url);
		String strResoponse = null;
		HttpPost postRequest = null;
		HttpResponse httpResponse = null;
		DefaultHttpClient httpclient = null;
		// "&code=0500" is appended to the given string before it becomes the body. For example,
		// "id=7" becomes "id=7&code=0500", and an empty string gives "&code=0500".
		try {
			//创建server url 对象
			postRequest = new HttpPost(url);
			//设置参数
			String  srcStr = nvps + "&" + "code" + "=" + "0500";
			byte[] serDatas = gzipRequestBody(srcStr);
			InputStreamEntity reqEntity = new InputStreamEntity(
					new ByteArrayInputStream(serDatas), serDatas.length);
			postRequest.setEntity(reqEntity);
			addHeaders(postRequest);

			// 发起请求
			httpclient = createHttpClient(mContext);
			// This overload parses with parseHttpPostResponse instead of parseHttpResponse and
			// sets no timeouts or retry handler of its own.
			httpResponse = httpclient.execute(postRequest);
			//解析数据
			strResoponse = parseHttpPostResponse(httpResponse);
		} catch (Exception e) {
			if(DebugLog.isDebug())
				DebugLog.e(TAG, e.toString());
			throw new NetConnectionException(e.getMessage(),e.getCause());
		}
		finally {
			closeHttp(null, postRequest, httpclient);
		}
		if(strResoponse==null || strResoponse.trim().length() == 0){
			sp.edit().putBoolean("interfaceFlag", true).commit();
		}
		return strResoponse;
	}
}
