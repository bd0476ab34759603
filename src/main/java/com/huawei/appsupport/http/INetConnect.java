/*
 * Base for the app's HTTP connections: subclasses supply GET, form-parameter and body POST calls,
 * and this class gives them the shared pieces. A request uses a client from createHttpClient and
 * headers from addHeaders, may carry a gzipped body or form data, and has its answer read by
 * parseHttpResponse; closeHttp then releases it. On a carrier wap network the client goes through
 * the carrier proxy, and requests name the real host in X-Online-Host, taken from the static
 * domainUrl.
 */
package com.huawei.appsupport.http;

import android.content.Context;

import com.huawei.appsupport.http.impl.CustomSSLSocketFactory;
import com.huawei.appsupport.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 终端与服务器的通信接口，及各实现共用的请求、应答处理
 */
public abstract class INetConnect {

    private static final int CONNECT_TIMEOUT = 15 * 1000;

    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /** the server's domain, named to the carrier proxy on a wap network */
    private static String domainUrl = null;

    protected Context mContext;

    /**
     * The read timeout applied by createHttpClient for this instance; it affects only clients made
     * after it is set.
     */
    private int socketTimeout = SOCKET_TIMEOUT;

    public INetConnect(Context context) {
        mContext = context;
    }

    /**
     * Static, so one domain serves every instance; until it is set, no X-Online-Host header is
     * sent.
     */
    public static void setDomainUrl(String url) {
        domainUrl = url;
    }

    public void setSocketTimeoutTime(int timeout) {
        socketTimeout = timeout;
    }

    public abstract String doResponse(String url) throws NetConnectionException;

    public abstract String doPostResponse(String url, String body) throws NetConnectionException;

    public abstract String doResponse(String url, List<NameValuePair> params) throws NetConnectionException;

    /**
     * A client with a connection of its own: http on 80 and, when withSsl, https on 443 through
     * CustomSSLSocketFactory (otherwise the caller registers https); the carrier proxy on wap.
     */
    public static DefaultHttpClient createNewHttpClient(Context context, boolean withSsl) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        // The static client always gets the default 30 s read timeout; createHttpClient overrides
        // it per instance.
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        if (NetworkUtil.psIsWap(context)) {
            HttpHost proxy = NetworkUtil.getWapDefaultProxy();
            if (proxy != null) {
                // When no default proxy is known, the client connects directly, even on wap.
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        if (withSsl) {
            registry.register(new Scheme("https", CustomSSLSocketFactory.getSocketFactory(), 443));
        }
        // BasicClientConnectionManager holds a single connection, which the three-argument
        // closeHttp releases by shutting the manager down.
        return new DefaultHttpClient(new BasicClientConnectionManager(registry), params);
    }

    protected DefaultHttpClient createHttpClient(Context context) {
        DefaultHttpClient client = createNewHttpClient(context, true);
        // Replaces the read timeout on the client's own params; for example,
        // setSocketTimeoutTime(60000) gives a 60 s read limit.
        HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeout);
        return client;
    }

    protected void addHeaders(HttpRequestBase request) {
        // parseHttpResponse matches this by unzipping when the answer carries Content-Encoding
        // gzip.
        request.addHeader("Accept-Encoding", "gzip");
        if (request instanceof HttpPost) {
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        if (domainUrl != null && NetworkUtil.psIsWap(mContext)) {
            try {
                URL url = new URL(domainUrl);
                // getAuthority keeps both host and port, so a domain with an explicit port sends
                // host:port.
                request.addHeader("X-Online-Host", url.getAuthority());
            } catch (IOException e) {
                // no header for a malformed domain
            }
        }
    }

    /** body bytes gzipped, as the server reads request bodies */
    protected byte[] gzipRequestBody(String body) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(body.getBytes("UTF-8"));
        // Closing before toByteArray writes the gzip trailer; reading the bytes earlier would give
        // a truncated stream.
        gzip.close();
        return bos.toByteArray();
    }

    /** name=value pairs joined by '&', values UTF-8 encoded */
    protected String formatData(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only the value goes through StringCodec.encode2utf8; names are sent as given. An
            // empty list gives an empty string.
            sb.append(pair.getName()).append('=').append(StringCodec.encode2utf8(pair.getValue()));
        }
        return sb.toString();
    }

    /** the body of a 200 answer (gzip undone), null for any other status */
    protected String parseHttpResponse(HttpResponse response) throws IOException {
        // Every answer other than 200, redirects included, returns null without reading the body.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return null;
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            // The whole body is held in memory and decoded as UTF-8, whatever charset the answer
            // declares.
            return bos.toString("UTF-8");
        } finally {
            // Closing the gzip wrapper, when present, also closes the entity stream beneath it.
            in.close();
        }
    }

    protected String parseHttpPostResponse(HttpResponse response) throws IOException {
        // POST answers follow the same rules; being protected, this can be overridden on its own
        // by a subclass.
        return parseHttpResponse(response);
    }

    /** for a pooled client: the request is aborted, the pool stays */
    public static void closeHttp(HttpRequestBase request, HttpClient client) {
        if (request != null) {
            request.abort();
        }
    }

    /** for a client of its own: stream closed, request aborted, connection shut down */
    public static void closeHttp(InputStream in, HttpRequestBase request, HttpClient client) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        closeHttp(request, client);
        if (client != null) {
            // Shutdown closes the client's connection manager, so the client cannot be used
            // afterwards.
            client.getConnectionManager().shutdown();
        }
    }
}
