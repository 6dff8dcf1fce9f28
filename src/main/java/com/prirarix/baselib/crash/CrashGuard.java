/*
 * Installs, at most once, a default handler for uncaught exceptions that passes each one to the
 * given ExceptionHandler. When the failing thread is the main thread, it then re-enters the main
 * looper without end and passes every further throwable to the handler's caught path.
 */
package com.prirarix.baselib.crash;

import android.os.Looper;

public final class CrashGuard {

	private static boolean installed = false;

	private static ExceptionHandler handler;

	public static void install(final ExceptionHandler exceptionHandler) {
		// The flag makes later calls do nothing, so the first handler passed in stays in place.
		if(!installed) {
			installed = true;
			handler = exceptionHandler;
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public final void uncaughtException(final Thread t, final Throwable e) {
					if(handler != null) {
						handler.dispatchUncaught(t, e);
					}
					if(t == Looper.getMainLooper().getThread()) {
						// Runs the main message loop again after the crash; each throwable
						// escaping Looper.loop goes to dispatchCaught and the loop is restarted.
						while(true) {
							try {
								Looper.loop();
							} catch(Throwable throwable) {
								if(handler != null) {
									handler.dispatchCaught(throwable);
								}
							}
						}
					}
				}
			});
		}
	}

}
