// Stand-in for the vivo push SDK's PushClient: whether this device has the vivo push service.
package com.vivo.push;

import android.content.Context;

/**
 * vivo push entry point. This machine has no vivo push service, so it is never supported.
 */
public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }
}
