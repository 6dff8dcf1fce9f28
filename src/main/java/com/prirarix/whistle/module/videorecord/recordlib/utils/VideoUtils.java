package com.prirarix.whistle.module.videorecord.recordlib.utils;

import android.media.MediaMetadataRetriever;

/**
 * Facts about local video files.
 */
public final class VideoUtils {

    private VideoUtils() {
    }

    /** The video's length in milliseconds, or 0 when it cannot be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }
}
