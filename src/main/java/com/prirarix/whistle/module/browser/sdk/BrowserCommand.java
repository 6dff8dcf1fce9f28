package com.prirarix.whistle.module.browser.sdk;

import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONObject;

/**
 * One command that a page in the in-app browser runs through {@link BrowserProxy}. Its results go
 * to the page's JS function callBack as one object {callId, state, data | msg}, state being
 * "success", "fail" or "progress".
 */
public abstract class BrowserCommand {
    protected final BrowserProxy proxy;
    protected final String callBack;
    protected final String callId;

    public BrowserCommand(BrowserProxy proxy, String callBack, String callId) {
        this.proxy = proxy;
        this.callBack = callBack;
        this.callId = callId;
    }

    /** Runs the command with the page's params (on the main thread). */
    public abstract void execute(JSONObject paramsObject);

    protected void sendSucceedResult(JSONObject data) {
        send("success", "data", data);
    }

    protected void sendFailedResult(String msg) {
        send("fail", "msg", msg);
    }

    protected void sendProgressResult(JSONObject data) {
        send("progress", "data", data);
    }

    private void send(String state, String key, Object value) {
        JSONObject result = new JSONObject();
        JsonUtils.put(result, "callId", callId);
        JsonUtils.put(result, "state", state);
        JsonUtils.put(result, key, value);
        proxy.sendResult(callBack, result);
    }
}
