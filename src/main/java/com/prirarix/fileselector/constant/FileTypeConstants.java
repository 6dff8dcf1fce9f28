package com.prirarix.fileselector.constant;

import java.util.Arrays;
import java.util.List;

/**
 * File types (extensions) by how the app opens them.
 */
public final class FileTypeConstants {
    /** Types the app's own viewer can't show, so another app opens them. */
    public static final List<String> THIRD_PARTY_OPEN_TYPES = Arrays.asList(
            "apk", "zip", "rar", "7z", "mp3", "mp4", "wav", "amr", "avi", "mov");
}
