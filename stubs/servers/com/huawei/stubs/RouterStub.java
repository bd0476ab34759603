// Stand-in for the home router's web API (/api/..., JSON) on 127.0.0.1:80.
// Its state is read from stubs/servers/router.json (folder: system property stubs.dir):
// "account" (UserName/Password), "IsWizard", "isp" (the PPPoE account the line takes), "uplink" (keys of
// the Wi-Fi networks it can join), and "api": path (or path?query) -> stored reply.
// A login gives a SessionID cookie and a csrf pair that each POST must carry; without a login only
// deviceinfo, devcapacity, useraccount and guide answer (heartbeat 404, the rest 401).
// reboot.cgi takes it down (not listening) for devcapacity's RebootTime; it comes back with no logins.
package com.huawei.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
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
import java.util.concurrent.CopyOnWriteArrayList;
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
    static final String WPS_START = "/api/ntwk/wlanWpsStart";
    static final String HOSTS = "/api/system/HostInfo";
    static final String REBOOT = "/api/service/reboot.cgi";
    // a disk format (POST "create", then Result 1 running, 2 done) and a speed test (SpeedtestStatus 1 running, 0 done)
    static final String HARDDISK = "/api/app/harddisk";
    static final String SPEEDTEST = "/api/ntwk/speedtest";
    static final String FIREWALL = "/api/ntwk/firewall";
    // the internet line ("/api/ntwk/wandetect" holds its AccessStatus Up/Down, WanResult 1 PPPoE, 2 DHCP, the
    // ExternalIPAddress and DNSServers it gives a DHCP or PPPoE WAN, and its UpBandwidth/DownBandwidth in Kb/s)
    static final String WAN = "/api/ntwk/wan";
    static final String WAN_DETECT = "/api/ntwk/wandetect";
    static final String WIFI_DIAL = "/api/ntwk/wifidial";
    // online firmware update: POST UpdateAction 1 check, 2 upgrade; "/api/system/onlinestate" steps over
    // its reads (0x10 checking, then 0x12 new when the state's "firmware" names a version, else 0x11;
    // 0x13 updating with DownloadProcess 0, 50, 100, then 0x15 done)
    static final String ONLINE_UPG = "/api/system/onlineupg";
    static final String ONLINE_STATE = "/api/system/onlinestate";
    // the router's apps: "/api/app/appslist" holds the installed ones (AppInfo with Data, Memory)
    static final String APPS = "/api/app/appslist";
    static final String APP_ICON = "/api/app/appicon";
    // the cloud account's binding (POST "create" with the secret the cloud gave) and its release (POST
    // "create": Status 3 until the third read, then the state's "unbindStatus"; 1 clears the binding and
    // tells the cloud, UnBindHomeDevice with the posted Authorization)
    static final String BIND = "/api/device/bind";
    static final String UNBIND = "/api/device/unbind";
    static final String CLOUD = "https://home.hicloud.com/HomeCloud/ForControl/Control4App";
    // per-band Wi-Fi settings (config2g/config5g): posted name, stored field
    static final List<String> BAND_FIELDS = Arrays.asList("ssid", "WifiSsid", "wpakey", "WpaPreSharedKey",
            "beacontype", "BeaconType", "wpaencmode", "MixedEncryptionModes", "ssidenable", "WifiSsidEnable",
            "isolate", "X_WlanIsolateControl", "power", "TransmitPower", "channel", "Channel", "country",
            "RegulatoryDomain", "mode", "WlanStandard", "wmm", "WMMEnable", "enable", "WifiEnable",
            "Enable", "EnableFrequency");
    // read before login, as the app does while it finds the router
    static final List<String> OPEN = Arrays.asList("/api/system/deviceinfo", "/api/system/devcapacity",
            ACCOUNTS, "/api/system/guide");

    /** Requests answered, as "GET /api/... 200" (for the tests). */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject state;
    private JsonObject api;
    /** session id -> {csrf_param, csrf_token} */
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private int wrongLogins;
    private long lockedUntil;
    private int configPolls;
    /** HostInfo reads since a WPS start; -1 when none runs. */
    private int wpsPolls = -1;
    /** harddisk / speedtest reads since a format / speed test started; -1 when none runs. */
    private int formatPolls = -1;
    private int speedPolls = -1;
    /** wandetect reads still "Searching" after a trigger. */
    private int wanSearches;
    /** onlinestate reads since a firmware check or upgrade; -1 when none runs. */
    private int firmwarePolls = -1;
    /** appinstallstatus reads per package being installed, appcmd getuninstallresult reads per package being removed. */
    private final Map<String, Integer> installs = new HashMap<String, Integer>();
    private final Map<String, Integer> uninstalls = new HashMap<String, Integer>();
    /** unbind reads since a release started; -1 when none runs. */
    private int unbindPolls = -1;
    /** The Authorization the phone posted with the release, for the router's call to the cloud. */
    private String unbindAuth;
    /** When the WAN last connected (start, reboot or a new WAN setting), for its Uptime. */
    private long wanSince;

    public static void main(String[] args) throws IOException {
        new RouterStub().start();
        System.out.println("router stand-in on http://127.0.0.1:80");
    }

    public synchronized void start() throws IOException {
        reset();
        executor = Executors.newCachedThreadPool();
        listen();
    }

    private void listen() throws IOException {
        server = Servers.http("127.0.0.1", 80);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();  // a reboot's wait too
    }

    /** A reboot: down for devcapacity's RebootTime, then up again with its logins gone. */
    private synchronized void reboot() {
        ExecutorService running = executor;
        long seconds = api.getAsJsonObject("/api/system/devcapacity").get("RebootTime").getAsLong();
        server.stop(0);
        sessions.clear();
        running.submit(() -> {
            Thread.sleep(seconds * 1000);
            synchronized (this) {
                if (!running.isShutdown()) {
                    wanSince = System.currentTimeMillis();
                    listen();
                }
            }
            return null;
        });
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
        lockedUntil = 0;
        configPolls = 0;
        wpsPolls = -1;
        formatPolls = -1;
        speedPolls = -1;
        wanSearches = 0;
        firmwarePolls = -1;
        installs.clear();
        uninstalls.clear();
        unbindPolls = -1;
        wanSince = System.currentTimeMillis();
    }

    /** The router forgets its logins, as when a session times out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The router forgets an API path (404 from then on) or a state entry (e.g. "firmware": none to offer). */
    public synchronized void remove(String key) {
        if (api.remove(key) == null) {
            state.remove(key);
        }
    }

    /** Stored reply of an API path, or the "account". */
    public synchronized JsonElement get(String key) {
        return "account".equals(key) ? state.get(key) : api.get(key);
    }

    /** Sets a field of the router's own state, e.g. "IsWizard" (whether its setup wizard has run). */
    public synchronized void set(String key, JsonElement value) {
        state.add(key, value);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (APP_ICON.equals(path)) {
            icon(ex);
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        boolean post = "POST".equals(ex.getRequestMethod());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonElement reply;
        synchronized (this) {
            try {
                String session = session(ex);
                // relayed by the cloud for the bound account (the bind's secret): no login, no csrf
                boolean cloud = bindSecret(ex);
                JsonObject req = post && !body.isEmpty() ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
                if (post && LOGIN.equals(path)) {
                    reply = login(req.getAsJsonObject("data"), ex);
                } else if (session == null && !cloud && HEARTBEAT.equals(path)) {
                    status = 404;  // the login is gone
                    reply = error(404);
                } else if (session == null && !cloud && !(OPEN.contains(path) && !post)) {
                    status = 401;
                    reply = error(401);
                } else if (post && !cloud && !csrfOk(req, session)) {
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
            } catch (RuntimeException e) {
                status = 400;  // a body the router can't read
                reply = error(400);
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
        if (post && REBOOT.equals(path) && status == 200) {
            reboot();
        }
    }

    private JsonObject login(JsonObject data, HttpExchange ex) {
        JsonObject account = state.getAsJsonObject("account");
        JsonObject reply = new JsonObject();
        String user = data == null || !data.has("UserName") ? "" : data.get("UserName").getAsString();
        String pass = data == null || !data.has("Password") ? "" : data.get("Password").getAsString();
        String expected = Base64.getEncoder().encodeToString(
                sha(account.get("Password").getAsString()).getBytes(StandardCharsets.UTF_8));
        // a third wrong password in a row locks the login for a minute
        if (System.currentTimeMillis() < lockedUntil) {
            reply.addProperty("errcode", 3);
            reply.addProperty("errorCategory", "Three_time_err");
            return reply;
        }
        if (!user.equals(account.get("UserName").getAsString()) || !pass.equals(expected)) {
            reply.addProperty("errcode", 3);
            reply.addProperty("errorCategory", ++wrongLogins < 3 ? "user_pass_err" : "Three_time_err");
            reply.addProperty("count", wrongLogins);
            if (wrongLogins >= 3) {
                wrongLogins = 0;
                lockedUntil = System.currentTimeMillis() + 60000;
            }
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
        if (path.startsWith("/api/app/app")) {
            return appRead(path, q);
        }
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
                // In this stub the device that joins is always an online socket named "New
                // device", switched off, with the highest known id plus one. A real smart-home
                // gateway reports the name and kind of the device actually paired.
                added.addProperty("id", shpDevices().stream().mapToInt(d -> d.get("id").getAsInt()).max().orElse(0) + 1);
                added.addProperty("name", "New device");
                added.addProperty("type", "socket");
                added.addProperty("netstat", 1);
                added.addProperty("on", 0);
                added.addProperty("new", 1);
                devices.add(added);
            }
            return status;
        }
        if (HOSTS.equals(path) && wpsPolls >= 0 && ++wpsPolls >= 3) {
            // a device pressed its WPS button: it joins the Wi-Fi on the third read after the start
            wpsPolls = -1;
            // In this stub the device that joins by WPS is always a copy of the first listed host,
            // with a fixed host name and MAC address and the Host.9 ID. A real router lists the
            // joining device's own name and address.
            JsonObject host = api.getAsJsonArray(HOSTS).get(0).getAsJsonObject().deepCopy();
            host.addProperty("ID", "InternetGatewayDevice.LANDevice.1.Hosts.Host.9.");
            host.addProperty("HostName", "wps-printer");
            host.addProperty("MACAddress", "AA:BB:CC:00:00:09");
            api.getAsJsonArray(HOSTS).add(host);
        }
        if (HARDDISK.equals(path) && formatPolls >= 0 && ++formatPolls >= 3) {
            // a format ends on the third read after its start, with an empty, formatted disk
            formatPolls = -1;
            api.getAsJsonObject(HARDDISK).addProperty("Result", 2);
            api.getAsJsonObject("/api/app/diskstatus").addProperty("Format", 1);
            api.getAsJsonArray("/api/system/usbdevice").forEach(d -> d.getAsJsonObject().addProperty("UsedSpace", "0"));
        }
        if (SPEEDTEST.equals(path) && speedPolls >= 0 && ++speedPolls >= 3 && api.has(SPEEDTEST)) {
            // a speed test ends on the third read after its start, with the line's rates (none when not connected)
            speedPolls = -1;
            // No measurement is made in this stub. The reported rates are the UpBandwidth and
            // DownBandwidth stored under wandetect, or 0 when the active WAN isn't connected. A
            // real speed test measures the link.
            boolean connected = "Connected".equals(str(wanState(activeWan()), "Status"));
            JsonObject line = api.getAsJsonObject(WAN_DETECT);
            api.getAsJsonObject(SPEEDTEST).addProperty("SpeedtestStatus", 0);
            api.getAsJsonObject(SPEEDTEST).addProperty("UpBandwidth", connected ? line.get("UpBandwidth").getAsInt() : 0);
            api.getAsJsonObject(SPEEDTEST).addProperty("DownBandwidth", connected ? line.get("DownBandwidth").getAsInt() : 0);
        }
        if (UNBIND.equals(path) && unbindPolls >= 0 && ++unbindPolls >= 3) {
            unbindPolls = -1;
            api.getAsJsonObject(UNBIND).add("Status", state.get("unbindStatus"));
            if ("1".equals(state.get("unbindStatus").getAsString())) {
                JsonObject cmd = new JsonObject();
                cmd.addProperty("cmdDesc", "UnBindHomeDevice");
                cmd.addProperty("userId", str(api.getAsJsonObject(BIND), "UserId"));
                cmd.addProperty("homeDeviceId", str(api.getAsJsonObject("/api/system/deviceinfo"), "SerialNumber"));
                String auth = unbindAuth;
                executor.submit(() -> cloudUnbind(cmd, auth));
                for (String k : new String[] {"UserId", "UserName", "Secret"}) {
                    api.getAsJsonObject(BIND).addProperty(k, "");
                }
            }
        }
        if (ONLINE_STATE.equals(path) && firmwarePolls >= 0) {
            firmwareStep(api.getAsJsonObject(ONLINE_STATE), ++firmwarePolls);
        }
        if ("/api/system/diagnose_internet".equals(path)) {
            // the internet status follows the active WAN's connection
            JsonObject reply = new JsonObject();
            JsonObject wan = wanState(activeWan());
            boolean connected = "Connected".equals(str(wan, "Status"));
            reply.add("Status", wan.get("Status"));
            reply.add("StatusCode", wan.get("ErrReason"));
            reply.add("ExternalIPAddress", wan.get("ExternalIPAddress"));
            reply.add("DNSServers", wan.get("DNSServers"));
            reply.addProperty("Uptime", connected ? (System.currentTimeMillis() - wanSince) / 1000 : 0);
            reply.add("LinkStatus", wan.get("AccessStatus"));
            return reply;
        }
        if (WAN.equals(path) && "active".equals(q.get("type"))) {
            return wanState(activeWan());
        }
        if (WAN_DETECT.equals(path)) {
            JsonObject reply = wanState(activeWan());
            reply.addProperty("SearchingStatus", wanSearches-- > 0 ? "Searching" : "Finished");
            return reply;
        }
        JsonElement stored = query == null ? null : api.get(path + "?" + query);
        return stored != null ? stored : api.get(path);
    }

    private JsonObject activeWan() {
        for (JsonElement wan : api.getAsJsonArray(WAN)) {
            if (wan.getAsJsonObject().get("IsDefault").getAsInt() == 1) {
                return wan.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A WAN as the line lets it connect: DHCP on a DHCP line, PPPoE on a PPPoE line with the ISP's account;
     * connected, it has the line's address and DNS servers, or the static ones set.
     */
    private JsonObject wanState(JsonObject wan) {
        JsonObject line = api.getAsJsonObject(WAN_DETECT);
        JsonObject isp = state.getAsJsonObject("isp");
        boolean up = "Up".equals(str(line, "AccessStatus"));
        boolean pppLine = "1".equals(str(line, "WanResult"));
        boolean ppp = "PPP_Routed".equals(str(wan, "ConnectionType"));
        boolean connected = up && ppp == pppLine && (!ppp || (str(wan, "Username").equals(str(isp, "Username"))
                && str(wan, "Password").equals(str(isp, "Password"))));
        JsonObject reply = wan.deepCopy();
        reply.add("AccessStatus", line.get("AccessStatus"));
        reply.add("WanResult", line.get("WanResult"));
        reply.addProperty("ConnectionStatus", connected ? "Connected" : "Disconnected");
        reply.addProperty("Status", connected ? "Connected" : "Disconnected");
        reply.addProperty("ErrReason", !up ? "ErrLayer2Down" : connected ? "" : ppp && pppLine ? "ErrAuthFail" : "ErrConnectFail");
        boolean fixed = "Static".equals(str(wan, "IPv4AddrType"));
        reply.addProperty("ExternalIPAddress", !connected ? "" : fixed ? str(wan, "IPv4Addr") : str(line, "ExternalIPAddress"));
        reply.addProperty("DNSServers", !connected ? "" : fixed ? str(wan, "IPv4DnsServers") : str(line, "DNSServers"));
        return reply;
    }

    /**
     * The router joins a Wi-Fi network as its uplink: a scanned one by BSSID, a typed one by SSID among
     * the scanned and "uplink.hidden" ones; it needs the network's security and its key in "uplink.keys".
     */
    private void wifiDial(JsonObject dial) {
        JsonObject uplink = state.getAsJsonObject("uplink");
        JsonArray all = api.getAsJsonArray("/api/ntwk/wifiscanresult").deepCopy();
        all.addAll(uplink.getAsJsonArray("hidden"));
        JsonObject net = null;
        for (JsonElement e : all) {
            boolean typed = str(dial, "BSSID").isEmpty();
            if (str(e.getAsJsonObject(), typed ? "WifiSsid" : "BSSID").equals(str(dial, typed ? "WifiSsid" : "BSSID"))) {
                net = e.getAsJsonObject();
            }
        }
        String key = "WEP".equals(str(dial, "EncryptionType")) ? str(dial, "WepKey") : str(dial, "wifiwisprpwd");
        // other security than the network's: no answer at all; the right security with a wrong key: a key error
        boolean found = net != null && str(net, "WifiSecMode").equals(str(dial, "WifiSecMode"))
                && str(net, "EncryptionType").equals(str(dial, "EncryptionType"));
        boolean ok = found && str(uplink.getAsJsonObject("keys"), str(net, "BSSID")).equals(key);
        JsonObject diag = new JsonObject();
        diag.addProperty("DiagPskError", found && !ok ? 1 : 0);
        api.add("/api/ntwk/repeaterdiag", diag);
        JsonObject conn = new JsonObject();
        conn.addProperty("connstate", ok ? "Connected" : "Disconnected");
        conn.addProperty("ssid", net == null ? "" : str(net, "WifiSsid"));
        conn.addProperty("bssid", net == null ? "" : str(net, "BSSID"));
        conn.addProperty("signal", net == null ? 0 : net.get("WifiSignal").getAsInt());
        api.add("/api/ntwk/repeaterstate", conn);
    }

    /** A firmware check ends on its second read; an upgrade downloads in halves, then installs the version. */
    private void firmwareStep(JsonObject online, int polls) {
        JsonObject firmware = state.get("firmware") instanceof JsonObject ? state.getAsJsonObject("firmware") : null;
        if (online.get("UpdateState").getAsInt() == 0x10 && polls >= 2) {
            firmwarePolls = -1;
            online.addProperty("UpdateState", firmware == null ? 0x11 : 0x12);
            if (firmware != null) {
                merge(online, firmware);
            }
        } else if (online.get("UpdateState").getAsInt() == 0x13 && polls > 1) {
            // In this stub, progress is a fixed 50 per read after the first, not the amount
            // actually fetched. Reads 2, 3 and 4 give 50, 100 and 100, with DownloadSize the same
            // share of ImageSize. The fifth read installs the version.
            int progress = Math.min(100, (polls - 1) * 50);
            online.addProperty("DownloadProcess", progress);
            online.addProperty("DownloadSize", firmware.get("ImageSize").getAsLong() * progress / 100);
            if (polls > 4) {
                firmwarePolls = -1;
                online.addProperty("UpdateState", 0x15);
                api.getAsJsonObject("/api/system/deviceinfo").add("SoftwareVersion", firmware.get("Version"));
                state.remove("firmware");
            }
        }
    }

    /** The router tells the cloud it has released the account it was bound to; no cloud, no call. */
    private static void cloudUnbind(JsonObject cmd, String auth) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CLOUD).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", auth);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(cmd.toString().getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
        } catch (IOException e) {
            // the binding stays at the cloud
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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
        if (WPS_START.equals(path)) {
            wpsPolls = 0;
            return ok;
        }
        if (BIND.equals(path)) {
            merge(api.getAsJsonObject(BIND), data);
            return ok;
        }
        if (UNBIND.equals(path)) {
            unbindPolls = 0;
            unbindAuth = str(data, "Authorization");
            api.getAsJsonObject(UNBIND).addProperty("Status", 3);
            return ok;
        }
        if ("/api/ntwk/wlanfilter".equals(path)) {
            // each band's list is written as MacFilters and read back as MACAddresses
            for (String band : new String[] {"2.4GHz", "5GHz"}) {
                JsonObject config = data.getAsJsonObject(band.startsWith("2") ? "config2g" : "config5g");
                if (config != null) {
                    JsonObject stored = api.getAsJsonObject(path + "?frequency=" + band);
                    stored.add("MACAddresses", config.remove("MacFilters"));
                    merge(stored, config);
                }
            }
            return ok;
        }
        if ("/api/app/qosclass_host".equals(path) || "/api/ntwk/parentControl".equals(path)) {
            // a host's QoS class (by MAC; a host without one gets a class first) or parental control (by ID)
            String key = data.has("MACAddress") ? "MACAddress" : "ID";
            JsonObject host = null;
            for (JsonElement h : api.getAsJsonArray(HOSTS)) {
                host = h.getAsJsonObject().get(key).equals(data.get(key)) ? h.getAsJsonObject() : host;
            }
            if (host == null) {
                return error(-1);
            } else if (key.equals("ID") || data.has("QosclassID")) {
                merge(host, data);
            } else if (!host.has("QosclassID")) {
                host.addProperty("QosclassID", "InternetGatewayDevice.QueueManagement.Classification."
                        + host.get("ID").getAsString().replaceAll("\\D", "") + ".");
            }
            return ok;
        }
        if (HARDDISK.equals(path) && "create".equals(action)) {
            formatPolls = 0;
            api.getAsJsonObject(HARDDISK).addProperty("Result", 1);
            return ok;
        }
        if (SPEEDTEST.equals(path)) {
            speedPolls = 0;
            if (api.has(SPEEDTEST)) {
                api.getAsJsonObject(SPEEDTEST).addProperty("SpeedtestStatus", 1);
            }
            return ok;
        }
        if (FIREWALL.equals(path)) {
            merge(api.getAsJsonObject(FIREWALL), data);  // posted with an empty action
            return ok;
        }
        if (REBOOT.equals(path)) {
            return ok;  // down once the reply is out
        }
        if (WAN.equals(path)) {
            wanSince = System.currentTimeMillis();  // reconnects with the new setting
        }
        if (WAN_DETECT.equals(path)) {
            wanSearches = 1;
            return ok;
        }
        if (path.startsWith("/api/app/app")) {
            return appWrite(path, action, data);
        }
        if (WIFI_DIAL.equals(path)) {
            wifiDial(data);
            return ok;
        }
        if (ONLINE_UPG.equals(path)) {
            boolean upgrade = data.has("UpdateAction") && data.get("UpdateAction").getAsInt() == 2;
            if (upgrade && !(state.get("firmware") instanceof JsonObject)) {
                return error(-1);  // nothing to upgrade to
            }
            api.getAsJsonObject(ONLINE_STATE).addProperty("UpdateState", upgrade ? 0x13 : 0x10);
            api.getAsJsonObject(ONLINE_STATE).addProperty("DownloadProcess", 0);
            firmwarePolls = 0;
            return ok;
        }
        JsonElement stored = api.get(path);
        if (data.has("config2g") || data.has("config5g")) {
            return bands(stored.getAsJsonArray(), data);
        }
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

    // an app icon: the image's bytes (image/jpeg), not JSON; logged in only
    private void icon(HttpExchange ex) throws IOException {
        boolean in;
        synchronized (this) {
            in = session(ex) != null;
        }
        // In this stub the icon is a 48x48 JPEG of one colour, taken from the hash of the raw
        // query, not the app's own icon. The same query, or none ("null"), always gives the same
        // colour.
        byte[] out = in ? MarketStub.jpeg(String.valueOf(ex.getRequestURI().getRawQuery()).hashCode()) : new byte[0];
        requests.add("GET " + APP_ICON + " " + (in ? 200 : 401));
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(in ? 200 : 401, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // installed apps: a page (index, size), their count, one's running state, an install's progress
    private JsonElement appRead(String path, Map<String, String> q) {
        JsonArray apps = api.getAsJsonArray(APPS);
        if (APPS.equals(path)) {
            JsonArray page = new JsonArray();
            int from = Integer.parseInt(q.getOrDefault("index", "0"));
            for (int i = from; i < Math.min(apps.size(), from + Integer.parseInt(q.getOrDefault("size", "10"))); i++) {
                page.add(apps.get(i));
            }
            return page;
        } else if ("/api/app/appscount".equals(path)) {
            JsonObject count = new JsonObject();
            int third = 0;
            for (JsonElement a : apps) {
                third += a.getAsJsonObject().get("Type").getAsInt() == 2 ? 1 : 0;
            }
            count.addProperty("Total", apps.size());
            count.addProperty("ThirdParty", third);
            count.addProperty("Others", apps.size() - third);
            return count;
        } else if ("/api/app/appstatus".equals(path)) {
            return installedApp(q.get("packageName"));
        } else if ("/api/app/appinstallstatus".equals(path) && installs.containsKey(q.get("packageName"))) {
            // the router fetches and installs: States 1 downloading, 2 fetched, 3 installing, 4 done,
            // one a read; when done the app is listed
            String pkg = q.get("packageName");
            // In this stub each read moves the install one State on and stops at 4. InstallProcess
            // is a fixed 50 on odd States and 100 on even ones, not real download progress. For
            // example, reads 1 to 4 give 50, 100, 50, 100, and the fourth lists the app with Type
            // 2 and a name taken from the last part of the package.
            int state = Math.min(4, installs.merge(pkg, 1, Integer::sum));
            JsonObject status = error(0);
            status.addProperty("ErrorCode", 0);
            status.addProperty("State", state);
            status.addProperty("InstallProcess", state % 2 == 1 ? 50 : 100);
            if (state == 4 && installedApp(pkg) == null) {
                JsonObject app = new JsonObject();
                app.addProperty("Name", pkg.substring(pkg.lastIndexOf('.') + 1));
                app.addProperty("PackageName", pkg);
                app.addProperty("Type", 2);
                app.addProperty("State", 0);
                app.addProperty("IconURL", "/icons/" + pkg.substring(pkg.lastIndexOf('.') + 1) + ".jpg");
                apps.add(app);
            }
            return status;
        }
        return null;
    }

    private JsonObject installedApp(String pkg) {
        for (JsonElement a : api.getAsJsonArray(APPS)) {
            if (a.getAsJsonObject().get("PackageName").getAsString().equals(pkg)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    // appcmd {PackageName[, URL]}: start, stop, clean memory or data, install, uninstall (in progress,
    // -100, until the second getuninstallresult); appsliststatus: which of the packages are installed
    private JsonObject appWrite(String path, String action, JsonObject data) {
        if ("/api/app/appsliststatus".equals(path)) {
            JsonArray status = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("PackageNames")) {
                JsonObject one = e.getAsJsonObject().deepCopy();
                one.addProperty("Status", installedApp(one.get("PackageName").getAsString()) == null ? 0 : 1);
                status.add(one);
            }
            JsonObject reply = error(0);
            reply.addProperty("data", status.toString());  // a JSON string, as the app reads it
            return reply;
        }
        String pkg = data.has("PackageName") ? data.get("PackageName").getAsString() : "";
        JsonObject app = installedApp(pkg);
        if ("install".equals(action)) {
            installs.put(pkg, 0);
            return error(0);
        } else if (app == null) {
            return error(-1);
        } else if ("start".equals(action) || "stop".equals(action)) {
            app.addProperty("State", "start".equals(action) ? 1 : 0);
        } else if ("cleanmemory".equals(action) || "cleandata".equals(action)) {
            app.addProperty("cleanmemory".equals(action) ? "Memory" : "Data", "0.0 MB");
        } else if ("uninstall".equals(action)) {
            uninstalls.put(pkg, 0);
            return error(-100);
        } else if ("getuninstallresult".equals(action) && uninstalls.containsKey(pkg)) {
            // In this stub an uninstall always answers -100 on its first getuninstallresult and
            // ends on the second. The number of reads is fixed and doesn't depend on the app.
            if (uninstalls.merge(pkg, 1, Integer::sum) < 2) {
                return error(-100);
            }
            uninstalls.remove(pkg);
            api.getAsJsonArray(APPS).remove(app);
        } else {
            return error(-1);
        }
        return error(0);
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

    // Wi-Fi settings of both bands, each applied to the entry its ID names; an SSID past 32 bytes
    // (e.g. with "_5G" added) is refused as a whole with the field in the reply
    private JsonObject bands(JsonArray stored, JsonObject data) {
        List<JsonObject> configs = new ArrayList<JsonObject>();
        for (String band : new String[] {"config2g", "config5g"}) {
            JsonObject config = data.has(band) ? data.getAsJsonObject(band) : null;
            if (config == null) {
                continue;
            }
            JsonObject entry = byId(stored, config);
            if (entry == null) {
                return error(-1);
            }
            for (String ssid : new String[] {"ssid", "WifiSsid"}) {
                if (config.has(ssid) && config.get(ssid).getAsString().getBytes(StandardCharsets.UTF_8).length > 32) {
                    JsonObject err = error(9003);
                    err.add("WifiSsid", config.get(ssid));
                    return err;
                }
            }
            configs.add(config);
        }
        for (JsonObject config : configs) {
            JsonObject entry = byId(stored, config);
            for (Map.Entry<String, JsonElement> e : config.entrySet()) {
                int i = BAND_FIELDS.indexOf(e.getKey());
                entry.add(i >= 0 && i % 2 == 0 ? BAND_FIELDS.get(i + 1) : e.getKey(), e.getValue());
            }
            if (config.has("advertisement")) {
                entry.addProperty("WifiHideBroadcast", config.get("advertisement").getAsInt() == 0);
            }
            if (config.has("basicencmode")) {
                entry.addProperty("BeaconType", "None");  // saved open
            }
        }
        return error(0);
    }

    private JsonObject shpDevice(String id) {
        for (JsonObject d : shpDevices()) {
            if (d.get("id").getAsString().equals(id)) {
                return d;
            }
        }
        return null;
    }

    // the gateway's devices and the ones behind them (an IR remote's)
    private List<JsonObject> shpDevices() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement d : api.getAsJsonObject(SHP_LIST).getAsJsonArray("devices")) {
            all.add(d.getAsJsonObject());
            if (d.getAsJsonObject().has("devices")) {
                d.getAsJsonObject().getAsJsonArray("devices").forEach(e -> all.add(e.getAsJsonObject()));
            }
        }
        return all;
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

    private boolean bindSecret(HttpExchange ex) {
        String secret = str(api.getAsJsonObject(BIND), "Secret");
        return !secret.isEmpty() && secret.equals(ex.getRequestHeaders().getFirst("X_Secret"));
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
