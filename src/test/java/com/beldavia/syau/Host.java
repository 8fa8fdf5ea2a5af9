package com.beldavia.syau;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.StubServer;
import zh.autism.web_service.WebBinder;
import zh.autism.web_service.WebConnection;
import zh.autism.web_service.WebService;

/**
 * The part of the phone that the app does not hold: the school's server, external storage, a
 * device id, one running WebService that every bindService reaches, and the user's eyes.
 */
public final class Host {

	/**
	 * Only static helpers; there are no instances.
	 */
	private Host() {
	}

	/** Sets the device up as it is when a user opens the app for the first time in a process. */
	public static void boot() throws IOException {
		StubServer.start();
		// Code that checks the external storage state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// TelephonyManager.getDeviceId needs READ_PHONE_STATE, so it is granted before the id is
		// set.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// a new process: the app's static state starts over
		WellcomeActivity.prepared = 0;
		MainActivity.userId = null;
		MainActivity.tag = true;
		MainActivity.currentUser = 0;
		// The binder's login flag and user go back to logged out too, or a test would start
		// already logged in as the user of the test before it.
		WebBinder.ISLOGIN = false;
		WebBinder.user = "";
		WebConnection.mIsBinder = false;
		// on a phone the started service stays, and with it the HTTP session
		WebService service = Robolectric.setupService(WebService.class);
		// Every bindService for WebService now reaches this one service's binder, so all screens
		// share its state.
		Intent intent = new Intent(app, WebService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WebService.class), service.onBind(intent));
	}

	/** Opens the app at its splash and waits until it has loaded the server's data. */
	public static WellcomeActivity splash() {
		WellcomeActivity splash = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		// Any value other than 0 means the splash has finished loading.
		waitFor("the splash's loading", () -> WellcomeActivity.prepared != 0);
		return splash;
	}

	/** Runs what the main thread has been posted until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 15 s. The condition is checked once more after the deadline passes, just
		// before failing.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Handlers posted from background threads run only when the main looper idles, so it
			// idles before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			try {
				// This gives background threads time to reach the server and post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens a screen, leaves it while the reply to what it fetched waits on the main thread, and returns to it. */
	public static <T extends Activity> T leaveWhileLoading(Class<T> screen, BooleanSupplier stored) {
		// Both loops share one 15 s deadline.
		ActivityController<T> controller = Robolectric.buildActivity(screen).create().start().resume();
		long end = System.currentTimeMillis() + 15000;
		// the main thread runs until the data is stored, not after, so the reply stays queued
		while (!stored.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for the fetch of " + screen.getSimpleName());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// This waits until the reply is actually queued. Past the deadline it goes on without
		// failing.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		return controller.pause().stop().restart().start().resume().visible().get();
	}

	/** Starts the activity that this one asked for, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// This takes the intent off the queue, so a second call sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		// The intent is passed on, so its extras reach the new activity.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Waits until the activity asks for another one, then starts that. */
	public static <T extends Activity> T awaitStart(Activity from, Class<T> expected) {
		// Peeking leaves the intent queued for follow to take.
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	/** Drags the finger down the list from its top and lets go, as a user pulls to refresh. */
	public static void pull(View list) {
		// A press at y 10, then 24 moves 50 px apart from 60 to 1210, then a release at 1210. Each
		// event is timed y ms after the press, so the moves are 50 ms apart.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 1210; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 1210, 0));
	}

	/** Types into a text field of the activity. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps a view of the activity and lets the main thread react. */
	public static void tap(Activity activity, int id) {
		// Idling runs what the click posted before the caller checks the result.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen as a user does: reads the check code off the picture. */
	public static MainActivity login(String user, String password, int pageIndex) {
		// what other screens asked to start before is done with
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// This extra picks the tab MainActivity opens on.
		intent.putExtra("pageIndex", pageIndex);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		View progress = login.findViewById(R.id.progressBar);
		// The bar goes away once the check code has loaded. The code is typed only after that.
		waitFor("the check code", () -> progress.getVisibility() == View.GONE);
		type(login, R.id.etUsername, user);
		type(login, R.id.etPassword, password);
		// A refused code is replaced on the server, so the current code is read right before
		// typing.
		type(login, R.id.etCheckcode, StubServer.checkCode());
		tap(login, R.id.btnLogin);
		return awaitStart(login, MainActivity.class);
	}

	/** Taps a button of the dialog on the screen. */
	public static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// The dialog is held so the wait checks this dialog, not a newer one.
		waitFor("the answer", () -> !dialog.isShowing());
	}

	/** The last toast's text. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts that the screen shows, top to bottom. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		// Depth first from the decor view, so texts come in view tree order.
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. Each text ends with a newline, which is what the tests'
		// "label:\nvalue" checks rely on.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Saves what the window shows as target/screenshots/NAME.png (needs native graphics). */
	public static File screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out. Bitmap.createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/screenshots", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality argument.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
