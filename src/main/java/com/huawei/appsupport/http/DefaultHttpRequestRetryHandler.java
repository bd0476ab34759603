/*
 * Exposes httpclient's retry handler in this package, either with its defaults or with a chosen
 * retry count and a choice of whether requests already sent are retried.
 */
package com.huawei.appsupport.http;

/**
 * httpclient's retry handler: by default 3 retries of requests not yet sent.
 */
public class DefaultHttpRequestRetryHandler extends org.apache.http.impl.client.DefaultHttpRequestRetryHandler {

    public DefaultHttpRequestRetryHandler() {
        super();
    }

    public DefaultHttpRequestRetryHandler(int retryCount, boolean requestSentRetryEnabled) {
        super(retryCount, requestSentRetryEnabled);
    }
}
