/*
 * Runs BaseActivity's shared helpers under Robolectric on an otherwise empty LoginActivity. The
 * helpers covered are the permission check, the loading dialog, the toast, the snack bar, the
 * status bar, the preferences, finishing, and the crash handler that each screen builds. Each test
 * opens fresh screens and drives the main looper by hand. Idling it runs posted work such as
 * dialogs, snack bar hides and click handlers before the test searches for views.
 */
package com.taltanix.daijia.consumer.wy007client.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.wy007client.R;
import com.taltanix.daijia.consumer.wy007client.app.App;
import com.taltanix.daijia.consumer.wy007client.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static final String[] LOCATION = {
	        "android.permission.ACCESS_FINE_LOCATION" };

	/**
	 * setup runs the screen through create, start and resume, so its content view is attached
	 * before any test step.
	 */
	private static BaseActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The shown view whose text is the given one, or null. */
	private static TextView find(View view, String text) {
		// Searches depth first with children in order, so the first match wins when two views
		// share the same text.
		if (view instanceof TextView
		        && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The screen's view with that text once the looper is idle, or null. */
	private static TextView shown(BaseActivity screen, String text) {
		// Idling first lets posted work attach its views before the search.
		shadowOf(getMainLooper()).idle();
		return find(screen.getWindow().getDecorView(), text);
	}

	private static void click(BaseActivity screen, String text) {
		// A missing view gives null here, and the NullPointerException fails the test at this
		// step; idling afterward runs whatever the click posted.
		shown(screen, text).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void permissionCheckAcceptsAsksOrPointsToSettings() {
		// A one-element array lets the anonymous callback count its calls in a local variable.
		final int[] accepted = { 0 };
		BaseActivity.PermissionCallback callback =
		        new BaseActivity.PermissionCallback() {
			        @Override
			        public void perAccept() {
				        accepted[0]++;
			        }
		        };
		BaseActivity screen = open();
		View root = screen.findViewById(android.R.id.content);
		ShadowActivity shadow = shadowOf(screen);

		// First ask, not granted and with no rationale: the request goes out with code 7 and
		// notFirstLocPer7 is stored as true.
		screen.myCheckPermission(LOCATION, "why", "refused", 7, root, callback);
		assertEquals(7, shadow.getLastRequestedPermission().requestCode);
		assertArrayEquals(LOCATION,
		        shadow.getLastRequestedPermission().requestedPermissions);
		assertTrue(App.me().getSharedPreferences()
		        .getBoolean("notFirstLocPer7", false));

		// Second ask, with the flag stored and no rationale: the refusal text shows, and OK opens
		// this app's details page in system settings.
		screen.myCheckPermission(LOCATION, "why", "refused", 7, root, callback);
		assertNotNull(shown(screen, "refused"));
		click(screen, "OK");
		Intent settings = shadow.getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
		        settings.getAction());
		assertEquals(Uri.parse("package:" + screen.getPackageName()),
		        settings.getData());

		// On a new screen where the platform asks for a rationale, the "why" text shows and the
		// request with code 8 waits for OK.
		screen = open();
		shadowOf(screen.getPackageManager())
		        .setShouldShowRequestPermissionRationale(LOCATION[0], true);
		screen.myCheckPermission(LOCATION, "why", "refused", 8,
		        screen.findViewById(android.R.id.content), callback);
		assertNull(shadowOf(screen).getLastRequestedPermission());
		assertNotNull(shown(screen, "why"));
		click(screen, "OK");
		assertEquals(8, shadowOf(screen).getLastRequestedPermission().requestCode);

		// Once the permission is granted, the check calls perAccept, and that is the only call
		// across all four asks.
		shadowOf(screen.getApplication()).grantPermissions(LOCATION);
		screen.myCheckPermission(LOCATION, "why", "refused", 8, root, callback);
		assertEquals(1, accepted[0]);
	}

	@Test
	public void loadingShowsOneProgressHud() {
		BaseActivity screen = open();
		screen.showLoading(screen);
		// dialog is the screen's own field; showing again after a hide must reuse this ProgressHUD
		// and not create a second one.
		ProgressHUD hud = screen.dialog;
		assertTrue(hud.isShowing());
		assertNotNull(find(hud.getWindow().getDecorView(),
		        screen.getString(R.string.please_wait)));
		screen.hideLoading(screen);
		assertFalse(hud.isShowing());
		screen.showLoading(screen);
		assertSame(hud, screen.dialog);
		assertTrue(hud.isShowing());
	}

	@Test
	public void showMessageToasts() {
		BaseActivity screen = open();
		screen.showMessage(screen, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snackBarShowsAndHides() {
		BaseActivity screen = open();
		View decor = screen.getWindow().getDecorView();
		screen.snackBarShow("Hello");
		TextView bar = find(decor, "Hello");
		assertEquals(screen.getResources().getColor(R.color.sb__snack_bkgnd),
		        ((ColorDrawable) bar.getBackground()).getColor());
		// A tap removes the bar at once, without waiting for the timeout.
		bar.performClick();
		assertNull(find(decor, "Hello"));

		screen.snackBarShow("Again");
		// The automatic hide lands between 1900 and 2100 ms after show: the bar is still there at
		// 1900 and gone 200 ms later.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNotNull(find(decor, "Again"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(find(decor, "Again"));
	}

	@Test
	public void stateBarIsTranslucent() {
		BaseActivity screen = open();
		View content = new FrameLayout(screen);
		// The content view is set first, because setStateBar is expected to mark that view as
		// fitting system windows.
		screen.setContentView(content);
		screen.setStateBar();
		assertTrue((screen.getWindow().getAttributes().flags
		        & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		assertTrue(content.getFitsSystemWindows());
	}

	@Test
	public void preferencesAndFinishing() {
		BaseActivity screen = open();
		screen.getPreferencesEditor().putString("token", "abc").commit();
		assertEquals("abc", screen.getMyPreferences().getString("token", null));
		// Both helpers reach the same "em" file that App.me() opens, read here with mode 0, which
		// is MODE_PRIVATE.
		assertEquals("abc", screen.getSharedPreferences("em", 0)
		        .getString("token", null));
		// backAction accepts a null view and finishes the screen, just as finishActivity does
		// below.
		screen.backAction(null);
		assertTrue(screen.isFinishing());
		screen = open();
		screen.finishActivity();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void crashIsLoggedAndHandedOnOnce() {
		Thread.UncaughtExceptionHandler before = Thread
		        .getDefaultUncaughtExceptionHandler();
		final List<Throwable> handed = new ArrayList<>();
		// A recording handler becomes the prior default, so the hand-ons can be counted.
		Thread.setDefaultUncaughtExceptionHandler(
		        new Thread.UncaughtExceptionHandler() {
			        @Override
			        public void uncaughtException(Thread t, Throwable e) {
				        handed.add(e);
			        }
		        });
		try {
			// Two screens build two CrashHandlers; the second must still pass crashes to the
			// recorder and not to the first, which gives one log entry and one hand-on.
			open();
			BaseActivity screen = open();
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler()
			        .uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, handed.size());
			assertSame(crash, handed.get(0));
			List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(
			        screen.getPackageName());
			assertEquals(1, logged.size());
			assertSame(crash, logged.get(0).throwable);
		} finally {
			// Restoring the runner's default keeps later tests from reporting to this recorder.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
