/*
 * Builds a real QR image from a time-limited card string fetched from the test server, then drives
 * the album path of QRDecodeActivity. The camera permission is denied, the album button is
 * clicked, and the picker result hands back the image's file URI. The test then expects the
 * scanner to open the user detail screen for account 1002, marked as a school card. qrImage
 * renders the encoded matrix pixel by pixel into a PNG. nextScreen skips permission-request
 * intents, so each step reads the next real screen.
 */
package com.prirarix.whistle.module.qrcode;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;
import com.prirarix.whistle.module.qrcode.view.QRDecodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Scanning a QR code picked from the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRDecodeActivityTest {

    /** A PNG of the QR code of this text, as a photo in the album would be. */
    private static File qrImage(WhistleApplication app, String text) throws Exception {
        // The size 400 is given to the encoder and reused for the bitmap and both loops, so each
        // matrix cell maps to exactly one pixel. Changing one without the others would crop the
        // code or leave gaps.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The fixed name means a second call overwrites the previous image in the cache directory.
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoder reads pure black and white modules and the quality
            // argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next screen the scanner starts, past its requests for the camera permission. */
    private static Intent nextScreen(Activity scanner) {
        Intent next = nextStarted(scanner);
        // Robolectric records permission requests as started intents with no component and an
        // action ending in REQUEST_PERMISSIONS. Each of these is consumed, so the method returns
        // the first intent that names a screen or another action.
        while (next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = nextStarted(scanner);
        }
        return next;
    }

    @Test
    public void schoolCardFromTheAlbumOpensThatUsersCard() throws Exception {
        WhistleApplication app = signIn("1001");
        String card;
        // The card text is whatever the server issues for aid 1002 in data.url, so the QR holds a
        // live server value rather than a fixed string.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("whistle.server")
                + "/whistlenew/index.php?m=QRCode&a=getTimeLimitedStr&aid=1002").build()).execute()) {
            card = new JSONObject(response.body().string()).getJSONObject("data").getString("url");
        }
        File image = qrImage(app, card);

        QRDecodeActivity scanner = Robolectric.buildActivity(QRDecodeActivity.class).setup().get();
        // No camera here: the user denies it, and the scanner still decodes album images.
        ShadowActivity.PermissionsRequest camera = shadowOf(scanner).getLastRequestedPermission();
        // The shadow only records the request; answering it by hand lets the activity carry on as
        // it would after a real denial.
        scanner.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        withText(scanner.getWindow().getDecorView(), scanner.getString(R.string.add_activity_albumSelect)).performClick();
        Intent pick = nextScreen(scanner);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult matches pick to its request code and delivers the file URI to the
        // scanner's result handling.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Intent detail = nextScreen(scanner);
        assertEquals(UserDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The name check shows the decoded card resolved to the account the card was issued for.
        assertEquals("李老师", ((UserBean) detail.getSerializableExtra("user")).getName());
        // The default is false, so a missing extra fails the assertion.
        assertTrue(detail.getBooleanExtra("forSchoolCard", false));
    }
}
