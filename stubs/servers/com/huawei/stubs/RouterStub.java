// Stand-in for the home router's web API (/api/..., JSON) on 127.0.0.1:80.
// Its state is read from stubs/servers/router.json (folder: system property stubs.dir):
// "account" (UserName/Password), "IsWizard", and "api": path (or path?query) -> stored reply.
package com.huawei.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RouterStub {
    static final String LOGIN = "/api/system/user_login";
    static final String LOGOUT = "/api/system/user_logout";
    static final String HEARTBEAT = "/api/system/heartbeat";
    static final String ACCOUNTS = "/api/system/useraccount";
    static final String PIPE = "/api/device/pipe";
    static final String SHP_LIST = "/api/shp/gateway/device_list";
    static final String SHP_CHARA = "/api/shp/devices/characteristics";
    static final String SHP_CONFIG = "/api/shp/gateway/smartconfig";
    // read before login, as the app does while it finds the router
    static final List<String> OPEN = Arrays.asList("/api/system/deviceinfo", "/api/system/devcapacity",
            ACCOUNTS, "/api/system/guide");

    /** Requests answered, as "GET /api/... 200" (for the tests). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject state;
    private JsonObject api;
    /** session id -> {csrf_param, csrf_token} */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private int wrongLogins;
    private int configPolls;

    public static void main(String[] args) throws IOException {
        new RouterStub().start();
        System.out.println("router stand-in on http://127.0.0.1:80");
    }

    public synchronized void start() throws IOException {
        reset();
        server = Servers.http("127.0.0.1", 80);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Back to the state of the data file, with no logins. */
    public synchronized void reset() throws IOException {
        String dir = System.getProperty("stubs.dir", "stubs/servers");
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, "router.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        api = state.getAsJsonObject("api");
        sessions.clear();
        requests.clear();
        wrongLogins = 0;
        configPolls = 0;
    }

    /** The router forgets its logins, as when a session times out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Stored reply of an API path, or the "account". */
    public synchronized JsonElement get(String key) {
        return "account".equals(key) ? state.get(key) : api.get(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        boolean post = "POST".equals(ex.getRequestMethod());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonElement reply;
        synchronized (this) {
            String session = session(ex);
            JsonObject req = post && !body.isEmpty() ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            if (post && LOGIN.equals(path)) {
                reply = login(req.getAsJsonObject("data"), ex);
            } else if (session == null && HEARTBEAT.equals(path)) {
                status = 404;  // the login is gone
                reply = error(404);
            } else if (session == null && !(OPEN.contains(path) && !post)) {
                status = 401;
                reply = error(401);
            } else if (post && !csrfOk(req, session)) {
                status = 403;
                reply = error(403);
            } else if (!post) {
                reply = read(path, query);
                if (reply == null) {
                    status = 404;
                    reply = error(404);
                }
            } else {
                String action = req.has("action") ? req.get("action").getAsString() : null;
                JsonObject data = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
                reply = write(path, action, data, session);
                if (sessions.containsKey(session)) {
                    addCsrf(reply.getAsJsonObject(), sessions.get(session));
                }
            }
        }
        requests.add(ex.getRequestMethod() + " " + path + " " + status);
        // the router wraps its JSON so that it can't run as a script
        byte[] out = ("while(1); /*" + reply + "*/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject login(JsonObject data, HttpExchange ex) {
        JsonObject account = state.getAsJsonObject("account");
        JsonObject reply = new JsonObject();
        String user = data == null || !data.has("UserName") ? "" : data.get("UserName").getAsString();
        String pass = data == null || !data.has("Password") ? "" : data.get("Password").getAsString();
        String expected = Base64.getEncoder().encodeToString(
                sha(account.get("Password").getAsString()).getBytes(StandardCharsets.UTF_8));
        if (wrongLogins >= 3) {
            reply.addProperty("errcode", 3);
            reply.addProperty("errorCategory", "Three_time_err");
            return reply;
        }
        if (!user.equals(account.get("UserName").getAsString()) || !pass.equals(expected)) {
            wrongLogins++;
            reply.addProperty("errcode", 3);
            reply.addProperty("errorCategory", "user_pass_err");
            reply.addProperty("count", wrongLogins);
            return reply;
        }
        wrongLogins = 0;
        JsonObject entry = accountOf(user);
        String id = UUID.randomUUID().toString().replace("-", "");
        String[] csrf = {UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", "")};
        sessions.put(id, csrf);
        ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + id + "; path=/; HttpOnly");
        reply.addProperty("errcode", 0);
        reply.addProperty("errorCategory", "ok");
        reply.addProperty("IsFirst", entry != null && entry.get("FirstLogin").getAsInt() != 1);
        reply.addProperty("level", entry == null ? 2 : entry.get("userlevel").getAsInt());
        reply.addProperty("IsWizard", state.get("IsWizard").getAsBoolean());
        if (entry != null) {
            entry.addProperty("FirstLogin", 1);
        }
        addCsrf(reply, csrf);
        return reply;
    }

    private JsonElement read(String path, String query) {
        Map<String, String> q = params(query);
        if (SHP_CHARA.equals(path)) {
            JsonObject device = shpDevice(q.get("id"));
            if (device == null) {
                return shpReply(1, "no such device");
            }
            JsonObject reply = shpReply(0, "ok");
            if (q.containsKey("characteristics")) {
                reply.add("value", device.get(q.get("characteristics")));
            } else {
                JsonObject chara = device.deepCopy();
                chara.remove("devices");
                reply.add("characteristics", chara);
            }
            return reply;
        }
        if ((SHP_CONFIG + "_status").equals(path)) {
            JsonObject status = api.getAsJsonObject(path);
            // status 0 idle, 1 running, 2 done: the new device joins on the second poll after the start
            if (status.get("status").getAsInt() == 1 && ++configPolls >= 2) {
                status.addProperty("status", 2);
                JsonArray devices = api.getAsJsonObject(SHP_LIST).getAsJsonArray("devices");
                JsonObject added = new JsonObject();
                added.addProperty("id", nextId(devices));
                added.addProperty("name", "New device");
                added.addProperty("type", "socket");
                added.addProperty("netstat", 1);
                added.addProperty("on", 0);
                added.addProperty("new", 1);
                devices.add(added);
            }
            return status;
        }
        JsonElement stored = query == null ? null : api.get(path + "?" + query);
        return stored != null ? stored : api.get(path);
    }

    private JsonObject write(String path, String action, JsonObject data, String session) {
        JsonObject ok = new JsonObject();
        ok.addProperty("errcode", 0);
        if (LOGOUT.equals(path)) {
            sessions.remove(session);
            return ok;
        }
        if (PIPE.equals(path)) {
            JsonArray list = new JsonArray();
            for (JsonElement item : data.getAsJsonArray("RequestList")) {
                String one = item.getAsJsonObject().get("api").getAsString();
                int q = one.indexOf('?');
                JsonObject entry = new JsonObject();
                entry.addProperty("api", one);
                entry.add("response", read(q < 0 ? one : one.substring(0, q), q < 0 ? null : one.substring(q + 1)));
                list.add(entry);
            }
            ok.add("data", list);
            return ok;
        }
        if (path.startsWith("/api/shp/")) {
            // the REST layer's errcode (what the app's POST parse reads) next to the shp code
            JsonObject reply = shp(path, action, data);
            reply.add("errcode", reply.get("error_code"));
            return reply;
        }
        if (ACCOUNTS.equals(path) && data.has("newpwd")) {
            // a password change: curpwd is the SHA-256 hex of the current password
            JsonObject account = state.getAsJsonObject("account");
            if (!sha(account.get("Password").getAsString()).equals(data.get("curpwd").getAsString())) {
                JsonObject err = error(-1);
                err.addProperty("errorCategory", "user_pass_err");
                return err;
            }
            account.addProperty("Password", data.get("newpwd").getAsString());
            for (String k : new String[] {"curpwd", "newpwd", "confirmpwd"}) {
                data.remove(k);
            }
        }
        JsonElement stored = api.get(path);
        if ("update".equals(action)) {
            JsonObject target = stored != null && stored.isJsonArray() ? byId(stored.getAsJsonArray(), data) : (JsonObject) stored;
            if (target == null && stored != null) {
                return error(-1);
            } else if (target == null) {
                api.add(path, data);
            } else {
                merge(target, data);
            }
        } else if ("create".equals(action)) {
            JsonArray list = stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray();
            if (!data.has("ID")) {
                data.addProperty("ID", path + "." + (list.size() + 1) + ".");
            }
            list.add(data);
            api.add(path, list);
        } else if ("delete".equals(action) && stored != null && stored.isJsonArray()) {
            stored.getAsJsonArray().remove(byId(stored.getAsJsonArray(), data));
        }
        return ok;
    }

    // smart-home calls: characteristics changes, device actions, smart config
    private JsonObject shp(String path, String action, JsonObject data) {
        if (SHP_CHARA.equals(path)) {
            JsonObject device = shpDevice(data.has("id") ? data.get("id").getAsString() : null);
            if (device == null) {
                return shpReply(1, "no such device");
            }
            data.remove("id");
            merge(device, data);
        } else if (SHP_CONFIG.equals(path) || (SHP_CONFIG + "_cancel").equals(path)) {
            configPolls = 0;
            api.getAsJsonObject(SHP_CONFIG + "_status").addProperty("status", SHP_CONFIG.equals(path) ? 1 : 0);
        } else if (action != null && data.has("id")) {
            JsonArray devices = api.getAsJsonObject(SHP_LIST).getAsJsonArray("devices");
            for (String id : data.get("id").getAsString().split("-")) {
                JsonObject device = shpDevice(id);
                if (device == null) {
                    return shpReply(1, "no such device");
                } else if ("delete".equals(action)) {
                    devices.remove(device);
                } else if ("on".equals(action) || "off".equals(action)) {
                    device.addProperty("on", "on".equals(action) ? 1 : 0);
                } else {
                    return shpReply(2, "unknown action");
                }
            }
        } else {
            return shpReply(2, "unknown action");
        }
        return shpReply(0, "ok");
    }

    private JsonObject shpDevice(String id) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement d : api.getAsJsonObject(SHP_LIST).getAsJsonArray("devices")) {
            all.add(d);
            if (d.getAsJsonObject().has("devices")) {
                d.getAsJsonObject().getAsJsonArray("devices").forEach(all::add);
            }
        }
        for (JsonElement d : all) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray devices) {
        int max = 0;
        for (JsonElement d : devices) {
            max = Math.max(max, d.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static JsonObject shpReply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private JsonObject accountOf(String user) {
        for (JsonElement e : api.getAsJsonArray(ACCOUNTS)) {
            if (user.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && "SessionID".equals(kv[0]) && sessions.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private boolean csrfOk(JsonObject req, String session) {
        JsonObject csrf = req.has("csrf") ? req.getAsJsonObject("csrf") : new JsonObject();
        String[] expected = sessions.get(session);
        return csrf.has("csrf_param") && csrf.has("csrf_token")
                && expected[0].equals(csrf.get("csrf_param").getAsString())
                && expected[1].equals(csrf.get("csrf_token").getAsString());
    }

    private static void addCsrf(JsonObject reply, String[] csrf) {
        reply.addProperty("csrf_param", csrf[0]);
        reply.addProperty("csrf_token", csrf[1]);
    }

    private static JsonObject byId(JsonArray list, JsonObject data) {
        for (JsonElement e : list) {
            if (data.has("ID") && data.get("ID").equals(e.getAsJsonObject().get("ID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void merge(JsonObject target, JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            target.add(e.getKey(), e.getValue());
        }
    }

    private static JsonObject error(int code) {
        JsonObject err = new JsonObject();
        err.addProperty("errcode", code);
        return err;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String p : query.split("&")) {
                String[] kv = p.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }

    static String sha(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
