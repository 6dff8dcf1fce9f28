package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the school backend's card and business-system management APIs, on the per-user
 * state of {@link HomeApis} ("user_apps"): the card apps not added (m=app&a=uncollectCard), the
 * card order (sortCard, data=[{app_id, sort}], highest sort first), the business systems in the
 * user's order (getBusinessAppList) and that order (businessCardSort, data=[ids], kept as the
 * user's "business" list). collectCard is HomeApis' answer with each card's sort (the first card
 * highest) and the business systems in the user's order.
 */
final class CardApis {
    /** Card sorts count down to just above this. */
    static final int SORT_BASE = 30000;

    private CardApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("app/collectCard", call -> HomeApis.withUser(s, call, me -> collectCard(s, me)));
        s.apis.put("app/uncollectCard", call -> HomeApis.withUser(s, call, me -> uncollectCard(s, me)));
        s.apis.put("app/sortCard", call -> HomeApis.withUser(s, call, me -> sortCard(s, me, call.param("data"))));
        s.apis.put("app/getBusinessAppList", call -> HomeApis.withUser(s, call, me -> BackendServer.ok(businessApps(s, me))));
        s.apis.put("app/businessCardSort", call -> HomeApis.withUser(s, call, me -> {
            JsonArray order = HomeApis.listOf(s, me, "business");
            while (order.size() > 0) {
                order.remove(0);
            }
            order.addAll(new JsonParser().parse(call.param("data")).getAsJsonArray());
            return BackendServer.ok(new JsonObject());
        }));
    }

    static BackendServer.Reply collectCard(BackendServer s, JsonObject me) {
        BackendServer.Reply reply = HomeApis.collectCard(s, me);
        JsonObject data = (JsonObject) reply.data;
        JsonArray cards = data.getAsJsonArray("list_data");
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).getAsJsonObject().addProperty("sort", SORT_BASE + cards.size() - i);
        }
        if (data.get("business_list") != null && data.get("business_list").isJsonObject()) {
            JsonObject business = data.getAsJsonObject("business_list").deepCopy();
            business.add("list", businessApps(s, me));
            data.add("business_list", business);
        }
        return reply;
    }

    static BackendServer.Reply uncollectCard(BackendServer s, JsonObject me) {
        JsonArray cards = HomeApis.listOf(s, me, "cards");
        JsonArray list = new JsonArray();
        for (JsonElement e : HomeApis.apps(s, me)) {
            JsonObject app = e.getAsJsonObject();
            if (app.has("card_url") && !cards.contains(app.get("app_id"))) {
                list.add(HomeApis.appBean(s, me, app));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_data", list);
        data.addProperty("total", list.size());
        return BackendServer.ok(data);
    }

    /** Puts the user's cards in the order of the sorts sent; cards not named keep their place after them. */
    static BackendServer.Reply sortCard(BackendServer s, JsonObject me, String data) {
        List<JsonObject> sorts = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(data).getAsJsonArray()) {
            sorts.add(e.getAsJsonObject());
        }
        sorts.sort((a, b) -> Integer.compare(b.get("sort").getAsInt(), a.get("sort").getAsInt()));
        JsonArray cards = HomeApis.listOf(s, me, "cards");
        JsonArray order = new JsonArray();
        for (JsonObject sort : sorts) {
            if (cards.contains(sort.get("app_id"))) {
                order.add(sort.get("app_id"));
            }
        }
        for (JsonElement id : cards) {
            if (!order.contains(id)) {
                order.add(id);
            }
        }
        while (cards.size() > 0) {
            cards.remove(0);
        }
        cards.addAll(order);
        return BackendServer.ok(new JsonObject());
    }

    /** The school's business systems, those the user ordered first in that order. */
    static JsonArray businessApps(BackendServer s, JsonObject me) {
        JsonObject business = HomeApis.home(s, me).getAsJsonObject("business");
        JsonArray all = business == null ? new JsonArray() : business.getAsJsonArray("list");
        JsonArray out = new JsonArray();
        for (JsonElement id : HomeApis.listOf(s, me, "business")) {
            for (JsonElement app : all) {
                if (app.getAsJsonObject().get("id").equals(id) && !out.contains(app)) {
                    out.add(app);
                }
            }
        }
        for (JsonElement app : all) {
            if (!out.contains(app)) {
                out.add(app);
            }
        }
        return out;
    }
}
