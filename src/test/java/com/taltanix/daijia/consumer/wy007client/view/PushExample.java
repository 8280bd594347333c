/*
 * Prints results instead of asserting them, so each run shows what a chosen push does; PushTest
 * reuses openLauncher to reach the same launcher screen.
 */
package com.taltanix.daijia.consumer.wy007client.view;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the host. It opens the launcher screen and plays
 * the push service's part with one broadcast taken from -D properties
 * (action, title, message, orderId, orderType, serviceType), then presses OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	/** Opens the screen that the manifest's launcher filter names. */
	static Activity openLauncher() throws ClassNotFoundException {
		// The launch intent names the component. asSubclass throws if the loaded class is not an
		// Activity, and passing the intent gives the screen its launch action.
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager()
		        .getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(
		        launch.getComponent().getClassName()).asSubclass(
		        Activity.class), launch).setup().get();
	}

	@Test
	public void run() throws Exception {
		Activity screen = openLauncher();
		System.out.println("Opened " + screen.getClass().getName());

		// The property names a public static field of BaseActivity whose value is the action
		// string; an unknown name throws NoSuchFieldException.
		String action = System.getProperty("action", "ORDER_ACCEPT");
		Intent push = new Intent((String) BaseActivity.class.getField(action)
		        .get(null));
		push.putExtra("title", System.getProperty("title", ""));
		push.putExtra("message", System.getProperty("message", ""));
		// Long.getLong and Integer.getInteger parse system properties, so -DorderId=42 gives 42L;
		// a missing or unparsable value falls back to 0.
		push.putExtra("orderId", Long.getLong("orderId", 0L));
		push.putExtra("orderType", Integer.getInteger("orderType", 0));
		push.putExtra("serviceType", System.getProperty("serviceType", ""));
		screen.sendBroadcast(push);
		// Idling delivers the broadcast and lets the receiver show its dialog before the test
		// fetches it.
		shadowOf(getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Dialog title: " + ((TextView) dialog.findViewById(
		        android.support.v7.appcompat.R.id.alertTitle)).getText());
		System.out.println("Dialog message: " + ((TextView) dialog
		        .findViewById(android.R.id.message)).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		// This is null when the button started no screen.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		if (opened == null) {
			System.out.println("No new screen opened");
		} else {
			System.out.println("Opened " + opened.getComponent().getClassName()
			        + " with " + opened.getExtras());
		}
	}
}
