/*
 * Base for crash handlers: the two final dispatch methods call the subclass hooks and print any
 * throwable those hooks raise, so it never reaches the caller.
 */
package com.prirarix.baselib.crash;

public abstract class ExceptionHandler {

	final void dispatchUncaught(Thread t, Throwable throwable) {
		try {
			handleUncaught(t, throwable);
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	final void dispatchCaught(Throwable throwable) {
		try {
			handleCaught(throwable);
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	protected abstract void handleUncaught(Thread t, Throwable throwable);
	protected abstract void handleCaught(Throwable throwable);
}
