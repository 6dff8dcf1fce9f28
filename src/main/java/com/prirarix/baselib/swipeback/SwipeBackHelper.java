package com.prirarix.baselib.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content into a SwipeBackLayout; a completed swipe calls the activity's
 * BackPressHandler.finishOnBack().
 */
public class SwipeBackHelper {

    private final Activity activity;

    public SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        swipeBackLayout = new SwipeBackLayout(activity);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onSwipeStarted() {
            }

            @Override
            public void onSwipeFinished() {
                if (activity instanceof BackPressHandler) {
                    ((BackPressHandler) activity).finishOnBack();
                } else {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Moves the decor view's content into the swipe layout; content without a background gets a
     * white one so the window below doesn't show through.
     */
    public void onPostCreate() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null || content == swipeBackLayout) {
            return;
        }
        if (content.getBackground() == null) {
            content.setBackgroundColor(Color.WHITE);
        }
        decor.removeView(content);
        swipeBackLayout.setContent(content);
        decor.addView(swipeBackLayout);
    }

    public View findViewById(int id) {
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }
}
