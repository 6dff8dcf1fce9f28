package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the group announcements (m=announce). They are kept in backend.json's
 * im_groups[group id].announces, oldest first, each {id, title, content, imageUrl, publisher (jid),
 * createTime (ms), readers (jids)}; the group's "announce" (which the group detail shows) is the
 * newest one's title. Answers are seen from the caller: isUserRead, isGroupManager, readCount.
 * <ul>
 * <li>add (group_id, title and content URL-encoded by the app, p_url): managers only (603), a
 * non-member gets 101;</li>
 * <li>list (group_id): newest first; unRead (group_id): the newest one the caller has not read,
 * status 90022 when there is none;</li>
 * <li>info (announce_id), set (announce_id: the caller has read it), delete (announce_id,
 * managers only): status 90021 when the announcement is gone;</li>
 * <li>readDetails (announce_id, read_type 1 read / 2 unread, offset, limit): {count, userList}.</li>
 * </ul>
 * Every call answers 92001 when the caller is not a member of the group.
 */
final class AnnounceApis {

    private AnnounceApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("announce/add", call -> add(s, call));
        s.apis.put("announce/list", call -> list(s, call));
        s.apis.put("announce/unRead", call -> unRead(s, call));
        s.apis.put("announce/info", call -> info(s, call));
        s.apis.put("announce/set", call -> set(s, call));
        s.apis.put("announce/delete", call -> delete(s, call));
        s.apis.put("announce/readDetails", call -> readDetails(s, call));
    }

    /** The caller's group of that id, or a failure. */
    private static Object group(BackendServer s, JsonObject me, String groupId) {
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject group = groupId == null ? null : GroupApis.groups(s).getAsJsonObject(groupId);
        if (group == null || !group.getAsJsonArray("members").contains(me.get("jid"))) {
            return BackendServer.fail(92001, "你不在该群组中", null);
        }
        if (!group.has("announces")) {
            group.add("announces", new JsonArray());
        }
        return group;
    }

    /** The group id that holds the announcement, or null. */
    private static String groupOf(BackendServer s, String announceId) {
        for (Map.Entry<String, JsonElement> e : GroupApis.groups(s).entrySet()) {
            JsonArray list = e.getValue().getAsJsonObject().getAsJsonArray("announces");
            if (list != null && find(list, announceId) != null) {
                return e.getKey();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The announcement as the app reads it (GroupAnnounceBean), seen from the caller. */
    private static JsonObject view(BackendServer s, JsonObject me, String groupId, JsonObject group, JsonObject a) {
        JsonObject out = new JsonObject();
        out.add("id", a.get("id"));
        out.addProperty("groupId", groupId);
        out.add("title", a.get("title"));
        out.add("content", a.get("content"));
        out.add("imageUrl", a.get("imageUrl"));
        out.addProperty("isUserRead", a.getAsJsonArray("readers").contains(me.get("jid")));
        out.addProperty("isGroupManager", group.getAsJsonArray("managers").contains(me.get("jid")));
        int readCount = 0;
        for (JsonElement reader : a.getAsJsonArray("readers")) {
            readCount += group.getAsJsonArray("members").contains(reader) ? 1 : 0;
        }
        out.addProperty("readCount", readCount);
        JsonObject publisher = s.findUser(null, "jid", a.get("publisher").getAsString());
        String name = publisher == null ? "" : publisher.get("name").getAsString();
        if (publisher != null) {
            JsonObject user = MineApis.publicUser(publisher);
            user.remove("agendas");
            out.add("publisher", user);
        }
        out.addProperty("publisherName", name);
        out.add("createTime", a.get("createTime"));
        out.addProperty("announceSign", name + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(a.get("createTime").getAsLong())));
        return out;
    }

    /** Keeps the group's "announce" equal to the newest announcement's title. */
    private static void syncAnnounce(JsonObject group) {
        JsonArray list = group.getAsJsonArray("announces");
        if (list.size() == 0) {
            group.remove("announce");
        } else {
            group.add("announce", list.get(list.size() - 1).getAsJsonObject().get("title"));
        }
    }

    static BackendServer.Reply add(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        Object g = group(s, me, call.param("group_id"));
        if (g instanceof BackendServer.Reply) {
            BackendServer.Reply reply = (BackendServer.Reply) g;
            return reply.status == 92001 ? BackendServer.fail(101, "你已不在该群组中", null) : reply;
        }
        JsonObject group = (JsonObject) g;
        if (!group.getAsJsonArray("managers").contains(me.get("jid"))) {
            return BackendServer.fail(603, "只有群管理员可以发布公告", null);
        }
        String title = call.param("title") == null ? "" : URLDecoder.decode(call.param("title"), "UTF-8").trim();
        String content = call.param("content") == null ? "" : URLDecoder.decode(call.param("content"), "UTF-8").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return BackendServer.fail(2, "标题和内容不能为空", null);
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", "an" + System.nanoTime());
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("imageUrl", call.param("p_url") == null ? "" : call.param("p_url"));
        a.add("publisher", me.get("jid"));
        a.addProperty("createTime", System.currentTimeMillis());
        JsonArray readers = new JsonArray();
        readers.add(me.get("jid"));
        a.add("readers", readers);
        group.getAsJsonArray("announces").add(a);
        syncAnnounce(group);
        JsonObject data = new JsonObject();
        data.add("id", a.get("id"));
        return BackendServer.ok(data);
    }

    static BackendServer.Reply list(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = group(s, me, call.param("group_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonObject group = (JsonObject) g;
        JsonArray out = new JsonArray();
        JsonArray list = group.getAsJsonArray("announces");
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(view(s, me, call.param("group_id"), group, list.get(i).getAsJsonObject()));
        }
        return BackendServer.ok(out);
    }

    static BackendServer.Reply unRead(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = group(s, me, call.param("group_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonObject group = (JsonObject) g;
        JsonArray list = group.getAsJsonArray("announces");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject a = list.get(i).getAsJsonObject();
            if (!a.getAsJsonArray("readers").contains(me.get("jid"))) {
                return BackendServer.ok(view(s, me, call.param("group_id"), group, a));
            }
        }
        return BackendServer.fail(90022, "没有未读公告", null);
    }

    /** The announcement's group for the caller, or a failure (90021 when it is gone). */
    private static Object announceGroup(BackendServer s, JsonObject me, String announceId) {
        String groupId = groupOf(s, announceId);
        if (groupId == null) {
            return me == null ? BackendServer.fail(60001, "请重新登录", null) : BackendServer.fail(90021, "该公告已被删除", null);
        }
        return group(s, me, groupId);
    }

    static BackendServer.Reply info(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = announceGroup(s, me, call.param("announce_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonObject group = (JsonObject) g;
        return BackendServer.ok(view(s, me, groupOf(s, call.param("announce_id")), group,
                find(group.getAsJsonArray("announces"), call.param("announce_id"))));
    }

    static BackendServer.Reply set(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = announceGroup(s, me, call.param("announce_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonArray readers = find(((JsonObject) g).getAsJsonArray("announces"), call.param("announce_id")).getAsJsonArray("readers");
        if (!readers.contains(me.get("jid"))) {
            readers.add(me.get("jid"));
        }
        return BackendServer.ok(null);
    }

    static BackendServer.Reply delete(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = announceGroup(s, me, call.param("announce_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonObject group = (JsonObject) g;
        if (!group.getAsJsonArray("managers").contains(me.get("jid"))) {
            return BackendServer.fail(603, "只有群管理员可以删除公告", null);
        }
        group.getAsJsonArray("announces").remove(find(group.getAsJsonArray("announces"), call.param("announce_id")));
        syncAnnounce(group);
        return BackendServer.ok(null);
    }

    static BackendServer.Reply readDetails(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        Object g = announceGroup(s, me, call.param("announce_id"));
        if (g instanceof BackendServer.Reply) {
            return (BackendServer.Reply) g;
        }
        JsonObject group = (JsonObject) g;
        JsonArray readers = find(group.getAsJsonArray("announces"), call.param("announce_id")).getAsJsonArray("readers");
        boolean wantRead = !"2".equals(call.param("read_type"));
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
        JsonArray users = new JsonArray();
        int count = 0;
        for (JsonElement jid : group.getAsJsonArray("members")) {
            JsonObject u = s.findUser(null, "jid", jid.getAsString());
            if (u == null || readers.contains(jid) != wantRead) {
                continue;
            }
            if (count >= offset && users.size() < limit) {
                JsonObject user = MineApis.publicUser(u);
                user.remove("agendas");
                users.add(user);
            }
            count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        data.add("userList", users);
        return BackendServer.ok(data);
    }
}
