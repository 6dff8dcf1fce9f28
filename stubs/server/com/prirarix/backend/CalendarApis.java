package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the school backend's calendar APIs (m=agenda), on the "agendas" array of the
 * signed-in user in backend.json. Times are in seconds. An agenda is {id, title, type (0 phone,
 * 1 own, 2 notice of another app, 3 birthday), agenda_type (0 schedule, 1 todo), state (1
 * finished), start_time, end_time (0 none), finish_time, full_day (0/1), importance (0-3),
 * location, source_from, repeats (0 none)}. Each stored agenda is one occurrence: repeats are not
 * expanded, so deleting "once" deletes that stored occurrence.
 * <ul>
 * <li>list: begin_time, end_time -> the agendas starting in [begin_time, end_time)</li>
 * <li>detail: id -> the agenda</li>
 * <li>delete: id; delOnce: id, time (the occurrence's start); finish: id, state (1 finished, 0 not)</li>
 * </ul>
 */
final class CalendarApis {

    private CalendarApis() {
    }

    static void register(BackendServer s) {
        s.apis.put("agenda/list", CalendarApis::list);
        s.apis.put("agenda/detail", CalendarApis::detail);
        s.apis.put("agenda/delete", CalendarApis::delete);
        s.apis.put("agenda/delOnce", CalendarApis::delOnce);
        s.apis.put("agenda/finish", CalendarApis::finish);
    }

    /** The caller's agendas, or null when nobody is signed in. */
    static JsonArray agendasOf(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return null;
        }
        if (!user.has("agendas")) {
            user.add("agendas", new JsonArray());
        }
        return user.getAsJsonArray("agendas");
    }

    static JsonObject find(JsonArray agendas, String id) {
        for (JsonElement e : agendas) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static BackendServer.Reply notSignedIn() {
        return BackendServer.fail(60001, "请重新登录", null);
    }

    static BackendServer.Reply notFound() {
        return BackendServer.fail(40403, "日程不存在", null);
    }

    static BackendServer.Reply list(BackendServer.Call call) {
        JsonArray agendas = agendasOf(call);
        if (agendas == null) {
            return notSignedIn();
        }
        long begin = Long.parseLong(call.param("begin_time"));
        long end = Long.parseLong(call.param("end_time"));
        JsonArray result = new JsonArray();
        for (JsonElement e : agendas) {
            long start = e.getAsJsonObject().get("start_time").getAsLong();
            if (start >= begin && start < end) {
                result.add(e);
            }
        }
        return BackendServer.ok(result);
    }

    static BackendServer.Reply detail(BackendServer.Call call) {
        JsonArray agendas = agendasOf(call);
        if (agendas == null) {
            return notSignedIn();
        }
        JsonObject agenda = find(agendas, call.param("id"));
        return agenda == null ? notFound() : BackendServer.ok(agenda);
    }

    static BackendServer.Reply delete(BackendServer.Call call) {
        JsonArray agendas = agendasOf(call);
        if (agendas == null) {
            return notSignedIn();
        }
        JsonObject agenda = find(agendas, call.param("id"));
        if (agenda == null) {
            return notFound();
        }
        agendas.remove(agenda);
        return BackendServer.ok(null);
    }

    static BackendServer.Reply delOnce(BackendServer.Call call) {
        JsonArray agendas = agendasOf(call);
        if (agendas == null) {
            return notSignedIn();
        }
        JsonObject agenda = find(agendas, call.param("id"));
        if (agenda == null || !agenda.get("start_time").getAsString().equals(call.param("time"))) {
            return notFound();
        }
        agendas.remove(agenda);
        return BackendServer.ok(null);
    }

    static BackendServer.Reply finish(BackendServer.Call call) {
        JsonArray agendas = agendasOf(call);
        if (agendas == null) {
            return notSignedIn();
        }
        JsonObject agenda = find(agendas, call.param("id"));
        if (agenda == null) {
            return notFound();
        }
        boolean finished = "1".equals(call.param("state"));
        agenda.addProperty("state", finished ? 1 : 0);
        agenda.addProperty("finish_time", finished ? System.currentTimeMillis() / 1000 : 0);
        return BackendServer.ok(null);
    }
}
