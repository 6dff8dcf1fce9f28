package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the push server that hands the backend's pushes to Getui. A user's device is known
 * by the Getui client id kept on the user ("client_id", with the vendor push token "client_id_ex"
 * and the ROM "os_type"), from the user's last login, user/setClientId or reSendMsgInfo; a device
 * belongs to the account that reported it last, and leaves any other. When a notice or an app
 * message is sent, a push waits for each of its receivers' devices; when one is revoked or
 * recalled, a recall does.
 * <ul>
 * <li>m=user&a=setClientId (client_id, client_id_ex, os_type): the caller's device.</li>
 * <li>GET /getui/receive?client_id=&lt;id&gt; answers the device's waiting pushes and clears them:
 * each a JSON payload string with "kind" ("notice", "app_message" or "recall") and "msg_id"; a
 * notice or app message carries itself as reSendMsgInfo answers it ("msg_info"; one that was
 * revoked or that the receiver's app has fetched is left out, and handing it over does not count
 * as delivered), a recall carries the recalled kind as the app's recall broadcast names it
 * ("msg_type" "1" a notice, "2" an app message). A push whose receiver no longer owns the device
 * is dropped; its notice waits for reSendMsgInfo.</li>
 * </ul>
 */
final class PushApis {

    private static final String[] DEVICE = {"client_id", "client_id_ex", "os_type"};

    private PushApis() {
    }

    static void register(BackendServer s) {
        s.db.add("push_pending", new JsonObject());
        s.apis.put("/getui/receive", call -> receive(s, call));
        s.apis.put("user/setClientId", call -> setClientId(s, call));
    }

    /**
     * Keeps on the user the device's ids and ROM that the call carries; later ones replace them,
     * and the device leaves the account that reported it before.
     */
    static void bind(BackendServer s, BackendServer.Call call, JsonObject user) {
        JsonObject before = owner(s, call.param("client_id"));
        for (String key : DEVICE) {
            if (before != null && before != user) {
                before.remove(key);
            }
            if (call.param(key) != null) {
                user.addProperty(key, call.param(key));
            }
        }
    }

    static BackendServer.Reply setClientId(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return NoticeApis.relogin();
        }
        bind(s, call, me);
        return BackendServer.ok("ok");
    }

    /** The account that the device with this Getui client id belongs to, or null. */
    static JsonObject owner(BackendServer s, String clientId) {
        return clientId == null || clientId.isEmpty() ? null : s.findUser(null, "client_id", clientId);
    }

    /** Queues a push of the kind about the notice for each receiver's device. */
    static void queue(BackendServer s, JsonObject notice, String kind) {
        JsonObject pending = s.db.getAsJsonObject("push_pending");
        for (JsonElement receiver : notice.getAsJsonArray("receivers")) {
            JsonObject user = s.findUserById(null, receiver.getAsString());
            JsonElement client = user == null ? null : user.get("client_id");
            if (client != null && !client.getAsString().isEmpty()) {
                if (!pending.has(client.getAsString())) {
                    pending.add(client.getAsString(), new JsonArray());
                }
                JsonObject push = new JsonObject();
                push.addProperty("kind", kind);
                push.add("msg_id", notice.get("msg_id"));
                push.add("user", receiver);
                pending.getAsJsonArray(client.getAsString()).add(push);
            }
        }
    }

    static BackendServer.Reply receive(BackendServer s, BackendServer.Call call) throws Exception {
        JsonElement queued = s.db.getAsJsonObject("push_pending").remove(String.valueOf(call.param("client_id")));
        JsonObject owner = owner(s, call.param("client_id"));
        JsonArray payloads = new JsonArray();
        for (JsonElement e : queued == null ? new JsonArray() : queued.getAsJsonArray()) {
            JsonObject push = e.getAsJsonObject();
            JsonObject n = NoticeApis.find(s, push.get("msg_id").getAsString());
            String user = push.remove("user").getAsString();
            if (owner == null || !user.equals(NoticeApis.id(owner))) {
                continue;
            } else if ("recall".equals(push.get("kind").getAsString())) {
                push.addProperty("msg_type", n != null && n.get("msg_type").getAsInt() == 10086 ? "2" : "1");
            } else if (n == null || !NoticeApis.waiting(n, user)) {
                continue;
            } else {
                push.add("msg_info", NoticeApis.bean(s, n, false));
            }
            payloads.add(push.toString());
        }
        return BackendServer.ok(payloads);
    }
}
