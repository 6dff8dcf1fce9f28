package com.prirarix.baselib.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's directory on external storage.
 */
public final class SdCardUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAppDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "whistle";
    }

    /**
     * Makes the app directory; throws SDCardException (1000 when it exists but can't be written).
     */
    public static void createDefaultDirs() {
        File dir = new File(getAppDirectory());
        if (dir.exists() && !dir.canWrite()) {
            throw new SDCardException(1000, "app directory not writable: " + dir);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new SDCardException(1001, "can't create app directory: " + dir);
        }
    }
}
