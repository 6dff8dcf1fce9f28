/*
 * Handles crashes passed on by CrashGuard. For an uncaught throwable it logs it, writes a crash
 * report with device info, then on the main thread either shows CrashDialog for storage errors or
 * shows a toast and exits the process. Throwables caught by the restarted main loop are only
 * printed and logged.
 */
package com.prirarix.baselib.crash;

import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.LogUtils;
import com.prirarix.baselib.util.ResourceUtils;
import com.prirarix.baselib.util.SDCardException;
import com.prirarix.baselib.widget.MessageToast;
import com.umeng.analytics.MobclickAgent;

public final class CrashHandler extends ExceptionHandler {

	@Override
	protected final void handleUncaught(final Thread t, final Throwable throwable) {
		throwable.printStackTrace();
		LogUtils.log("CrashHandler", "--->onUncaughtExceptionHappened:" + t + "<---", throwable);

		// Device info is collected before the report is saved, since saveCrashReport writes the
		// properties that collectDeviceInfo filled.
		final CrashReporter crashReporter = CrashReporter.getInstance();
		crashReporter.collectDeviceInfo(BaseApplication.getInstance());
		crashReporter.saveCrashReport(throwable);

		// A new handler on the main looper is used, so the UI step runs on the main thread
		// whatever thread crashed.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				Throwable error = throwable;
				// Only the top-level throwable is tested for SQLiteFullException; its causes are
				// not searched.
				if(error instanceof SQLiteFullException) {
					CrashDialog.showCrashDialog(ResourceUtils.getString(R.string.base_sdcard_full_error_title), ResourceUtils.getString(R.string.base_sdcard_full_error_desc));
				} else {
					// look for an SDCardException in the cause chain
					while (error.getCause() != null && !(error instanceof SDCardException))
						error = error.getCause();
					if(error instanceof SDCardException) {
						// Error code 1000 selects one message resource; any other SDCardException
						// code selects the restart-phone message.
						if(((SDCardException) error).getErrorCode() == 1000) {
							CrashDialog.showCrashDialog(ResourceUtils.getString(R.string.tips), ResourceUtils.getString(R.string.already_install_old_version_crash_toast_wording));
						} else {
							CrashDialog.showCrashDialog(ResourceUtils.getString(R.string.tips), ResourceUtils.getString(R.string.sdcard_error_restart_phone));
						}
					} else {
						// For any other error, a toast is shown, then after 1000 ms the analytics
						// agent is told the process is ending, the close broadcast is sent, and
						// the process exits 50 ms later.
						MessageToast.showText(ResourceUtils.getString(R.string.system_error_close));
						BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
							@Override
							public final void run() {
								MobclickAgent.onKillProcess(BaseApplication.getInstance());
								BroadcastUtils.send("com.prirarix.whistle.close_myself", true);
								BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
									@Override
									public final void run() {
										System.exit(1);
									}
								}, 50);
							}
						}, 1000);
					}
				}
			}
		});
	}

	@Override
	protected final void handleCaught(Throwable throwable) {
		throwable.printStackTrace();
		// Only the message is logged here; the full trace goes to standard error just above.
		LogUtils.print("CrashHandler", "--->onBandageExceptionHappened:  " + throwable.getMessage());
	}

}
