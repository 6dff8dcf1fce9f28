package com.prirarix.whistle.common.utils;

import android.app.Activity;

import com.prirarix.whistle.R;

/**
 * Dialogs about chat files.
 */
public final class FileDialogHelper {

    /** Says that the file's link has expired, so it can't be downloaded any more. */
    public static void showFileExpiredTip(Activity activity) {
        WhistleUtils.showTipDialog(activity, R.string.tips, R.string.chat_file_expired, R.string.ok, true, null);
    }
}
