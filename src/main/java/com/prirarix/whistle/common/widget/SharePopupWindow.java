package com.prirarix.whistle.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.prirarix.whistle.R;

/**
 * Full-screen share popup over a blurred screenshot of its activity (the caller lays it out and
 * shows it). Its items send the invitation text to WeChat, QQ or any app that takes text; a tap on
 * the empty area closes it.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    public static final String TAG = "SharePopupWindow";

    public final Activity activity;
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    public RelativeLayout rootLayout;
    /** The activity's screenshot, and the blurred, downscaled copy used as the background. */
    public Bitmap screenshot;
    public Bitmap blurredBackground;

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Makes the share items of the given content view send the invitation. */
    public void initShareItems(View root) {
        root.findViewById(R.id.tv_wechat).setOnClickListener(this);
        root.findViewById(R.id.tv_qq).setOnClickListener(this);
        root.findViewById(R.id.tv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.rl_dismiss) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_invite_text));
            // The chosen app gets the text directly when it is installed; otherwise the system
            // picker is shown.
            String pkg = id == R.id.tv_wechat ? "com.tencent.mm" : id == R.id.tv_qq ? "com.tencent.mobileqq" : null;
            if (pkg != null) {
                intent.setPackage(pkg);
            }
            if (pkg == null || intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setPackage(null);
                intent = Intent.createChooser(intent, activity.getString(R.string.inviting_friends));
            }
            activity.startActivity(intent);
        }
        dismiss();
    }
}
