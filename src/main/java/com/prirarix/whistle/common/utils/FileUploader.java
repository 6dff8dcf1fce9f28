package com.prirarix.whistle.common.utils;

import android.app.Activity;

import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.ServerAddress;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the school's upload server, and the distance measure that the school list uses.
 */
public final class FileUploader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Told how far an upload has got, in percent. */
    public interface UploadProgressListener {
        void onProgress(int progress);
    }

    private FileUploader() {
    }

    /**
     * Sends the file at localPath as the multipart field "file"; the callback gets the server's
     * answer as a raw JSON string in {@link HttpResponse2#data}, or null when the upload failed.
     */
    public static void upload(final String localPath, final Activity activity, final ResponseCallback callback,
                              final UploadProgressListener listener) {
        final HttpResponse2 response = new HttpResponse2(200001, ServerAddress.getUploadServer(), null, callback, null, null, true);
        HttpExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                        .build();
                Request request = new Request.Builder().url(HttpExecutor.buildUrl(response.query)).post(body).build();
                try (Response res = CLIENT.newCall(request).execute()) {
                    response.data = res.isSuccessful() && res.body() != null ? res.body().string() : null;
                } catch (IOException e) {
                    response.data = null;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(100);
                        callback.onResponse(response);
                    }
                });
            }
        });
    }

    /** The great-circle distance in metres between two points given as latitude and longitude. */
    /**
     * The org lines of a user card: the name of each org the user belongs to; with useOrgName, the
     * user's org_name when the user lists no org.
     */
    public static java.util.List<String> getUserOrgTitles(com.prirarix.whistle.common.entity.UserBean user, boolean useOrgName) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        if (user.getOrg() != null) {
            for (com.prirarix.whistle.common.entity.OrgInfoBean org : user.getOrg()) {
                titles.add(org.getName());
            }
        }
        if (titles.isEmpty() && useOrgName && user.getOrg_name() != null) {
            titles.add(user.getOrg_name());
        }
        return titles;
    }

    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A query parameter of the link that opened a screen (ACTION_VIEW), or null. */
    public static String getIntentParam(android.content.Intent intent, String key) {
        android.net.Uri data = intent.getData();
        return data == null ? null : data.getQueryParameter(key);
    }

    /** An input filter that drops emoji (characters outside the basic plane and symbols). */
    public static android.text.InputFilter emojiFilter() {
        return new android.text.InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
