/*
 * Chat row for file messages: it shows the file name, size and type icon from message attributes,
 * and opens, downloads or shares the file when tapped or chosen from the long-press menu. Download
 * progress and result live in message attributes (file_download_state, file_download_ing_state,
 * file_local_path). The download callbacks write these attributes and save them through the chat
 * manager, and onSetUpView and the click paths read them back. A tap goes through
 * isDownloadExpired, then confirmAndDownload, which asks first on mobile data, then startDownload.
 * Ids of messages with a download running are also kept in a preference string set under one key.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prirarix.fileselector.constant.FileTypeConstants;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.baselib.util.DialogButtonClickListener;
import com.prirarix.whistle.common.utils.FileDialogHelper;
import com.prirarix.whistle.common.utils.FileDownloader;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.widget.MiddleMultilineTextView;
import com.prirarix.whistle.module.browser.view.OpenFileActivity;
import com.prirarix.whistle.module.chat.view.ChatActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件消息
 */
@SuppressLint("ViewConstructor")
public final class FileMessageBubble extends ChatRowText {

    private MiddleMultilineTextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;
    private ProgressBar downloadProgressBar;
    private View downloadFailedView;

    /**
     * 文件是否正在下载中
     */
    private boolean downloading = false;
    /**
     * Ids of messages with a download in progress. The set is loaded from preferences when the row
     * is built and written back after each change, so it outlives the row.
     */
    private Set<String> downloadingIds;
    ChatActivity activity;
    private FileDownloader.DownloadTask downloadTask;

    public FileMessageBubble(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        // The context must be a ChatActivity, or this cast fails. The download callbacks rely on
        // its listener list, removeListener and isDownloading flag.
        activity = (ChatActivity) context;
        downloadingIds = PreferenceUtils.getStringSet("im_file_download_ing_list_sp", new HashSet<>());
    }

