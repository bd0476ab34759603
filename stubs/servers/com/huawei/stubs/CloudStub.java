package com.huawei.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud control server (https on 127.0.0.6:443; home.hicloud.com and
 * remote.example through stubs/servers/hosts). POST /HomeCloud/ForControl/Control4App takes the
 * commands by cmdDesc: GetHomeDevices, BindHomeDevice (a new secret back; a device has one owner),
 * UnBindHomeDevice (the phone's rollback, or the router once it has released the account),
 * updateDeviceToken; replies {"resultCode":0,...}, 1 when the user holds no such device. /api/...
 * from remote.example is relayed to the router stand-in (127.0.0.1:80, less the base's /api) for
 * the device in X_DeviceId, with the bind's secret as X_Secret. Every request
 * needs an Authorization (base64 "type:deviceId:appId:serviceToken") whose token is not revoked, else 401.
 */
public class CloudStub {
    static final String CONTROL = "/HomeCloud/ForControl/Control4App";
    static final String ROUTER = "http://127.0.0.1:80";

    /** Requests answered, as "BindHomeDevice 0" or "GET /api/system/deviceinfo 200" (for the tests). */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Service tokens the account server no longer accepts. */
    public final Set<String> revoked = Collections.synchronizedSet(new HashSet<String>());
    /** Phone's push token by user id (updateDeviceToken). */
    public final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** homeDeviceId -> the bind as posted, with its "secret". */
    private final Map<String, JsonObject> bindings = new HashMap<String, JsonObject>();
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        new CloudStub().start();
        System.out.println("cloud control stand-in on https://127.0.0.6:443");
    }

    public void start() throws Exception {
        server = Servers.https("127.0.0.6", 443);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Binds a device to a user as BindHomeDevice does and gives the secret the router must hold. */
    public synchronized String bind(String userId, String userName, String homeDeviceId, String deviceName) {
        JsonObject bind = new JsonObject();
        bind.addProperty("userId", userId);
        bind.addProperty("userName", userName);
        bind.addProperty("homeDeviceId", homeDeviceId);
        bind.addProperty("deviceName", deviceName);
        bind.addProperty("secret", UUID.randomUUID().toString());
        bindings.put(homeDeviceId, bind);
        return bind.get("secret").getAsString();
    }

    /** The user the device is bound to, or null. */
    public synchronized String owner(String homeDeviceId) {
        JsonObject bind = bindings.get(homeDeviceId);
        return bind == null ? null : bind.get("userId").getAsString();
    }

    /** The secret of the device's bind, or null. */
    public synchronized String secret(String homeDeviceId) {
        JsonObject bind = bindings.get(homeDeviceId);
        return bind == null ? null : bind.get("secret").getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = "";
        try {
            String[] parts = new String(Base64.getDecoder().decode(auth.trim()), StandardCharsets.UTF_8).split(":", 4);
            token = parts.length == 4 ? parts[3] : "";
        } catch (RuntimeException e) {
            auth = null;  // no or no readable Authorization
        }
        if (auth == null || revoked.contains(token)) {
            requests.add(path + " 401");
            send(ex, 401, "{\"resultCode\":401,\"resultDesc\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        } else if (CONTROL.equals(path) && "POST".equals(ex.getRequestMethod())) {
            JsonObject reply = command(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/api/")) {
            relay(ex, path.substring(4), body);
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private synchronized JsonObject command(JsonObject req) {
        String cmd = str(req, "cmdDesc");
        String user = str(req, "userId");
        JsonObject reply = new JsonObject();
        int code = 0;
        if ("GetHomeDevices".equals(cmd)) {
            JsonArray devices = new JsonArray();
            for (JsonObject bind : bindings.values()) {
                if (user.equals(str(bind, "userId"))) {
                    JsonObject device = new JsonObject();
                    device.addProperty("deviceId", str(bind, "homeDeviceId"));
                    device.addProperty("friendlyName", str(bind, "deviceName"));
                    device.addProperty("deviceName", str(bind, "deviceName"));
                    device.addProperty("softwareVersion", str(bind, "softwareVersion"));
                    device.addProperty("hardwareVersion", str(bind, "hardwareVersion"));
                    device.addProperty("status", true);  // the router keeps its line to the cloud
                    device.addProperty("deviceIP", "");
                    devices.add(device);
                }
            }
            reply.add("device", devices);
        } else if ("BindHomeDevice".equals(cmd)) {
            String secret = bind(user, str(req, "userName"), str(req, "homeDeviceId"), str(req, "deviceName"));
            JsonObject bind = bindings.get(str(req, "homeDeviceId"));
            bind.addProperty("softwareVersion", str(req, "softwareVersion"));
            bind.addProperty("hardwareVersion", str(req, "hardwareVersion"));
            reply.addProperty("secret", secret);
        } else if ("UnBindHomeDevice".equals(cmd)) {
            code = user.equals(owner(str(req, "homeDeviceId"))) && bindings.remove(str(req, "homeDeviceId")) != null ? 0 : 1;
        } else if ("updateDeviceToken".equals(cmd)) {
            pushTokens.put(user, str(req, "deviceToken"));
        } else {
            code = 2;
        }
        reply.addProperty("resultCode", code);
        reply.addProperty("resultDesc", code == 0 ? "ok" : "failed");
        requests.add(cmd + " " + code);
        return reply;
    }

    // the router's API for a device bound at the cloud, through its line to the cloud
    private void relay(HttpExchange ex, String api, byte[] body) throws IOException {
        JsonObject bind;
        synchronized (this) {
            bind = bindings.get(ex.getRequestHeaders().getFirst("X_DeviceId"));
        }
        if (bind == null) {
            requests.add(ex.getRequestMethod() + " " + api + " 404");
            send(ex, 404, new byte[0]);
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        HttpURLConnection conn = (HttpURLConnection) new URL(ROUTER + api + (query == null ? "" : "?" + query)).openConnection();
        conn.setRequestMethod(ex.getRequestMethod());
        conn.setRequestProperty("X_Secret", str(bind, "secret"));
        if ("POST".equals(ex.getRequestMethod())) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int status = conn.getResponseCode();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in != null) {
                in.transferTo(reply);
            }
        }
        requests.add(ex.getRequestMethod() + " " + api + " " + status);
        send(ex, status, reply.toByteArray());
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
