package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the school backend's app centre APIs, on the catalogue ("apps") and favourites
 * ("user_apps") that HomeApis keeps: the opened apps page by page (m=app&a=opening: offset, limit,
 * type popularity|time, category; with every app grouped by category in category_list), the search
 * by name (m=app&a=search; a leading //TEST or //DEV also finds test apps), an app's detail
 * (m=app&a=detail), its comments (m=comment&a=list, an app's "comments"), the saved order of the
 * favourites (m=app&a=sortApp), following an app (m=app&a=setFollowApp, the user's "follows") and
 * which of some apps the user may still use (m=app&a=checkAppAuth). An app with "disabled": true is
 * left out of the lists, and the calls naming it (detail, setFollowApp, collection/add) answer
 * 60082.
 */
final class AppCenterApis {
    private AppCenterApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("app/opening", call -> HomeApis.withUser(s, call, me -> opening(s, me, call)));
        s.apis.put("app/search", call -> HomeApis.withUser(s, call, me -> search(s, me, call.param("name"))));
        s.apis.put("app/detail", call -> HomeApis.withUser(s, call, me -> detail(s, me, call.param("app_id"))));
        s.apis.put("comment/list", call -> HomeApis.withUser(s, call, me -> comments(s, me, call)));
        s.apis.put("app/sortApp", call -> HomeApis.withUser(s, call, me -> sortApp(s, me, call)));
        s.apis.put("app/setFollowApp", call -> HomeApis.withUser(s, call, me -> follow(s, me, call)));
        s.apis.put("app/checkAppAuth", call -> HomeApis.withUser(s, call, me -> checkAppAuth(s, me, call.param("data"))));
        BackendServer.Api add = s.apis.get("collection/add");
        s.apis.put("collection/add", call -> HomeApis.withUser(s, call,
                me -> usable(s, me, call.param("app_id")) == null ? disabled() : add.handle(call)));
    }

    static BackendServer.Reply disabled() {
        return BackendServer.fail(60082, "应用已停用", null);
    }

    /** The app if it is in the catalogue and not disabled, else null. */
    static JsonObject usable(BackendServer s, JsonObject me, String appId) {
        JsonObject app = appId == null ? null : HomeApis.findApp(s, me, appId);
        return app == null || app.has("disabled") && app.get("disabled").getAsBoolean() ? null : app;
    }

    static boolean isTest(JsonObject app) {
        return app.has("is_test") && app.get("is_test").getAsInt() == 1;
    }

    /** The app as the lists show it: collected or not, without its card content and comments. */
    static JsonObject bean(BackendServer s, JsonObject me, JsonObject app) {
        JsonObject bean = HomeApis.appBean(s, me, app);
        bean.remove("comments");
        if (!bean.has("popularity")) {
            bean.addProperty("popularity", "0");
        }
        if (!bean.has("score")) {
            JsonObject score = new JsonObject();
            score.addProperty("average", 0);
            bean.add("score", score);
        }
        return bean;
    }

    /** The enabled, non-test apps. */
    static List<JsonObject> opened(BackendServer s, JsonObject me) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : HomeApis.apps(s, me)) {
            JsonObject app = e.getAsJsonObject();
            if (usable(s, me, app.get("app_id").getAsString()) != null && !isTest(app)) {
                apps.add(app);
            }
        }
        return apps;
    }

    static long number(JsonObject app, String key) {
        return app.has(key) ? Long.parseLong(app.get(key).getAsString()) : 0;
    }

    static BackendServer.Reply opening(BackendServer s, JsonObject me, BackendServer.Call call) {
        List<JsonObject> apps = opened(s, me);
        String key = "time".equals(call.param("type")) ? "cs_mtime" : "popularity";
        apps.sort(Comparator.comparingLong((JsonObject app) -> number(app, key)).reversed());
        String category = call.param("category");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject app : apps) {
            if (category == null || "all".equals(category) || category.equals(app.has("category") ? app.get("category").getAsString() : "other")) {
                chosen.add(app);
            }
        }
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? chosen.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < chosen.size() && i < offset + limit; i++) {
            page.add(bean(s, me, chosen.get(i)));
        }
        JsonArray categories = new JsonArray();
        JsonObject names = s.db.getAsJsonObject("app_categories");
        for (String type : names.keySet()) {
            JsonArray list = new JsonArray();
            for (JsonObject app : apps) {
                if (type.equals(app.has("category") ? app.get("category").getAsString() : "other")) {
                    list.add(bean(s, me, app));
                }
            }
            if (list.size() > 0) {
                JsonObject appCategory = new JsonObject();
                appCategory.addProperty("category_type", type);
                appCategory.add("category_name", names.get(type));
                JsonObject entry = new JsonObject();
                entry.add("app_category", appCategory);
                entry.add("app_list", list);
                categories.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_data", page);
        data.addProperty("total", chosen.size());
        data.add("category_list", categories);
        return BackendServer.ok(data);
    }

    static BackendServer.Reply search(BackendServer s, JsonObject me, String name) {
        String keyword = name == null ? "" : name.trim();
        boolean withTests = false;
        for (String prefix : new String[]{"//TEST", "//DEV"}) {
            if (keyword.toUpperCase(Locale.ROOT).startsWith(prefix)) {
                keyword = keyword.substring(prefix.length());
                withTests = true;
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : HomeApis.apps(s, me)) {
            JsonObject app = e.getAsJsonObject();
            if (usable(s, me, app.get("app_id").getAsString()) != null && (withTests || !isTest(app))
                    && app.get("app_name").getAsString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                found.add(bean(s, me, app));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_data", found);
        data.addProperty("total", found.size());
        return BackendServer.ok(data);
    }

    static BackendServer.Reply detail(BackendServer s, JsonObject me, String appId) {
        JsonObject app = usable(s, me, appId);
        if (app == null) {
            return disabled();
        }
        JsonObject bean = bean(s, me, app);
        bean.addProperty("is_follow", HomeApis.listOf(s, me, "follows").contains(new JsonPrimitive(appId)) ? 1 : 0);
        return BackendServer.ok(bean);
    }

    static BackendServer.Reply comments(BackendServer s, JsonObject me, BackendServer.Call call) {
        JsonObject app = usable(s, me, call.param("app_id"));
        if (app == null) {
            return disabled();
        }
        JsonArray all = app.has("comments") ? app.getAsJsonArray("comments") : new JsonArray();
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        int limit = call.param("limit") == null ? all.size() : Integer.parseInt(call.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list_data", page);
        data.addProperty("total", all.size());
        return BackendServer.ok(data);
    }

    /**
     * The favourites become the apps of "data" ([{app_id, sort}]), highest sort first, without the
     * ids of "del" ([{"app_id": [...]}]); unknown or disabled apps are left out.
     */
    static BackendServer.Reply sortApp(BackendServer s, JsonObject me, BackendServer.Call call) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(call.param("data")).getAsJsonArray()) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort(Comparator.comparingLong((JsonObject item) -> number(item, "sort")).reversed());
        JsonArray deleted = new JsonArray();
        String del = call.param("del");
        if (del != null && del.startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(del).getAsJsonArray()) {
                deleted.addAll(e.getAsJsonObject().getAsJsonArray("app_id"));
            }
        }
        JsonArray favorites = HomeApis.listOf(s, me, "favorites");
        while (favorites.size() > 0) {
            favorites.remove(0);
        }
        for (JsonObject item : sorted) {
            JsonPrimitive id = new JsonPrimitive(item.get("app_id").getAsString());
            if (usable(s, me, id.getAsString()) != null && !deleted.contains(id) && !favorites.contains(id)) {
                favorites.add(id);
            }
        }
        return BackendServer.ok(new JsonObject());
    }

    static BackendServer.Reply follow(BackendServer s, JsonObject me, BackendServer.Call call) {
        String appId = call.param("app_id");
        if (usable(s, me, appId) == null) {
            return disabled();
        }
        JsonArray follows = HomeApis.listOf(s, me, "follows");
        JsonPrimitive id = new JsonPrimitive(appId);
        follows.remove(id);
        if ("1".equals(call.param("type"))) {
            follows.add(id);
        }
        return BackendServer.ok(new JsonObject());
    }

    /** Of the app ids in data (a JSON array), those still usable, in the same order. */
    static BackendServer.Reply checkAppAuth(BackendServer s, JsonObject me, String data) {
        JsonArray usable = new JsonArray();
        if (data != null && data.startsWith("[")) {
            for (JsonElement id : new JsonParser().parse(data).getAsJsonArray()) {
                if (usable(s, me, id.getAsString()) != null) {
                    usable.add(id.getAsString());
                }
            }
        }
        return BackendServer.ok(usable);
    }
}
