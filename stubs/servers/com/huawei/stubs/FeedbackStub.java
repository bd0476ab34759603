package com.huawei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the feedback server (https on 127.0.0.4:443, host feedback.example through
 * stubs/servers/hosts). It splits the multipart body, stores each submission in a numbered folder
 * below the one it is given (each text field under its name, each file part as name-filename), and
 * answers {"status":0} when the required fields are there, else {"status":1}.
 */
public class FeedbackStub {
    static final String[] REQUIRED = { "deviceType", "sysVersion", "deviceID", "question", "questionType", "versionID" };

    private final File folder;
    private final AtomicInteger count = new AtomicInteger();
    private HttpsServer server;

    public FeedbackStub(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new FeedbackStub(new File(args.length > 0 ? args[0] : "feedback")).start();
        System.out.println("feedback stand-in on https://127.0.0.4:443");
    }

    public void start() throws Exception {
        server = Servers.https("127.0.0.4", 443);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The folder of the n-th submission (1, 2, ...). */
    public File submission(int n) {
        return new File(folder, String.valueOf(n));
    }

    public int submissions() {
        return count.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, byte[]> parts = type == null || !type.contains("boundary=") ? new LinkedHashMap<String, byte[]>()
                : split(body, type.substring(type.indexOf("boundary=") + 9).trim());
        boolean complete = true;
        for (String name : REQUIRED) {
            complete &= parts.containsKey(name) && parts.get(name).length > 0;
        }
        synchronized (this) {
            File dir = submission(count.get() + 1);
            dir.mkdirs();
            for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                Files.write(new File(dir, part.getKey()).toPath(), part.getValue());
            }
            count.incrementAndGet();
        }
        byte[] reply = ("{\"status\":" + (complete ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Parts by name: a text field under its name, a file part as "name-filename". */
    static Map<String, byte[]> split(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headStart = start + marker.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, marker, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            parts.put(file == null ? name : name + "-" + file, value);
            start = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
