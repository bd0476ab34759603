/*
 * Picks the INetConnect implementation for a requested type, always storing the domain URL through
 * INetConnect.setDomainUrl first, whatever the type.
 */
package com.huawei.appsupport.http;

import android.content.Context;

import com.huawei.appsupport.http.impl.AndroidNetConnectImpl;
import com.huawei.appsupport.http.impl.HttpNetConnectImpl;
import com.huawei.appsupport.utils.DebugLog;

public class NetConnectFactory {
    public static final String TAG = "NetConnectFactory";

    /**
     * 
     * a builder of NetConnect instance
     * @param type networkType
     * @param context Application context
     * @param domainurl domain url
     * @return a implementation instance of INetConnect
     */
    public static INetConnect getNetConnect(String type, Context context, String domainurl) {
        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, ":getNetConnect(type = " + type);
        }

        INetConnect.setDomainUrl(domainurl);
        // Only "http", in any case, selects HttpNetConnectImpl. "android", "https", an unknown
        // value or null all get AndroidNetConnectImpl. A null type raises no exception because the
        // constant is the receiver of equalsIgnoreCase.
        if (NetType.NETCONNECT_TYPE_HTTP.equalsIgnoreCase(type)) {
            return new HttpNetConnectImpl(context);
        } else if (NetType.NETCONECT_TYPE_ANDROID.equalsIgnoreCase(type)) {
            return new AndroidNetConnectImpl(context);
        } else {
            return new AndroidNetConnectImpl(context);
        }
    }

    /**
     * 通迅方协议
     *
     */
    public static final class NetType {
        public static String NETCONNECT_TYPE_HTTP = "http";
        public static String NETCONNECT_TYPE_HTTPS = "https";
        public static String NETCONECT_TYPE_ANDROID = "android";
    }
}
