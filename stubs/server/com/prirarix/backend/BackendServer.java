package com.prirarix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the school backend that the app talks to: the cloud-config call (/cloudIn), the
 * school list and school info (m=confInfo), the school API (/whistlenew/index.php?m=..&a=..) and the
 * IM server's login (/im/login). It listens on 127.0.0.1 only and keeps its state in memory, seeded
 * from the test class path resource "backend.json".
 * <p>
 * Every answer is JSON {"status": int, "msg": string, "data": ...}; status 0 is success. GET params
 * come in the query string, POST params as an x-www-form-urlencoded body; both are merged, and the
 * empty key "" is kept. The caller is identified by "verify" (the token issued at login), then by
 * "aid", then by the "" key. APIs are looked up by "m/a" in {@link #apis}; an unknown one answers
 * 404404 "unknown api m/a". A sign-in makes the account's older verify tokens stale: a call that
 * carries one answers 10001 (signed in on another device), whatever else it carries.
 */
public class BackendServer {

    /** One API of the school backend. */
    public interface Api {
        Reply handle(Call call) throws Exception;
    }

    /** The answer envelope. */
    public static class Reply {
        final int status;
        final String msg;
        final Object data;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    /** One request: its merged params, the school named by "domain" and the calling user. */
    public class Call {
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            return params.get(key);
        }

        /** The school of the "domain" param, or null. */
        public JsonObject school() {
            return findSchool(param("domain"));
        }

        /** The signed-in caller, from verify, then aid, then the "" key; null when unknown. */
        public JsonObject user() {
            JsonObject user = sessions.get(param("verify"));
            if (user == null) {
                user = findUserById(school(), param("aid"));
            }
            if (user == null) {
                user = findUserById(school(), param(""));
            }
            return user;
        }
    }

    /** Captcha state of one account. */
    static class Captcha {
        int fails;
        String code;
    }

    static final int CAPTCHA_AFTER_FAILS = 3;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    final JsonObject db;
    /** verify token -> user. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** verify tokens that a later sign-in of the same account ended. */
    final Set<String> staleSessions = new HashSet<>();
    /** "domain/student_number" -> captcha state. */
    final Map<String, Captcha> captchas = new HashMap<>();
    /** "m/a" -> API; later work adds its APIs here. */
    public final Map<String, Api> apis = new HashMap<>();
    /** Path prefix -> handler that answers on its own, without the JSON envelope (files). */
    public final Map<String, HttpHandler> routes = new HashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend.json");
        if (in == null) {
            throw new IllegalStateException("backend.json is not on the class path");
        }
        db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        apis.put("confInfo/getSchoolList", this::getSchoolList);
        apis.put("confInfo/getSchoolInfo", this::getSchoolInfo);
        apis.put("user/userLogin", this::userLogin);
        apis.put("user/checkVerifyImageCode", this::checkVerifyImageCode);
        MineApis.register(this);
        QrApis.register(this);
        CalendarApis.register(this);
        ContactApis.register(this);
        GroupApis.register(this);
        ImApis.register(this);
        HomeApis.register(this);
        AppCenterApis.register(this);
        SubscribeApis.register(this);
        CardApis.register(this);
        NoticeApis.register(this);
        FileApis.register(this);
        AnnounceApis.register(this);
        RobotApis.register(this);
        SettingApis.register(this);
        PushApis.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) and sets "whistle.server" to it. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::serve);
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        System.setProperty("whistle.server", backend.baseUrl());
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 38080);
        System.out.println(backend.baseUrl());
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
            if (exchange.getRequestURI().getPath().startsWith(route.getKey())) {
                route.getValue().handle(exchange);
                return;
            }
        }
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(readAll(exchange.getRequestBody()), params);
            }
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = dispatch(new Call(path, params));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(500, "server error: " + e, null);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", reply.status);
        json.addProperty("msg", reply.msg);
        json.add("data", gson.toJsonTree(reply.data));
        byte[] body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Reply dispatch(Call call) throws Exception {
        if (call.path.equals("/cloudIn/index.php")) {
            return ok(db.get("config_host").getAsString());
        }
        if (call.path.equals("/im/login")) {
            return imLogin(call);
        }
        if (staleSessions.contains(call.param("verify"))) {
            return fail(10001, "您的账号已在其他设备登录", null);
        }
        String key = call.param("m") + "/" + call.param("a");
        Api api = apis.get(call.path.equals("/whistlenew/index.php") ? key : call.path);
        if (api == null) {
            return fail(404404, "unknown api " + (call.path.equals("/whistlenew/index.php") ? key : call.path), null);
        }
        return api.handle(call);
    }

    static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static Reply ok(Object data) {
        return new Reply(0, "ok", data);
    }

    public static Reply fail(int status, String msg, Object data) {
        return new Reply(status, msg, data);
    }

    // ---- state lookups ----

    public JsonArray schools() {
        return db.getAsJsonArray("schools");
    }

    public JsonObject findSchool(String domain) {
        for (JsonElement e : schools()) {
            if (e.getAsJsonObject().get("domain").getAsString().equals(domain)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user with this field value, in the given school or, when school is null, in any; users
     * without the field are passed over.
     */
    JsonObject findUser(JsonObject school, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement s : schools()) {
            if (school != null && s != school) {
                continue;
            }
            for (JsonElement u : s.getAsJsonObject().getAsJsonArray("users")) {
                JsonElement v = u.getAsJsonObject().get(field);
                if (v != null && value.equals(v.getAsString())) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public JsonObject findUserById(JsonObject school, String userId) {
        return findUser(school, "user_id", userId);
    }

    /** The school that holds this user. */
    public JsonObject schoolOf(JsonObject user) {
        for (JsonElement s : schools()) {
            if (s.getAsJsonObject().getAsJsonArray("users").contains(user)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- confInfo ----

    Reply getSchoolList(Call call) {
        JsonArray items = new JsonArray();
        for (JsonElement e : schools()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("config");
            item.remove("users");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    Reply getSchoolInfo(Call call) {
        JsonObject school = findSchool(call.param("domain"));
        if (school == null) {
            return fail(40401, "未找到该学校", null);
        }
        JsonObject config = school.getAsJsonObject("config").deepCopy();
        config.add("name", school.get("name"));
        config.add("domain", school.get("domain"));
        config.add("pinyin", school.get("pinyin"));
        JsonArray items = new JsonArray();
        items.add(config);
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    // ---- user ----

    /** The login school: the "domain" param's, else the one holding this student number. */
    JsonObject loginSchool(Call call) {
        JsonObject school = call.school();
        if (school == null) {
            JsonObject user = findUser(null, "student_number", call.param("student_number"));
            school = user == null ? null : schoolOf(user);
        }
        return school;
    }

    Reply userLogin(Call call) throws IOException {
        JsonObject school = loginSchool(call);
        String number = call.param("student_number");
        JsonObject user = school == null ? null : findUser(school, "student_number", number);
        if (user == null) {
            return fail(60047, "账号不存在", null);
        }
        String account = school.get("domain").getAsString() + "/" + number;
        Captcha captcha = captchas.get(account);
        if (captcha != null && captcha.fails >= CAPTCHA_AFTER_FAILS) {
            String code = call.param("verfiy_image_code");
            boolean right = captcha.code != null && captcha.code.equalsIgnoreCase(code);
            captcha.code = null;
            if (!right) {
                return fail(60061, "请输入图片验证码", captchaImage(captcha));
            }
        }
        if (!user.get("password").getAsString().equals(call.param("password"))) {
            if (captcha == null) {
                captcha = new Captcha();
                captchas.put(account, captcha);
            }
            captcha.fails++;
            return fail(60002, "账号或密码错误", null);
        }
        if (user.get("disabled").getAsBoolean()) {
            return fail(60057, "账号已被禁用", null);
        }
        captchas.remove(account);
        PushApis.bind(this, call, user);

        for (Map.Entry<String, JsonObject> session : sessions.entrySet()) {
            if (session.getValue() == user) {
                staleSessions.add(session.getKey());
            }
        }
        String verify = newToken();
        sessions.put(verify, user);
        JsonObject myInfo = user.deepCopy();
        myInfo.remove("password");
        myInfo.remove("easep");
        myInfo.remove("disabled");
        myInfo.addProperty("skey", newToken());
        JsonObject tgt = new JsonObject();
        tgt.addProperty("expires", "7200");
        tgt.addProperty("hours", 2);
        JsonArray tgtinfo = new JsonArray();
        tgtinfo.add(tgt);
        JsonObject data = new JsonObject();
        data.add("my_info", myInfo);
        data.addProperty("verify", verify);
        data.addProperty("pword", newToken());
        data.add("tgtinfo", tgtinfo);
        data.add("easep", user.get("easep"));
        return ok(data);
    }

    /** Issues a new captcha code for the account and answers its picture. */
    Reply checkVerifyImageCode(Call call) throws IOException {
        JsonObject school = loginSchool(call);
        String number = call.param("student_number");
        if (school == null || findUser(school, "student_number", number) == null) {
            return fail(60047, "账号不存在", null);
        }
        String account = school.get("domain").getAsString() + "/" + number;
        Captcha captcha = captchas.get(account);
        if (captcha == null) {
            captcha = new Captcha();
            captchas.put(account, captcha);
        }
        return ok(captchaImage(captcha));
    }

    /** Sets a new 4-digit code on the captcha and returns {"image": Base64 PNG showing it}. */
    JsonObject captchaImage(Captcha captcha) throws IOException {
        captcha.code = String.format("%04d", random.nextInt(10000));
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 48);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(captcha.code.substring(i, i + 1), 10 + i * 26, 34 + random.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject data = new JsonObject();
        data.addProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        return data;
    }

    // ---- IM server ----

    Reply imLogin(Call call) {
        JsonObject user = findUser(null, "jid", call.param("username"));
        if (user == null) {
            return fail(204, "用户不存在", null);
        }
        if (!user.get("easep").getAsString().equals(call.param("password"))) {
            return fail(202, "密码错误", null);
        }
        return ok(null);
    }
}
