/*
 * Logs each uncaught exception under the app's package name. It then passes the exception to the
 * default handler that was in place before any CrashHandler was built, and makes itself the new
 * default.
 */
package com.taltanix.daijia.consumer.wy007client.utils;

import android.app.Application;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final String tag;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Application application) {
		tag = application.getPackageName();
		Thread.UncaughtExceptionHandler current = Thread
		        .getDefaultUncaughtExceptionHandler();
		// every screen builds one: hand on to the handler from before the first
		previous = current instanceof CrashHandler
		        ? ((CrashHandler) current).previous : current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(tag, "crash in thread " + thread.getName(), ex);
		// For example, with system handler S, screens A and B each build one, and both keep S as
		// previous, so a crash reaches S once.
		if (previous != null) previous.uncaughtException(thread, ex);
	}
}
