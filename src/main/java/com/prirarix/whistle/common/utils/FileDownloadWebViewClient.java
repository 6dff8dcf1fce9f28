package com.prirarix.whistle.common.utils;

import android.webkit.WebViewClient;

/**
 * The client of an off-screen WebView that only fetches a file: pages and redirects stay in that
 * WebView (the default of a WebViewClient), so its download listener receives the file.
 */
public class FileDownloadWebViewClient extends WebViewClient {
}
