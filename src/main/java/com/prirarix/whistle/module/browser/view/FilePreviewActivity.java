/*
 * Shows a document from either a local path or a server URL. openFromIntent reads both intent
 * extras; a local path goes straight to openReader, while a server URL is loaded in an off-screen
 * WebView whose download listener reports through DownloadCallback, which posts finished, progress
 * and failed tasks back to the UI thread. A finished download sets filePath and goes through
 * openReader. openReader embeds a TbsReaderView for the listed types and otherwise passes the file
 * to another app and finishes. onNewIntent stops the current reader and repeats the flow, and
 * onDestroy stops the reader and tears down the download WebView.
 */
package com.prirarix.whistle.module.browser.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.FileDownloadListener;
import com.prirarix.whistle.common.utils.FileDownloadWebViewClient;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.utils.BrowserUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilePreviewActivity extends IphoneTitleBarActivity implements TbsReaderView.ReaderCallback {
    private TbsReaderView readerView;
    /**
     * Local path of the shown file; set from the intent or by DownloadFinishedTask, and read by
     * openReader and the title-bar button.
     */
    String filePath;
    private String fileServerPath;
    /**
     * Package-visible, like fileSizeView, so DownloadProgressTask can update it directly.
     */
    ProgressBar progressBar;
    private long downloadId = -1;
    private FrameLayout rootView;
    private Map<Long, Boolean> downloadStates = new LinkedHashMap<Long, Boolean>();
    private TextView fileNameView;
    TextView fileSizeView;
    private View rightView;
    /**
     * Kept so a later intent or onDestroy can destroy the previous download WebView.
     */
    private WebView downloadWebView;

    /**
     * Upper-case extensions shown in the embedded reader; contains is case sensitive, so every
     * caller upper-cases the extension first. DownloadFinishedTask reads it too.
     */
    public static List previewableTypes = new ArrayList();
    static {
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
        setContentView(R.layout.activity_preview_file);
        openFromIntent();
    }
    /**
     * Builds the "more" title-bar button, which hands filePath to FileUtils.openFile; it starts
     * hidden and openReader makes it visible once a file is in the reader.
     */
    protected View createRightView() {
        rightView = IphoneTitleBar.createIconButton(this, WhistleIconFont.Icon.ico_menu_more_big, 20, R.color.select_gray_to_theme);
        rightView.setPadding(DensityUtils.dp2px(this, 16.0F), 0, DensityUtils.dp2px(this, 16.0F), 0);

        rightView.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public void onContinuousClick(View v) {
                // Guarded because filePath can still be empty while a download is running.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    FileUtils.openFile(FilePreviewActivity.this, file);
                }
            }
        });
        rightView.setVisibility(View.GONE);
        return rightView;
    }

    private void openFromIntent() {
        fileServerPath = getIntent().getStringExtra("fileServerPath");
        filePath = getIntent().getStringExtra("filePath");
        // Either extra is enough to continue; with neither, a toast is shown and the activity
        // closes.
        if (TextUtils.isEmpty(fileServerPath) && TextUtils.isEmpty(filePath)) {
            showToast("文件不存在");
            finish();
        } else {
            rootView = (FrameLayout) findViewById(R.id.root_view);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar_download);
            fileSizeView = (TextView) findViewById(R.id.iv_file_size);
            fileNameView = (TextView) findViewById(R.id.iv_file_name);
            ImageView iconView = (ImageView) findViewById(R.id.iv_file_icon);
            // The icon is picked from the server path's extension, lower-cased.
            iconView.setImageResource(FileUtils.getFileIconRes(FileUtils.getExtension(fileServerPath).toLowerCase()));
            if (!TextUtils.isEmpty(filePath)) {
                openReader();
            } else {
                String url = fileServerPath;
                DownloadCallback callback = new DownloadCallback(this);
                // an off-screen WebView loads the url so its download listener fetches the file
                if (downloadWebView != null) {
                    // A WebView left from an earlier intent is destroyed before a new one replaces
                    // it.
                    downloadWebView.destroy();
                }
                WebView webView = new WebView(this);
                downloadWebView = webView;
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and later the default mode blocks mixed http/https content; this
                    // setting allows it.
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                // The app version and current language are appended to the default user agent,
                // e.g. "<default> weishao(<version>) wsi18n(<language>)".
                String userAgent = settings.getUserAgentString() + " weishao(" + WhistleUtils.getAppVersionName(this) + ")";
                String fullUserAgent = userAgent + " wsi18n(" + WhistleApplication.getInstance().getLanguage() + ")";
                webView.getSettings().setUserAgentString(fullUserAgent);
                LogUtils.d("devuser", " webview  ua is :      " + fullUserAgent);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new FileDownloadWebViewClient());
                // Any download the page starts goes through FileDownloadListener to the callback,
                // which drives the progress, finished and failed tasks.
                webView.setDownloadListener(new FileDownloadListener(callback));
                if (Build.VERSION.SDK_INT >= 21) {
                    // syncCookies runs before loadUrl so that whatever it stores is already in
                    // place for the first request.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                BrowserUtils.syncCookies(url);
                webView.loadUrl(url);
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current reader is stopped before setIntent, so openFromIntent reads the new extras
        // and rebuilds the view.
        stopReader();
        setIntent(intent);
        openFromIntent();
    }

    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    /**
     * Needs filePath set and rootView and rightView in place. The extension decides the path:
     * "a.docx" becomes "DOCX" and opens here, while an empty or unlisted extension goes to another
     * app.
     */
    void openReader() {
        String fileType = FileUtils.getExtension(filePath);
        if (!TextUtils.isEmpty(fileType) && previewableTypes.contains(fileType.toUpperCase())) {
            // Any reader left from an earlier file is stopped and removed first, so a single
            // TbsReaderView fills the root layout.
            removeReaderViews();
            readerView = new TbsReaderView(this, this);
            // The two -1 values are MATCH_PARENT, so the reader fills the frame.
            rootView.addView(readerView, -1, -1);
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath);
            bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
            // openFile runs only when preOpen accepts the type; the title-bar button is made
            // visible either way.
            boolean result = readerView.preOpen(fileType, false);
            if (result) {
                readerView.openFile(bundle);
            }
            rightView.setVisibility(View.VISIBLE);
        } else {
            // For types the reader does not cover, another app is asked to open the file and this
            // screen closes.
            File file = new File(filePath);
            FileUtils.openFile(this, file);
            finish();
        }
    }

    private void removeReaderViews() {
        // Readers are collected first and removed afterwards, because removing inside the index
        // loop would shift later children down and skip some of them.
        List<View> readerViews = new ArrayList<View>();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View childView = rootView.getChildAt(i);
            if (childView instanceof TbsReaderView) {
                readerViews.add(childView);
            }
        }
        for (View readerView : readerViews) {
            ((TbsReaderView)readerView).onStop();
            rootView.removeView(readerView);
        }
    }

    protected void onDestroy() {
        stopReader();
        if (downloadWebView != null) {
            // The download listener is detached before destroy, and the field is cleared so it is
            // not destroyed twice.
            downloadWebView.setDownloadListener(null);
            downloadWebView.destroy();
            downloadWebView = null;
        }
        super.onDestroy();
    }

    private void stopReader() {
        if (readerView != null) {
            readerView.onStop();
        }
    }
    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
        LogUtils.d("tbsTest", "int --> " + arg0 + arg1 + arg2);
    }
}
