package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the school backend's home page APIs: favourites and recommended apps
 * (m=collection&a=list, add, remove), the home cards (m=app&a=collectCard, hideCard, addCard,
 * delCard) and each card's own content (m=card&a=info, the card_url of the seeded card apps), the
 * banner (m=orginfo&a=getGallery), the tips (m=confInfo&a=tipsList, getCofigInfoTips), the user's
 * notice rights (m=authority&a=getUsrAuthority), what changed for the user since the user's last
 * check (m=optimization&a=homePageOptimiz: the parts whose answer differs, all of them at the first
 * check, and reSendMsgInfo while notices wait for the user's device) and app use reports
 * (m=app&a=setAppPV). The school's app catalogue is backend.json's "apps"
 * (domain -> apps; a card app has card_url and its content under "card", a recommended one a
 * recommend_time); each user's favourites and cards are "user_apps" (user id -> {favorites,
 * cards}, app ids in order); banner, tips and business systems are "home" (domain -> ...); the
 * rights are "authority" (user id -> {notice_publish, notice_relay}, 1 = granted, none when
 * absent), which the school's admin changes through /admin/setUsrAuthority (user_id,
 * notice_publish, notice_relay).
 */
final class HomeApis {
    /** At most this many favourites show on the home page (main_data). */
    static final int MAIN_APPS = 11;

