package com.prirarix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the service robot "admin" (m=intelligence), answering from backend.json's "robot"
 * Q&amp;A set: categories (id, name) with questions (id, standard_question, answer).
 * <ul>
 * <li>getQuestionType: the categories; getQuestion (question_type): that category's questions;</li>
 * <li>tips (term): up to 5 questions that share words with the term, best first;</li>
 * <li>get: the robot's welcome, sent to the caller as an IM message from "admin";</li>
 * <li>search (term) and answer (answerId): the app's report of a question it sent, answered with
 * the matching questions, or the question (90040 when there is none);</li>
 * <li>feedback (feedback_id, feedback_type 1 like / 2 dislike): kept in "robot_feedback".</li>
 * </ul>
 * IM messages sent to "admin" are taken by the robot instead of being relayed: it replies (as an IM
 * message from "admin") with the answer of the picked question (attributes key_question_type 1 and
 * key_question_id), or of the question that best matches the typed text, or with a "not
 * understood" text. An answer carries es_id (its question id), feedback 1 and the other matches as
 * relation_info.
 */
final class RobotApis {
    private static final String ROBOT = "admin";
    private static final int TIPS_MAX = 5;
    private static final int RELATED_MAX = 3;
    /** Pieces of asking words that say nothing about the subject. */
    private static final List<String> FILLERS = Arrays.asList("怎么", "么办", "如何", "什么", "怎样");

    private RobotApis() {
    }

