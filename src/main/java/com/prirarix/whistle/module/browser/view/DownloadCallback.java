/*
 * Adapts download listener events to FilePreviewActivity: each callback wraps its arguments in a
 * Runnable (finished, progress or failed task) and posts it with runOnUiThread, so those tasks
 * read and change the activity's fields and views on the main thread.
 */
package com.prirarix.whistle.module.browser.view;

import com.prirarix.whistle.common.utils.DownloadUtils;

//下载回调数据
final class DownloadCallback implements DownloadUtils.OnDownloadListener {
    /**
     * Package-visible so the posted tasks can reach the activity's views and fields through this
     * callback.
     */
    FilePreviewActivity activity;

    DownloadCallback(FilePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadFinished(String path) {
        activity.runOnUiThread(new DownloadFinishedTask(this, path));
    }

    @Override
    public final void onDownloading(int progress, long fileSize, long downloadSize) {
        activity.runOnUiThread(new DownloadProgressTask(this, progress, fileSize, downloadSize));
    }

    @Override
    public final void onDownloadFailed(String reason) {
        activity.runOnUiThread(new DownloadFailedTask(this, reason));
    }
}
