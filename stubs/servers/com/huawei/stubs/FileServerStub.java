// Stand-in for a download host (where the market's APKs and other files are fetched): serves
// byte contents by path over http on 127.0.0.1 (a free port), with "Range: bytes=a-" and
// "bytes=a-b" answered 206 + Content-Range, as download servers do.
package com.huawei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class FileServerStub {
    private static final int CHUNK = 8192;

    /** Requests answered, as "/path bytes=a-" (Range value, or "all"), for the tests. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Pause after each 8 KB sent, ms: a slow line, so a test can act mid-download. */
    public volatile int chunkDelayMs;
    /** When >= 0, a reply's connection is cut after this many bytes: a lost network. */
    public volatile long cutAfter = -1;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;
    private ExecutorService executor;

    /** Serves the files of a folder (args[0], default ".") on port args[1] (default 8000). */
    public static void main(String[] args) throws IOException {
        FileServerStub stub = new FileServerStub();
        Path dir = Paths.get(args.length > 0 ? args[0] : ".");
        try (Stream<Path> list = Files.list(dir)) {
            for (Path p : (Iterable<Path>) list.filter(Files::isRegularFile)::iterator) {
                stub.put("/" + p.getFileName(), Files.readAllBytes(p));
            }
        }
        stub.start(args.length > 1 ? Integer.parseInt(args[1]) : 8000);
        System.out.println("file stand-in on http://127.0.0.1:" + stub.port());
    }

    public FileServerStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    /** On a named host's loopback address (stubs/servers/hosts), e.g. 127.0.0.7:80 for the companion apps. */
    public FileServerStub start(String host, int port) throws IOException {
        server = Servers.http(host, port);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void put(String path, byte[] data) {
        files.put(path, data);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + (range == null ? "all" : range));
        byte[] data = files.get(path);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long from = 0;
        long to = data.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only one range, as bytes=a- or bytes=a-b, is read here. A standard HTTP server
            // answers a suffix range such as bytes=-500 with the last 500 bytes, but here
            // Long.parseLong throws on its empty first part. A list such as bytes=0-1,5-6 also
            // throws, on "1,5".
            String[] ab = range.substring(6).split("-", -1);
            from = Long.parseLong(ab[0]);
            if (!ab[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(ab[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        long length = to - from + 1;
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        long sent = 0;
        try {
            while (sent < length) {
                long cut = cutAfter;
                if (cut >= 0 && sent >= cut) {
                    break;
                }
                int n = (int) Math.min(CHUNK, length - sent);
                out.write(data, (int) (from + sent), n);
                out.flush();
                sent += n;
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
