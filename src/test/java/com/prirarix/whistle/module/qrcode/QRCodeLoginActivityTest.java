/*
 * Tests signing in to the school's web page with a QR code. webPage plays that page: it asks the
 * backend either for a new code, sending the domain, or for the state of an existing code, sending
 * its whistle_info. It then returns the data object of the response. scanned opens the login
 * screen as the scanner would, with the code in the "result" extra. The "scanned" and "login"
 * states are read from the backend, so each step waits for the server rather than the screen.
 */
package com.prirarix.whistle.module.qrcode;

import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.qrcode.view.QRCodeLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Signing in to the school's web page by scanning its QR code. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginActivityTest {

    /** What the school's web page asks the backend: a new code, or the state of its code. */
    static JSONObject webPage(String whistleInfo) throws Exception {
        // A null whistleInfo asks for a new code; otherwise the query asks about that code.
        String query = whistleInfo == null ? "domain=demo.edu.example" : "whistle_info=" + whistleInfo;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("whistle.server")
                + "/whistlenew/index.php?m=user&a=getWebScanQR&" + query).build()).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /**
     * Checked exceptions are wrapped in AssertionError so that state can be called inside a
     * runUntil lambda.
     */
    private static String state(String whistleInfo) {
        try {
            return webPage(whistleInfo).getString("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as the scanner opens it for a web-login code (extra "result": the whistle_info). */
    private static QRCodeLoginActivity scanned(WhistleApplication app, String whistleInfo) {
        return Robolectric.buildActivity(QRCodeLoginActivity.class,
                new Intent(app, QRCodeLoginActivity.class).putExtra("result", whistleInfo)).setup().get();
    }

    @Test
    public void confirmingSignsTheWebPageIn() throws Exception {
        WhistleApplication app = signIn("1001");
        String code = webPage(null).getString("whistle_info");
        QRCodeLoginActivity login = scanned(app, code);
        Button confirm = (Button) login.findViewById(R.id.btn_login_qrcode);
        // Merely opening the screen must report the scan to the backend.
        runUntil(() -> "scanned".equals(state(code)));
        assertEquals(login.getString(R.string.confirm_login), confirm.getText().toString());

        confirm.performClick();
        runUntil(login::isFinishing);
        assertEquals("login", state(code));
        // Once confirmed, the code's data carries the student number of the signed-in user 1001.
        assertEquals("20200001", webPage(code).getString("student_number"));
    }

    @Test
    public void aCodeAlreadyUsedOffersToScanAgain() throws Exception {
        WhistleApplication app = signIn("1001");
        String code = webPage(null).getString("whistle_info");
        QRCodeLoginActivity first = scanned(app, code);
        runUntil(() -> "scanned".equals(state(code)));
        first.findViewById(R.id.btn_login_qrcode).performClick();
        runUntil(first::isFinishing);

        // Scanning a code that has already been used must turn the button into the rescan offer
        // and show the failure tips.
        QRCodeLoginActivity again = scanned(app, code);
        Button button = (Button) again.findViewById(R.id.btn_login_qrcode);
        runUntil(() -> again.getString(R.string.rescan).contentEquals(button.getText()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_qrcode_login_failed_tips).getVisibility());
    }
}
