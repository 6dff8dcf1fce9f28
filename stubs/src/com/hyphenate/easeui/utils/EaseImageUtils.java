// Stand-in for the EaseUI chat-UI library's EaseImageUtils: where an image's thumbnail is.
package com.hyphenate.easeui.utils;

/**
 * Image paths of chat messages.
 */
public class EaseImageUtils {

    /** The thumbnail of a local image; the IM stand-in makes none, so it is the image itself. */
    public static String getThumbnailImagePath(String imagePath) {
        return imagePath;
    }
}
