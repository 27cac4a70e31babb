/*
 * Plays the device and the user for Robolectric tests: network and location, time passing, and
 * taps, typing and pulls on views. open, next and settle keep their own stack of
 * ActivityControllers, in which only the top screen is resumed. A new screen stops the one below
 * it, and a finishing screen is destroyed so the one under it resumes. Every action that should
 * let the app react ends in idle. idle runs the main looper, waits briefly for background threads
 * and settles the stack, so a test can assert right after a click. reset must be called between
 * tests, since the stack is static.
 */
package com.obnora.mqueue.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.activity.ActivityHome;
import com.obnora.mqueue.mobile.activity.ActivityQueue;
import com.obnora.mqueue.mobile.activity.ActivityDynamic;
import com.obnora.mqueue.mobile.activity.TabHostActivity;

/** The host's part for the start and the tests: what a device and a person do around the app. */
public class App {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device a location fix, as its network provider would. */
	public static void locate(double latitude, double longitude) {
		// The network provider is enabled before the fix is simulated, and the fix carries the
		// current time so that it counts as recent.
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(location);
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online means a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper and waits for the app's own threads, for about the given time. */
	public static void idle(long millis) {
		// The do-while makes at least one pass, even for 0 ms. Each pass runs the looper, sleeps
		// 20 ms so background threads can post their results, runs the looper again, then closes
		// finished screens. With the default 300 ms that is at most about fifteen passes.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
			settle();
		} while (System.currentTimeMillis() < end);
	}

	public static void idle() {
		idle(300);
	}

	/** Advances the app's clock, as time passing on a device. */
	public static void passTime(long millis) {
		// idleFor moves the looper's clock forward and runs every delayed message that falls due.
		// The following idle then lets threads started by those messages finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	/** Starts the screen that the given one asked for, as Android would. */
	public static <T extends Activity> T next(Activity from) {
		// Starts made by the activity itself are checked first, then starts made through the
		// application context.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return open(intent);
	}

	/**
	 * Opens the screen as Android would: on top of the others, which stop; or, with
	 * FLAG_ACTIVITY_CLEAR_TOP, back to that screen if it is open, closing those above it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		Class<T> cls;
		try {
			// The intent must name its component explicitly; an implicit intent has no component
			// here and fails.
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// For CLEAR_TOP the stack is searched from the top for a live screen of the same class.
		// Every screen above it is closed, the intent arrives through onNewIntent, and the screen
		// is restarted if it was stopped, then resumed.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
					while (stack.size() > i + 1) {
						close(stack.remove(stack.size() - 1));
					}
					ActivityController<? extends Activity> below = stack.get(i);
					below.newIntent(intent);
					show(below);
					idle();
					return (T) below.get();
				}
			}
		}
		// The current top is paused and stopped, and is recorded in stopped so that show later
		// restarts it and close does not stop it twice.
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.pause().stop();
			stopped.add(top);
		}
		// setup takes the new screen through create, start and resume, until it is visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(controller);
		idle();
		return controller.get();
	}

	/** The screens that the app opened through open(), bottom first, as a device's task. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Controllers on the stack that are stopped, being under another screen.
	 */
	private static final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();

	/**
	 * Forgets the stack without destroying its screens; each test gets a new Application anyway.
	 */
	public static void reset() {
		stack.clear();
		stopped.clear();
	}

	/**
	 * Only a stopped screen needs restart before resume; one that was never stopped just resumes.
	 */
	private static void show(ActivityController<? extends Activity> controller) {
		if (stopped.remove(controller)) {
			controller.restart();
		}
		controller.resume();
	}

	/**
	 * A screen that is still resumed is paused and stopped first, so every screen passes through
	 * stop before destroy.
	 */
	private static void close(ActivityController<? extends Activity> controller) {
		if (!stopped.remove(controller)) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	/** A screen that finished closes, and the one below it comes back. */
	private static void settle() {
		// Walks from the top down, so removing index i never shifts the ones still to be checked.
		// Only when the top screen closed does the new top resume. With [A, B, C] and C finishing,
		// C is destroyed and B resumes. If only B is finishing, B is destroyed and C stays on top
		// untouched.
		boolean topClosed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				topClosed |= i == stack.size() - 1;
				close(stack.remove(i));
			}
		}
		if (topClosed && !stack.isEmpty()) {
			show(stack.get(stack.size() - 1));
		}
	}

