/*
 * Hands the feedback upload the platform's default TLS socket factory.
 */
package com.huawei.gateway.feedback;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the feedback upload: the platform's default one, so the server's certificate
 * is checked against the system's trusted authorities.
 */
public class SSLSocketFactoryExecutor {

    /** Never null: the platform always has a default factory. */
    public SSLSocketFactory getSSLSocketFactory() {
        // SSLSocketFactory.getDefault is declared to return SocketFactory, hence the cast.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
