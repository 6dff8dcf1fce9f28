/*
 * Hides the title bar and shows a single full-screen ImageView on black, scaled to fit without
 * cropping. The picture loads through ImageLoader2 when the passed user has a non-empty head
 * address. Otherwise the default head drawable is shown. A tap on the image closes the screen.
 */
package com.prirarix.whistle.module.preview.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;

/**
 * A user's head picture on the whole screen (extra user_info, a UserBean); a tap closes it.
 */
public class HeadPreviewActivity extends IphoneTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideIphoneTitleBar();
        ImageView imageView = new ImageView(this);
        // Opaque black fills the space the fitted picture leaves uncovered.
        imageView.setBackgroundColor(0xff000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        UserBean user = (UserBean) getIntent().getSerializableExtra("user_info");
        // A missing extra, a null head or an empty head all fall back to the default picture.
        if (user != null && user.getHead() != null && !user.getHead().isEmpty()) {
            ImageLoader2.displayImage(this, user.getHead(), imageView);
        } else {
            imageView.setImageResource(R.drawable.bg_head_default);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
