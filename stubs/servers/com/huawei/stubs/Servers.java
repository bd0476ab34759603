package com.huawei.stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Binds the stand-ins' servers. Each Robolectric sandbox loads the stand-ins anew, so a server
 * that an earlier sandbox left on the same address is stopped first (the JVM keeps one per
 * address in its system properties).
 */
public final class Servers {
    private Servers() {
    }

    public static HttpServer http(String host, int port) throws IOException {
        return (HttpServer) keep(HttpServer.create(free(host, port), 0), host, port);
    }

    public static HttpsServer https(String host, int port) throws IOException {
        return (HttpsServer) keep(HttpsServer.create(free(host, port), 0), host, port);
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
