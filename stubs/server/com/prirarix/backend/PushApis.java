package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the push server that hands the backend's pushes to Getui. A user's device is known
 * by the Getui client id it sent with its last login (userLogin's client_id; "push_clients" in the
 * state maps user ids to it). When a notice or an app message is sent, a push waits for each of its
 * receivers' devices; when a notice is revoked, a recall does.
 * <ul>
 * <li>GET /getui/receive?client_id=&lt;id&gt; answers the device's waiting pushes and clears them:
 * each a JSON payload string with "kind" ("notice", "app_message" or "recall") and "msg_id"; a
 * notice or app message carries itself as reSendMsgInfo answers it ("msg_info") and then counts as
 * delivered (one that was revoked or already delivered is left out), a recall carries the recalled
 * kind as the app's recall broadcast names it ("msg_type" "1", a notice).</li>
 * </ul>
 */
final class PushApis {

    private PushApis() {
    }

    static void register(BackendServer s) {
        s.db.add("push_clients", new JsonObject());
        s.db.add("push_pending", new JsonObject());
        s.apis.put("/getui/receive", call -> receive(s, call));
    }

    /** Keeps the client id of the device the user signed in on; a later login replaces it. */
    static void bind(BackendServer s, String clientId, JsonObject user) {
        if (clientId != null && !clientId.isEmpty()) {
            s.db.getAsJsonObject("push_clients").addProperty(NoticeApis.id(user), clientId);
        }
    }

    /** Queues a push of the kind about the notice for each receiver's device. */
    static void queue(BackendServer s, JsonObject notice, String kind) {
        JsonObject pending = s.db.getAsJsonObject("push_pending");
        for (JsonElement receiver : notice.getAsJsonArray("receivers")) {
            JsonElement client = s.db.getAsJsonObject("push_clients").get(receiver.getAsString());
            if (client != null) {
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
        JsonArray payloads = new JsonArray();
        for (JsonElement e : queued == null ? new JsonArray() : queued.getAsJsonArray()) {
            JsonObject push = e.getAsJsonObject();
            JsonObject n = NoticeApis.find(s, push.get("msg_id").getAsString());
            String user = push.remove("user").getAsString();
            if ("recall".equals(push.get("kind").getAsString())) {
                push.addProperty("msg_type", "1");
            } else if (n == null || !NoticeApis.waiting(n, user)) {
                continue;
            } else {
                n.getAsJsonArray("delivered").add(user);
                push.add("msg_info", NoticeApis.bean(s, n, false));
            }
            payloads.add(push.toString());
        }
        return BackendServer.ok(payloads);
    }
}
