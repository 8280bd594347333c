/*
 * Shows a message bar at the bottom of an activity's content frame and takes it down after a
 * delay. The Builder collects the text, color resource, click listener and duration. show builds
 * the bar, whose view attaches at once, then posts hideRunnable on the main looper to run after
 * duration milliseconds. hide detaches the view, and clear cancels the pending hide but leaves the
 * bar showing.
 */
package com.taltanix.daijia.consumer.wy007client.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SnackBar {

	private final TextView messageView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * backgroundColorId must name a color resource, because ContextCompat.getColor looks it up.
	 * The padding is 16 dp converted to pixels and truncated, so density 1.5 gives 24.
	 */
	private SnackBar(Activity activity, String message, int backgroundColorId,
	                 final OnMessageClickListener listener) {
		messageView = new TextView(activity);
		messageView.setText(message);
		messageView.setTextColor(Color.WHITE);
		messageView.setBackgroundColor(
		        ContextCompat.getColor(activity, backgroundColorId));
		int padding = (int) (16 * activity.getResources()
		        .getDisplayMetrics().density);
		messageView.setPadding(padding, padding, padding, padding);
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener gets a null token; with no listener a tap does nothing.
				if (listener != null) listener.onMessageClick(null);
			}
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(
		        messageView, new FrameLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void clear() {
		handler.removeCallbacks(hideRunnable);
	}

	/**
	 * A second call does nothing, because a removed view has no parent.
	 */
	public void hide() {
		ViewGroup parent = (ViewGroup) messageView.getParent();
		if (parent != null) parent.removeView(messageView);
	}

	public enum Style {
		DEFAULT
	}

	public interface OnMessageClickListener {
		void onMessageClick(Parcelable token);
	}

	public static class Builder {
		private final Activity activity;
		private OnMessageClickListener listener;
		private String message;
		private int backgroundColorId;
		private short duration;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder withOnClickListener(OnMessageClickListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withMessage(String message) {
			this.message = message;
			return this;
		}

		/** DEFAULT is the only style: the bar looks as the other options say. */
		public Builder withStyle(Style style) {
			return this;
		}

		public Builder withBackgroundColorId(int backgroundColorId) {
			this.backgroundColorId = backgroundColorId;
			return this;
		}

		public Builder withDuration(Short duration) {
			this.duration = duration;
			return this;
		}

		public SnackBar show() {
			SnackBar snackBar = new SnackBar(activity, message,
			        backgroundColorId, listener);
			// Unset fields keep their defaults, so without withDuration the hide is posted with a
			// 0 ms delay.
			snackBar.handler.postDelayed(snackBar.hideRunnable, duration);
			return snackBar;
		}
	}
}
