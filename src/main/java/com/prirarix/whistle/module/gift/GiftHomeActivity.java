/*
 * Shows the signed-in user's gift points under a title taken from the intent's title extra, or the
 * mine_score_gift string when the extra is missing or empty.
 */
package com.prirarix.whistle.module.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.GiftHomeBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;

/**
 * 积分礼品: shows the signed-in user's gift points (getScore).
 */
public class GiftHomeActivity extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setIphoneTitle(TextUtils.isEmpty(title) ? getString(R.string.mine_score_gift) : title);
        setContentView(R.layout.activity_gift_home);
        final TextView scoreView = $(R.id.mine_score_tv);
        // The score is fetched once, on creation, and written into mine_score_tv as plain text;
        // the callback is built with actLoadingView.
        ApiClient.getInstance().getScore(new HttpCallback<DataObject<GiftHomeBean>>(actLoadingView) {
            @Override
            public void onSuccess(HttpResponse2<DataObject<GiftHomeBean>> response) {
                scoreView.setText(String.valueOf(response.data.getData().getScore()));
            }
        });
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
