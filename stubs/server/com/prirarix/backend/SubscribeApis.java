package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Stands in for the school backend's subscription and recommendation APIs, on the catalogue and
 * per-user lists that HomeApis keeps: the apps the user follows (m=app&a=followList; following is
 * AppCenterApis' m=app&a=setFollowApp, the user's "follows"), and taking a recommended app off
 * the user's home page recommendations and putting it back (m=app&a=cancelRecommendApp,
 * reCancelRecommendApp; the user's "cancel_recommends"). An app's detail then also says whether
 * the school recommends it (is_recommend) and whether the user took it off (is_cancel_recommend),
 * and the home page's recommend list leaves out the apps taken off.
 */
final class SubscribeApis {
    private SubscribeApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("app/followList", call -> HomeApis.withUser(s, call, me -> followList(s, me)));
        s.apis.put("app/cancelRecommendApp", call -> HomeApis.withUser(s, call, me -> cancelRecommend(s, me, call.param("app_id"), true)));
        s.apis.put("app/reCancelRecommendApp", call -> HomeApis.withUser(s, call, me -> cancelRecommend(s, me, call.param("app_id"), false)));
        BackendServer.Api detail = s.apis.get("app/detail");
        s.apis.put("app/detail", call -> {
            BackendServer.Reply reply = detail.handle(call);
            if (reply.status == 0) {
                JsonObject bean = (JsonObject) reply.data;
                bean.addProperty("is_recommend", bean.has("recommend_time"));
                bean.addProperty("is_cancel_recommend", cancelled(s, call.user()).contains(bean.get("app_id")));
            }
            return reply;
        });
        BackendServer.Api list = s.apis.get("collection/list");
        s.apis.put("collection/list", call -> {
            BackendServer.Reply reply = list.handle(call);
            if (reply.status == 0) {
                JsonArray recommends = ((JsonObject) reply.data).getAsJsonObject("recommend").getAsJsonArray("list_data");
                for (int i = recommends.size() - 1; i >= 0; i--) {
                    if (cancelled(s, call.user()).contains(recommends.get(i).getAsJsonObject().get("app_id"))) {
                        recommends.remove(i);
                    }
                }
            }
            return reply;
        });
    }

    static JsonArray cancelled(BackendServer s, JsonObject me) {
        return HomeApis.listOf(s, me, "cancel_recommends");
    }

    /** The followed apps that are still usable, in the order followed. */
    static BackendServer.Reply followList(BackendServer s, JsonObject me) {
        JsonArray apps = new JsonArray();
        for (JsonElement id : HomeApis.listOf(s, me, "follows")) {
            JsonObject app = AppCenterApis.usable(s, me, id.getAsString());
            if (app != null) {
                JsonObject bean = AppCenterApis.bean(s, me, app);
                bean.addProperty("is_follow", 1);
                apps.add(bean);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_data", apps);
        data.addProperty("total", apps.size());
        return BackendServer.ok(data);
    }

    /** Takes the recommended app off the user's recommendations (cancel) or puts it back. */
    static BackendServer.Reply cancelRecommend(BackendServer s, JsonObject me, String appId, boolean cancel) {
        JsonObject app = AppCenterApis.usable(s, me, appId);
        if (app == null) {
            return AppCenterApis.disabled();
        }
        if (!app.has("recommend_time")) {
            return BackendServer.fail(60083, "该应用不在推荐中", null);
        }
        JsonArray list = cancelled(s, me);
        JsonPrimitive id = new JsonPrimitive(appId);
        list.remove(id);
        if (cancel) {
            list.add(id);
        }
        return BackendServer.ok(new JsonObject());
    }
}
