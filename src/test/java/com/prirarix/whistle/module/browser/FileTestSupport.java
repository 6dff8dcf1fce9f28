package com.prirarix.whistle.module.browser;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.pulledNotices;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.row;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Shared steps of the file, browser and image tests: files on the stand-in's file server, notices that carry them. */
public final class FileTestSupport {

    private FileTestSupport() {
    }

    /** Puts the bytes on the stand-in's file server and returns the URL that serves them. */
    public static String upload(String name, byte[] data) throws Exception {
        String server = System.getProperty("whistle.server");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name,
                RequestBody.create(MediaType.parse("application/octet-stream"), data)).build();
        try (Response response = new OkHttpClient().newCall(
                new Request.Builder().url(server + "/upload").post(body).build()).execute()) {
            return server + response.body().string().replaceAll(".*\"uri\":\"([^\"]+)\".*", "$1");
        }
    }

    /** A PNG of the given size in one colour. */
    public static byte[] png(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The teacher (user 1002) sends the student (1001) a notice whose msg_content is the given JSON. */
    public static void teacherSends(String title, String content) throws Exception {
        FormBody form = new FormBody.Builder().add("aid", "1002").add("domain", "demo.edu.example")
                .add("title", URLEncoder.encode(title, "UTF-8")).add("msg_content", URLEncoder.encode(content, "UTF-8"))
                .add("recv_auth_user_list", "1001").add("isSendFlag", "1").add("is_receipt", "0")
                .add("receipt_opt_json", "").add("is_authoritative", "0").build();
        Request request = new Request.Builder().post(form)
                .url(System.getProperty("whistle.server") + "/whistlenew/index.php?m=authority&a=sendAuthMsgInfo").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.body().string().contains("\"status\":0")) {
                throw new AssertionError("the backend did not take the notice");
            }
        }
    }

    /** The signed-in student pulls the received notices and opens the one with the title. */
    public static NoticeDetailActivity openNotice(String title) throws Exception {
        ListView list = pulledNotices();
        runUntil(() -> row(list, title) != null);
        row(list, title).findViewById(R.id.container).performClick();
        Intent intent = nextStarted((Activity) list.getContext());
        return Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
    }
}
