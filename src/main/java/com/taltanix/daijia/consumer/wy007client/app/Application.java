/*
 * Publishes the running application as a static context from onCreate on; getContext returns null
 * before that.
 */
package com.taltanix.daijia.consumer.wy007client.app;

import android.content.Context;

public class Application extends android.app.Application {

	private static Application instance;

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
