package com.prirarix.whistle.common.manager;

import android.content.Context;

/**
 * Keeps app lists on the device (the preferences file "local_app_infos"), for the context it was
 * made with.
 */
public class LocalAppInfoManager {
    public final Context context;

    public LocalAppInfoManager(Context context) {
        this.context = context;
    }
}
