package com.prirarix.whistle.common.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.prirarix.whistle.common.entity.AppBean;

/**
 * Keeps a freshly loaded app icon in the image loader's memory cache under the head's key for the
 * app, so that a list shows the icon again at once.
 */
public final class CustomHeadView$3 implements BitmapProcessor {
    private final CustomHeadView headView;
    private final AppBean app;

    public CustomHeadView$3(CustomHeadView headView, AppBean app) {
        this.headView = headView;
        this.app = app;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        ImageLoader.getInstance().getMemoryCache().put(headView.getAppIconCacheKey(app), bitmap);
        return bitmap;
    }
}
