/*
 * Uploads the file at url through FileUploader and emits one string. That string is the file's
 * full server address on success, or "" when there is nothing to upload or the upload fails. On
 * failure a toast is also shown on the given Activity. The reply body is parsed as JSON into a
 * FileResponseBean, whose uri is appended to the file server address.
 */
package com.prirarix.whistle.common.http;

import android.app.Activity;
import android.text.TextUtils;

import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.WhistleUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class FileUploadRequest implements ObservableOnSubscribe<String> {
    final String url;
    final Activity activity;

    public FileUploadRequest(final String url, final Activity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
        // An empty or null url skips the upload and emits "" with no toast, so "" stands for "no
        // file" here and in the failure branches below.
        if (TextUtils.isEmpty(url)) {
            emitter.onNext("");
        } else {
            FileUploader.upload(url, activity, new ResponseCallback() {
                        @Override
                        public void onResponse(HttpResponse2 httpResponse) {
                            if (httpResponse != null && httpResponse.data != null) {
                                // The reply data is cast to String and parsed with the shared Gson
                                // instance. A null bean from parsing is handled as a failed upload
                                // below.
                                final FileResponseBean bean = WhistleUtils.gson.fromJson((String) httpResponse.data, FileResponseBean.class);
                                if (bean == null) {
                                    MessageToast.showResId(activity, R.string.zone_image_upload_failed);
                                    emitter.onNext("");

                                } else {
                                    // For example, a uri of "/f/1.png" gives the file server
                                    // address followed directly by "/f/1.png"; no separator is
                                    // added between them.
                                    final String fileId = ServerAddress.getFileServerAddress() + bean.getUri();
                                    emitter.onNext(fileId);
                                }
                            } else {
                                MessageToast.showResId(activity, R.string.zone_image_upload_failed);
                                emitter.onNext("");
                            }
                        }
                    },
                    new FileUploader.UploadProgressListener() {
                        @Override
                        public void onProgress(int progress) {

                        }
                    });
        }
    }
}
