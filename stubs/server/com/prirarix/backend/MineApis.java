package com.prirarix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the school backend's APIs behind the "mine" menu: the signed-in user's profile
 * (m=orginfo&a=getUserInfo / setUserInfo), the gift score (m=gift&a=getScore, from the
 * "scores" map of backend.json, user id -> points) and the school card's QR link
 * (m=QRCode&a=getTimeLimitedStr: a new short string, kept on the user as "short_url", behind the
 * school's QRUrl).
 */
final class MineApis {

    /** The profile fields a user may change through setUserInfo. */
    static final List<String> EDITABLE = Arrays.asList("celphone", "landline", "phone_cornet", "email");

    private MineApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("orginfo/getUserInfo", call -> getUserInfo(s, call));
        s.apis.put("orginfo/setUserInfo", call -> setUserInfo(call));
        s.apis.put("gift/getScore", call -> getScore(s, call));
        s.apis.put("QRCode/getTimeLimitedStr", call -> getTimeLimitedStr(s, call));
    }

    /** A user as others see it: without the password, IM password, disabled flag and push device. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("easep");
        info.remove("disabled");
        info.remove("client_id");
        info.remove("client_id_ex");
        info.remove("os_type");
        return info;
    }

    static BackendServer.Reply getUserInfo(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject user = s.findUserById(s.schoolOf(me), call.param("otheraid"));
        if (user == null) {
            return BackendServer.fail(40402, "用户不存在", null);
        }
        JsonObject data = new JsonObject();
        data.add("my_info", publicUser(user));
        return BackendServer.ok(data);
    }

    /** param is a JSON object of field -> new value; only {@link #EDITABLE} fields are taken. */
    static BackendServer.Reply setUserInfo(BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject param = new JsonParser().parse(call.param("param")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : param.entrySet()) {
            if (!EDITABLE.contains(e.getKey())) {
                return BackendServer.fail(40001, "不能修改 " + e.getKey(), null);
            }
        }
        for (Map.Entry<String, JsonElement> e : param.entrySet()) {
            me.add(e.getKey(), e.getValue());
        }
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply getScore(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonElement score = s.db.getAsJsonObject("scores").get(me.get("user_id").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("score", score == null ? 0 : score.getAsInt());
        return BackendServer.ok(data);
    }

    /** Issues a new short string for the caller's card; the previous one stops working. */
    static BackendServer.Reply getTimeLimitedStr(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        String shortUrl = s.newToken();
        me.addProperty("short_url", shortUrl);
        String qrUrl = s.schoolOf(me).getAsJsonObject("config").get("QRUrl").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("short_url", shortUrl);
        data.addProperty("url", qrUrl + "/" + shortUrl);
        return BackendServer.ok(data);
    }
}
