package com.prirarix.baselib.http;

/**
 * Callback of a request; afterReq gets the request's result.
 */
public abstract class BaseHttpCallback {

    public abstract void afterReq(Object data);
}
