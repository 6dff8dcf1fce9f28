/*
 * Receives a WebView's download request and fetches the file itself with OkHttp on the shared
 * executor, sending the WebView's cookie for the URL and its user agent. The file is named from
 * Content-Disposition, else from the URL, and is written to the download folder. Progress, the
 * finished path or a failure reason go to the listener from the worker thread.
 */
package com.prirarix.whistle.common.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.prirarix.whistle.common.http.HttpExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the file that a WebView hands over, with the WebView's cookies and user agent, into the
 * app's download folder, and tells the listener its progress and result (on a worker thread).
 */
public class FileDownloadListener implements DownloadListener {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final DownloadUtils.OnDownloadListener listener;

    public FileDownloadListener(DownloadUtils.OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                String mimetype, long contentLength) {
        // Read before the hand-off, so the request carries the cookies that the WebView holds for
        // this URL when the download starts.
        final String cookie = CookieManager.getInstance().getCookie(url);
        HttpExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String name = FileNameUtils.fromContentDisposition(contentDisposition);
                if (TextUtils.isEmpty(name)) {
                    name = FileNameUtils.fromUrl(url, cookie);
                }
                Request.Builder request = new Request.Builder().url(HttpExecutor.buildUrl(url));
                if (!TextUtils.isEmpty(cookie)) {
                    request.header("Cookie", cookie);
                }
                if (!TextUtils.isEmpty(userAgent)) {
                    request.header("User-Agent", userAgent);
                }
                // A file of the same name in the download folder is overwritten.
                File file = new File(WhistleUtils.getDownloadDir(), name);
                try (Response response = CLIENT.newCall(request.build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        listener.onDownloadFailed("HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sent no length, and then the reported
                    // percent stays 0.
                    long total = response.body().contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Percent of the known length, e.g. 4096 of 8192 bytes gives 50. It is
                            // reported after every buffer read.
                            listener.onDownloading(total > 0 ? (int) (done * 100 / total) : 0, total, done);
                        }
                    }
                    // Called after both streams are closed, so the file is complete.
                    listener.onDownloadFinished(file.getAbsolutePath());
                } catch (IOException e) {
                    // Network and file errors both end here, with the exception text as the
                    // reason.
                    listener.onDownloadFailed(e.toString());
                }
            }
        });
    }
}
