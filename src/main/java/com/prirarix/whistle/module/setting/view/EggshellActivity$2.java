/*
 * Background thread that, once its Looper is ready, binds EggshellActivity.workHandler to itself
 * and queues the crash-log listing as its first job.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Handler;
import android.os.HandlerThread;

final class EggshellActivity$2 extends HandlerThread
{

	EggshellActivity$2(EggshellActivity eggshellActivity, String threadName)
	{
		super(threadName);
		activity = eggshellActivity;
	}

	@Override
	protected final void onLooperPrepared()
	{
		super.onLooperPrepared();
		// workHandler stays null until this runs on the new thread, which is why onDestroy checks
		// it before quitting.
		activity.workHandler = new Handler(getLooper());
		activity.workHandler.post(new EggshellActivity$3(activity));
	}

	final EggshellActivity activity;
}
