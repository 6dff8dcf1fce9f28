package com.prirarix.whistle.common.utils;

import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names for downloaded files.
 */
public final class FileNameUtils {
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=(?:[\\w-]+'[^']*')?\"?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    private FileNameUtils() {
    }

    /** The file name in a Content-Disposition header (filename= or filename*=), or "" when none. */
    public static String fromContentDisposition(String contentDisposition) {
        Matcher m = FILENAME.matcher(contentDisposition == null ? "" : contentDisposition);
        String name = "";
        while (m.find()) {
            name = m.group(1).trim();
        }
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }

    /**
     * The file name that the URL's path gives. The cookie is not needed for that: the name is read
     * from the URL alone.
     */
    public static String fromUrl(String url, String cookie) {
        return URLUtil.guessFileName(url, null, null);
    }
}
