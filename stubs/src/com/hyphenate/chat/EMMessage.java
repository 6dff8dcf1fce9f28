// Stand-in for the Easemob/Hyphenate IM SDK's EMMessage: one chat message with its extension
// attributes (members added as callers need them).
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One chat message: its type, body, sender, receiver and extension attributes. It travels between
 * screens as a Parcelable and to the IM server stand-in as JSON (see {@link #toJson()}).
 */
public class EMMessage implements Parcelable {

    public enum Type {
        TXT, IMAGE, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private Type type = Type.TXT;
    private EMMessageBody body;
    /** Attribute values: Integer, Long, Boolean, String or JSONObject. */
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    /** Told when sending this message succeeds or fails. */
    EMCallBack statusCallback;
    /** A received message stays unread until its conversation is marked read. */
    boolean unread;
    private boolean acked;
    private boolean listened;

    /** A text message from the signed-in user to a user or group id. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(text), to);
    }

    /** An image message of the file at path; null when there is no such file. */
    public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(path, null), to);
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage();
        message.type = type;
        message.body = body;
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = to;
        return message;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** The other party of a one-to-one chat: the receiver of a sent message, the sender of a received one. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    /** Whether a received voice message was played. */
    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    /** The status callback set last, or null (the stand-in's chat rows chain it). */
    public EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLongAttribute(String key, long defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /** The attribute as text; throws when the message has no such attribute. */
    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " not found");
        }
        return value.toString();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (!(value instanceof Number)) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a number");
        }
        return ((Number) value).intValue();
    }

    public long getLongAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        if (!(value instanceof Number)) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a number");
        }
        return ((Number) value).longValue();
    }

    /** The attribute as a JSON object, also when it was set as JSON text. */
    public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        try {
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a JSON object");
        }
    }

    /** The attribute as a JSON array, also when it was set as JSON text. */
    public JSONArray getJSONArrayAttribute(String key) throws HyphenateException {
        Object value = attribute(key);
        try {
            return value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
        } catch (JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " is not a JSON array");
        }
    }

    private Object attribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + key + " not found");
        }
        return value;
    }

    /** The message as the IM server stand-in stores and relays it. */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", msgId).put("from", from).put("to", to).put("time", msgTime)
                    .put("type", type.name()).put("chat_type", chatType.name())
                    .put("direct", direct.name()).put("status", status.name());
            if (body instanceof EMTextMessageBody) {
                json.put("text", ((EMTextMessageBody) body).getMessage());
            } else if (body instanceof EMFileMessageBody) {
                json.put("local_url", ((EMFileMessageBody) body).getLocalUrl());
                json.put("remote_url", ((EMFileMessageBody) body).getRemoteUrl());
                if (body instanceof EMVoiceMessageBody) {
                    json.put("length", ((EMVoiceMessageBody) body).getLength());
                }
            }
            json.put("attributes", new JSONObject(attributes));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static EMMessage fromJson(JSONObject json) throws JSONException {
        EMMessage message = new EMMessage();
        message.msgId = json.getString("msg_id");
        message.from = json.optString("from", null);
        message.to = json.optString("to", null);
        message.msgTime = json.getLong("time");
        message.type = Type.valueOf(json.getString("type"));
        message.chatType = ChatType.valueOf(json.getString("chat_type"));
        message.direct = Direct.valueOf(json.getString("direct"));
        message.status = Status.valueOf(json.getString("status"));
        if (message.type == Type.IMAGE) {
            message.body = new EMImageMessageBody(json.optString("local_url"), json.optString("remote_url", null));
        } else if (message.type == Type.VOICE) {
            message.body = new EMVoiceMessageBody(json.optString("local_url"), json.optString("remote_url", null),
                    json.optInt("length"));
        } else {
            message.body = new EMTextMessageBody(json.optString("text"));
        }
        JSONObject attrs = json.getJSONObject("attributes");
        for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.attributes.put(key, attrs.get(key));
        }
        return message;
    }

    /** This message as the receiver's device gets it from the IM server. */
    static EMMessage received(JSONObject json) throws JSONException {
        EMMessage message = fromJson(json);
        message.direct = Direct.RECEIVE;
        message.status = Status.SUCCESS;
        message.unread = true;
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
