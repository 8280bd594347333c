package com.taltanix.daijia.consumer.wy007client.view;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.wy007client.adapter.AppManager;
import com.taltanix.daijia.consumer.wy007client.app.Application;
import com.taltanix.daijia.consumer.wy007client.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static Intent order(String action) {
		return new Intent(action).putExtra("title", "Driver found")
		        .putExtra("message", "On the way").putExtra("orderId", 42L)
		        .putExtra("orderType", 1);
	}

	private static AlertDialog push(Activity screen, Intent intent) {
		screen.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog; returns the screen it opened. */
	private static Intent press(Activity screen, AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOrder(Class<?> expected, Intent started) {
		assertEquals(expected.getName(), started.getComponent().getClassName());
		assertEquals(42L, started.getLongExtra("orderId", 0));
		assertEquals(1, started.getIntExtra("orderType", 0));
	}

	@Test
	public void launcherShowsOrderAcceptDialog() throws Exception {
		Activity screen = PushExample.openLauncher();
		assertTrue(screen instanceof MyOrderActivity);
		assertTrue(screen.getApplication() instanceof Application);
		assertSame(screen.getApplication(), Application.getContext());

		AlertDialog dialog = push(screen, order(BaseActivity.ORDER_ACCEPT));
		assertEquals("Driver found", ((TextView) dialog.findViewById(
		        android.support.v7.appcompat.R.id.alertTitle)).getText()
		        .toString());
		assertEquals("On the way", ((TextView) dialog.findViewById(
		        android.R.id.message)).getText().toString());
		assertOrder(OrderDetailRunning.class,
		        press(screen, dialog, BUTTON_POSITIVE));
		assertFalse(screen.isFinishing());
	}
}
