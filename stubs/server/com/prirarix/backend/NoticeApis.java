package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Stands in for the school backend's notice APIs, on the "notices" list of backend.json. A notice
 * holds its sender (send_uid), receivers (user ids), the receivers who read it ("read") and those
 * whose app has fetched it ("delivered"); times are in seconds, msg_content is the notice's JSON.
 * <ul>
 * <li>m=authority&a=sendAuthMsgInfo: a new notice from the caller to recv_auth_user_list (user ids
 * and organisation ids, comma-separated; an organisation stands for its members and those of the
 * organisations under it, the caller left out); msg_content, title and receipt_opt_json come
 * URL-encoded.</li>
 * <li>m=orginfo&a=reSendMsgInfo: the caller's received notices that its app has not fetched yet,
 * which then count as delivered; the device's client_id, client_id_ex and os_type are kept on the
 * caller ({@link PushApis#bind}).</li>
 * <li>m=orginfo&a=getMsgInfo: one notice of the caller's, sent or received (60200 unknown, 60201
 * not the caller's); a received one then counts as delivered.</li>
 * <li>m=orginfo&a=setMsgReadState: the caller has read it; answers the read count.</li>
 * <li>m=authority&a=getMySendMsgList, noticeRevoke, deleteNotice: the caller's sent notices, with
 * the unread count and revoke info; revoking hides a notice from its receivers, deleting only
 * takes it out of the sent list.</li>
 * <li>m=receipt&a=setMsgReceiptState: a receiver's receipt (receipt_opt, receipt_opt_info) to a
 * notice; answers the receipt the server already had ([{receipt_opt, receipt_opt_info}]), or [] when
 * this one is kept.</li>
 * <li>POST /apps/sendAppMsg (app_id, app_name, title, message, to = user id): what a school app's
 * own server does to message a user; the message (msg_type 10086) waits for reSendMsgInfo.</li>
 * <li>POST /apps/recallAppMsg (msg_id): recalls an app message, which then waits no more.</li>
 * </ul>
 * A sent notice or app message and a revoke or recall wait as pushes for the receivers' devices ({@link PushApis}).
 * Where the app URL-decodes fields (sendAuthMsgInfo, getMsgInfo, the sent list) they go out
 * URL-encoded.
 */
final class NoticeApis {

    private NoticeApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("authority/sendAuthMsgInfo", call -> send(s, call));
        s.apis.put("orginfo/reSendMsgInfo", call -> resend(s, call));
        s.apis.put("orginfo/getMsgInfo", call -> getMsgInfo(s, call));
        s.apis.put("orginfo/setMsgReadState", call -> setRead(s, call));
        s.apis.put("authority/getMySendMsgList", call -> sentList(s, call));
        s.apis.put("authority/noticeRevoke", call -> revoke(s, call));
        s.apis.put("authority/deleteNotice", call -> delete(s, call));
        s.apis.put("receipt/setMsgReceiptState", call -> receipt(s, call));
        s.apis.put("/apps/sendAppMsg", call -> appMessage(s, call));
        s.apis.put("/apps/recallAppMsg", call -> recallAppMessage(s, call));
    }

    static JsonArray notices(BackendServer s) {
        return s.db.getAsJsonArray("notices");
    }

    static JsonObject find(BackendServer s, String msgId) {
        for (JsonElement e : notices(s)) {
            if (e.getAsJsonObject().get("msg_id").getAsString().equals(msgId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String id(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    static boolean has(JsonObject notice, String list, String userId) {
        return notice.getAsJsonArray(list).contains(new JsonPrimitive(userId));
    }

    /** Whether the notice waits for this receiver's app: not yet delivered, nor revoked. */
    static boolean waiting(JsonObject notice, String userId) {
        return has(notice, "receivers", userId) && !has(notice, "delivered", userId) && notice.get("isCancel").getAsInt() == 0;
    }

    static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** A notice as the app reads it (NoticeBean), the text fields URL-encoded when encode is set. */
    static JsonObject bean(BackendServer s, JsonObject n, boolean encode) throws Exception {
        JsonObject b = new JsonObject();
        for (String key : new String[]{"msg_id", "msg_type", "send_uid", "send_time", "create_time", "isSendFlag",
                "is_receipt", "is_authoritative", "isCancel", "revoke_info", "app_id", "app_info"}) {
            b.add(key, n.get(key));
        }
        for (String key : new String[]{"title", "msg_content", "receipt_opt_json"}) {
            String value = n.get(key).getAsString();
            b.addProperty(key, encode ? enc(value) : value);
        }
        b.addProperty("receipt_opt_info", "");
        b.addProperty("read_count", n.getAsJsonArray("read").size());
        JsonObject sender = s.findUserById(null, n.get("send_uid").getAsString());
        b.add("user_info", sender == null ? null : MineApis.publicUser(sender));
        return b;
    }

    static JsonObject msgInfo(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("msg_info", items);
        return data;
    }

    static BackendServer.Reply relogin() {
        return BackendServer.fail(60001, "请重新登录", null);
    }

    static BackendServer.Reply send(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject school = s.schoolOf(me);
        JsonArray receivers = new JsonArray();
        for (String uid : call.param("recv_auth_user_list").split(",")) {
            if (s.findUserById(school, uid.trim()) != null) {
                receivers.add(uid.trim());
            }
            for (JsonElement u : school.getAsJsonArray("users")) {
                String member = id(u.getAsJsonObject());
                if (!member.equals(id(me)) && inOrg(school, u.getAsJsonObject(), uid.trim()) && !receivers.contains(new JsonPrimitive(member))) {
                    receivers.add(member);
                }
            }
        }
        if (receivers.size() == 0) {
            return BackendServer.fail(40003, "请选择接收人", null);
        }
        int next = nextId(s);
        long now = System.currentTimeMillis() / 1000;
        String receipt = call.param("receipt_opt_json");
        JsonObject n = new JsonObject();
        n.addProperty("msg_id", String.valueOf(next));
        n.addProperty("msg_type", 0);
        n.addProperty("title", URLDecoder.decode(call.param("title"), "UTF-8"));
        n.addProperty("msg_content", URLDecoder.decode(call.param("msg_content"), "UTF-8"));
        n.addProperty("receipt_opt_json", receipt == null ? "" : URLDecoder.decode(receipt, "UTF-8"));
        n.addProperty("send_uid", id(me));
        n.addProperty("send_time", now);
        n.addProperty("create_time", now);
        n.addProperty("isSendFlag", Integer.parseInt(call.param("isSendFlag")));
        n.addProperty("is_receipt", Integer.parseInt(call.param("is_receipt")));
        n.addProperty("is_authoritative", Integer.parseInt(call.param("is_authoritative")));
        n.addProperty("isCancel", 0);
        n.addProperty("revoke_info", "");
        n.add("receivers", receivers);
        n.add("read", new JsonArray());
        n.add("delivered", new JsonArray());
        n.addProperty("sender_deleted", false);
        notices(s).add(n);
        PushApis.queue(s, n, "notice");
        JsonArray items = new JsonArray();
        items.add(bean(s, n, true));
        return BackendServer.ok(msgInfo(items));
    }

    static int nextId(BackendServer s) {
        int next = 5001;
        for (JsonElement e : notices(s)) {
            next = Math.max(next, e.getAsJsonObject().get("msg_id").getAsInt() + 1);
        }
        return next;
    }

    /** Whether the user belongs to the organisation or to one under it. */
    static boolean inOrg(JsonObject school, JsonObject user, String orgId) {
        for (JsonElement o : user.getAsJsonArray("org")) {
            String org = o.getAsJsonObject().get("organization_id").getAsString();
            for (int depth = 0; org != null && depth < 10; depth++) {
                if (org.equals(orgId)) {
                    return true;
                }
                String parent = null;
                for (JsonElement e : school.getAsJsonObject("org_tree").getAsJsonArray("orgs")) {
                    if (e.getAsJsonObject().get("organization_id").getAsString().equals(org)) {
                        parent = e.getAsJsonObject().get("parent_id").getAsString();
                    }
                }
                org = parent;
            }
        }
        return false;
    }

    static BackendServer.Reply resend(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        PushApis.bind(s, call, me);
        JsonArray items = new JsonArray();
        for (JsonElement e : notices(s)) {
            JsonObject n = e.getAsJsonObject();
            if (waiting(n, id(me))) {
                n.getAsJsonArray("delivered").add(id(me));
                items.add(bean(s, n, false));
            }
        }
        return BackendServer.ok(msgInfo(items));
    }

    static BackendServer.Reply getMsgInfo(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject n = find(s, call.param("msg_id"));
        if (n == null) {
            return BackendServer.fail(60200, "该通知已被删除", null);
        }
        if (!id(me).equals(n.get("send_uid").getAsString()) && !has(n, "receivers", id(me))) {
            return BackendServer.fail(60201, "您不是该通知的接收人", null);
        }
        if (waiting(n, id(me))) {
            n.getAsJsonArray("delivered").add(id(me));
        }
        JsonArray items = new JsonArray();
        items.add(bean(s, n, true));
        return BackendServer.ok(msgInfo(items));
    }

    static BackendServer.Reply setRead(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject n = find(s, call.param("msg_id"));
        if (n == null) {
            return BackendServer.fail(60200, "该通知已被删除", null);
        }
        if (has(n, "receivers", id(me)) && !has(n, "read", id(me))) {
            n.getAsJsonArray("read").add(id(me));
        }
        return BackendServer.ok(n.getAsJsonArray("read").size());
    }

    static BackendServer.Reply sentList(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : notices(s)) {
            JsonObject n = e.getAsJsonObject();
            if (id(me).equals(n.get("send_uid").getAsString()) && !n.get("sender_deleted").getAsBoolean()) {
                JsonObject b = bean(s, n, true);
                JsonObject unread = new JsonObject();
                unread.addProperty("count", n.getAsJsonArray("receivers").size() - n.getAsJsonArray("read").size());
                JsonArray unRead = new JsonArray();
                unRead.add(unread);
                b.add("unRead", unRead);
                b.addProperty("receipted_count", 0);
                b.addProperty("unreceipt_count", n.getAsJsonArray("receivers").size());
                items.add(b);
            }
        }
        return BackendServer.ok(msgInfo(items));
    }

    /** The caller's own sent notice of the msg_id param, or null. */
    static JsonObject ownNotice(BackendServer s, BackendServer.Call call, JsonObject me) {
        JsonObject n = find(s, call.param("msg_id"));
        return n != null && id(me).equals(n.get("send_uid").getAsString()) ? n : null;
    }

    static BackendServer.Reply revoke(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject n = ownNotice(s, call, me);
        if (n == null) {
            return BackendServer.fail(60201, "只能撤销自己发出的通知", null);
        }
        JsonObject info = new JsonObject();
        info.add("user_name", me.get("name"));
        info.addProperty("revoke_time", System.currentTimeMillis() / 1000);
        n.addProperty("isCancel", 1);
        n.addProperty("revoke_info", info.toString());
        PushApis.queue(s, n, "recall");
        return BackendServer.ok("ok");
    }

    static BackendServer.Reply delete(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject n = ownNotice(s, call, me);
        if (n == null) {
            return BackendServer.fail(60201, "只能删除自己发出的通知", null);
        }
        n.addProperty("sender_deleted", true);
        return BackendServer.ok(true);
    }

    static BackendServer.Reply receipt(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return relogin();
        }
        JsonObject n = find(s, call.param("msg_id"));
        if (n == null || !has(n, "receivers", id(me))) {
            return BackendServer.fail(60201, "您不是该通知的接收人", null);
        }
        if (!n.has("receipts")) {
            n.add("receipts", new JsonObject());
        }
        JsonArray earlier = new JsonArray();
        if (n.getAsJsonObject("receipts").has(id(me))) {
            earlier.add(n.getAsJsonObject("receipts").get(id(me)));
            return BackendServer.ok(earlier);
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receipt_opt", call.param("receipt_opt"));
        receipt.addProperty("receipt_opt_info", call.param("receipt_opt_info"));
        n.getAsJsonObject("receipts").add(id(me), receipt);
        return BackendServer.ok(earlier);
    }

    static BackendServer.Reply appMessage(BackendServer s, BackendServer.Call call) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject app = new JsonObject();
        app.addProperty("app_id", call.param("app_id"));
        app.addProperty("app_name", call.param("app_name"));
        app.addProperty("icon", "");
        JsonObject content = new JsonObject();
        JsonArray lines = new JsonArray();
        lines.add(call.param("message"));
        content.add("message", lines);
        JsonObject n = new JsonObject();
        n.addProperty("msg_id", String.valueOf(nextId(s)));
        n.addProperty("msg_type", 10086);
        n.addProperty("title", call.param("title"));
        n.addProperty("msg_content", content.toString());
        n.addProperty("receipt_opt_json", "");
        n.addProperty("send_uid", "0");
        n.addProperty("send_time", now);
        n.addProperty("create_time", now);
        n.addProperty("isCancel", 0);
        n.addProperty("app_id", call.param("app_id"));
        n.add("app_info", app);
        JsonArray to = new JsonArray();
        to.add(call.param("to"));
        n.add("receivers", to);
        n.add("read", new JsonArray());
        n.add("delivered", new JsonArray());
        notices(s).add(n);
        PushApis.queue(s, n, "app_message");
        return BackendServer.ok(n.get("msg_id"));
    }

    static BackendServer.Reply recallAppMessage(BackendServer s, BackendServer.Call call) {
        JsonObject n = find(s, String.valueOf(call.param("msg_id")));
        if (n == null || n.get("msg_type").getAsInt() != 10086) {
            return BackendServer.fail(60200, "该消息已被删除", null);
        }
        n.addProperty("isCancel", 1);
        PushApis.queue(s, n, "recall");
        return BackendServer.ok("ok");
    }
}
