/*
 * Starts the system picker from onCreate; everything after that is driven by onActivityResult. It
 * copies the chosen content into the app's files folder, checks the copy's size, shows the loading
 * state and uploads the file through FileUploader. The upload callback parses the answer into a
 * FileResponseBean and sends the local broadcast only when that bean has a non-empty uri. Every
 * path through the result, success or failure, ends in finish.
 */
package com.prirarix.whistle.module.notice.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.fileselector.config.SelectorExtras;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.FileResponseBean;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.ServerAddress;
import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one file with the system's picker (ACTION_GET_CONTENT), uploads it and
 * broadcasts im_file_upload_finish with the caller's target id (SelectorExtras.EXTRA_TARGET_ID),
 * the path of the local copy ("file_local_path") and the uploaded file's address ("file_path").
 * A file above EXTRA_MAX_SIZE MB is refused. The screen closes when done or cancelled.
 */
public class AttachmentSelectActivity extends IphoneTitleBarActivity {
    /**
     * Request code passed with the picker launch.
     */
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle(R.string.attachment_select_title);
        // Only on a fresh start: after recreation, such as a rotation, the earlier picker's result
        // still arrives, and launching again would stack a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or a failed copy all give null, which closes the screen.
        final String path = resultCode == RESULT_OK && data != null && data.getData() != null ? copyToLocal(data.getData()) : null;
        if (path == null) {
            finish();
            return;
        }
        // The limit is in megabytes and defaults to 50, so by default a file over 52,428,800 bytes
        // is refused.
        int maxSize = getIntent().getIntExtra(SelectorExtras.EXTRA_MAX_SIZE, 50);
        // The 1024L factors make the product a long, so a large limit cannot overflow int.
        if (new File(path).length() > maxSize * 1024L * 1024L) {
            showToast(getString(R.string.attachment_too_large, maxSize));
            finish();
            return;
        }
        setLoadingViewState(WhistleLoadingView.STATE_LOADING);
        FileUploader.upload(path, this, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                FileResponseBean bean = response.data == null ? null
                        : WhistleUtils.gson.fromJson((String) response.data, FileResponseBean.class);
                if (bean == null || TextUtils.isEmpty(bean.getUri())) {
                    showToast(R.string.attachment_upload_failed);
                } else {
                    Intent intent = new Intent("com.prirarix.whistle.im_file_upload_finish");
                    intent.putExtra(SelectorExtras.EXTRA_TARGET_ID, getIntent().getStringExtra(SelectorExtras.EXTRA_TARGET_ID));
                    intent.putExtra("file_local_path", path);
                    // The server's uri is appended to the file server address to form the full
                    // address sent to listeners.
                    intent.putExtra("file_path", ServerAddress.getFileServerAddress() + bean.getUri());
                    LocalBroadcastManager.getInstance(AttachmentSelectActivity.this).sendBroadcast(intent);
                }
                // The screen closes whether the upload succeeded or not; a failure has already
                // shown its toast.
                finish();
            }
        }, new FileUploader.UploadProgressListener() {
            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /** The picked file as a file of its own name in the app's files folder; null when it can't be read. */
    private String copyToLocal(Uri uri) {
        // A file: URI already names a local path, so it is used without copying, and the size
        // check applies to that file.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Falls back to the last path segment when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        }
        // new File(name).getName() keeps only the part after the last slash, so the copy always
        // lands directly in the attachments folder.
        File file = new File(new File(getFilesDir(), "attachments"), new File(name).getName());
        // Picks with the same name share one path, so a later copy overwrites an earlier one.
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
