// Stand-in for the Easemob/Hyphenate IM SDK's EMChatManager: the conversations of the signed-in
// user, sending through the IM server stand-in (BackendServer's /im/send, /im/receive, /upload at
// System.getProperty("whistle.server")).
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Chat side of the IM client. Conversations live in memory, keyed by the other user's IM name or
 * the group id. Sending stores the message in its conversation at once, then (on one worker
 * thread, in order) uploads an image's file, hands the message to the IM server for its receivers
 * and calls the message's status callback. Received messages are fetched from the IM server by
 * {@link #loadAllConversations()}.
 */
public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** The conversation with this user or group, or null when nothing was exchanged yet. */
    public EMConversation getConversation(String id) {
        synchronized (conversations) {
            return conversations.get(id);
        }
    }

    /** The live map of conversations; callers synchronize on it while iterating. */
    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** Fetches the messages the IM server holds for the signed-in user into their conversations. */
    public void loadAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        try {
            JSONArray list = call(new Request.Builder()
                    .url(server() + "/im/receive?user=" + URLEncoder.encode(user, "UTF-8")).build())
                    .getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                EMMessage message = EMMessage.received(list.getJSONObject(i));
                conversation(message.getChatType() == EMMessage.ChatType.GroupChat
                        ? message.getTo() : message.getFrom()).add(message);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "receive failed: " + e);
        }
    }

    /** Stores the message in its conversation and sends it; its status callback tells the result. */
    public void sendMessage(final EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        conversation(message.getTo()).add(message);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.getBody() instanceof EMImageMessageBody) {
                        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                        if (body.remoteUrl == null) {
                            body.remoteUrl = server() + upload(new File(body.getLocalUrl()));
                        }
                    }
                    call(new Request.Builder().url(server() + "/im/send").post(new FormBody.Builder()
                            .add("message", message.toJson().toString()).build()).build());
                    message.status = EMMessage.Status.SUCCESS;
                    if (message.statusCallback != null) {
                        message.statusCallback.onSuccess();
                    }
                } catch (Exception e) {
                    message.status = EMMessage.Status.FAIL;
                    if (message.statusCallback != null) {
                        message.statusCallback.onError(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
                    }
                }
            }
        });
    }

    private EMConversation conversation(String id) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new EMConversation(id);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    private static String server() {
        return System.getProperty("whistle.server");
    }

    /** Runs an IM server call; its answer is {"status", "msg", "data"} and status 0 is success. */
    private static JSONObject call(Request request) throws IOException, JSONException {
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            if (answer.getInt("status") != 0) {
                throw new IOException(answer.optString("msg"));
            }
            return answer;
        }
    }

    /** Uploads a message's file to the server's file store; returns its uri there. */
    private static String upload(File file) throws IOException, JSONException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(server() + "/upload").post(body).build()).execute()) {
            return new JSONObject(response.body().string()).getString("uri");
        }
    }
}
