// Stand-in for the maker's account server (sign-in service of the account SDK, com/huawei/hwid)
// on 127.0.0.5: http on 8080 and https on 443 (key store: system property stubs.keystore, password
// "stubspass"). Requests are POSTed XML to /AccountServer/<interface>/<op>; replies are
// <XxxRsp><result resultCode="0">fields</result></XxxRsp>, or resultCode="1" with errorCode and
// errorDesc. It keeps a small account store: register adds, login and verify check the password,
// reset and change replace it, SMS codes are issued and checked. The SMS the server would send
// are kept in smsSent, the reset e-mails in emailsSent; the up SMS a phone sends reaches it
// through receiveUpSms. Also answers the open API's /oauth2/authorize (ST -> access token).
package com.huawei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountServerStub {
    public static final String HOST = "127.0.0.5";
    public static final int SITE_ID = 1;
    static final int USERNAME_NOT_EXIST = 70002001;
    static final int USERNAME_EXIST = 70002002;
    static final int ERROR_PASSWORD = 70002003;
    static final int PASSWORD_ERROR_WARNING = 70002057;
    static final int PASSWORD_ERROR_DISABLED = 70002058;
    static final int EMAIL_NOT_EXIST = 70002008;
    static final int OLD_PWD_ERROR = 70002023;
    static final int EMAIL_FORMAT_ERROR = 70002033;
    static final int ERROR_AUTHCODE = 70002039;
    static final int ERROR_PARAMS = 70001201;
    static final int NICKNAME_ILLEGAL = 70005003;

    /** One account: its name (e-mail, or phone number as 00<country><number>) and profile. */
    public static class Account {
        public String name;
        public String type;
        public String password;
        public String userId;
        public String nickName;
        public String phone;
        /** Wrong passwords in a row: from the 3rd a warning, from the 5th the account is locked. */
        public int wrongPasswords;
        public final List<String> tokens = new ArrayList<String>();
        /** deviceID -> {deviceType, terminalType, deviceAliasName} */
        public final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Phone (00 form) -> text of the last SMS the server sent it. */
    public final Map<String, String> smsSent = Collections.synchronizedMap(new HashMap<String, String>());
    /** "address: text" of the password reset e-mails sent. */
    public final List<String> emailsSent = new CopyOnWriteArrayList<String>();
    /** Uploaded operation log lines. */
    public final List<String> opLog = new CopyOnWriteArrayList<String>();
    /** Requests answered, as "<op> <resultCode or HTTP status>". */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Country the stand-in places every IP in. */
    public String ipCountry = "CN";
    public String ipCallingCode = "+86";
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Code from an up SMS -> phone that sent it. */
    private final Map<String, String> upSmsCodes = new HashMap<String, String>();
    private int nextUserId;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private static AccountServerStub shared;

    /** The one running stand-in of this JVM (started on first use), for every test that needs it. */
    public static synchronized AccountServerStub shared() throws Exception {
        if (shared == null) {
            AccountServerStub stub = new AccountServerStub();
            stub.start();
            shared = stub;
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        new AccountServerStub().start();
        System.out.println("account server stand-in on http://" + HOST + ":8080 and https://" + HOST + ":443");
    }

    public synchronized void start() throws Exception {
        reset();
        executor = Executors.newCachedThreadPool();
        http = Servers.http(HOST, 8080);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        https = Servers.https(HOST, 443);
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** No accounts, codes or mail. */
    public synchronized void reset() {
        accounts.clear();
        smsSent.clear();
        emailsSent.clear();
        opLog.clear();
        requests.clear();
        smsCodes.clear();
        upSmsCodes.clear();
        nextUserId = 10086001;
        ipCountry = "CN";
        ipCallingCode = "+86";
    }

    /** Adds an account as registration would (for tests that start signed up). */
    public synchronized Account addAccount(String name, String password) {
        Account a = new Account();
        a.name = phoneForm(name);
        a.type = name.contains("@") ? "1" : "2";
        a.password = password;
        a.userId = String.valueOf(nextUserId++);
        if ("2".equals(a.type)) {
            a.phone = a.name;
        }
        accounts.put(a.name, a);
        return a;
    }

    /** The carrier delivers a phone's up SMS ("huawei 2:<code>:..."): the code now proves the number. */
    public synchronized void receiveUpSms(String fromPhone, String text) {
        String[] parts = text.split(":");
        if (parts.length > 1 && parts[0].startsWith("huawei")) {
            upSmsCodes.put(parts[1], phoneForm(fromPhone));
        }
    }

    /** The code in the last SMS sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        String text = smsSent.get(phoneForm(phone));
        return text == null ? null : text.replaceAll("\\D", "");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/oauth2/authorize")) {
                authorize(ex);
                return;
            }
            String op = path.substring(path.lastIndexOf('/') + 1);
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(readAll(ex.getRequestBody()))).getDocumentElement();
            Map<String, String> f = fields(req);
            String reply;
            synchronized (this) {
                if (needsAuth(op) && !authorized(ex.getRequestHeaders().getFirst("Authorization"), f.get("userID"))) {
                    requests.add(op + " 401");
                    send(ex, 401, "text/plain", "unauthorized");
                    return;
                }
                reply = answer(op, f, req);
            }
            String root = req.getTagName().replaceAll("Req$", "Rsp");
            requests.add(op + " " + (reply.startsWith("!") ? reply.substring(1, reply.indexOf(':')) : "0"));
            send(ex, 200, "text/xml; charset=UTF-8", wrap(root, reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static boolean needsAuth(String op) {
        return op.equals("getUserInfo") || op.equals("updateUserInfo") || op.equals("updDeviceInfo");
    }

    /** The reply's fields; "!code:desc" for an error. */
    private String answer(String op, Map<String, String> f, Element req) {
        Account a = find(f.get("userAccount"));
        switch (op) {
            case "login":
            case "verifyPassword":
                if (a == null) {
                    return err(USERNAME_NOT_EXIST, "user not exist");
                }
                if (a.wrongPasswords >= 5) {
                    return err(PASSWORD_ERROR_DISABLED, "account locked");
                }
                if (a.password == null || !a.password.equals(f.get("password"))) {
                    a.wrongPasswords++;
                    return a.wrongPasswords >= 3 ? err(PASSWORD_ERROR_WARNING, "password error, account locks soon")
                            : err(ERROR_PASSWORD, "password error");
                }
                a.wrongPasswords = 0;
                return op.equals("login") ? signIn(a, f) : "";
            case "register":
                return register(f);
            case "getIpCountry":
                return tag("countryCode", ipCountry) + tag("callingCode", ipCallingCode)
                        + tag("nativeName", ipCountry) + tag("englishName", ipCountry) + tag("siteID", "" + SITE_ID);
            case "getSMSAuthCode":
                return smsAuthCode(a, f);
            case "userSMSAuth":
                return "1".equals(f.get("reqType")) ? checkSmsCode(a, f.get("smsAuthCode")) : upSmsLogin(f);
            case "resetPwdBySMS": {
                String check = checkSmsCode(a, f.get("smsAuthCode"));
                if (check.isEmpty()) {
                    a.password = f.get("newPassword");
                    smsCodes.remove(a.phone);
                }
                return check;
            }
            case "resetPwdByEMail":
                if (a == null) {
                    return err(USERNAME_NOT_EXIST, "user not exist");
                }
                if (!a.name.equals(f.get("email"))) {
                    return err(EMAIL_NOT_EXIST, "email not exist");
                }
                emailsSent.add(a.name + ": reset your password at https://" + "www1.account.example/reset?u=" + a.userId);
                return "";
            case "updateUserPwd":
                if (a == null) {
                    return err(USERNAME_NOT_EXIST, "user not exist");
                }
                if (a.password == null || !a.password.equals(f.get("oldPassword"))) {
                    return err(OLD_PWD_ERROR, "old password error");
                }
                a.password = f.get("newPassword");
                return "";
            case "getUserInfo":
                return userInfo(byUserId(f.get("userID")), f.get("queryRangeFlag"));
            case "updateUserInfo": {
                Account u = byUserId(f.get("userID"));
                if (f.containsKey("nickName")) {
                    u.nickName = f.get("nickName");
                }
                if (f.containsKey("mobilePhone")) {
                    u.phone = phoneForm(f.get("mobilePhone"));
                }
                return "";
            }
            case "updDeviceInfo": {
                Account u = byUserId(f.get("userID"));
                String[] d = u.devices.get(f.get("deviceID"));
                if (d == null) {
                    return err(70002013, "user not bind device");
                }
                d[2] = f.get("deviceAliasName");
                return tag("updCount", "1");
            }
            case "checkNickname": {
                String nick = f.getOrDefault("nickname", "");
                if (nick.isEmpty() || nick.length() > 20 || !nick.equals(nick.trim())) {
                    return err(NICKNAME_ILLEGAL, "nickname illegal");
                }
                boolean taken = accounts.values().stream().anyMatch(x -> nick.equals(x.nickName));
                return tag("existNickname", taken ? "1" : "0");
            }
            case "chkHasPasswdAcct":
                return tag("existCloudAccount", a == null ? "0" : a.password == null ? "2" : "1")
                        + tag("acctSecurityFlag", a == null ? "00" : "2".equals(a.type) ? "01" : a.phone != null ? "11" : "10")
                        + tag("siteID", "" + SITE_ID);
            case "chgSubscription":
                return tag("ServiceFlag", f.getOrDefault("subscriptionFlag", ""));
            case "activateMsisdn": {
                Account u = byUserId(f.get("userID"));
                String phone = phoneForm(f.get("mobilePhone"));
                if (u == null || !f.getOrDefault("smsAuthCode", "").equals(smsCodes.get(phone))) {
                    return err(ERROR_AUTHCODE, "sms auth code error");
                }
                u.phone = phone;
                return tag("siteID", "" + SITE_ID);
            }
            case "getUpSMSAccessCode":
                return tag("smsAccessCode", "1069000001") + tag("countryCode", ipCallingCode);
            case "uploadOpLog":
                for (String line : f.getOrDefault("log", "").split("\n")) {
                    if (!line.isEmpty()) {
                        opLog.add(line);
                    }
                }
                return "";
            default:
                return err(ERROR_PARAMS, "unknown operation " + op);
        }
    }

    private String register(Map<String, String> f) {
        String name = phoneForm(f.get("userAccount"));
        if (find(name) != null) {
            return err(USERNAME_EXIST, "user name exist");
        }
        if (name.contains("@") && !name.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return err(EMAIL_FORMAT_ERROR, "email format error");
        }
        if ("2".equals(f.get("accountType")) && !f.getOrDefault("smsAuthCode", "-").equals(smsCodes.get(name))) {
            return err(ERROR_AUTHCODE, "sms auth code error");
        }
        if (f.getOrDefault("password", "").length() < 6) {
            return err(ERROR_PARAMS, "password too short");
        }
        smsCodes.remove(name);
        Account a = addAccount(name, f.get("password"));
        return tag("userID", a.userId);
    }

    /** Issues a token for the device and app the request names. */
    private String signIn(Account a, Map<String, String> f) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.tokens.add(token);
        if (f.containsKey("deviceID")) {
            String[] old = a.devices.get(f.get("deviceID"));
            a.devices.put(f.get("deviceID"), new String[] { f.get("deviceType"), f.get("terminalType"),
                    old == null ? f.get("terminalType") : old[2] });
        }
        return tag("userID", a.userId) + tag("serviceToken", token) + tag("siteID", "" + SITE_ID)
                + tag("cookie", "CASTGC=" + a.userId + "-" + token.substring(0, 8));
    }

    /** reqType "1": a code to reset the password of an account with that phone; else to register it. */
    private String smsAuthCode(Account a, Map<String, String> f) {
        String phone = phoneForm(f.get("mobilePhone"));
        if ("1".equals(f.get("reqType"))) {
            if (a == null) {
                return err(USERNAME_NOT_EXIST, "user not exist");
            }
            if (!phone.equals(a.phone)) {
                return err(70002027, "phone not match");
            }
        } else if (find(phone) != null) {
            return err(USERNAME_EXIST, "user name exist");
        }
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        smsCodes.put(phone, code);
        smsSent.put(phone, "Your verification code is " + code);
        return "";
    }

    private String checkSmsCode(Account a, String code) {
        if (a == null) {
            return err(USERNAME_NOT_EXIST, "user not exist");
        }
        if (code == null || !code.equals(smsCodes.get(a.phone))) {
            return err(ERROR_AUTHCODE, "sms auth code error");
        }
        return "";
    }

    /** A code from the phone's up SMS signs its number in, registering it if new. */
    private String upSmsLogin(Map<String, String> f) {
        String phone = null;
        for (String code : f.getOrDefault("smsAuthCode", "").split(" ")) {
            phone = phone != null ? phone : upSmsCodes.remove(code);
        }
        if (phone == null) {
            return err(ERROR_AUTHCODE, "up sms not received");
        }
        Account a = find(phone);
        String ifSetPassword = "0";
        if (a == null) {
            a = addAccount(phone, f.get("password"));
            ifSetPassword = f.get("password") == null ? "0" : "1";
        }
        return signIn(a, f) + tag("mobilePhone", phone) + tag("ifSetPassword", ifSetPassword);
    }

    /** queryRangeFlag digits: userInfo, userAcctInfoList, deviceIDList. */
    private String userInfo(Account a, String flag) {
        StringBuilder sb = new StringBuilder();
        if (flag.charAt(0) == '1') {
            sb.append("<userInfo>").append(tag("nickName", a.nickName == null ? "" : a.nickName)).append("</userInfo>");
        }
        if (flag.length() > 1 && flag.charAt(1) == '1') {
            sb.append("<userAcctInfoList>").append(acct(a.name, a.type));
            if (a.phone != null && !a.phone.equals(a.name)) {
                sb.append(acct(a.phone, "2"));
            }
            sb.append("</userAcctInfoList>");
        }
        if (flag.length() > 2 && flag.charAt(2) == '1') {
            sb.append("<deviceIDList>");
            for (Map.Entry<String, String[]> d : a.devices.entrySet()) {
                sb.append("<deviceInfo>").append(tag("deviceID", d.getKey())).append(tag("deviceType", d.getValue()[0]))
                        .append(tag("terminalType", d.getValue()[1])).append(tag("deviceAliasName", d.getValue()[2]))
                        .append("</deviceInfo>");
            }
            sb.append("</deviceIDList>");
        }
        return sb.toString();
    }

    private static String acct(String name, String type) {
        return "<userAcctInfo>" + tag("userAccount", name) + tag("accountType", type) + tag("accountState", "1")
                + "</userAcctInfo>";
    }

    /** Authorization: "<scheme> user=<userId>,nonce=<n>,response=<sha256 hex of token:n>". */
    private boolean authorized(String header, String userId) {
        if (header == null || userId == null) {
            return false;
        }
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : header.substring(header.indexOf(' ') + 1).split(",")) {
            String[] pair = kv.trim().split("=", 2);
            if (pair.length == 2) {
                p.put(pair[0], pair[1]);
            }
        }
        Account a = byUserId(p.get("user"));
        if (a == null || !userId.equals(a.userId)) {
            return false;
        }
        for (String token : a.tokens) {
            if (sha256(token + ":" + p.get("nonce")).equals(p.get("response"))) {
                return true;
            }
        }
        return false;
    }

    /** Open API: a valid sso_st is exchanged for an access token, given in the redirect's fragment. */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : (query == null ? "" : query).split("&")) {
            String[] pair = kv.split("=", 2);
            if (pair.length == 2) {
                q.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        boolean valid;
        synchronized (this) {
            valid = accounts.values().stream().anyMatch(a -> a.tokens.contains(q.get("sso_st")));
        }
        // The redirect reads only redirect_uri and sso_st. It checks no client_id or
        // response_type, drops any state, and puts no token_type in the fragment. An OAuth 2.0
        // authorization server that follows the standard checks client_id and response_type,
        // echoes state when it is given, and returns token_type with the access token.
        String target = q.getOrDefault("redirect_uri", "") + "#" + (valid
                ? "access_token=" + UUID.randomUUID().toString().replace("-", "") + "&expires_in=3600"
                : "error=invalid_token");
        requests.add("authorize " + (valid ? 0 : 1));
        ex.getResponseHeaders().add("Location", URI.create(target).toString());
        send(ex, 302, "text/plain", "");
    }

    /** An account by name; a phone number also matches without its country code. */
    private Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String n = phoneForm(name);
        Account a = accounts.get(n);
        if (a == null && n.matches("[0-9]+")) {
            for (Account x : accounts.values()) {
                if ("2".equals(x.type) && x.name.startsWith("00") && x.name.endsWith(n)) {
                    return x;
                }
            }
        }
        return a;
    }

    private Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private static String phoneForm(String name) {
        return name != null && name.startsWith("+") ? "00" + name.substring(1) : name;
    }

    /** Text of every leaf element by tag name. */
    private static Map<String, String> fields(Element root) {
        Map<String, String> f = new HashMap<String, String>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node n = all.item(i);
            if (((Element) n).getElementsByTagName("*").getLength() == 0) {
                f.put(n.getNodeName(), n.getTextContent());
            }
        }
        return f;
    }

    private static String err(int code, String desc) {
        return "!" + code + ":" + desc;
    }

    private static String wrap(String root, String reply) {
        String body = reply.startsWith("!")
                ? "<result resultCode=\"1\">" + tag("errorCode", reply.substring(1, reply.indexOf(':')))
                        + tag("errorDesc", reply.substring(reply.indexOf(':') + 1)) + "</result>"
                : "<result resultCode=\"0\">" + reply + "</result>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">";
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;")) + "</"
                + name + ">";
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
