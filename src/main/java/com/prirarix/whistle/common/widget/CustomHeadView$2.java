package com.prirarix.whistle.common.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.prirarix.whistle.common.entity.AppBean;

/**
 * Shows a loaded app icon in the head in place of the app's short name.
 */
public final class CustomHeadView$2 implements BitmapDisplayer {
    private final CustomHeadView headView;

    public CustomHeadView$2(CustomHeadView headView, AppBean app) {
        this.headView = headView;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        headView.nameView.setText("");
    }
}
