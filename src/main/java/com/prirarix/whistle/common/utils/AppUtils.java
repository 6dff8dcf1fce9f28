package com.prirarix.whistle.common.utils;

import java.util.List;
import java.util.ArrayList;
import com.prirarix.whistle.module.album.view.ImagePreviewActivity;
import com.prirarix.whistle.R;
import com.prirarix.baselib.widget.MessageToast;
import android.view.View;
import android.content.Context;
import android.content.ClipboardManager;
import android.content.ClipData;
import android.app.Activity;
import android.content.Intent;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

/**
 * Helpers for intents that reach the app from outside.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Hands a link that opened the running app to its main screen. */
    public static void handleViewIntent(Intent intent) {
        WhistleApplication app = WhistleApplication.getInstance();
        Intent main = new Intent(app, MainActivity.class);
        main.setAction(Intent.ACTION_VIEW);
        main.setData(intent.getData());
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        app.startActivity(main);
    }

    /** Copies the link that opens this notice in the app (whistle://notice?msg_id=...). */
    public static void copyNoticeUrl(Activity activity, String msgId) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("notice", "whistle://notice?msg_id=" + msgId));
        MessageToast.showResId(activity, R.string.core_copy_succeed);
    }

    /** Shows the images full screen, starting at position; view is the tapped thumbnail or null. */
    public static void previewImages(Activity activity, List<String> images, View view, int position) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("image_list", new ArrayList<>(images));
        intent.putExtra("image_position", position);
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
            intent.putExtra("image_w_h", new int[]{view.getWidth(), view.getHeight()});
        }
        intent.putExtra("image_location", location);
        activity.startActivity(intent);
    }

    /** Opens the system settings page of the app with this package name (its notification switch is there). */
    public static void openAppDetailSettings(Context context, String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
