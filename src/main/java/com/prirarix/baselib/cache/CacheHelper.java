/*
 * Stores strings on disk, one file per key, under the cache_helper subfolder of the application
 * cache folder. Only the first getInstance call creates the single instance, so later contexts are
 * ignored. put and getAsString are synchronized on that instance, so a read never interleaves with
 * a write. Errors are logged rather than thrown.
 */
package com.prirarix.baselib.cache;

import android.content.Context;

import com.prirarix.baselib.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Strings kept under a key, one file per key in the app's cache folder, so they outlast the
 * process (until the system clears the cache).
 */
public final class CacheHelper {
    private static final String TAG = "CacheHelper";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static CacheHelper instance;
    private final File dir;

    private CacheHelper(Context context) {
        // The application context's cache folder is used, so the result is the same whichever
        // context is passed.
        dir = new File(context.getApplicationContext().getCacheDir(), "cache_helper");
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper(context);
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // The folder is created on each put, so writes still work after the system has cleared the
        // cache.
        dir.mkdirs();
        // FileOutputStream truncates an existing file, so a put replaces the previous value for
        // that key.
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            LogUtils.log(TAG, "put " + key + " failed", e);
        }
    }

    /** The string kept under key, or null when there is none. */
    public synchronized String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop reads until read returns no bytes; an empty file yields "".
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            LogUtils.log(TAG, "get " + key + " failed", e);
            // A read error returns null, the same as a missing key.
            return null;
        }
    }
}
