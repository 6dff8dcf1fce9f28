/*
 * Lets callers start an activity for a result while passing the listener that will receive that
 * result.
 */
package com.prirarix.baselib.listener;

import android.content.Intent;
import android.preference.PreferenceManager;

public interface ActivityResultStarter {

    void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener onActivityResultListener);
}