    static void register(BackendServer s) {
        BackendServer.Api relay = s.apis.get("/im/send");
        AtomicInteger nextId = new AtomicInteger(1);
        s.apis.put("/im/send", call -> {
            JsonObject message = new JsonParser().parse(call.param("message")).getAsJsonObject();
            if (!ROBOT.equals(message.get("to").getAsString())) {
                return relay.handle(call);
            }
            JsonObject attributes = message.getAsJsonObject("attributes");
            JsonObject picked = attributes.has("key_question_type") && attributes.get("key_question_type").getAsInt() == 1
                    ? question(s, attributes.get("key_question_id").getAsString()) : null;
            List<JsonObject> found = picked != null ? new ArrayList<>() : search(s, message.get("text").getAsString());
            JsonObject answered = picked != null ? picked : found.isEmpty() ? null : found.get(0);
            String text = (answered == null ? robot(s).get("not_understood") : answered.get("answer")).getAsString();
            return reply(s, relay, nextId, message.get("from").getAsString(), text, answered,
                    found.subList(Math.min(found.size(), 1), Math.min(found.size(), 1 + RELATED_MAX)));
        });
        s.apis.put("intelligence/getQuestionType", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : robot(s).getAsJsonArray("categories")) {
                JsonObject item = new JsonObject();
                item.add("id", c.getAsJsonObject().get("id"));
                item.add("name", c.getAsJsonObject().get("name"));
                list.add(item);
            }
            return BackendServer.ok(list);
        });
        s.apis.put("intelligence/getQuestion", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : robot(s).getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(call.param("question_type"))) {
                    for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) {
                        list.add(brief(q.getAsJsonObject()));
                    }
                }
            }
            return BackendServer.ok(list);
        });
        s.apis.put("intelligence/tips", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject q : search(s, call.param("term"))) {
                if (list.size() < TIPS_MAX) {
                    list.add(brief(q));
                }
            }
            return BackendServer.ok(list);
        });
        s.apis.put("intelligence/get", call -> call.user() == null ? BackendServer.fail(60001, "请重新登录", null)
                : reply(s, relay, nextId, call.user().get("jid").getAsString(), robot(s).get("welcome").getAsString(), null, null));
        s.apis.put("intelligence/search", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject q : search(s, call.param("term"))) {
                list.add(brief(q));
            }
            return BackendServer.ok(list);
        });
        s.apis.put("intelligence/answer", call -> {
            JsonObject q = question(s, call.param("answerId"));
            return q == null ? BackendServer.fail(90040, "该问题已失效，请换个问法", null) : BackendServer.ok(brief(q));
        });
        s.apis.put("intelligence/feedback", call -> {
            if (call.user() == null) {
                return BackendServer.fail(60001, "请重新登录", null);
            }
            if (question(s, call.param("feedback_id")) == null) {
                return BackendServer.fail(90040, "该问题已失效", null);
            }
            JsonObject feedback = s.db.getAsJsonObject("robot_feedback");
            if (feedback == null) {
                feedback = new JsonObject();
                s.db.add("robot_feedback", feedback);
            }
            feedback.addProperty(call.user().get("user_id").getAsString() + "/" + call.param("feedback_id"),
                    call.param("feedback_type"));
            return BackendServer.ok(null);
        });
    }

    static JsonObject robot(BackendServer s) {
        return s.db.getAsJsonObject("robot");
    }

    static JsonObject brief(JsonObject q) {
        JsonObject item = new JsonObject();
        item.add("id", q.get("id"));
        item.add("standard_question", q.get("standard_question"));
        return item;
    }

    static JsonObject question(BackendServer s, String id) {
        for (JsonElement c : robot(s).getAsJsonArray("categories")) {
            for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return q.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The questions that share words with the term, most shared first. Chinese has no spaces, so
     * the words are the term's two-character pieces (a one-character term is its own piece),
     * without the asking words.
     */
    static List<JsonObject> search(BackendServer s, String term) {
        String text = term == null ? "" : term.replaceAll("[\\s\\p{Punct}，。？！、]", "");
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i + 2 <= text.length(); i++) {
            if (!FILLERS.contains(text.substring(i, i + 2))) {
                pieces.add(text.substring(i, i + 2));
            }
        }
        if (text.length() == 1) {
            pieces.add(text);
        }
        Map<JsonObject, Integer> scores = new HashMap<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : robot(s).getAsJsonArray("categories")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                int score = 0;
                for (String piece : pieces) {
                    if (q.get("standard_question").getAsString().contains(piece)) {
                        score++;
                    }
                }
                if (score > 0) {
                    scores.put(q, score);
                    found.add(q);
                }
            }
        }
        found.sort((a, b) -> scores.get(b) - scores.get(a));
        return found;
    }

    /** Sends the user an IM message from the robot with the text (and the answer's extras). */
    static BackendServer.Reply reply(BackendServer s, BackendServer.Api relay, AtomicInteger nextId, String jid,
                                     String text, JsonObject answered, List<JsonObject> related) throws Exception {
        JsonObject attributes = new JsonObject();
        if (answered != null) {
            attributes.add("es_id", answered.get("id"));
            attributes.addProperty("feedback", 1);
        }
        if (related != null && !related.isEmpty()) {
            JsonArray actions = new JsonArray();
            for (JsonObject q : related) {
                JsonObject action = new JsonObject();
                action.add("text", q.get("standard_question"));
                action.addProperty("actionType", 2);
                action.add("questionId", q.get("id"));
                actions.add(action);
            }
            JsonObject relation = new JsonObject();
            relation.addProperty("msg", robot(s).get("related_title").getAsString());
            relation.add("action", actions);
            attributes.addProperty("relation_info", relation.toString());
        }
        JsonObject message = new JsonObject();
        message.addProperty("msg_id", "robot_" + System.currentTimeMillis() + "_" + nextId.getAndIncrement());
        message.addProperty("from", ROBOT);
        message.addProperty("to", jid);
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("type", "TXT");
        message.addProperty("chat_type", "Chat");
        message.addProperty("direct", "SEND");
        message.addProperty("status", "SUCCESS");
        message.addProperty("text", text);
        message.add("attributes", attributes);
        Map<String, String> params = new HashMap<>();
        params.put("message", message.toString());
        relay.handle(s.new Call("/im/send", params));
        return BackendServer.ok(null);
    }
}
