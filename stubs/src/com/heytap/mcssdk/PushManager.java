// Stand-in for the OPPO (heytap mcssdk) push SDK's PushManager: whether this device has the OPPO
// push service.
package com.heytap.mcssdk;

import android.content.Context;

/**
 * OPPO push entry point. This machine has no OPPO push service, so it is never supported.
 */
public class PushManager {

    public static boolean isSupportPush(Context context) {
        return false;
    }
}
