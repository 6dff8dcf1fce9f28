/*
 * Opens a local file named in the intent, which may carry a notification id. openFromIntent
 * broadcasts a stop-download action, cancels that notification, checks the file exists, then
 * derives the extension and either embeds a TbsReaderView for listed types or hands the file to
 * another app and closes. onNewIntent stops the current reader and runs the same flow for the new
 * intent, and onDestroy stops the reader.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.MessageToast;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFileActivity extends IphoneTitleBarActivity implements TbsReaderView.ReaderCallback {
    private TbsReaderView readerView;
    /**
     * Upper-case extensions shown in the embedded reader; this class keeps its own copy of the
     * list.
     */
    private static List previewableTypes = new ArrayList();
    private String filePath;
    private String fileType;

    static
    {
      previewableTypes.add("DOCX");
      previewableTypes.add("PPTX");
      previewableTypes.add("XLSX");
      previewableTypes.add("DOC");
      previewableTypes.add("PPT");
      previewableTypes.add("XLS");
      previewableTypes.add("PDF");
      previewableTypes.add("TXT");
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIphoneTitle("文件预览");
        setContentView(R.layout.activity_open_file);
        openFromIntent();
    }
    /**
     * Unlike the download preview, this title-bar button is never hidden; it opens filePath in
     * another app.
     */
    protected View createRightView() {
        View rightView = IphoneTitleBar.createIconButton(this, WhistleIconFont.Icon.ico_menu_more_big, 20, R.color.select_gray_to_theme);
        rightView.setPadding(DensityUtils.dp2px(this, 16.0F), 0, DensityUtils.dp2px(this, 16.0F), 0);
        rightView.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    FileUtils.openFile(OpenFileActivity.this, file);
                }
            }
        });
        return rightView;
    }
    private void openFromIntent() {
        // -1 means the intent carries no notification id.
        int notifyId = getIntent().getIntExtra("notifyId", -1);
        //点击后须取消下载等操作，然后取消通知栏消息
        Bundle bundle = new Bundle();
        bundle.putInt("notifyId", notifyId);
        // The stop broadcast always carries the id, even when it is -1; only the notification
        // cancel depends on it.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_stop_download_service", bundle);
        if (notifyId != -1) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(notifyId);
        }
        filePath = getIntent().getStringExtra("filePath");
        // A missing path or a file that does not exist shows a toast and closes the screen.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            MessageToast.showText("文件不存在");
            finish();
        } else {
            String path = filePath;
            String extension = "";
            if (TextUtils.isEmpty(path)) {
                LogUtils.d("OpenFileActivity", "paramString---->null");
            } else {
                LogUtils.d("OpenFileActivity", "paramString:" + path);
                // The extension is taken after the last dot, e.g. "/sdcard/a.b.docx" gives "docx";
                // with no dot it stays "" and takes the unsupported branch.
                int dotIndex = path.lastIndexOf('.');
                if (dotIndex < 0) {
                    LogUtils.d("OpenFileActivity", "i <= -1");
                } else {
                    extension = path.substring(dotIndex + 1);
                    LogUtils.d("OpenFileActivity", "paramString.substring(i + 1)------>" + extension);
                }
            }
            fileType = extension;
            LogUtils.i("OpenFileActivity", "      file type: " + fileType +"       file path: " + filePath);
            if (!TextUtils.isEmpty(fileType) && previewableTypes.contains(fileType.toUpperCase())) {
                FrameLayout rootLayout = (FrameLayout)findViewById(R.id.root_view);
                // A reader from an earlier intent is removed before the new one is added, so a
                // single reader fills the layout.
                if (readerView != null) {
                    rootLayout.removeView(readerView);
                }
                readerView = new TbsReaderView(this, this);
                rootLayout.addView(readerView, -1, -1);
                Bundle readerArgs = new Bundle();
                readerArgs.putString("filePath", filePath);
                readerArgs.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
                // openFile runs only when preOpen accepts the type.
                boolean result = readerView.preOpen(fileType, false);
                if (result) {
                    readerView.openFile(readerArgs);
                }
            } else {
                // For unlisted types the user is told preview is unsupported, the file goes to
                // another app and this screen closes.
                MessageToast.showText("暂不支持预览此格式文件");
                File file = new File(filePath);
                FileUtils.openFile(this, file);
                finish();
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        stopReader();
        setIntent(intent);
        openFromIntent();
    }

    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    protected void onDestroy() {
        stopReader();
        super.onDestroy();
    }

    private void stopReader() {
        if (readerView != null) {
            readerView.onStop();
        }
    }
    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
        // The reader callback is only logged; no action is taken.
        LogUtils.d("tbsTest", "int --> " + arg0 + arg1 + arg2);
    }
}
