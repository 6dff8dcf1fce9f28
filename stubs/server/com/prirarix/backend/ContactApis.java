package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Stands in for the school backend's contacts APIs, from the school's "org_tree" in backend.json
 * (orgs with parent_id; users belong to the orgs of their "org" list):
 * m=orginfo&a=getOrgInfo (parent_id "-1": the top orgs and the caller's own orgs as my_org;
 * otherwise the child orgs and the users of that org), m=orginfo&a=checkCallPermission
 * (otheraid; 92001 when the user is in "call_denied") and m=orginfo&a=getUserInfo, which answers
 * 92001 for another user in "detail_denied" and otherwise what MineApis answers.
 */
final class ContactApis {

    private ContactApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("orginfo/getOrgInfo", call -> getOrgInfo(s, call));
        s.apis.put("orginfo/checkCallPermission", call -> denied(s, call, "call_denied")
                ? BackendServer.fail(92001, "无权限拨打该用户电话", null) : BackendServer.ok("ok"));
        s.apis.put("orginfo/getUserInfo", call -> denied(s, call, "detail_denied")
                ? BackendServer.fail(92001, "无权限查看该用户详细资料", null) : MineApis.getUserInfo(s, call));
    }

    static JsonObject tree(BackendServer s, JsonObject me) {
        return s.schoolOf(me).getAsJsonObject("org_tree");
    }

    /** Whether the caller asks about another user whom the school's rule list names. */
    static boolean denied(BackendServer s, BackendServer.Call call, String rule) {
        JsonObject me = call.user();
        String other = call.param("otheraid");
        return me != null && other != null && !other.equals(me.get("user_id").getAsString())
                && tree(s, me) != null && tree(s, me).getAsJsonArray(rule).contains(new JsonPrimitive(other));
    }

    static BackendServer.Reply getOrgInfo(BackendServer s, BackendServer.Call call) {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        JsonObject tree = tree(s, me);
        String parent = call.param("parent_id");
        JsonArray orgs = new JsonArray();
        JsonArray users = new JsonArray();
        JsonObject data = new JsonObject();
        if (tree != null) {
            for (JsonElement org : tree.getAsJsonArray("orgs")) {
                if (org.getAsJsonObject().get("parent_id").getAsString().equals(parent)) {
                    orgs.add(org);
                }
            }
            if ("-1".equals(parent)) {
                data.add("my_org", me.get("org"));
            } else {
                for (JsonElement u : s.schoolOf(me).getAsJsonArray("users")) {
                    for (JsonElement org : u.getAsJsonObject().getAsJsonArray("org")) {
                        if (org.getAsJsonObject().get("organization_id").getAsString().equals(parent)) {
                            JsonObject user = MineApis.publicUser(u.getAsJsonObject());
                            user.remove("agendas");
                            user.add("org_name", org.getAsJsonObject().get("name"));
                            users.add(user);
                        }
                    }
                }
            }
            data.add("auth_type", tree.get("auth_type"));
            data.add("org_title", tree.get("org_title"));
        }
        data.add("org", orgs);
        data.add("user", users);
        data.addProperty("isEmpty", tree == null ? 1 : 0);
        return BackendServer.ok(data);
    }
}
