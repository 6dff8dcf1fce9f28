package com.prirarix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the school backend's APIs behind the settings screens: the update check
 * (m=user&a=userVersionOpt, against "app_release" of backend.json: an update when the app's
 * version is below "version", a forced one below "min_version"), the password change
 * (m=orginfo&a=setUserPassInfo, 60054 when the current password is wrong), password recovery by a
 * code sent to the bound phone (m=user&a=sendFindPwdCode, m=user&a=resetUserPass) and the WeChat
 * notice service (m=confInfo&a=getQRCode, getRandCode, unbindWxService; the school's "wx_service",
 * the user's "wx_bound") and the user's language (m=confInfo&a=setLanguage keeps the "lang" that
 * the call carries as the user's "lang").
 */
public final class SettingApis {

    /** Seconds a WeChat binding code stays valid. */
    static final int RAND_CODE_SECONDS = 60;

    /** Text messages sent, phone number -> the last message; what the phone would receive. */
    public static final Map<String, String> SMS = new HashMap<>();
    /** "domain/student_number" -> the recovery code sent to that account's phone. */
    static final Map<String, String> findPwdCodes = new HashMap<>();
    /** user_id -> the WeChat binding code handed out last. */
    public static final Map<String, String> RAND_CODES = new HashMap<>();

    private SettingApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("user/userVersionOpt", call -> userVersionOpt(s, call));
        s.apis.put("orginfo/setUserPassInfo", SettingApis::setUserPassInfo);
        s.apis.put("user/sendFindPwdCode", call -> sendFindPwdCode(s, call));
        s.apis.put("user/resetUserPass", call -> resetUserPass(s, call));
        s.apis.put("confInfo/getQRCode", call -> getQRCode(s, call));
        s.apis.put("confInfo/getRandCode", call -> getRandCode(s, call));
        s.apis.put("confInfo/unbindWxService", SettingApis::unbindWxService);
        s.apis.put("confInfo/setLanguage", SettingApis::setLanguage);
    }

    /** Compares dotted versions number by number: "6.4.0" < "6.10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static BackendServer.Reply userVersionOpt(BackendServer s, BackendServer.Call call) {
        JsonObject release = s.db.getAsJsonObject("app_release");
        String version = call.param("app_version");
        JsonObject data = release.deepCopy();
        data.remove("min_version");
        data.addProperty("is_update", compareVersions(version, release.get("version").getAsString()) < 0 ? 1 : 0);
        data.addProperty("is_force", compareVersions(version, release.get("min_version").getAsString()) < 0 ? 1 : 0);
        return BackendServer.ok(data);
    }

    static BackendServer.Reply setUserPassInfo(BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        if (!me.get("password").getAsString().equals(call.param("oldPass"))) {
            return BackendServer.fail(60054, "原密码错误", null);
        }
        me.addProperty("password", call.param("newPass"));
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply sendFindPwdCode(BackendServer s, BackendServer.Call call) {
        JsonObject school = s.loginSchool(call);
        JsonObject user = school == null ? null : s.findUser(school, "student_number", call.param("student_number"));
        if (user == null) {
            return BackendServer.fail(60047, "账号不存在", null);
        }
        JsonElement phone = user.get("celphone");
        if (phone == null || phone.getAsString().isEmpty()) {
            return BackendServer.fail(60058, "该账号未绑定手机，无法找回密码", null);
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        findPwdCodes.put(school.get("domain").getAsString() + "/" + call.param("student_number"), code);
        SMS.put(phone.getAsString(), "您正在找回密码，验证码：" + code);
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply resetUserPass(BackendServer s, BackendServer.Call call) {
        JsonObject school = s.loginSchool(call);
        JsonObject user = school == null ? null : s.findUser(school, "student_number", call.param("student_number"));
        if (user == null) {
            return BackendServer.fail(60047, "账号不存在", null);
        }
        String account = school.get("domain").getAsString() + "/" + call.param("student_number");
        String code = findPwdCodes.get(account);
        if (code == null || !code.equals(call.param("code"))) {
            return BackendServer.fail(60055, "验证码错误", null);
        }
        findPwdCodes.remove(account);
        user.addProperty("password", call.param("newPass"));
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply getQRCode(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject service = s.schoolOf(me).getAsJsonObject("wx_service");
        if (service == null) {
            return BackendServer.fail(40403, "本校未开通微信通知", null);
        }
        JsonObject data = service.deepCopy();
        data.addProperty("is_bind", me.has("wx_bound") && me.get("wx_bound").getAsBoolean() ? 1 : 0);
        return BackendServer.ok(data);
    }

    /** Hands out a new code for the caller; the one sent as "rcode" is no longer valid. */
    static BackendServer.Reply getRandCode(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        RAND_CODES.put(me.get("user_id").getAsString(), code);
        JsonObject data = new JsonObject();
        data.addProperty("rcode", code);
        data.addProperty("time", RAND_CODE_SECONDS);
        return BackendServer.ok(data);
    }

    static BackendServer.Reply unbindWxService(BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        if (!me.has("wx_bound") || !me.get("wx_bound").getAsBoolean()) {
            return BackendServer.fail(40004, "未绑定微信服务号", null);
        }
        me.addProperty("wx_bound", false);
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply setLanguage(BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        me.addProperty("lang", call.param("lang"));
        return BackendServer.ok("ok");
    }
}
