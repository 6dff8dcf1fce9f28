/*
 * Shows the signed-in user's card details from the locally held UserBean at once, then asks the
 * server for the QR code link with a GET request and draws the code when the answer arrives.
 * onCreate fills the text views and starts the request. The callback, tied to actLoadingView,
 * hands the link to showQRCode, which encodes it with ZXing into a square bitmap sized from the
 * screen density.
 */
package com.prirarix.whistle.module.my_card;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.common.http.QRCodeBeanTypeToken;

import java.util.HashMap;

/**
 * 我的校园卡: the signed-in user's name, number and organization, and a QR code of the card's
 * link (m=QRCode&a=getTimeLimitedStr), which the scanner resolves to this user's card.
 */
public class MyCardActivity extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> {

    /**
     * Assigned in onCreate before the request starts, so showQRCode, reached only from the
     * request's callback, finds it set.
     */
    private ImageView qrView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // An empty or absent "title" extra falls back to the string resource.
        setIphoneTitle(TextUtils.isEmpty(title) ? getString(R.string.my_school_card) : title);
        setContentView(R.layout.activity_my_card);
        qrView = $(R.id.mine_card_qr_iv);

        // The current user is used without a null check, so this screen expects a signed-in user.
        UserBean user = application.getCurrentUser();
        ((TextView) $(R.id.mine_card_name_tv)).setText(user.getName());
        ((TextView) $(R.id.mine_card_number_tv)).setText(user.getStudent_number());
        String org = user.getOrg_name();
        // When org_name is empty, the names of all the user's organizations are joined instead;
        // with no org list either, the empty org_name is shown as it is.
        if (TextUtils.isEmpty(org) && user.getOrg() != null) {
            StringBuilder names = new StringBuilder();
            for (OrgInfoBean o : user.getOrg()) {
                // The separator goes before every name but the first, so orgs A, B and C give
                // "A、B、C".
                names.append(names.length() == 0 ? "" : "、").append(o.getName());
            }
            org = names.toString();
        }
        ((TextView) $(R.id.mine_card_org_tv)).setText(org);

        HttpCallback<DataObject<QRCodeBean>> callback = new HttpCallback<DataObject<QRCodeBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<QRCodeBean>> response) {
                // The link from the parsed answer is encoded exactly as received.
                showQRCode(response.data.getData().getUrl());
            }
        };
        // The empty map means the request sends no extra parameters; QRCodeBeanTypeToken supplies
        // the type the answer is parsed into, DataObject<QRCodeBean>.
        HttpExecutor.execute(new HttpResponse2<>(100044, "m=QRCode&a=getTimeLimitedStr", new HashMap<String, String>(),
                callback, new QRCodeBeanTypeToken(ApiClient.getInstance()).getType(), HttpRequest.HttpMethod.GET));
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }

    private void showQRCode(String url) {
        // 200 dp converted to pixels: a density of 2.0 gives a 400x400 code, and the cast
        // truncates, so 1.33 gives 266.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // BitMatrix.get takes (x, y), while the pixel array is row-major, hence y *
                    // size + x; set modules become black and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qrView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // When encoding fails, the library's message is shown and the image view keeps
            // whatever it showed before.
            showToast(e.getMessage());
        }
    }
}
