package com.huawei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the social networks the check-up is shared to (http on 127.0.0.8:80, host
 * share.example through stubs/servers/hosts): POST /<network>/share with the form
 * "text=...&image=<base64>". It stores each post that has a text and answers {"id":n} (n: the
 * post's number); a post without a text gets 400.
 */
public class SocialStub {
    /** A stored post: the network, its text and its image (null: none). */
    public static class Post {
        public final String network;
        public final String text;
        public final byte[] image;

        Post(String network, String text, byte[] image) {
            this.network = network;
            this.text = text;
            this.image = image;
        }
    }

    public final List<Post> posts = new CopyOnWriteArrayList<Post>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new SocialStub().start();
        System.out.println("social-network stand-in on http://127.0.0.8:80");
    }

    public void start() throws IOException {
        server = Servers.http("127.0.0.8", 80);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = MarketStub.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
        String text = form.getOrDefault("text", "");
        byte[] reply = new byte[0];
        if (!text.isEmpty()) {
            String image = form.get("image");
            synchronized (this) {
                posts.add(new Post(ex.getRequestURI().getPath().split("/")[1], text,
                        image == null ? null : Base64.getDecoder().decode(image)));
                reply = ("{\"id\":" + posts.size() + "}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(reply.length > 0 ? 200 : 400, reply.length > 0 ? reply.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }
}
