package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.UserBean;

/**
 * A round head: the user's picture, or the end of their name on a coloured disc when they have
 * none, with a small badge at the bottom right.
 */
public class CustomHeadView extends FrameLayout {
    public ImageView headImageView;
    public TextView nameView;
    public ImageView badgeView;
    /** How an app's icon loads into this head (image loader options). */
    public DisplayImageOptions displayOptions;

    public CustomHeadView(Context context) {
        this(context, null);
    }

    public CustomHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headImageView = new ImageView(context);
        headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(headImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(0xffffffff);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.GONE);
        int badge = (int) (14 * context.getResources().getDisplayMetrics().density);
        addView(badgeView, new LayoutParams(badge, badge, Gravity.BOTTOM | Gravity.END));
    }

    public void setHeadResource(int resId) {
        nameView.setText("");
        headImageView.setImageResource(resId);
    }

    /** Shows the user's picture, or the last two characters of their name. */
    public void setUser(UserBean user) {
        if (!TextUtils.isEmpty(user.getHead())) {
            nameView.setText("");
            ImageLoader2.loadCircleAvatar(getContext(), user.getHead(), headImageView);
        } else {
            showName(user.getName());
        }
    }

    /** A group has no picture: the end of its name. */
    public void showGroupHead(com.hyphenate.chat.EMGroup group) {
        showName(group.getGroupName());
    }

    /** An org has no picture: the end of its name. */
    public void showOrgHead(com.prirarix.whistle.common.entity.OrgInfoBean org) {
        showName(org.getName());
    }

    /** The memory-cache key under which an app's icon, as shown here, is kept. */
    public String getAppIconCacheKey(AppBean app) {
        return "app_icon_" + app.getIcon();
    }

    private void showName(String name) {
        name = name == null ? "" : name;
        headImageView.setImageResource(com.prirarix.whistle.R.drawable.bg_head_default);
        nameView.setText(name.length() > 2 ? name.substring(name.length() - 2) : name);
    }
}
