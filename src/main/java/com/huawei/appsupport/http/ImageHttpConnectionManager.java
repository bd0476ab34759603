/*
 * Builds one process-wide pooled HTTP setup for image downloads. The first getInstance call runs
 * init, which copies the static limits and timeouts into a shared HttpParams and adds a WAP proxy
 * when the network needs one. It also registers http on port 80 and https on 443 and creates a
 * ThreadSafeClientConnManager. Every later getHttpClient call wraps that same pool and params in a
 * new DefaultHttpClient with its own keep-alive rule and a retry handler. The static setters only
 * matter before the first getInstance, because init reads their values once.
 */
package com.huawei.appsupport.http;

import android.content.Context;

import com.huawei.appsupport.http.impl.CustomSSLSocketFactory;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.NetworkUtil;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class ImageHttpConnectionManager {

    private static final String TAG = "HttpConnectionManager";

    /**
     * apache httpclient connection pool object
     */
    private static ClientConnectionManager connectionManager;

    /**
     * singleton
     */
    private static ImageHttpConnectionManager instance = null;

    /**
     * this httpParams be prepared for creating HttpClient
     */
    private static HttpParams httpParams;

    /**
     * most connection number limit
     */
    private static int MAX_TOTAL_CONNECTIONS = 50;

    /**
     *timeout while waiting fo idle connection from poll
     */
    private static int WAIT_TIMEOUT = 6000; 

    /**
     * most connection number limit for each route(each site in device)
     */
    private static int MAX_ROUTE_CONNECTIONS = 12;

    /**
     * http connect timeout (ms)
     */
    private static int CONNECT_TIMEOUT = 3000; 

    /**
     *http read timeout(ms)
     */
    private static int READ_TIMEOUT = 6000; 

    /**
     * Like the other setters here, this changes only the static value; it reaches the pool only if
     * called before getInstance runs init, and a later change does not touch the params already
     * built.
     */
    public static void setReadTimeout(int readTimeout) {
        READ_TIMEOUT = readTimeout;
    }

    public static void setConnectTimeout(int connectTimeout) {
        CONNECT_TIMEOUT = connectTimeout;
    }

    public static void setMaxRouteConnections(int maxRouteConnections) {
        MAX_ROUTE_CONNECTIONS = maxRouteConnections;
    }

    public static void setWaitTimeout(int wait_Timeout) {
        WAIT_TIMEOUT = wait_Timeout;
    }

    public static void setMaxTotalConnection(int maxTotalConnections) {
        MAX_TOTAL_CONNECTIONS = maxTotalConnections;
    }

    /**
     * Runs once per process from getInstance. It fills the static httpParams and connectionManager
     * that getClientConnectionManager and getHttpClient read later, and returns a fresh instance
     * that holds no state of its own.
     */
    private static ImageHttpConnectionManager init(Context context) {
        httpParams = new BasicHttpParams();

        /* Maximum number of connections allowed */
        ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);

        /*timeout when connection get from pool*/
        ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

        /* Sets connections per route. */
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);

        // Each route gets MAX_ROUTE_CONNECTIONS (12 by default) unless overridden below, while the
        // total over all routes stays capped at MAX_TOTAL_CONNECTIONS (50 by default).
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

        /* Sets test host. */
        HttpHost localhost = new HttpHost("localhost", 80);

        // Only the route to localhost on port 80 gets a per-route limit of 50, and it still shares
        // the total cap with every other route.
        connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);

        /* Sets timeout until a connection is established. */
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        // With the defaults, a connect may take 3000 ms, a socket read 6000 ms, and a wait for a
        // free pooled connection 6000 ms.
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

        // if wap use apn
        if (NetworkUtil.psIsWap(context)) {
            HttpHost proxy = NetworkUtil.getWapDefaultProxy();
            if (proxy != null) {
                if (DebugLog.isDebug()) {
                     DebugLog.d(TAG, "createHttpClient() set proxy.");
                }
                // The proxy goes into the shared params, so every client built by getHttpClient
                // routes through it; when no proxy is returned, connections stay direct.
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // keep host name verification on the custom ssl factory
        CustomSSLSocketFactory factory = CustomSSLSocketFactory.getSocketFactory();
        // Peer host names on https are checked against the certificate using Apache's
        // browser-compatible matching rules.
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        schemeRegistry.register(new Scheme("https", factory, 443));

        // A single thread-safe manager lets clients used from several threads share one pool under
        // the limits set above.
        connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        return new ImageHttpConnectionManager();
    }

    public ClientConnectionManager getClientConnectionManager() {
        return connectionManager;
    }

    public static ImageHttpConnectionManager getInstance(Context context) {
        // Lazy creation: the context is used only on the first call, for the WAP check, and is
        // ignored on every later call.
        if (instance == null) {
            instance = init(context);
        } 
        return instance;
    }

    /**
     * Each call returns a new client over the shared pool and params; the handler set below
     * retries a failed request up to 3 times, even after it was sent. domainName must not be null,
     * as it is compared on each response.
     */
    public HttpClient getHttpClient(final String domainName) {
        HttpClient httpclient = new DefaultHttpClient(connectionManager, httpParams);

        // keep alive strategy
        ((DefaultHttpClient) httpclient).setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                // Honor 'keep-alive' header
                HeaderElementIterator it = new BasicHeaderElementIterator(
                        response.headerIterator(HTTP.CONN_KEEP_ALIVE));
                // A Keep-Alive header element such as timeout=5 returns 5 * 1000 = 5000 ms; a
                // non-numeric value is skipped and the next element is tried.
                while (it.hasNext()) {
                    HeaderElement he = it.nextElement();
                    String param = he.getName();
                    String value = he.getValue();
                    if (value != null && param.equalsIgnoreCase("timeout")) {
                        try {
                            return Long.parseLong(value) * 1000;
                        } catch (NumberFormatException ignore) {
                            // ignore
                        }
                    }
                }
                // Without a usable timeout element, connections to the host equal to domainName
                // (case ignored) are kept 60 s and connections to any other host 30 s.
                HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                if(domainName.equalsIgnoreCase(target.getHostName())) {
                    // Keep alive for 60 seconds only
                    return 60 * 1000;
                } else {
                    // otherwise keep alive for 30 seconds
                    return 30 * 1000;
                }
            }
        });

        // retry times 3
        ((DefaultHttpClient) httpclient)
        .setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));

        return httpclient;
    }
}
