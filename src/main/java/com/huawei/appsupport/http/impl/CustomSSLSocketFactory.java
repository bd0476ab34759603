/*
 * Provides one shared https socket factory for createNewHttpClient; it is built under the class
 * lock on the first request and reused by every client after that.
 */
package com.huawei.appsupport.http.impl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https sockets trusting the platform's default trust store (no trust store of its own), with
 * the browser compatible host name check. Only the (KeyStore) constructor is used: it is there
 * both in the platform's org.apache.http and in httpclient 4.x.
 */
@SuppressWarnings("deprecation")
public class CustomSSLSocketFactory extends SSLSocketFactory {

    private static CustomSSLSocketFactory instance = null;

    private CustomSSLSocketFactory(KeyStore truststore) throws GeneralSecurityException {
        super(truststore);
    }

    public static synchronized CustomSSLSocketFactory getSocketFactory() {
        if (instance == null) {
            try {
                instance = new CustomSSLSocketFactory(null);
            } catch (GeneralSecurityException e) {
                // A TLS setup failure surfaces as an unchecked IllegalStateException, and instance
                // stays null, so a later call tries again.
                throw new IllegalStateException(e);
            }
            instance.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        return instance;
    }
}
