/*
 * Downloads a URL to a file path on HttpExecutor's pool and reports start, percent progress, the
 * saved path or a failure to a callback, all posted to the main thread. download creates a
 * DownloadTask and posts onStart, then either runs the task or, when an existing file may be kept,
 * posts success at once. Every callback goes through the same main-thread Handler, and onStart is
 * posted before the task can post anything, so onStart arrives first. The task's cancel flag and
 * Call are volatile because cancel runs on a different thread from run.
 */
package com.prirarix.whistle.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.prirarix.whistle.common.http.HttpExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads of files that the app keeps, such as native apps' APKs and the files of chat messages.
 */
public final class FileDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Follows one download; the native-app manager keeps one per app id. */
    public interface DownloadListener {
    }

    /** Told on the main thread how a download goes; a failure's message is the HTTP status or the error. */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String localPath);

        void onFailure(String message);
    }

    /** One running download; {@link #cancel()} stops it and reports the failure "canceled". */
    public static final class DownloadTask implements DownloadListener, Runnable {
        private final String url;
        private final String savePath;
        private final DownloadCallback callback;
        private volatile Call call;
        private volatile boolean canceled;

        DownloadTask(String url, String savePath, DownloadCallback callback) {
            this.url = url;
            this.savePath = savePath;
            this.callback = callback;
        }

        /**
         * This may come before run has created the call. run checks the flag right after creating
         * it, so the request is still cancelled.
         */
        public void cancel() {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            File file = new File(savePath);
            file.getParentFile().mkdirs();
            call = CLIENT.newCall(new Request.Builder().url(HttpExecutor.buildUrl(url)).build());
            // Cancelling before execute makes execute throw, which lands in the catch and reports
            // "canceled".
            if (canceled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    // The failure message is only the status code, e.g. "404".
                    post(false, String.valueOf(response.code()));
                    return;
                }
                long total = response.body().contentLength();
                long done = 0;
                int percent = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is posted only when the whole percent changes, so at most one
                        // post per percent. With an unknown length (-1), none are posted.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            final int progress = percent;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    }
                }
                post(true, savePath);
            } catch (IOException e) {
                // The partial file is removed so that a later download with overwrite false does
                // not take it as complete.
                file.delete();
                post(false, canceled ? "canceled" : String.valueOf(e.getMessage()));
            }
        }

        /**
         * Both outcomes reach the callback through MAIN, which keeps them after any progress
         * posted earlier.
         */
        private void post(final boolean success, final String result) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                    }
                }
            });
        }
    }

    private FileDownloader() {
    }

    /**
     * Downloads url to savePath on {@link HttpExecutor#EXECUTOR}; with overwrite false an existing
     * file at savePath counts as downloaded.
     */
    public static DownloadTask download(String url, String savePath, final DownloadCallback callback, boolean overwrite) {
        final DownloadTask task = new DownloadTask(url, savePath, callback);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // Only the file's existence is checked, not its size or content.
        if (!overwrite && new File(savePath).exists()) {
            // Posted rather than called directly, so it still runs after onStart on the main
            // thread.
            task.post(true, savePath);
        } else {
            HttpExecutor.EXECUTOR.execute(task);
        }
        return task;
    }
}
