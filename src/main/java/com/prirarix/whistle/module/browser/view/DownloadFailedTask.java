/*
 * Runs on the UI thread after a failed download: it logs the reason, shows the download-error
 * toast and closes the preview activity, so a failed download ends the preview.
 */
package com.prirarix.whistle.module.browser.view;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;

final class DownloadFailedTask implements Runnable {

    final String reason;
    final DownloadCallback callback;

    DownloadFailedTask(DownloadCallback callback, String reason) {
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public final void run() {
        LogUtils.d("FilePreviewActivity", "download failed the reason is:  " + reason);
        callback.activity.showToast(R.string.download_file_error);
        callback.activity.finish();
    }
}
