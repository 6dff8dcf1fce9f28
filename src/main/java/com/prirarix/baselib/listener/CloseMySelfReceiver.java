/*
 * Closes the activity passed to the constructor when a broadcast arrives, and can also remove that
 * activity's whole task.
 */
package com.prirarix.baselib.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 由广播关闭自身
 *
 */
public class CloseMySelfReceiver extends BroadcastReceiver {
    private Activity activity;

    public CloseMySelfReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is nothing to do once the activity is gone or already finishing.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        //删除任务相关的Activity
        if (intent.getBooleanExtra("data", false)) {
            // finishAndRemoveTask exists from API 21 and also removes the task from recents, so
            // older versions fall back to plain finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.finishAndRemoveTask();
            } else {
                //Android 版本小于5.0时，只关闭自身
                activity.finish();
            }
        } else {
            //只关闭自身
            activity.finish();
        }
    }
}
