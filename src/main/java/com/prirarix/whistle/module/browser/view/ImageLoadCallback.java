/*
 * Receives the result of an asynchronous image load for ImagePopupMenu. On success it stores the
 * bitmap and starts QR-code decoding; on failure it sets loadFailed. Either way it sends
 * BC_LOAD_FINISH, which lets a save request waiting in ImagePopupMenu's receiver finish. Start and
 * cancel events are ignored.
 */
package com.prirarix.whistle.module.browser.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.utils.LogUtils;

final class ImageLoadCallback implements ImageLoadingListener {
    ImagePopupMenu popupMenu;

    ImageLoadCallback(ImagePopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        LogUtils.e(ImagePopupMenu.tag, "image loader failed --> " + popupMenu.imageUrl);
        // The flag is set before the broadcast so the receiver sees the failure when it runs.
        popupMenu.loadFailed = true;
        BroadcastUtils.sendBroadcast("BC_LOAD_FINISH");
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LogUtils.e(ImagePopupMenu.tag, "image loader complete --> " + popupMenu.imageUrl);
        // The bitmap is stored before the broadcast, so a waiting receiver finds it and saves it.
        popupMenu.bitmap = loadedImage;
        popupMenu.decodeQrCode(loadedImage);
        BroadcastUtils.sendBroadcast("BC_LOAD_FINISH");
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {

    }
}
