package com.prirarix.whistle.common.utils;

/**
 * Listener types for file downloads.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /** Told how a file download goes; calls may come on any thread. */
    public interface OnDownloadListener {
        /** The file is complete at path. */
        void onDownloadFinished(String path);

        /** progress in percent; fileSize is -1 when the server gave no length. */
        void onDownloading(int progress, long fileSize, long downloadSize);

        void onDownloadFailed(String reason);
    }
}
