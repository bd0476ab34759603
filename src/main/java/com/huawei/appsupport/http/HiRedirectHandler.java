/*
 * Rewrites a redirect's Location header through StringCodec.encodingURL before the default handler
 * parses it into a URI, so characters that are not escaped do not break the parsing.
 */
package com.huawei.appsupport.http;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 302转向处理：Location中未编码的字符（空格、中文文件名）先编码再转向
 */
@SuppressWarnings("deprecation")
public class HiRedirectHandler extends DefaultRedirectHandler {

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        Header location = response.getFirstHeader("Location");
        // Without a Location header, the default handler reports the missing header itself.
        if (location != null) {
            response.setHeader("Location", StringCodec.encodingURL(location.getValue()));
        }
        return super.getLocationURI(response, context);
    }
}
