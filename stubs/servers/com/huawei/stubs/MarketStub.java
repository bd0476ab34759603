// Stand-in for the app market's store API on 127.0.0.3:8080 (hispaceclt.hicloud.com,
// market.example): POST <any path>/api/storeApi and /api/secretStoreApi, bodies gzipped
// "k=v&...&nsp_key=sign" forms. The sign (HMAC-SHA1 or -SHA256 of the body, keyed with
// md5hex(userId + ts + "&")) is checked: a wrong one gets 403. client.front hands out a "sign"
// made from the device and time it is sent (userId, ts) with market.json's signKey; a call that
// carries a "sign" (diffUpgrade: in its json) gets {"rtnCode":1} unless it is one handed out.
// Replies are JSON picked by the "method" parameter: a handler registered with on(), else the
// fixed reply in market.json "replies", else the built-in search, comment, favourite, update and
// router-market handlers below.
// GET /files/<name> serves the catalogue's icons and screenshots (.jpg) and APKs.
package com.huawei.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MarketStub {
    static final String FILES = "/files/";
    static final String FILES_URL = "http://market.example:8080" + FILES;
    /** The parameters of each call answered (secret calls: decrypted), for the tests. */
    public final List<Map<String, String>> calls = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, Function<Map<String, String>, String>> handlers =
            new HashMap<String, Function<Map<String, String>, String>>();
    private JsonObject data;
    /** comments by app id, favourite app ids by account id */
    private final Map<String, JsonArray> comments = new HashMap<String, JsonArray>();
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
    /** the signs client.front handed out */
    private final Set<String> signs = new HashSet<String>();
    private HttpServer server;
    private ExecutorService executor;
    private static MarketStub shared;

    /** The market stand-in of the tests: started on first use, reset on each later one. */
    public static synchronized MarketStub shared() throws IOException {
        if (shared == null) {
            shared = new MarketStub();
            shared.start();
        } else {
            shared.reset();
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        new MarketStub().start();
        System.out.println("market stand-in on http://127.0.0.3:8080");
    }

    public synchronized void start() throws IOException {
        reset();
        server = Servers.http("127.0.0.3", 8080);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Back to the data file: no comments, favourites, signs, calls or registered handlers. */
    public synchronized void reset() throws IOException {
        String dir = System.getProperty("stubs.dir", "stubs/servers");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, "market.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        comments.clear();
        favourites.clear();
        signs.clear();
        calls.clear();
        handlers.clear();
    }

    /** Answers a method with the given handler (params -> JSON reply). */
    public synchronized void on(String method, Function<Map<String, String>, String> handler) {
        handlers.put(method, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith(FILES)) {
            file(ex);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String form = new String(body, StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        Map<String, String> params;
        String reply;
        int status = 200;
        try {
            if (path.endsWith("/api/secretStoreApi")) {
                params = parse(form, false);
                params.putAll(parse(decrypt(params.get("body")), false));
            } else if (path.endsWith("/api/storeApi")) {
                params = parse(form, true);
                if (!signed(form, params)) {
                    status = 403;
                }
            } else {
                params = new HashMap<String, String>();
                status = 404;
            }
            calls.add(params);
            reply = status == 200 ? reply(params) : "";
        } catch (Exception e) {
            status = 400;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String reply(Map<String, String> p) throws Exception {
        String method = String.valueOf(p.get("method"));
        JsonObject r = new JsonObject();
        r.addProperty("rtnCode", 1);
        if (p.containsKey("sign") && !signs.contains(p.get("sign"))) {
            return r.toString();
        }
        if (handlers.containsKey(method)) {
            return handlers.get(method).apply(p);
        }
        JsonObject fixed = data.getAsJsonObject("replies");
        if ("client.front".equals(method)) {
            JsonObject front = fixed.getAsJsonObject(method).deepCopy();
            String sign = hmac(data.get("signKey").getAsString(), p.get("userId") + "&" + p.get("ts"));
            signs.add(sign);
            front.getAsJsonArray("list").get(0).getAsJsonObject().addProperty("sign", sign);
            return front.toString();
        }
        if (fixed.has(method)) {
            return fixed.get(method).toString();
        }
        r.addProperty("rtnCode", 0);
        JsonArray list = new JsonArray();
        switch (method) {
            case "client.searchApp":
                for (JsonElement app : apps()) {
                    if (str(app, "name").toLowerCase().contains(String.valueOf(p.get("name")).toLowerCase())) {
                        list.add(app);
                    }
                }
                break;
            case "client.completeWord":
                for (JsonElement w : data.getAsJsonArray("hotWords")) {
                    if (w.getAsString().startsWith(String.valueOf(p.get("keyword")).toLowerCase())) {
                        list.add(w);
                    }
                }
                break;
            case "client.searchHotWord":
                list = data.getAsJsonArray("hotWords");
                break;
            case "client.hotSearchApps":
                int max = Integer.parseInt(p.getOrDefault("maxResults", "20"));
                for (JsonElement app : apps()) {
                    if (list.size() < max) {
                        list.add(app);
                    }
                }
                break;
            case "client.commentList":
                JsonArray ofApp = comments.computeIfAbsent(String.valueOf(p.get("appId")), k -> new JsonArray());
                if ("add".equals(p.get("action"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("accountName", p.get("accountname"));
                    c.addProperty("rating", p.get("rating"));
                    c.addProperty("comment", p.get("comment"));
                    ofApp.add(c);
                    return r.toString();
                }
                list = ofApp;
                break;
            case "client.favoriteApp":
                Set<String> ids = favourites.computeIfAbsent(String.valueOf(p.get("accountid")), k -> new TreeSet<String>());
                if ("add".equals(p.get("action"))) {
                    ids.add(p.get("appId"));
                } else {
                    ids.remove(p.get("appId"));
                }
                return r.toString();
            case "client.favoriteList":
                Set<String> fav = favourites.getOrDefault(String.valueOf(p.get("accountid")), new TreeSet<String>());
                for (JsonElement app : apps()) {
                    if (fav.contains(str(app, "id"))) {
                        list.add(app);
                    }
                }
                break;
            case "client.diffUpgrade":
                // the installed packages come as json {"params":[{"package","versionCode"}...]}
                JsonObject json = JsonParser.parseString(p.get("json")).getAsJsonObject();
                if (!signs.contains(str(json, "sign"))) {
                    r.addProperty("rtnCode", 1);
                    return r.toString();
                }
                JsonArray installed = json.getAsJsonArray("params");
                for (JsonElement i : installed) {
                    JsonElement newer = newer(str(i, "package"), i.getAsJsonObject().get("versionCode").getAsInt());
                    if (newer != null) {
                        list.add(newer);
                    }
                }
                break;
            case "client.waplinkShelves":
                list = data.getAsJsonArray("categories");
                r.addProperty("totalPages", 1);
                r.addProperty("count", list.size());
                break;
            case "client.waplinkShelvesApps":
                // a category's apps (areaId), a page of maxResults (reqPageNum from 1)
                JsonArray inArea = new JsonArray();
                for (JsonElement a : apps()) {
                    if (str(a, "category").equals(p.get("areaId"))) {
                        inArea.add(withFiles(a));
                    }
                }
                int size = Integer.parseInt(p.getOrDefault("maxResults", "20"));
                int from = (Integer.parseInt(p.getOrDefault("reqPageNum", "1")) - 1) * size;
                for (int i = Math.max(0, from); i < Math.min(inArea.size(), from + size); i++) {
                    list.add(inArea.get(i));
                }
                r.addProperty("totalPages", (inArea.size() + size - 1) / size);
                r.addProperty("count", inArea.size());
                r.addProperty("listId", String.valueOf(p.get("areaId")));
                break;
            case "client.appDetailById":
                JsonArray detail = new JsonArray();
                for (JsonElement a : apps()) {
                    if (str(a, "id").equals(p.get("id"))) {
                        JsonObject d = withFiles(a);
                        d.add("icoUri", d.get("icon"));
                        JsonArray images = new JsonArray();
                        images.add(FILES_URL + str(a, "id") + "-1.jpg");
                        images.add(FILES_URL + str(a, "id") + "-2.jpg");
                        d.add("images", images);
                        detail.add(d);
                    }
                }
                r.addProperty("rtnCode", detail.size() == 0 ? 1 : 0);
                r.add("detailInfo", detail);
                return r.toString();
            case "client.checkVersion":
                JsonElement app = newer(p.get("packagename"), Integer.parseInt(p.getOrDefault("versionCode", "0")));
                r.addProperty("hasNewVersion", app == null ? 0 : 1);
                if (app != null) {
                    r.add("app", app);
                }
                return r.toString();
            default:
                r.addProperty("rtnCode", 1);
                return r.toString();
        }
        r.add("list", list);
        return r.toString();
    }

    /** an app with the addresses of its icon and APK under /files/ */
    private static JsonObject withFiles(JsonElement app) {
        JsonObject a = app.getAsJsonObject().deepCopy();
        a.addProperty("icon", FILES_URL + str(app, "id") + ".jpg");
        a.addProperty("url", FILES_URL + str(app, "id") + ".apk");
        a.add("downurl", a.get("url"));
        return a;
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(FILES.length());
        byte[] out = name.endsWith(".jpg") ? jpeg(name.hashCode())
                : ("PK\u0003\u0004 " + name).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", name.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A small JPEG of one colour picked by the seed (icons, screenshots). */
    public static byte[] jpeg(int seed) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, seed & 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonArray apps() {
        return data.getAsJsonArray("apps");
    }

    private JsonElement newer(String pkg, int versionCode) {
        for (JsonElement app : apps()) {
            if (str(app, "package").equals(pkg) && Integer.parseInt(str(app, "versionCode")) > versionCode) {
                return app;
            }
        }
        return null;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null ? "" : v.getAsString();
    }

    /** form "k=v&k=v" in order; values URL-decoded when asked */
    static Map<String, String> parse(String form, boolean decode) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = pair.substring(eq + 1);
                m.put(pair.substring(0, eq), decode ? URLDecoder.decode(v, "UTF-8") : v);
            }
        }
        return m;
    }

    /** the nsp_key sign over the body before it, keyed with md5hex(userId + ts + "&") */
    private static boolean signed(String form, Map<String, String> p) throws Exception {
        int at = form.lastIndexOf("&nsp_key=");
        if (at < 0) {
            return false;
        }
        byte[] signedPart = form.substring(0, at).getBytes(StandardCharsets.UTF_8);
        StringBuilder key = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(
                (p.get("userId") + p.get("ts") + "&").getBytes(StandardCharsets.UTF_8))) {
            key.append(String.format("%02x", b & 0xff));
        }
        for (String alg : new String[] {"HmacSHA1", "HmacSHA256"}) {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), alg));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal(signedPart));
            if (sign.equals(p.get("nsp_key"))) {
                return true;
            }
        }
        return false;
    }

    /** hex HMAC-SHA256 of the text with the key */
    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** the secret API's body: base64 of AES (ECB, PKCS5) with the key in market.json */
    private String decrypt(String base64) throws Exception {
        String hex = data.get("secret").getAsString();
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
