// Stand-in for the companion app's site (consumer.huawei.com, 127.0.0.7:80 through stubs/servers/hosts):
// its version page (an XML declaration, then <android><url> naming the APK) and the APK itself.
package com.huawei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompanionStub {
    static final String PAGE = "/minisite/mobilewifiapp/apk/version-information";
    static final String APK = "/minisite/mobilewifiapp/apk/HiLink.apk";

    /** Paths asked for (for the tests). */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The APK's bytes (a zip's magic, then filler). */
    public volatile byte[] apk = apk(300 * 1024);
    private HttpServer server;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        new CompanionStub().start();
        System.out.println("companion-app site stand-in on http://127.0.0.7:80" + PAGE);
    }

    public void start() throws IOException {
        server = Servers.http("127.0.0.7", 80);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        byte[] out;
        if (PAGE.equals(path)) {
            out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versions><android><version>2.1.0</version>"
                    + "<url>http://consumer.huawei.com" + APK + "</url></android></versions>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        } else if (APK.equals(path)) {
            out = apk;
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] apk(int size) {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 0x5a);
        data[0] = 'P';
        data[1] = 'K';
        data[2] = 3;
        data[3] = 4;
        return data;
    }
}