    private HomeApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("collection/list", call -> withUser(s, call, me -> collectionList(s, call, me)));
        s.apis.put("collection/add", call -> withUser(s, call, me -> setIn(s, me, "favorites", call.param("app_id"), true)));
        s.apis.put("collection/remove", call -> withUser(s, call, me -> setIn(s, me, "favorites", call.param("app_id"), false)));
        s.apis.put("app/collectCard", call -> withUser(s, call, me -> collectCard(s, me)));
        s.apis.put("app/hideCard", call -> withUser(s, call, me -> setIn(s, me, "cards", call.param("app_id"), false)));
        s.apis.put("app/delCard", call -> withUser(s, call, me -> setIn(s, me, "cards", call.param("app_id"), false)));
        s.apis.put("app/addCard", call -> withUser(s, call, me -> setIn(s, me, "cards", call.param("app_id"), true)));
        s.apis.put("card/info", call -> withUser(s, call, me -> cardInfo(s, me, call)));
        s.apis.put("orginfo/getGallery", call -> withUser(s, call, me -> galleryOf(s, me)));
        s.apis.put("confInfo/tipsList", call -> withUser(s, call, me -> tipsList(s, me, call)));
        s.apis.put("confInfo/getCofigInfoTips", call -> withUser(s, call, me -> tip(s, me, call.param("tips_id"))));
        Map<String, Map<String, String>> checked = new HashMap<>();
        s.apis.put("optimization/homePageOptimiz", call -> withUser(s, call, me -> changed(s, call, me, checked)));
        s.apis.put("authority/getUsrAuthority", call -> withUser(s, call, me -> BackendServer.ok(authority(s, me))));
        s.apis.put("/admin/setUsrAuthority", call -> setAuthority(s, call));
        s.apis.putIfAbsent("app/setAppPV", call -> withUser(s, call, me -> BackendServer.ok(new JsonObject())));
    }

    interface UserApi {
        BackendServer.Reply handle(JsonObject me) throws Exception;
    }

    static BackendServer.Reply withUser(BackendServer s, BackendServer.Call call, UserApi api) throws Exception {
        JsonObject me = call.user();
        if (me == null) {
            return BackendServer.fail(60001, "请重新登录", null);
        }
        return api.handle(me);
    }

    /** The catalogue of the user's school. */
    static JsonArray apps(BackendServer s, JsonObject me) {
        JsonArray apps = s.db.getAsJsonObject("apps").getAsJsonArray(s.schoolOf(me).get("domain").getAsString());
        return apps == null ? new JsonArray() : apps;
    }

    static JsonObject findApp(BackendServer s, JsonObject me, String appId) {
        for (JsonElement e : apps(s, me)) {
            if (e.getAsJsonObject().get("app_id").getAsString().equals(appId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's list ("favorites" or "cards") of app ids, made empty on first use. */
    static JsonArray listOf(BackendServer s, JsonObject me, String name) {
        JsonObject all = s.db.getAsJsonObject("user_apps");
        String id = me.get("user_id").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        JsonObject mine = all.getAsJsonObject(id);
        if (!mine.has(name)) {
            mine.add(name, new JsonArray());
        }
        return mine.getAsJsonArray(name);
    }

    /** Adds the app to, or takes it from, one of the user's lists. */
    static BackendServer.Reply setIn(BackendServer s, JsonObject me, String name, String appId, boolean in) {
        if (findApp(s, me, appId) == null) {
            return BackendServer.fail(60082, "应用已停用", null);
        }
        JsonArray list = listOf(s, me, name);
        JsonPrimitive id = new JsonPrimitive(appId);
        list.remove(id);
        if (in) {
            list.add(id);
        }
        return BackendServer.ok(new JsonObject());
    }

    /** The app as the client reads it, without its card content, marked collected or not. */
    static JsonObject appBean(BackendServer s, JsonObject me, JsonObject app) {
        JsonObject bean = app.deepCopy();
        bean.remove("card");
        bean.addProperty("iscollection", listOf(s, me, "favorites").contains(app.get("app_id")));
        bean.addProperty("is_add_card", listOf(s, me, "cards").contains(app.get("app_id")) ? 1 : 0);
        return bean;
    }

    static JsonArray beans(BackendServer s, JsonObject me, JsonArray ids) {
        JsonArray beans = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject app = findApp(s, me, id.getAsString());
            if (app != null) {
                beans.add(appBean(s, me, app));
            }
        }
        return beans;
    }

    /** Favourites and recommended apps; new_count counts apps recommended after begin_time. */
    static BackendServer.Reply collectionList(BackendServer s, BackendServer.Call call, JsonObject me) {
        long beginTime = call.param("begin_time") == null ? 0 : Long.parseLong(call.param("begin_time"));
        JsonArray favorites = beans(s, me, listOf(s, me, "favorites"));
        JsonArray main = new JsonArray();
        for (int i = 0; i < favorites.size() && i < MAIN_APPS; i++) {
            main.add(favorites.get(i));
        }
        JsonArray recommends = new JsonArray();
        int newRecommends = 0;
        int newApps = 0;
        for (JsonElement e : apps(s, me)) {
            JsonObject app = e.getAsJsonObject();
            if (app.has("recommend_time")) {
                recommends.add(appBean(s, me, app));
                if (app.get("recommend_time").getAsLong() > beginTime) {
                    newRecommends++;
                }
            }
            if (app.has("is_new") && app.get("is_new").getAsInt() > 0) {
                newApps++;
            }
        }
        JsonObject collection = new JsonObject();
        collection.add("list_data", favorites);
        collection.add("main_data", main);
        collection.addProperty("count", favorites.size());
        JsonObject recommend = new JsonObject();
        recommend.add("list_data", recommends);
        recommend.addProperty("new_count", newRecommends);
        JsonObject data = new JsonObject();
        data.add("collection", collection);
        data.add("recommend", recommend);
        data.addProperty("app_auth_flag", 1);
        data.addProperty("new_app_count", newApps);
        return BackendServer.ok(data);
    }

    /** The user's cards in order, the school's business systems, and how many card apps there are. */
    static BackendServer.Reply collectCard(BackendServer s, JsonObject me) {
        int total = 0;
        for (JsonElement e : apps(s, me)) {
            if (e.getAsJsonObject().has("card_url")) {
                total++;
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_data", beans(s, me, listOf(s, me, "cards")));
        data.add("business_list", home(s, me).get("business"));
        data.addProperty("total", total);
        return BackendServer.ok(data);
    }

    /** A card's content; a card with tabs has its items per tab in "tab_data". */
    static BackendServer.Reply cardInfo(BackendServer s, JsonObject me, BackendServer.Call call) {
        JsonObject app = findApp(s, me, call.param("app_id"));
        if (app == null || !app.has("card")) {
            return BackendServer.fail(60082, "应用已停用", null);
        }
        JsonObject card = app.getAsJsonObject("card").deepCopy();
        if (card.has("tab_data")) {
            int tab = call.param("tab") == null ? 0 : Integer.parseInt(call.param("tab"));
            card.add("data", card.getAsJsonArray("tab_data").get(tab));
            card.remove("tab_data");
        }
        return BackendServer.ok(card);
    }

    static JsonObject home(BackendServer s, JsonObject me) {
        JsonObject home = s.db.getAsJsonObject("home").getAsJsonObject(s.schoolOf(me).get("domain").getAsString());
        return home == null ? new JsonObject() : home;
    }

    static BackendServer.Reply galleryOf(BackendServer s, JsonObject me) {
        JsonObject data = new JsonObject();
        JsonElement gallery = home(s, me).get("gallery");
        data.add("carousel_gallery", gallery == null ? new JsonArray() : gallery);
        return BackendServer.ok(data);
    }

    /** The tips; tips_falg is 1 when a tip is newer than begin_time (when the user closed them). */
    static BackendServer.Reply tipsList(BackendServer s, JsonObject me, BackendServer.Call call) {
        long beginTime = call.param("begin_time") == null ? 0 : Long.parseLong(call.param("begin_time"));
        JsonArray tips = home(s, me).has("tips") ? home(s, me).getAsJsonArray("tips") : new JsonArray();
        int flag = 0;
        for (JsonElement tip : tips) {
            if (tip.getAsJsonObject().get("time").getAsLong() > beginTime) {
                flag = 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("tips_falg", flag);
        data.add("tips_list", tips);
        return BackendServer.ok(data);
    }

    static BackendServer.Reply tip(BackendServer s, JsonObject me, String id) {
        if (home(s, me).has("tips")) {
            for (JsonElement tip : home(s, me).getAsJsonArray("tips")) {
                if (tip.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return BackendServer.ok(tip);
                }
            }
        }
        return BackendServer.fail(40404, "小贴士不存在", null);
    }

    /** The user's notice rights. */
    static JsonObject authority(BackendServer s, JsonObject me) {
        JsonElement rights = s.db.getAsJsonObject("authority").get(me.get("user_id").getAsString());
        return rights == null ? new JsonObject() : rights.getAsJsonObject();
    }

    /** The school's admin grants or takes a user's rights. */
    static BackendServer.Reply setAuthority(BackendServer s, BackendServer.Call call) {
        if (s.findUserById(null, call.param("user_id")) == null) {
            return BackendServer.fail(40402, "用户不存在", null);
        }
        JsonObject rights = new JsonObject();
        rights.addProperty("notice_publish", Integer.parseInt(call.param("notice_publish")));
        rights.addProperty("notice_relay", Integer.parseInt(call.param("notice_relay")));
        s.db.getAsJsonObject("authority").add(call.param("user_id"), rights);
        return BackendServer.ok(rights);
    }

    /**
     * The parts of the home page whose answer for the user differs from the one at the user's last
     * check (checked: user id -> part -> answer), and reSendMsgInfo while notices wait.
     */
    static BackendServer.Reply changed(BackendServer s, BackendServer.Call call, JsonObject me,
                                       Map<String, Map<String, String>> checked) {
        Map<String, String> now = new LinkedHashMap<>();
        now.put("list", s.gson.toJson(collectionList(s, call, me).data));
        now.put("collectCard", s.gson.toJson(collectCard(s, me).data));
        now.put("tipsList", s.gson.toJson(tipsList(s, me, call).data));
        now.put("getGallery", s.gson.toJson(galleryOf(s, me).data));
        now.put("getUserInfo", MineApis.publicUser(me).toString());
        now.put("getUserAuthority", authority(s, me).toString());
        Map<String, String> before = checked.put(me.get("user_id").getAsString(), now);
        JsonArray changed = new JsonArray();
        for (Map.Entry<String, String> part : now.entrySet()) {
            if (before == null || !part.getValue().equals(before.get(part.getKey()))) {
                changed.add(part.getKey());
            }
        }
        for (JsonElement e : NoticeApis.notices(s)) {
            JsonObject n = e.getAsJsonObject();
            if (NoticeApis.waiting(n, NoticeApis.id(me))) {
                changed.add("reSendMsgInfo");
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.add("changeArr", changed);
        return BackendServer.ok(data);
    }
}
