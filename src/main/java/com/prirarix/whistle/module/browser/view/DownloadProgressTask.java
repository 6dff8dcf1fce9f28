/*
 * Runs on the UI thread for each progress event, moving the activity's progress bar and showing
 * the downloaded and total sizes as "<current>MB/<total>MB" text built by FileUtils.formatMB.
 */
package com.prirarix.whistle.module.browser.view;

import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;

final class DownloadProgressTask implements Runnable {

    final int progress;
    final long totalBytes;
    final long currentBytes;
    final DownloadCallback callback;

    /**
     * The argument order is progress, total, current, matching the order DownloadCallback passes
     * onDownloading's progress, fileSize and downloadSize.
     */
    DownloadProgressTask(DownloadCallback callback, int progress, long totalBytes, long currentBytes) {
        this.callback = callback;
        this.progress = progress;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
    }

    @Override
    public final void run() {
        LogUtils.d("FilePreviewActivity", "onDownLoading   progress:   " + progress);
        callback.activity.progressBar.setProgress(progress);
        long totalMBytes;
        // A negative total is clamped to 0 before formatting, so the size text never shows a
        // negative total.
        if (totalBytes < 0) {
            totalMBytes = 0;
        } else {
            totalMBytes = totalBytes;
        }
        String currentMBSize = FileUtils.formatMB(currentBytes);
        String totalMBSize = FileUtils.formatMB(totalMBytes);
        callback.activity.fileSizeView.setText(currentMBSize + "MB/" + totalMBSize + "MB");
    }

}
