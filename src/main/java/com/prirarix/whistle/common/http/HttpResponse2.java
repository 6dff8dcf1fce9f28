package com.prirarix.whistle.common.http;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One API call and, once {@link HttpExecutor} has run it, its answer. The query is either a
 * relative "m=module&a=action" for the school's API server or an absolute URL.
 */
public class HttpResponse2<T> {
    public final int id;
    public final String query;
    public final HashMap<String, String> params;
    public final ResponseCallback<T> callback;
    public final Type type;
    public final HttpRequest.HttpMethod method;
    /** True when the request carries its own identity: the common params are not added. */
    public final boolean plain;
    /** The parsed answer: a {@link DataObject} of {@link #type}; for an upload, the raw answer String. */
    public T data;
    /** The file that an upload sends. */
    public String localPath;
    /** Why the request failed, when it did not reach the server. */
    public String errorMsg;

    public HttpResponse2(int id, String query, HashMap<String, String> params, ResponseCallback<T> callback,
                         Type type, HttpRequest.HttpMethod method, boolean plain) {
        this.id = id;
        this.query = query;
        this.params = params;
        this.callback = callback;
        this.type = type;
        this.method = method;
        this.plain = plain;
    }

    public HttpResponse2(int id, String query, HashMap<String, String> params, ResponseCallback<T> callback,
                         Type type, HttpRequest.HttpMethod method) {
        this(id, query, params, callback, type, method, false);
    }

    /** A failure made up on this side, with its reason. */
    public HttpResponse2(String errorText) {
        this(0, "", new HashMap<String, String>(), null, null, HttpRequest.HttpMethod.POST, true);
        this.errorMsg = errorText;
    }

    /** An upload of the file at localPath to serverUrl, run by {@link FileUploadTask}. */
    public HttpResponse2(int id, String serverUrl, String localPath, ResponseCallback<T> callback) {
        this(id, serverUrl, new HashMap<String, String>(), callback, null, HttpRequest.HttpMethod.POST, true);
        this.localPath = localPath;
    }

    /** An upload of the file at localPath with these form params to serverUrl. */
    public HttpResponse2(String serverUrl, String localPath, HashMap<String, String> params, ResponseCallback<T> callback) {
        this(0, serverUrl, params, callback, null, HttpRequest.HttpMethod.POST, true);
        this.localPath = localPath;
    }
}
