// Stand-in for the Easemob/Hyphenate IM SDK's EMLog: its debug log.
package com.hyphenate.util;

import android.util.Log;

/**
 * The IM SDK's log; writes to the Android log.
 */
public class EMLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
