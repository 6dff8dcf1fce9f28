package com.prirarix.whistle.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.prirarix.whistle.common.utils.FileUploader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Runs an upload {@link HttpResponse2}: posts its file as the multipart field "file", with its
 * params as form fields, to its server, telling the listener the percent sent. The callback then
 * gets the server's raw answer String in {@link HttpResponse2#data}, or null when the upload failed.
 */
public class FileUploadTask extends AsyncTask<Void, Integer, String> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final HttpResponse2 response;
    private final FileUploader.UploadProgressListener listener;

    public FileUploadTask(HttpResponse2 response, Context context, FileUploader.UploadProgressListener listener) {
        this.response = response;
        this.listener = listener;
    }

    /**
     * A video (params with total_blob_num, see UploadVideoCommand) goes in blobs of 256 KB, one
     * request each with the same params; the server's answer to the last blob is the upload's.
     */
    @Override
    protected String doInBackground(Void... voids) {
        final File file = new File(response.localPath);
        long blob = response.params.containsKey("total_blob_num") ? 262144 : Math.max(1, file.length());
        String answer = null;
        for (long offset = 0; offset == 0 || (answer != null && offset < file.length()); offset += blob) {
            answer = post(file, offset, Math.min(blob, file.length() - offset));
        }
        return answer;
    }

    private String post(final File file, final long offset, final long length) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : ((Map<String, String>) response.params).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        body.addFormDataPart("file", file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long sent = 0;
                int percent = -1;
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    source.skip(offset);
                    for (long n; sent < length && (n = source.read(sink.buffer(), Math.min(8192, length - sent))) != -1; ) {
                        sink.flush();
                        sent += n;
                        int now = (int) ((offset + sent) * 100 / Math.max(1, file.length()));
                        if (now != percent) {
                            publishProgress(percent = now);
                        }
                    }
                }
            }
        });
        Request request = new Request.Builder().url(HttpExecutor.buildUrl(response.query)).post(body.build()).build();
        try (Response res = CLIENT.newCall(request).execute()) {
            return res.isSuccessful() && res.body() != null ? res.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String answer) {
        response.data = answer;
        response.callback.onResponse(response);
    }
}
