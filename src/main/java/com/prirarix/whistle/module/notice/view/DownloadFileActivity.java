/*
 * Parses the file info in onCreate, shows a centred status text and starts a background thread
 * that downloads the file. The result goes back to the UI thread. On failure the status text
 * changes and the screen stays open; on success the file is opened or shared and the screen
 * closes. download writes into a ".tmp" sibling and renames it, so the target path appears only
 * after the whole body has been copied.
 */
package com.prirarix.whistle.module.notice.view;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.NoticeFileInfo;
import com.prirarix.whistle.common.http.ServerAddress;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a notice's file (extras file: the NoticeFileInfo JSON, MSG_ID) into the download
 * folder, then views it (JUMP_TO_DOWNLOAD_FILE 0) or shares it (1).
 */
public class DownloadFileActivity extends IphoneTitleBarActivity {
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NoticeFileInfo fileInfo = WhistleUtils.gson.fromJson(getIntent().getStringExtra("file"), NoticeFileInfo.class);
        // Any value other than 1, including the default 0, opens the file.
        final int action = getIntent().getIntExtra("JUMP_TO_DOWNLOAD_FILE", 0);
        setIphoneTitle(fileInfo.getName());
        stateView = new TextView(this);
        stateView.setGravity(Gravity.CENTER);
        stateView.setText(R.string.file_downloading);
        setContentView(stateView);

        final File file = new File(WhistleUtils.getDownloadDir(),
                WhistleUtils.getDownloadFileName(fileInfo.getName(), getIntent().getStringExtra("MSG_ID")));
        String url = fileInfo.getUrl();
        // Addresses starting with "http", which includes "https", are used as they are; any other
        // address is a path on the file server.
        final String fullUrl = url.startsWith("http") ? url : ServerAddress.getFileServerAddress() + url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network work runs off the main thread; only the view changes below return to
                // it.
                final boolean ok = download(fullUrl, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            stateView.setText(R.string.file_download_failed);
                            return;
                        }
                        if (action == 1) {
                            FileUtils.shareFile(DownloadFileActivity.this, file);
                        } else {
                            FileUtils.openFile(DownloadFileActivity.this, file);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Writes the URL's body to the file through a temporary file; false on any failure. */
    private static boolean download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            // A new OkHttpClient is created for each download, and execute blocks this worker
            // thread until the response headers arrive.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx status writes nothing and reports failure.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            try {
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    // Closing the output here runs even when the copy throws; the outer catch then
                    // removes the partial temporary file.
                    out.close();
                }
            } finally {
                // The response is closed after the copy, whether the copy succeeded or threw.
                response.close();
            }
            // The result is that of the rename, so a failed rename also reports failure.
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }
}
