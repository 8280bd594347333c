/*
 * Lists the screen operations a view offers its callers: a loading indicator on and off, a
 * message, and closing.
 */
package com.taltanix.daijia.consumer.wy007client.viewInterface;

import android.content.Context;

public interface BaseViewInterface {

	void showLoading(Context context);

	void hideLoading(Context context);

	void showMessage(Context context, String msg);

	void finishActivity();
}
