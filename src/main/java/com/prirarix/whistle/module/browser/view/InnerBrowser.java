/*
 * Runs a single WebView screen for the url extra. onCreate sets up the settings, page clients,
 * download and long-press handlers and the JS bridge, syncs cookies, and loads the url last, so
 * every hook is in place before the first page starts. BrowserProxy reaches back into the public
 * webView to deliver command results to the page. Back steps through the page history before
 * leaving the screen, and onDestroy releases the WebView.
 */
package com.prirarix.whistle.module.browser.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.DownloadInfo;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.sdk.BrowserProxy;
import com.prirarix.whistle.module.browser.utils.BrowserUtils;
import com.prirarix.whistle.module.browser.utils.DownloadService;

import java.util.HashMap;

/**
 * The in-app browser: a WebView that loads the "url" extra, with the page's title in the title
 * bar. Links that are not http(s) (mailto:, tel:, app schemes) go to the system; a download asks
 * first (BrowserDownloadPopup) and then shows its progress in a notification (DownloadService); a
 * long press on an image opens ImagePopupMenu. Pages reach the app through the JS bridge "whistle"
 * (BrowserProxy).
 */
public class InnerBrowser extends IphoneTitleBarActivity {
    /**
     * Public so BrowserProxy can run result callbacks in the page; it stays null when onCreate
     * ends early for a missing url, which is why onBackPressed and onDestroy check it.
     */
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the activity closes before any view is built.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The same user agent as FilePreviewActivity's: " weishao(<app version>) wsi18n(<language>)".
        settings.setUserAgentString(settings.getUserAgentString() + " weishao(" + WhistleUtils.getAppVersionName(this)
                + ") wsi18n(" + application.getLanguage() + ")");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix covers both http and https; anything else, such as tel:123, is
                // handed to openExternalUrl, and returning true keeps the WebView from trying to
                // load it.
                if (!url.startsWith("http")) {
                    BrowserUtils.openExternalUrl(InnerBrowser.this, url);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setIphoneTitle(title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                DownloadInfo info = new DownloadInfo();
                info.url = url;
                info.contentDisposition = contentDisposition;
                info.headers = new HashMap<String, String>();
                // The WebView's cookies for the download url are copied into the request headers
                // so the download is made in the same session as the page.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (!TextUtils.isEmpty(cookie)) {
                    info.headers.put("Cookie", cookie);
                }
                // The notification service starts only after the popup reports a download id,
                // which it receives as "downloadId".
                BrowserDownloadPopup.show(InnerBrowser.this, webView, info, new BrowserDownloadPopup.DownloadIdCallback() {
                    @Override
                    public void onDownloadStarted(long id) {
                        startService(new Intent(InnerBrowser.this, DownloadService.class).putExtra("downloadId", id));
                    }
                });
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For the two image hit types, getExtra gives the image's URL, which
                // ImagePopupMenu receives.
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit != null && (hit.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    new ImagePopupMenu(InnerBrowser.this, hit.getExtra()).show();
                    return true;
                }
                // Returning false leaves any other long press to the WebView's own handling.
                return false;
            }
        });
        // Registered before loadUrl so the first page can already call whistle.call.
        webView.addJavascriptInterface(new BrowserProxy(this), "whistle");
        BrowserUtils.syncCookies(url);
        webView.loadUrl(url);
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only with no page left to go back to does it leave
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }
}
