package com.prirarix.whistle.common.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A web resource that is already on this device: the image loader's disk cache is looked up, so
 * an image that a page or list has shown does not need loading again.
 */
public class WebResourceCache {
    public final byte[] data;

    private WebResourceCache(byte[] data) {
        this.data = data;
    }

    /** The cached bytes of url, or null when they are not on this device. */
    public static WebResourceCache get(String url) {
        if (!ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return new WebResourceCache(data);
        } catch (IOException e) {
            return null;
        }
    }
}
