/*
 * Gives the class name of AppManager's newest activity, or "" when the stack is empty; the context
 * argument goes unused.
 */
package com.taltanix.daijia.consumer.wy007client.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.wy007client.adapter.AppManager;

public class Utils {

	public static String getCurrentActivityName(Context context) {
		Activity current = AppManager.getAppManager().currentActivity();
		return current == null ? "" : current.getClass().getName();
	}
}
