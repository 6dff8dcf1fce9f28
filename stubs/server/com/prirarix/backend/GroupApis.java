/*
 * Both APIs read the group map through groups(), which adds an empty "im_groups" object to the
 * database when absent; getGroupUserInfo counts limit by position in the members list, so a jid
 * with no matching user uses up a slot and is left out of the list, yet is still counted in
 * userMemberCount.
 */
package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for the IM groups, from backend.json's "im_groups" (group id -> name, members and
 * managers as jids, announce):
 * <ul>
 * <li>GET /im/groups?user=&lt;jid&gt; (the IM server) answers the groups that user is a member of,
 * as [{groupId, groupName, memberCount}];</li>
 * <li>m=imInfo&amp;a=getGroupUserInfo (group_id, limit) answers the first "limit" members (with
 * org_name, title and is_group_manager), userMemberCount and groupAnnounce (URL-encoded); 92001
 * when the caller is not a member.</li>
 * </ul>
 */
final class GroupApis {

    private GroupApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("/im/groups", call -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : groups(s).entrySet()) {
                JsonObject group = e.getValue().getAsJsonObject();
                if (group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(call.param("user"))))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("groupId", e.getKey());
                    item.add("groupName", group.get("name"));
                    item.addProperty("memberCount", group.getAsJsonArray("members").size());
                    list.add(item);
                }
            }
            return BackendServer.ok(list);
        });
        s.apis.put("imInfo/getGroupUserInfo", call -> getGroupUserInfo(s, call));
    }

    static JsonObject groups(BackendServer s) {
        if (!s.db.has("im_groups")) {
            s.db.add("im_groups", new JsonObject());
        }
        return s.db.getAsJsonObject("im_groups");
    }

    static BackendServer.Reply getGroupUserInfo(BackendServer s, BackendServer.Call call) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject group = groups(s).getAsJsonObject(String.valueOf(call.param("group_id")));
        if (group == null || !group.getAsJsonArray("members").contains(me.get("jid"))) {
            return BackendServer.fail(92001, "你不在该群组中", null);
        }
        JsonArray members = group.getAsJsonArray("members");
        int limit = call.param("limit") == null ? members.size() : Integer.parseInt(call.param("limit"));
        JsonArray users = new JsonArray();
        for (int i = 0; i < members.size() && i < limit; i++) {
            JsonObject u = s.findUser(null, "jid", members.get(i).getAsString());
            if (u == null) {
                continue;
            }
            JsonObject user = MineApis.publicUser(u);
            user.remove("agendas");
            JsonArray orgs = u.getAsJsonArray("org");
            user.add("org_name", orgs == null || orgs.size() == 0 ? null : orgs.get(0).getAsJsonObject().get("name"));
            user.addProperty("is_group_manager", group.getAsJsonArray("managers").contains(u.get("jid")) ? 1 : 0);
            users.add(user);
        }
        JsonObject data = new JsonObject();
        data.add("user", users);
        data.addProperty("userMemberCount", members.size());
        data.addProperty("groupAnnounce", group.has("announce")
                ? URLEncoder.encode(group.get("announce").getAsString(), StandardCharsets.UTF_8.name()) : "");
        return BackendServer.ok(data);
    }
}
