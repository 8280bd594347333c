/*
 * Drives BaseActivity's push receivers end to end. Each test opens real screens, sends a broadcast
 * for one push action, answers the dialog it raises, and checks which screen starts, what extras
 * it carries, and whether the sender finishes. push sends and idles, press clicks and idles, and
 * assertOrder checks the order extras. The last test ties AppManager's stack and receiver
 * registration to the screen lifecycle.
 */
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

	/**
	 * Order pushes carry orderId 42 and orderType 1, so assertOrder can see them passed through to
	 * the opened screen.
	 */
	private static Intent order(String action) {
		return new Intent(action).putExtra("title", "Driver found")
		        .putExtra("message", "On the way").putExtra("orderId", 42L)
		        .putExtra("orderType", 1);
	}

	private static AlertDialog push(Context sender, Intent intent) {
		// Any context can send, which lets a test post from another package; the result is null
		// when no receiver showed a dialog.
		sender.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog; returns the screen it opened. */
	private static Intent press(Activity screen, AlertDialog dialog, int which) {
		// Any button must dismiss the dialog; the returned intent is null when the click started
		// no screen.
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

		// another app, without the push permission, reaches no receiver
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing the package lets createPackageContext succeed, so the broadcast really comes
		// from a foreign sender.
		shadowOf(screen.getPackageManager()).installPackage(other);
		assertNull(push(screen.createPackageContext(other.packageName, 0),
		        order(BaseActivity.ORDER_ACCEPT)));

		// From the launcher, OK opens OrderDetailRunning with the order extras and leaves the
		// launcher open.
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

	@Test
	public void orderAcceptAndArriveReplaceRunningScreen() {
		for (String action : new String[] { BaseActivity.ORDER_ACCEPT,
		        BaseActivity.ORDER_ARRIVE }) {
			// From an unrelated screen, the running screen opens and the sender stays open.
			Activity other = open(LoginActivity.class);
			assertOrder(OrderDetailRunning.class, press(other,
			        push(other, order(action)), BUTTON_POSITIVE));
			assertFalse(other.isFinishing());

			// From a running screen, a new one opens and the old one finishes, so only one is
			// left; the action serves as the failure message.
			Activity running = open(OrderDetailRunning.class);
			assertOrder(OrderDetailRunning.class, press(running,
			        push(running, order(action)), BUTTON_POSITIVE));
			assertTrue(action, running.isFinishing());
		}
	}

	@Test
	public void noticeAndActivityFollowAgreementAndLogin() {
		String[] actions = { BaseActivity.NEW_NOTICE_ARRIVED,
		        BaseActivity.NEW_ACTIVITY_ARRIVED };
		// Each action is pushed three times as the preferences fill in: cleared prefs lead to
		// agreement, isAgreed leads to login, and login as well leads to the message screen.
		for (int i = 0; i < actions.length; i++) {
			BaseActivity screen = open(OrderDetailRunning.class);
			Intent notice = new Intent(actions[i]).putExtra("title", "News")
			        .putExtra("message", "Read it");
			// clear empties the shared "em" file, which drops both isAgreed and login.
			screen.getPreferencesEditor().clear().commit();
			assertEquals(AgreementActivity.class.getName(),
			        press(screen, push(screen, notice), BUTTON_POSITIVE)
			                .getComponent().getClassName());
			screen.getPreferencesEditor().putBoolean("isAgreed", true)
			        .commit();
			assertEquals(LoginActivity.class.getName(),
			        press(screen, push(screen, notice), BUTTON_POSITIVE)
			                .getComponent().getClassName());
			screen.getPreferencesEditor().putBoolean("login", true).commit();
			Intent started = press(screen, push(screen, notice),
			        BUTTON_POSITIVE);
			assertEquals(MessageNotifiActionActivity.class.getName(),
			        started.getComponent().getClassName());
			// The default is the opposite of the expected value, so a missing extra fails: for the
			// notice i is 0, giving a default of false against an expected true.
			assertEquals(i == 0, started.getBooleanExtra("message", i != 0));
		}
	}

	@Test
	public void orderConfirmOpensPostPaidAndClosesRunningScreen() {
		Activity running = open(OrderDetailRunning.class);
		AlertDialog dialog = push(running, order(BaseActivity.ORDER_CONFIRM));
		// The confirm dialog cannot be cancelled by back or an outside tap, so only its buttons
		// close it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertOrder(PostPaid.class, press(running, dialog, BUTTON_POSITIVE));
		assertTrue(running.isFinishing());

		running = open(OrderDetailRunning.class);
		// Declining starts nothing, yet the running screen still finishes.
		assertNull(press(running, push(running,
		        order(BaseActivity.ORDER_CONFIRM)), BUTTON_NEGATIVE));
		assertTrue(running.isFinishing());

		Activity postPaid = open(PostPaid.class);
		// On PostPaid itself, the push starts nothing and the screen stays open.
		assertNull(press(postPaid, push(postPaid,
		        order(BaseActivity.ORDER_CONFIRM)), BUTTON_POSITIVE));
		assertFalse(postPaid.isFinishing());
	}

	@Test
	public void orderCancelOpensOrRefreshesOrderList() {
		// This push carries no order extras; only serviceType must reach the order list.
		Intent cancel = new Intent(BaseActivity.ORDER_CANCEL)
		        .putExtra("title", "Cancelled").putExtra("serviceType", "daijia");
		Activity running = open(OrderDetailRunning.class);
		Intent started = press(running, push(running, cancel), BUTTON_POSITIVE);
		assertEquals(MyOrderActivity.class.getName(),
		        started.getComponent().getClassName());
		assertEquals("daijia", started.getStringExtra("serviceType"));
		assertTrue(running.isFinishing());

		running = open(OrderDetailRunning.class);
		assertNull(press(running, push(running, cancel), BUTTON_NEGATIVE));
		assertFalse(running.isFinishing());

		Activity orders = open(MyOrderActivity.class);
		// On the list screen no intent starts; the screen is rebuilt instead, so AppManager's
		// newest entry is a new MyOrderActivity.
		assertNull(press(orders, push(orders, cancel), BUTTON_POSITIVE));
		Activity reloaded = AppManager.getAppManager().currentActivity();
		assertTrue(reloaded instanceof MyOrderActivity);
		assertNotSame(orders, reloaded);
	}

	@Test
	public void orderFinishedOpensReviewOnce() {
		Activity running = open(OrderDetailRunning.class);
		assertOrder(OrderDetailReview.class, press(running,
		        push(running, order(BaseActivity.ORDER_FINISHED)),
		        BUTTON_POSITIVE));
		// Once the review or payment screen is showing, the same push opens nothing more.
		for (Class<? extends Activity> screen : new Class[] {
		        OrderDetailReview.class, PostPaid.class }) {
			Activity current = open(screen);
			assertNull(press(current, push(current,
			        order(BaseActivity.ORDER_FINISHED)), BUTTON_POSITIVE));
		}
	}

	@Test
	public void screenLifeFollowsStackAndReceivers() {
		ActivityController<LoginActivity> first = Robolectric
		        .buildActivity(LoginActivity.class).setup();
		ActivityController<PostPaid> second = Robolectric
		        .buildActivity(PostPaid.class).setup();
		// The screen that reached setup last is the newest entry in AppManager's stack.
		assertEquals(PostPaid.class.getName(), Utils.getCurrentActivityName(
		        second.get()));
		// Destroying it drops it from the stack, so the first screen is current again.
		second.pause().stop().destroy();
		assertEquals(LoginActivity.class.getName(),
		        Utils.getCurrentActivityName(first.get()));

		// A stopped screen has its receiver turned off, and the destroyed one no longer answers,
		// so the push raises no dialog.
		first.pause().stop();
		assertNull(push(first.get(), order(BaseActivity.ORDER_ACCEPT)));
	}
}