    @Override
    protected void onInflatView() {
        // Received and sent files use different row layouts; both must contain the views looked up
        // in onFindViewById.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_file_ws :
                R.layout.ease_row_sent_file_ws, this);
    }

    @Override
    protected void onFindViewById() {
        fileNameView = findViewById(R.id.tv_file_name);
        fileSizeView = findViewById(R.id.tv_file_size);
        fileIconView = findViewById(R.id.iv_file_icon);
        downloadProgressBar = findViewById(R.id.download_progress_bar);
        // The progress bar is also handed to the base class.
        setDownloadProgressBar(downloadProgressBar);
        downloadFailedView = findViewById(R.id.view_download_failed);

        // Tapping the failed marker retries the download for opening, not for sharing.
        downloadFailedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击失败,开始下载文件
                confirmAndDownload(false);
            }
        });
    }

    @Override
    public void onSetUpView() {
        try {
            fileNameView.setText(message.getStringAttribute("file_name"));
            fileSizeView.setText(String.valueOf(FileUtils.formatFileSize(message.getLongAttribute("file_size"))));
            fileIconView.setImageResource(FileUtils.getFileIconRes(message.getStringAttribute("file_type")));
            // This local flag only decides whether the spinner shows. It shows while the
            // in-progress attribute is set, unless the state has already become 2 (failed) or 3
            // (the 404 case). The downloading field that blocks taps is not changed here.
            boolean downloading = message.getBooleanAttribute("file_download_ing_state", false)
                    && message.getIntAttribute("file_download_state", 0) != 2
                    && message.getIntAttribute("file_download_state", 0) != 3;
            downloadProgressBar.setVisibility(downloading ? VISIBLE : GONE);
            // Only state 2 shows the retry marker; onFailure writes it for every error except
            // "404".
            downloadFailedView.setVisibility(
                    message.getIntAttribute("file_download_state", 0) == 2 ?
                            VISIBLE : GONE);
        } catch (Exception e) {
            // A missing or malformed attribute stops the setup at that step, but message status is
            // still handled below.
            e.printStackTrace();
        }
        super.handleMessageStatus();
    }

    @Override
    protected void setMessageLongClickListener() {
        // Long press shows a popup with reply, share and delete items. Each listener gets this
        // bubble and the popup, so it can dismiss the popup and act on the message. Returning true
        // consumes the event, so no click follows.
        bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View popupView = View.inflate(context, R.layout.personal_file_msg_more_pop_view, null);
                View itemReply = popupView.findViewById(R.id.popup_item_reply);
                View itemShare = popupView.findViewById(R.id.popup_item_share);
                View itemDelete = popupView.findViewById(R.id.popup_item_delete);
                PopupWindow popupWindow = ChatMessageHelper.showPopupAboveView(context, popupView, v);

                //转发点击事件
                itemReply.setOnClickListener(new FileReplyClickListener(FileMessageBubble.this, popupWindow));
                //分享点击事件
                itemShare.setOnClickListener(new FileShareClickListener(FileMessageBubble.this, popupWindow));

                //删除点击事件
                itemDelete.setOnClickListener(new FileDeleteClickListener(FileMessageBubble.this, popupWindow));

                return true;
            }
        });
    }

    @Override
    protected void handleMessageStatus() {
        super.handleMessageStatus();
    }

    @Override
    protected void onBubbleClick() {
        // Taps are ignored while this row's download runs, so one tap cannot start a second
        // download.
        if (downloading) {
            return;
        }
        /**接收的消息*/
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // Received files are checked for expiry first. State 2 goes straight to a retry
            // without checking for a local copy; any other state tries the local copy first.
            int downloadState = message.getIntAttribute("file_download_state", 0);
            //对已过期文件进行拦截
            if (this.isDownloadExpired()) {
                return;
            }
            if (downloadState == 0) {
                //没有下载
                openOrDownload();
            } else if (downloadState == 2) {
                //下载失败
                confirmAndDownload(false);
            } else {
                //已下载
                openOrDownload();
            }
        } else {

            //自己发的消息
            openOrDownload();
        }
    }

    /**
     * 文件仍然存在的话打开,不存在则先下载
     */
    private void openOrDownload() {
        // When the saved path is missing or the file is gone, the file is downloaded again instead
        // of opened, after the expiry and network checks.
        String localPath = message.getStringAttribute("file_local_path", "");
        File file = new File(localPath);
        if (!file.exists()) {
            confirmAndDownload(false);
        } else {
            openFile(localPath);
        }
    }

    /**
     * 打开文件
     */
    private void openFile(String path) {
        // Types listed in THIRD_PARTY_OPEN_TYPES are handed to another app. All other types open
        // in OpenFileActivity, with the path in the filePath extra.
        String fileType = message.getStringAttribute("file_type", "");
        //需要第三方打开的文件
        if (FileTypeConstants.THIRD_PARTY_OPEN_TYPES.contains(fileType)) {
            File file = new File(path);
            FileUtils.openFile(activity, file);
        } else {
            //使用应用内的页面打开
            if (!(WhistleApplication.getInstance().topActivity instanceof OpenFileActivity)) {
                // Skipped when OpenFileActivity is already on top, so repeated taps do not stack
                // viewers.
                Intent intent = new Intent(activity, OpenFileActivity.class);
                intent.putExtra("filePath", path);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 下载前再次确认
     */
    void confirmAndDownload(boolean isShare) {
        //已经过期
        if (isDownloadExpired()) {
            return;
        }
        // On mobile data the user confirms first and sees the formatted size; on any other network
        // the download starts at once. An expired file has already stopped above, after
        // isDownloadExpired showed its tip.
        Context mActivity = activity;
        String fileSize =
                String.valueOf(FileUtils.formatFileSize(message.getLongAttribute("file_size", 0)));
        // The ok button runs this, passing isShare through so the finished download is shared or
        // opened.
        OnClickListener okClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(isShare);
            }
        };
        if (NetworkUtils.isMobileNetwork(mActivity)) {
            AlertDialog dialog = new AlertDialog.Builder(mActivity).
                    setCancelable(false).create();
            View contentView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.net_work_confirm_dialog_layout, null);
            contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            dialog.show();
            TextView fileSizeTv = contentView.findViewById(R.id.file_size);
            fileSizeTv.setText(mActivity.getResources().getString(R.string.core_file_size) + fileSize);
            // Cancel gets no action listener; ok gets okClickListener.
            contentView.findViewById(R.id.cancel).setOnClickListener(new DialogButtonClickListener(dialog, null));
            contentView.findViewById(R.id.ok).setOnClickListener(new DialogButtonClickListener(dialog, okClickListener));
            dialog.setContentView(contentView);
        } else {
            startDownload(isShare);
        }
    }

    /**
     * 文件是否已经过期
     */
    boolean isDownloadExpired() {
        // Starts true, so state 3 (written on a 404 failure) counts as expired without the age
        // check. The tip is shown in both expired cases, so callers only need to return.
        boolean isDownloadExpired = true;
        if (message.getIntAttribute("file_download_state", 0) == 3) {
            FileDialogHelper.showFileExpiredTip(activity);
        } else {
            long createTime = message.getLongAttribute("file_create_time", 0);
            // The age limit is getUploadurl_overtime() days in milliseconds; the 24L factors make
            // the product a long, so large day counts cannot overflow an int. For 7 days the limit
            // is 7 × 86,400,000 = 604,800,000 ms. A missing create time reads as 0, so the age
            // equals the current time and such a file counts as expired.
            isDownloadExpired =
                    System.currentTimeMillis() - createTime >
                            WhistleApplication.getInstance().cloudConfig.getUploadurl_overtime() * 24L * 60L * 60L * 1000L;
            if (isDownloadExpired) {
                // The retry marker is hidden, so an expired file offers no retry.
                downloadFailedView.setVisibility(GONE);
                FileDialogHelper.showFileExpiredTip(activity);
            }
        }
        return isDownloadExpired;
    }

    /**
     * 开始下载
     */
    private void startDownload(final boolean isShare) {

        // The returned task is kept in downloadTask so the callbacks can add it to the activity's
        // listeners and later remove it.
        downloadTask = ChatMessageHelper
                .downloadMessageFile(message, new FileDownloader.DownloadCallback() {
                    // The callbacks update this captured message. Inside onFailure, the name
                    // message means the error string instead.
                    EMMessage fileMessage = message;

                    @Override
                    public void onStart() {
                        // onStart marks the download in three places: this row's flag, the saved
                        // message attributes (in progress, with the state reset to 0) and the
                        // preference id set. A rebuilt row therefore shows the spinner again.
                        downloading = true;
                        downloadProgressBar.setVisibility(VISIBLE);
                        downloadFailedView.setVisibility(GONE);
                        //标示文件是否在下载
                        fileMessage.setAttribute("file_download_ing_state", true);
                        //重置文件下载状态
                        fileMessage.setAttribute("file_download_state", 0);
                        EMClient.getInstance().chatManager()
                                .updateMessage(fileMessage);

                        //记录正在下载的列表
                        downloadingIds.add(fileMessage.getMsgId());
                        PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);
                        //为chatActivity添加下载监听器
                        if (!activity.listeners.contains(downloadTask)) {
                            // The contains check keeps the same task from being added twice.
                            activity.listeners.add(downloadTask);
                        }
                        activity.isDownloading = true;
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Progress goes to the adapter's map, keyed by message id, as well as to
                        // this row's bar. The map entry is removed on success and on failure.
                        adapter.updateProgressMap(fileMessage.getMsgId(), progress);
                        downloadProgressBar.setProgress(progress);
                    }

                    @Override
                    public void onSuccess(String localPath) {
                        // State 1, the cleared in-progress flag and the local path are saved
                        // before the file is handed off, so a later tap finds the file and opens
                        // it without downloading.
                        fileMessage.setAttribute("file_download_state", 1);
                        fileMessage.setAttribute("file_download_ing_state", false);

                        fileMessage
                                .setAttribute("file_local_path", localPath);
                        EMClient.getInstance().chatManager()
                                .updateMessage(fileMessage);

                        //下载数据库 下载列表更新
                        downloadingIds.remove(fileMessage.getMsgId());
                        PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);


                        downloadProgressBar.setVisibility(GONE);
                        //下载成功在对话里打开
                        if (isShare) {
                            // isShare is true only when the download started from the share menu.
                            FileUtils.shareFile(activity, new File(localPath));
                        } else {
                            openFile(localPath);
                        }
                        downloading = false;
                        // The task is removed from the activity only after the file has been
                        // shared or opened.
                        activity.removeListener(downloadTask);
                        adapter.removeSingleProgress(fileMessage.getMsgId());
                    }

                    @Override
                    public void onFailure(String message) {
                        LogUtils.e(TAG, "file download failed: id: " + getId() + "   reason: " + message);
                        // A "404" failure is treated as expired: state 3, the expired tip and no
                        // retry marker, so later taps stop in isDownloadExpired. Every other
                        // failure gives state 2 and shows the retry marker.
                        if ("404".equals(message)) {
                            FileDialogHelper.showFileExpiredTip(activity);
                            fileMessage.setAttribute("file_download_state", 3);
                            downloadFailedView.setVisibility(GONE);
                        } else {
                            fileMessage.setAttribute("file_download_state", 2);
                            downloadFailedView.setVisibility(VISIBLE);
                        }

                        fileMessage.setAttribute("file_download_ing_state", false);
                        EMClient.getInstance().chatManager()
                                .updateMessage(fileMessage);

                        //下载数据库 下载列表更新
                        downloadingIds.remove(fileMessage.getMsgId());
                        PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);
                        downloading = false;
                        downloadProgressBar.setVisibility(GONE);
                        if (!"627".equals(message)) {
                            // A failure message of "627" leaves the task registered with the
                            // activity; any other failure removes it.
                            activity.removeListener(downloadTask);
                        }
                        adapter.removeSingleProgress(fileMessage.getMsgId());
                    }
                });
    }
}
