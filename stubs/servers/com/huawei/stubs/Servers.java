package com.huawei.stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Binds the stand-ins' servers. Each Robolectric sandbox loads the stand-ins anew, so a server
 * that an earlier sandbox left on the same address is stopped first (the JVM keeps one per
 * address in its system properties). An https server uses the key pair that the build makes
 * (system property stubs.keystore), which the test JVM trusts.
 */
public final class Servers {
    private Servers() {
    }

    public static HttpServer http(String host, int port) throws IOException {
        return keep(HttpServer.create(free(host, port), 0), host, port);
    }

    public static HttpsServer https(String host, int port) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(free(host, port), 0);
        char[] pass = "stubspass".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-key.jks"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return (HttpsServer) keep(server, host, port);
    }

    private static InetSocketAddress free(String host, int port) {
        Object old = System.getProperties().get(key(host, port));
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        return new InetSocketAddress(host, port);
    }

    private static HttpServer keep(HttpServer server, String host, int port) {
        System.getProperties().put(key(host, port), server);
        return server;
    }

    private static String key(String host, int port) {
        return "stubs.server." + host + ":" + port;
    }
}
