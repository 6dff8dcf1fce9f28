package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.whistle.common.history.PreferenceUtils;

/**
 * Shows a one-time guide: a full-screen dialog with the guide layout that a tap closes. The guide's
 * preference flag is set when it shows, so it shows once.
 */
public final class GuideDialogUtils {
    private GuideDialogUtils() {
    }

    public static void showGuideDialog(Activity activity, int layoutId, String flagKey) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = View.inflate(activity, layoutId, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        PreferenceUtils.putBoolean(flagKey, true);
    }
}
