package com.prirarix.whistle.common.http;

/**
 * Receives a finished request on the main thread; {@link HttpResponse2#data} holds the parsed
 * answer.
 */
public abstract class ResponseCallback<T> {
    public abstract void onResponse(HttpResponse2<T> response);
}
