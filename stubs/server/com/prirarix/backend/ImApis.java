package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the IM server's message relay and for the school's file server:
 * <ul>
 * <li>POST /im/send, param "message" (a message as the IM stand-in's EMMessage writes it as JSON),
 * keeps the message for its receivers: the "to" user of a chat (204 when there is no user with that
 * jid), or the members of backend.json's "im_groups"[to].members other than the sender;</li>
 * <li>GET /im/receive?user=&lt;jid&gt; answers that user's pending messages and clears them;</li>
 * <li>POST /upload (the path of the schools' url_upload; multipart field "file") keeps the file in
 * memory and answers the raw JSON {"uri": "/files/&lt;id&gt;"}; GET /files/&lt;id&gt; (the app asks
 * for url_main_server + uri) serves it back, 404 when unknown;</li>
 * <li>m=gift&amp;a=setTaskScore (task_type 3: the caller sent a chat message) adds one point to
 * the caller's score in "scores".</li>
 * </ul>
 */
final class ImApis {

    private ImApis() {
    }

    static void register(BackendServer s) {
        Map<String, JsonArray> pending = new HashMap<>();
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        AtomicInteger nextFile = new AtomicInteger(1);
        s.apis.put("/im/send", call -> send(s, pending, call));
        s.apis.put("/im/receive", call -> {
            JsonArray messages = pending.remove(call.param("user"));
            return BackendServer.ok(messages == null ? new JsonArray() : messages);
        });
        s.apis.put("gift/setTaskScore", call -> {
            JsonObject me = call.user();
            if (me == null) {
                return BackendServer.fail(60001, "请重新登录", null);
            }
            String uid = me.get("user_id").getAsString();
            JsonObject scores = s.db.getAsJsonObject("scores");
            scores.addProperty(uid, (scores.has(uid) ? scores.get(uid).getAsInt() : 0) + 1);
            return BackendServer.ok(scores.get(uid));
        });
        s.routes.put("/upload", exchange -> {
            byte[] file = filePart(exchange);
            String uri = "/files/" + nextFile.getAndIncrement();
            if (file != null) {
                files.put(uri, file);
            }
            answer(exchange, file == null ? 400 : 200, file == null ? new byte[0]
                    : ("{\"uri\":\"" + uri + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        s.routes.put("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath());
            answer(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
    }

    static BackendServer.Reply send(BackendServer s, Map<String, JsonArray> pending, BackendServer.Call call) {
        JsonObject message = new JsonParser().parse(call.param("message")).getAsJsonObject();
        String to = message.get("to").getAsString();
        JsonArray receivers = new JsonArray();
        if ("GroupChat".equals(message.get("chat_type").getAsString())) {
            JsonObject groups = s.db.getAsJsonObject("im_groups");
            if (groups != null && groups.has(to)) {
                receivers.addAll(groups.getAsJsonObject(to).getAsJsonArray("members"));
                receivers.remove(new JsonPrimitive(message.get("from").getAsString()));
            }
        } else if (s.findUser(null, "jid", to) == null) {
            return BackendServer.fail(204, "用户不存在", null);
        } else {
            receivers.add(to);
        }
        for (JsonElement receiver : receivers) {
            pending.computeIfAbsent(receiver.getAsString(), k -> new JsonArray()).add(message);
        }
        return BackendServer.ok(null);
    }

    /** The content of the multipart part that carries a file name, or null. */
    static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions.
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        int name = body.indexOf("filename=");
        int start = name < 0 ? -1 : body.indexOf("\r\n\r\n", name);
        int end = start < 0 ? -1 : body.indexOf("\r\n" + boundary, start);
        return end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
