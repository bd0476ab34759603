/*
 * Sends a string body by HTTP POST through one Apache HttpClient with 30-second connect and read
 * timeouts, and lets ProxyUtil add a proxy on non-Wi-Fi networks first. post returns the HTTP
 * status code and appends the UTF-8 decoded reply to the caller's buffer; small fixed codes stand
 * for failures.
 */
package com.huawei.gateway.update.util;

import android.content.Context;
import android.text.TextUtils;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient and Post methods
 * 
 */
public class HttpClientUtil {

	/**
	 * url是空 返回1
	 */
	private static final int URL_IS_EMPTY = 1;
	/**
	 * httpResponse是空 返回1
	 */
	private static final int HTTPRSP_IS_NULL = 1;
	/**
	 * HTTP 请求异常 返回-2
	 */
	private static final int HTTPRSP_ERROR = -2;
	private Context mContext;

	/**
	 * One client per instance is reused by every post, and a proxy applied by ProxyUtil goes into
	 * its params and stays there for later posts.
	 */
	private HttpClient httpClient;

	public HttpClientUtil(Context context) {
		this.mContext = null;
		this.httpClient = null;

		this.mContext = context;
		this.httpClient = new DefaultHttpClient();

		// Both the connect timeout and the socket-read timeout are 30000 ms.
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30000);

	}

	/**
	 * 向服务器发送Post报文
	 * @param url 访问网址
	 * @param httpheader 设置httpheader
	 * @param sendContent 发送内容
	 * @param backContent 返回内容
	 * @return int http code
	 */
	public int post(String url, Map<String, String> httpheader,
			String sendContent, StringBuffer backContent) {
		// 判断url 是否为空
		if (TextUtils.isEmpty(url)) {
			// This is the same value 1 as HTTPRSP_IS_NULL, so the code alone cannot tell an empty
			// URL from a missing response.
			return URL_IS_EMPTY;
		}

		HttpPost httpPost = new HttpPost(url);

		ProxyUtil proxyo = new ProxyUtil(mContext);
		proxyo.setHttpProxy(httpPost, httpClient);

		// 判断httpheader 是否为空
		if (null != httpheader && httpheader.size() > 0) {
			// 设置httpheader
			Set<Entry<String, String>> tmpHeaderSet = httpheader.entrySet();
			for (Entry<String, String> tmpItem : tmpHeaderSet) {
				String key = tmpItem.getKey();
				String value = tmpItem.getValue();
				httpPost.setHeader(key, value);
			}
		}
		String tmpContent = null;
		HttpResponse httpResponse = null;
		try {
			// A null body sends a POST with no entity. StringEntity(String) uses the library's
			// default ISO-8859-1, while the reply is decoded as UTF-8.
			if (null != sendContent) {
				StringEntity stringEntity = new StringEntity(sendContent);
				httpPost.setEntity(stringEntity);
			}
			// 发起请求并等待响应
			httpResponse = httpClient.execute(httpPost);
			tmpContent = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		} catch (UnknownHostException unknowHostExc) {
			// An unknown host returns -2. Other exceptions are only printed: a failure after
			// execute still returns the real status with nothing appended, and a failure before it
			// returns 1.
			return HTTPRSP_ERROR;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Consuming the entity releases the connection so the shared client can serve the next
			// post.
			if (httpResponse != null && httpResponse.getEntity() != null) {
				try {
					httpResponse.getEntity().consumeContent();
				} catch (Exception resExc) {
					resExc.printStackTrace();
				}
			}
		}
		// 判断httpResponse是否为空
		if (null == httpResponse) {
			return HTTPRSP_IS_NULL;
		}

		if (null != backContent) {
			if (null != tmpContent) {
				backContent.append(tmpContent);
			}
		}

		return httpResponse.getStatusLine().getStatusCode();

	}

}
