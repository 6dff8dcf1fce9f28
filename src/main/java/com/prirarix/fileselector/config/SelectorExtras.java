package com.prirarix.fileselector.config;

/**
 * Intent extras of the file selector: the screen that asked, single or multiple choice, the
 * largest file in MB, and the chat (or other target) the chosen file goes to, which the
 * upload-finished broadcast carries back.
 */
public final class SelectorExtras {
    public static final String EXTRA_CALLER_CLASS = "extra_caller_class";
    public static final String EXTRA_MULTI_SELECT = "extra_multi_select";
    public static final String EXTRA_MAX_SIZE = "extra_max_size";
    public static final String EXTRA_TARGET_ID = "extra_target_id";
}
