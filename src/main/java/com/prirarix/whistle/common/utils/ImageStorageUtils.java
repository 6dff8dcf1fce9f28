package com.prirarix.whistle.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Makes saved pictures visible in the gallery.
 */
public final class ImageStorageUtils {
    private ImageStorageUtils() {
    }

    /** Adds the image file at path to the media store, dated time (ms). */
    public static void insertImage(Context context, String path, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
