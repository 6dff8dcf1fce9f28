package com.prirarix.whistle.module.browser.sdk;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.prirarix.whistle.module.browser.view.InnerBrowser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS bridge of the in-app browser, added to its WebView as "whistle": a page calls
 * whistle.call(command, paramsJson, callBack, callId), and the command's results come back to the
 * page's function callBack (see {@link BrowserCommand}). Commands: "uploadVideo".
 */
public class BrowserProxy {

    /** The outcome of a scan that a page started; sent as the data of action_open_scan_has_result. */
    public enum OpenScanState {
        SUCCESS(0), FAILED(1), CANCEL(2);

        private final int type;

        OpenScanState(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final InnerBrowser browser;

    public BrowserProxy(InnerBrowser browser) {
        this.browser = browser;
    }

    public InnerBrowser getBrowser() {
        return browser;
    }

    @JavascriptInterface
    public void call(final String command, final String params, final String callBack, final String callId) {
        browser.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject paramsObject;
                try {
                    paramsObject = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
                } catch (JSONException e) {
                    paramsObject = new JSONObject();
                }
                if ("uploadVideo".equals(command)) {
                    new UploadVideoCommand(BrowserProxy.this, callBack, callId).execute(paramsObject);
                } else {
                    new BrowserCommand(BrowserProxy.this, callBack, callId) {
                        @Override
                        public void execute(JSONObject paramsObject) {
                            sendFailedResult("不支持的命令：" + command);
                        }
                    }.execute(paramsObject);
                }
            }
        });
    }

    /** Calls the page's function callBack with result. */
    void sendResult(final String callBack, final JSONObject result) {
        browser.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!browser.isFinishing() && !TextUtils.isEmpty(callBack)) {
                    browser.webView.evaluateJavascript(callBack + "(" + result + ")", null);
                }
            }
        });
    }
}
