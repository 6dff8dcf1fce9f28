package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the school backend's APIs behind the scanner:
 * <ul>
 * <li>m=QRCode&a=getIsTimeLimitedStrOk (short_url): the user whose card carries that short string
 * (issued by QRCode/getTimeLimitedStr, see MineApis), as retData.my_info;</li>
 * <li>m=QRCode&a=getQRUrlStatus (url, school): result 1 when the url's host is one of the school's
 * own, by backend.json's "qr_own_hosts" (domain -> host suffixes), else 0;</li>
 * <li>web login by QR code, with the sessions in memory: the web page gets a code from
 * m=user&a=getWebScanQR (domain) and polls it with whistle_info; the app checks a scanned code
 * with m=user&a=scanQRStatus (student_number, whistle_info) and confirms or cancels it with
 * m=user&a=setWebScanQRStatus (+ type "login" or "cancel"). Statuses: 90001 unknown code, 8020
 * expired (after {@link #WEB_LOGIN_TTL_MS}), 8022 already confirmed or cancelled, 404 the
 * student number is not the caller's.</li>
 * </ul>
 */
final class QrApis {

    static final long WEB_LOGIN_TTL_MS = 120_000L;

    /** One web page waiting for its QR code to be scanned. */
    static final class WebLogin {
        final String domain;
        final long created = System.currentTimeMillis();
        /** "new", "scanned", "login" or "cancel". */
        String state = "new";
        String studentNumber;

        WebLogin(String domain) {
            this.domain = domain;
        }
    }

    /** whistle_info -> web login. */
    static final Map<String, WebLogin> webLogins = new HashMap<>();

    private QrApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("QRCode/getIsTimeLimitedStrOk", call -> getIsTimeLimitedStrOk(s, call));
        s.apis.put("QRCode/getQRUrlStatus", call -> getQRUrlStatus(s, call));
        s.apis.put("user/getWebScanQR", call -> getWebScanQR(s, call));
        s.apis.put("user/scanQRStatus", call -> setWebLoginState(call, null));
        s.apis.put("user/setWebScanQRStatus", call -> setWebLoginState(call, call.param("type")));
    }

    static BackendServer.Reply getIsTimeLimitedStrOk(BackendServer s, BackendServer.Call call) {
        if (call.user() == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject user = s.findUser(null, "short_url", call.param("short_url"));
        if (user == null) {
            return BackendServer.fail(40403, "名片二维码已失效", null);
        }
        JsonObject retData = new JsonObject();
        retData.add("my_info", MineApis.publicUser(user));
        JsonObject data = new JsonObject();
        data.add("retData", retData);
        return BackendServer.ok(data);
    }

    static BackendServer.Reply getQRUrlStatus(BackendServer s, BackendServer.Call call) {
        String host;
        try {
            host = URI.create(call.param("url")).getHost();
        } catch (RuntimeException e) {
            host = null;
        }
        JsonArray suffixes = s.db.getAsJsonObject("qr_own_hosts").getAsJsonArray(call.param("school"));
        int result = 0;
        if (host != null && suffixes != null) {
            for (JsonElement suffix : suffixes) {
                if (host.equals(suffix.getAsString()) || host.endsWith("." + suffix.getAsString())) {
                    result = 1;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        return BackendServer.ok(data);
    }

    /** Without whistle_info a new code for the school's page; with it, that code's state. */
    static BackendServer.Reply getWebScanQR(BackendServer s, BackendServer.Call call) {
        String token = call.param("whistle_info");
        JsonObject data = new JsonObject();
        if (token == null) {
            JsonObject school = call.school();
            if (school == null) {
                return BackendServer.fail(40401, "未找到该学校", null);
            }
            token = s.newToken();
            webLogins.put(token, new WebLogin(call.param("domain")));
            data.addProperty("whistle_info", token);
            data.addProperty("url", school.getAsJsonObject("config").get("QRUrl").getAsString() + "?whistle_info=" + token);
        }
        WebLogin login = webLogins.get(token);
        if (login == null) {
            return BackendServer.fail(90001, "二维码无效", null);
        }
        data.addProperty("state", login.state);
        data.addProperty("student_number", login.studentNumber);
        return BackendServer.ok(data);
    }

    /** type null: the code was scanned; "login" or "cancel": the user's answer. */
    static BackendServer.Reply setWebLoginState(BackendServer.Call call, String type) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        WebLogin login = webLogins.get(call.param("whistle_info"));
        if (login == null) {
            return BackendServer.fail(90001, "二维码无效", null);
        }
        if (System.currentTimeMillis() - login.created > WEB_LOGIN_TTL_MS) {
            return BackendServer.fail(8020, "二维码已过期", null);
        }
        if (login.state.equals("login") || login.state.equals("cancel")) {
            return BackendServer.fail(8022, "二维码已使用", null);
        }
        String number = call.param("student_number");
        if (number == null || !number.equals(me.get("student_number").getAsString())) {
            return BackendServer.fail(404, "用户不存在", null);
        }
        login.studentNumber = number;
        if (type == null) {
            login.state = "scanned";
        } else if (type.equals("login") || type.equals("cancel")) {
            login.state = type;
        } else {
            return BackendServer.fail(40001, "未知操作 " + type, null);
        }
        return BackendServer.ok(null);
    }
}
