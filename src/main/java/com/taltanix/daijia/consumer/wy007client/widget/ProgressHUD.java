/*
 * Builds and shows a title-less dialog in code, with a spinner above a line of message text.
 */
package com.taltanix.daijia.consumer.wy007client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message,
	                               boolean indeterminate, boolean cancelable,
	                               OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// This must come before setContentView, because Android rejects window features that are
		// requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 24 dp converted to pixels and truncated toward zero, so density 2.0 gives 48.
		int padding = (int) (24 * context.getResources()
		        .getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		layout.addView(spinner);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already showing when it is returned, and callers must dismiss it
		// themselves.
		dialog.show();
		return dialog;
	}
}
