/*
 * Exercises InnerBrowser in two ways. Opened from the login screen's agreement link, it saves a
 * long-pressed image through a popup menu. Opened directly, it lets a page's JavaScript bridge
 * upload a local video, whose bytes are then fetched back from the returned URL. setUp gives every
 * test a fresh install, started services and a cloud config whose protocol_url the agreement link
 * must load. Results are read through Robolectric shadows of the WebView, the popup window and the
 * toast.
 */
package com.prirarix.whistle.module.browser;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.browser.FileTestSupport.png;
import static com.prirarix.whistle.module.browser.FileTestSupport.upload;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.browser.sdk.BrowserProxy;
import com.prirarix.whistle.module.browser.view.InnerBrowser;
import com.prirarix.whistle.module.login.view.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The in-app browser, its image menu and a page's video upload. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Set in setUp; the video test uses it as the Context for its Intent.
     */
    private WhistleApplication app;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        app = WhistleApplication.getInstance();
        app.initServices();
        // The config is set directly from JSON, so protocol_url is a known value the first test
        // can compare the loaded page against.
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\",\"uploadvideourl\":\"https://video.demo.edu.example/upload\","
                + "\"app_cfg\":{\"protocol_url\":\"https://www.demo.edu.example/protocol.html\"}}", CloudConfig.class));
    }

    @Test
    public void agreementLinkOpensThePageAndALongPressedImageIsSaved() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = (TextView) login.findViewById(R.id.text_agreement_privacy);
        Spanned text = (Spanned) agreement.getText();
        // Finds the link text in the agreement string; its four characters bound the span search,
        // and the first ClickableSpan found there is clicked as a tap would do.
        int at = text.toString().indexOf("用户协议");
        text.getSpans(at, at + 4, ClickableSpan.class)[0].onClick(agreement);
        InnerBrowser browser = Robolectric.buildActivity(InnerBrowser.class, nextStarted(login)).setup().get();
        ShadowWebView page = shadowOf(browser.webView);
        // The link must open InnerBrowser on exactly the protocol_url from the cloud config.
        assertEquals("https://www.demo.edu.example/protocol.html", page.getLastLoadedUrl());

        // the user long-presses an image of the page
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                upload("logo.png", png(48, 48, Color.RED))));
        // true means the browser consumed the long press, after which its image popup is expected.
        assertTrue(page.getOnLongClickListener().onLongClick(browser.webView));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(menu.getContentView()).contains(browser.getString(R.string.browser_save_image)));
        menu.getContentView().findViewById(R.id.btn_popup_save_img).performClick();
        // Saving finishes asynchronously; the toast formatted with the album name 系统相册 is the sign
        // that it is done.
        runUntil(() -> browser.getString(R.string.image_copy, "系统相册").equals(lastToast()));
    }

    @Test
    public void pageUploadsAVideoInBlobsAndGetsItsServerUrl() throws Exception {
        InnerBrowser browser = Robolectric.buildActivity(InnerBrowser.class,
                new Intent(app, InnerBrowser.class).putExtra("url", "https://www.demo.edu.example/homework")).setup().get();
        // 600 KiB of random bytes from the fixed seed 7, so every run gets the same content; the
        // final byte comparison checks it end to end.
        byte[] video = new byte[600 * 1024];
        new Random(7).nextBytes(video);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/homework.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), video);
        // Robolectric's retriever only answers for metadata registered on a path, so a duration of
        // 8000 ms is registered for this file's path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");

        ShadowWebView page = shadowOf(browser.webView);
        ((BrowserProxy) page.getJavascriptInterface("whistle"))
                .call("uploadVideo", "{\"localId\":\"" + file.getPath() + "\"}", "onUpload", "v1");
        // Waits until the evaluated callback script reports state success.
        runUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("\"state\":\"success\""));
        String js = page.getLastEvaluatedJavascript();
        // Strips the callback wrapper, so onUpload({...}) becomes {...}.
        JSONObject result = new JSONObject(js.substring("onUpload(".length(), js.length() - 1));
        assertEquals("v1", result.getString("callId"));
        try (Response served = new OkHttpClient().newCall(new Request.Builder()
                .url(result.getJSONObject("data").getString("videoUrl")).build()).execute()) {
            // The served file must match the original byte for byte, so the whole upload arrived
            // intact and in order.
            assertArrayEquals(video, served.body().bytes());
        }
    }
}