	/** Launches the app from its manifest's launcher, a tap that puts the device in touch mode, and lets the splash pass. */
	public static TabHostActivity start() {
		// Touch mode is set before launch, as a first tap on a device would set it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity splash = open(launch);
		// The launcher screen is expected to start the tab host within this time.
		passTime(1700);
		TabHostActivity tabs = next(splash);
		// A longer idle lets the first tab's loading finish before the test looks at it.
		idle(1000);
		return tabs;
	}

	public static ActivityHome home(TabHostActivity tabs) {
		// The tab host's local activities are looked up by their tab ids.
		return (ActivityHome) tabs.getLocalActivityManager().getActivity("ActivityHome");
	}

	public static ActivityQueue queue(TabHostActivity tabs) {
		return (ActivityQueue) tabs.getLocalActivityManager().getActivity("ActivityQueue");
	}

	public static ActivityDynamic me(TabHostActivity tabs) {
		return (ActivityDynamic) tabs.getLocalActivityManager().getActivity("ActivityDynamic");
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sets the text only. Unlike click, it does not idle, so anything reacting to the change runs
	 * at the next click or idle.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void tap(View view) {
		view.performClick();
		idle();
	}

	/** A view of the popup window that the app showed last. */
	public static View popup(int id) {
		// Always the latest popup window of the whole application, so a test must act on a popup
		// before another one opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** A tap on a row of the screen's pull-to-refresh list (position 0 is the list's header). */
	public static void tapRow(Activity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullListview)).getRefreshableView();
		// getChildAt takes the index of a visible child, which equals the adapter position only
		// while the list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** A person's pull down on a pull-to-refresh view, from its top. */
	public static void pull(View view) {
		// Starts 10 px below the top of the view.
		pull(view, 10);
	}

	/** A pull of a restaurant screen's page from its tab row (a pull that no view takes starts nothing). */
	public static PullToRefreshBase<?> pullPage(Activity detail) {
		// Both positions are in window coordinates, so their difference is the tab row's offset
		// inside the page. Page top 200 and tab row 600 give a start at 405, 5 px inside the tab
		// row.
		View page = detail.findViewById(R.id.pull_refresh_scrollview);
		int[] top = new int[2], tab = new int[2];
		page.getLocationInWindow(top);
		detail.findViewById(R.id.textNav1).getLocationInWindow(tab);
		pull(page, tab[1] - top[1] + 5);
		return (PullToRefreshBase<?>) page;
	}

	private static void pull(View view, int from) {
		// Every event carries the same time t. MOVE events step down 10 px at a time to the view's
		// bottom, and none are sent if the start lies below the height. The clock then advances 1
		// s so any refresh animation and its loading can end.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int y = from; y <= view.getHeight(); y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight(), 0));
		passTime(1000);
		idle(700);
	}

	/**
	 * From the login screen: 注册, by mail, a tap beside the fields (under them), then that mail and a
	 * password; the register screen.
	 */
	public static Activity register(Activity login, String mail) {
		click(login, R.id.textRegisterOfLoginOption);
		tap(popup(R.id.textMailOfPopRegister));
		Activity register = next(login);
		// The DOWN and UP land 10 px in from the left and bottom of the whole window, beside the
		// fields rather than on them.
		View root = register.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		register.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, root.getHeight() - 10, 0));
		register.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, root.getHeight() - 10, 0));
		type(register, R.id.editMailOfRegisterMail, mail);
		// Every account registered this way gets the same password.
		type(register, R.id.editPasswdOfRegisterMail, "pw");
		click(register, R.id.textRegisterOfRegisterMail);
		return register;
	}

	/** From the Me tab: the personal-info screen, 退出 and 确定; the personal-info screen. */
	public static Activity logOut(TabHostActivity tabs) {
		click(tabs, R.id.linearDynamicOfFooter);
		click(me(tabs), R.id.imgPerson);
		Activity info = next(me(tabs));
		click(info, R.id.textExitOfPerson);
		// Confirms the latest alert dialog, which is the exit confirmation.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		return info;
	}

	/** The text that the screen shows, view by view. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing. Each text is followed by a newline, in depth-first child order,
		// so a text that itself holds newlines is not set apart.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** Draws the screen into a PNG under target/. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		int width = root.getWidth(), height = root.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory in which the tests run.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
