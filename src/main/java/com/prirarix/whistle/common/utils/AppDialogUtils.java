package com.prirarix.whistle.common.utils;

import android.graphics.Point;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.widget.ConfirmDialog;
import com.prirarix.whistle.R;

/**
 * Measures that dialogs and popups are placed by.
 */
public final class AppDialogUtils {

    private AppDialogUtils() {
    }

    /** The text with each occurrence of the keyword in the theme colour. */
    public static CharSequence highlightKeyword(Context context, String text, String keyword) {
        android.text.SpannableString span = new android.text.SpannableString(text == null ? "" : text);
        if (keyword != null && !keyword.isEmpty()) {
            int color = context.getResources().getColor(com.prirarix.whistle.R.color.app_theme_color);
            for (int i = span.toString().indexOf(keyword); i >= 0; i = span.toString().indexOf(keyword, i + keyword.length())) {
                span.setSpan(new android.text.style.ForegroundColorSpan(color), i, i + keyword.length(), 0);
            }
        }
        return span;
    }

    public static int dpToPx(float dp, Context context) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether the soft keyboard covers part of the window that holds this view. */
    public static boolean isSoftInputShown(View view) {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        return view.getRootView().getHeight() - visible.bottom > dpToPx(100, view.getContext());
    }

    /** The screen's width and height in pixels. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Tells the user the app is disabled or not open to them (status 60082); the button closes the
     * dialog and runs listener.
     */
    public static void showAppPermissionDialog(Context context, String appId, final View.OnClickListener listener) {
        new ConfirmDialog(context, null, context.getString(R.string.app_permission_denied), context.getString(R.string.cancel),
                context.getString(R.string.home_dialog_ok), null, listener).show();
    }
}
