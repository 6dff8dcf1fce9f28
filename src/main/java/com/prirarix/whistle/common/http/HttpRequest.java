package com.prirarix.whistle.common.http;

/**
 * Request-side definitions shared by {@link HttpResponse2} and {@link HttpExecutor}.
 */
public final class HttpRequest {

    /** How the params of a request are sent: in the query string, or as a form body. */
    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
