/*
 * Opens the private "em" preferences file through the application context, so Application.onCreate
 * must have run before the first call.
 */
package com.taltanix.daijia.consumer.wy007client.app;

import android.content.Context;
import android.content.SharedPreferences;

public class App {

	private static final App me = new App();

	public static App me() {
		return me;
	}

	public SharedPreferences getSharedPreferences() {
		return Application.getContext().getSharedPreferences("em",
		        Context.MODE_PRIVATE);
	}
}
