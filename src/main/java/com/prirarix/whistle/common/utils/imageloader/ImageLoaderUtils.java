package com.prirarix.whistle.common.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows network images through Universal Image Loader, which the application starts.
 */
public final class ImageLoaderUtils {
    private ImageLoaderUtils() {
    }

    public static void displayImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Drops the cached images, in memory and on disk. */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
