/*
 * Share item of the file message long-press menu. It closes the popup and shares the local copy if
 * it exists. Otherwise, unless the file has expired, it shows a hint and downloads through the
 * bubble with isShare set, so the finished download is shared instead of opened.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.FileUtils;

import java.io.File;

final class FileShareClickListener implements View.OnClickListener {
    final FileMessageBubble bubble;
    final PopupWindow window;

    FileShareClickListener(FileMessageBubble bubble, PopupWindow window) {
        this.bubble = bubble;
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        window.dismiss();
        //已经下载
        String localPath = bubble.message.getStringAttribute("file_local_path", "");
        File file = new File(localPath);
        if (file.exists()) {
            FileUtils.shareFile(bubble.activity, file);
        } else {
            if(bubble.isDownloadExpired()) {
                return;
            }
            bubble.showToast(bubble.activity.getString(R.string.core_share_need_download));
            bubble.confirmAndDownload(true);
        }
    }
}
