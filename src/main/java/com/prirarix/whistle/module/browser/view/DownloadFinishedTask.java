/*
 * Runs on the UI thread once a download completes: it records the local path in the activity, then
 * shows the file in the embedded reader or hands it to another app.
 */
package com.prirarix.whistle.module.browser.view;

import android.text.TextUtils;

import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.io.File;

final class DownloadFinishedTask implements Runnable {

    final String path;
    final DownloadCallback callback;

    DownloadFinishedTask(DownloadCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void run() {
        LogUtils.d("FilePreviewActivity", "onDownLoadFinished  path:   " + path);
        // Stored before openReader runs, because openReader and the title-bar button read filePath
        // rather than taking the path as an argument.
        callback.activity.filePath = path;
        // The extension is upper-cased to match the list, e.g. "report.pdf" gives "PDF" and opens
        // in the reader, while "notes.zip" falls to the else branch.
        if (FilePreviewActivity.previewableTypes.contains(FileUtils.getExtension(path).toUpperCase())) {
            callback.activity.openReader();
        } else {
            if (!TextUtils.isEmpty(callback.activity.filePath)) {
                File file = new File(callback.activity.filePath);
                FileUtils.openFile(callback.activity, file);
            }
        }
    }
}
