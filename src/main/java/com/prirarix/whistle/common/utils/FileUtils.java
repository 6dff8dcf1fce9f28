package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prirarix.whistle.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Local files: their icons and sizes, and handing them to other apps.
 */
public final class FileUtils {

    /** The icon for a file type (its extension). */
    public static int getFileIconRes(String type) {
        return R.drawable.ic_file_default;
    }

    /** Whether a picture is big enough (over 500 KB) to be compressed before it is sent. */
    public static boolean needCompress(File file) {
        return file.length() > 500 * 1024;
    }

    /** A size in bytes as "12.3KB", "1.5MB", ... */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
    }

    /** The text after the path's last '.', or "" when there is none. */
    public static String getExtension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    /** A size in bytes as megabytes with two decimals ("1.25"). */
    public static String formatMB(long size) {
        return String.format(Locale.US, "%.2f", size / 1024f / 1024f);
    }

    /** Writes what is left of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }

    /** The file's MD5 as lower-case hex, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                md5.update(buf, 0, n);
            }
            return String.format(Locale.US, "%032x", new BigInteger(1, md5.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    /** Opens the file in an app that can show it. */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /** Sends the file to an app the user picks. */
    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * Saves the image at url as a JPEG under the app's image folder; the callback gets the file's
     * path, or "" when it could not be loaded or written.
     */
    public static void saveImage(String url, Context context, final SimpleCallback callback) {
        ImageLoader.getInstance().loadImage(url,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        File file = new File(WhistleUtils.getRootDirPath() + "/images", "img_" + System.currentTimeMillis() + ".jpg");
                        String path = "";
                        try {
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            path = ok ? file.getAbsolutePath() : "";
                        } catch (IOException e) {
                            LogUtils.e("FileUtils", "save image failed: " + e);
                        }
                        callback.onResult(path);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        callback.onResult("");
                    }
                });
    }
}
