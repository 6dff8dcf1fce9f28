// Stand-in for the Easemob/Hyphenate IM SDK's EMChatManager: the conversations of the signed-in
// user, sending through the IM server stand-in (BackendServer's /im/send, /im/receive, /upload at
// System.getProperty("whistle.server")).
package com.hyphenate.chat;

import android.util.Log;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
 * {@link #loadAllConversations()}, which one worker thread runs every {@link #RECEIVE_PERIOD_MS}
 * while a message listener is registered and a user is signed in, as the server's push would.
 */
public class EMChatManager {
    private static final String TAG = "EMChatManager";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final long RECEIVE_PERIOD_MS = 500;

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** The thread fetching received messages, or null when none runs. */
    private Thread receiver;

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
            List<EMMessage> received = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                EMMessage message = EMMessage.received(list.getJSONObject(i));
                if (message.getBody() instanceof EMFileMessageBody) {
                    fetchFile(message);
                }
                conversation(message.getChatType() == EMMessage.ChatType.GroupChat
                        ? message.getTo() : message.getFrom()).add(message);
                received.add(message);
            }
            if (!received.isEmpty()) {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(received);
                }
            }
        } catch (IOException | JSONException | HyphenateException e) {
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
                    if (message.getBody() instanceof EMFileMessageBody) {
                        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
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
                        message.statusCallback.onError(e instanceof HyphenateException ? ((HyphenateException) e).getCode()
                                : EMError.SERVER_NOT_REACHABLE, e.getMessage());
                    }
                }
            }
        });
    }

    /** Keeps the changed attributes of a message; messages live in memory, so it is already stored. */
    public boolean updateMessage(EMMessage message) {
        return getConversation(message.getChatType() == EMMessage.ChatType.GroupChat
                ? message.getTo() : message.getUserName()) != null;
    }

    /**
     * Sends the read receipt of a received message. The IM server stand-in keeps no receipts, so
     * this only checks the session and marks the message acked.
     */
    public void ackMessageRead(String from, String msgId) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        EMConversation conversation = getConversation(from);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getMsgId().equals(msgId)) {
                    message.setAcked(true);
                }
            }
        }
    }

    /** Removes the conversation (and so its messages). */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (conversations) {
            return conversations.remove(id) != null;
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        startReceiving();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the thread that fetches received messages, unless it runs; it stops once no listener
     * is left or the user signed out.
     */
    synchronized void startReceiving() {
        if (receiver != null) {
            return;
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (EMChatManager.this) {
                        if (listeners.isEmpty() || EMClient.getInstance().getCurrentUser() == null) {
                            receiver = null;
                            return;
                        }
                    }
                    loadAllConversations();
                    try {
                        Thread.sleep(RECEIVE_PERIOD_MS);
                    } catch (InterruptedException e) {
                        synchronized (EMChatManager.this) {
                            receiver = null;
                        }
                        return;
                    }
                }
            }
        }, "em-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Forgets the conversations of the user who signed out. */
    void clear() {
        synchronized (conversations) {
            conversations.clear();
        }
    }

    /** Fetches a received message's file from the IM server into a local file (blocking). */
    private static void fetchFile(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        if (body.remoteUrl == null || new File(body.localUrl).exists()) {
            return;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "em_" + message.getMsgId());
        try (Response response = CLIENT.newCall(new Request.Builder().url(body.remoteUrl).build()).execute();
             InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body.localUrl = file.getPath();
        } catch (IOException e) {
            body.downloadStatus = EMFileMessageBody.EMDownloadStatus.FAILED;
            Log.w(TAG, "file fetch failed: " + e);
        }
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
    private static JSONObject call(Request request) throws IOException, JSONException, HyphenateException {
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            if (answer.getInt("status") != 0) {
                throw new HyphenateException(answer.getInt("status"), answer.optString("msg"));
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
