package com.prirarix.whistle.common.utils;

import java.util.Map;

/**
 * A download that a web page asked for: its URL, the server's Content-Disposition and the request
 * headers (such as "Cookie") that the download must send again.
 */
public class DownloadInfo {
    public String url;
    public String contentDisposition;
    public Map<String, String> headers;
}
