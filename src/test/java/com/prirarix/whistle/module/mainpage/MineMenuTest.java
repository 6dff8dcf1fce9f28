/*
 * Checks the mine tab's menu for the signed-in student. The school config's module_array lists
 * seven modules, and the set-up asserts that the visible rows from 个人信息 to 设置 follow that order.
 * open taps a row and checks that the started intent names the expected activity and carries the
 * row text as "title". It then builds that activity from the intent and checks that the title is
 * shown. The tests cover a saved edit, the gift points against the server, the card's QR link, and
 * an unknown module name.
 */
package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.gift.GiftHomeActivity;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.my_card.MyCardActivity;
import com.prirarix.whistle.module.myinfo.view.UserInfoEditActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The "mine" tab's menu; each item opens its screen with the item's title. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuTest {
    private MainActivity main;

    @Before
    public void openMine() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_MINE).performClick();
        // Example: the seven module_array entries give seven rows. The +1 keeps 设置 in the slice,
        // because subList excludes its end index.
        assertEquals(Arrays.asList("个人信息", "通讯录", "我的校园卡", "积分礼品", "关于微哨", "问题反馈", "设置"),
                texts(main.contentView).subList(texts(main.contentView).indexOf("个人信息"), texts(main.contentView).indexOf("设置") + 1));
    }

    /** Taps a menu row and starts the screen it asks for. */
    private <T extends Activity> T open(String row, Class<T> screen) {
        withText(main.contentView, row).performClick();
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(row, intent.getStringExtra("title"));
        // The activity is built from the captured intent, so it sees exactly the extras the menu
        // sent.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(texts(activity.getWindow().getDecorView()).contains(row));
        return activity;
    }

    @Test
    public void aModuleOfANewerReleaseIsLeftOut() {
        // This inserts an unknown name at index 2 of the live config, between contacts and
        // schoolCard. A new MainActivity is built so that the change is read; the menu must still
        // show the entries after it.
        WhistleApplication.getInstance().cloudConfig.getApp_cfg().getModule_array().add(2, "newModule");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ll_main_tab_bar)).getChildAt(MainActivity.TAB_MINE).performClick();
        assertTrue(texts(main.contentView).contains("我的校园卡"));
    }

    @Test
    public void userInfoSavesTheEditedFields() throws Exception {
        UserInfoEditActivity info = open("个人信息", UserInfoEditActivity.class);
        EditText phone = (EditText) info.findViewById(R.id.mine_celphone_et);
        // Waits until the user's data has filled the form before editing.
        runUntil(() -> "13800000001".contentEquals(phone.getText()));
        ((EditText) info.findViewById(R.id.mine_phone_cornet_et)).setText("6601");
        withText(info.getWindow().getDecorView(), "保存").performClick();
        // The screen finishes once the save succeeds, and only then is the backend queried for
        // user 1001's cornet.
        runUntil(info::isFinishing);
        assertTrue(HomeTestSupport.ask("1001", "m=orginfo&a=getUserInfo&otheraid=1001").contains("\"phone_cornet\":\"6601\""));
    }

    @Test
    public void scoreGiftShowsThePoints() throws Exception {
        GiftHomeActivity gift = open("积分礼品", GiftHomeActivity.class);
        TextView score = (TextView) gift.findViewById(R.id.mine_score_tv);
        // Chat messages earn points too, so the server's count is the expected one.
        String points = String.valueOf(new JSONObject(HomeTestSupport.ask("1001", "m=gift&a=getScore"))
                .getJSONObject("data").getInt("score"));
        // The server's score is read first and compared as text, since the view shows it as a
        // string.
        runUntil(() -> points.contentEquals(score.getText()));
    }

    @Test
    public void schoolCardShowsTheQrOfTheCardLink() throws Exception {
        MyCardActivity card = open("我的校园卡", MyCardActivity.class);
        ImageView qr = (ImageView) card.findViewById(R.id.mine_card_qr_iv);
        // The QR image is set asynchronously.
        runUntil(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which is the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing that the image holds only the code, with no surrounding scene.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The decoded link is the failure message, so a mismatch shows what was actually encoded.
        assertTrue(link, link.startsWith("https://qr.demo.edu.example/card/"));
        assertEquals("张三", ((TextView) card.findViewById(R.id.mine_card_name_tv)).getText().toString());
    }
}
