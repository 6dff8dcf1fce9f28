package com.prirarix.whistle.common.utils;

/**
 * Downloads of files that the app keeps, such as native apps' APKs.
 */
public final class FileDownloader {

    /** Follows one download; the native-app manager keeps one per app id. */
    public interface DownloadListener {
    }

    private FileDownloader() {
    }
}
