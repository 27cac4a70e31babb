/*
 * Checks the launch path: the launcher intent opens the splash, which after 1.7 s hands off to the
 * tabs showing the local city and its restaurants. Back on the splash must cancel that hand-off.
 * The footer switches which child window fills the main window, and the label colours mark the
 * selected tab.
 */
package com.obnora.mqueue.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import com.obnora.mqueue.mobile.activity.ActivitySplash;
import com.obnora.mqueue.mobile.activity.TabHostActivity;

public class StartTest extends AppTest {

	@Test
	public void launcherSplashThenTabsWithTheCitysRestaurants() {
		App.locate(31.30, 120.62);
		// The launch intent comes from the package manager, so this also checks that the splash is
		// the declared launcher.
		Activity splash = App.open(App.context().getPackageManager()
				.getLaunchIntentForPackage(App.context().getPackageName()));
		assertTrue(splash instanceof ActivitySplash);
		App.passTime(1700);
		// After 1.7 s the splash has finished and started the tabs, which next picks up.
		assertTrue(splash.isFinishing());
		TabHostActivity tabs = App.next(splash);
		App.idle(1000);
		String home = App.text(App.home(tabs));
		assertTrue(home, home.contains("苏州") && home.contains("朱鸿兴面馆"));
		// The footer labels come last in the screen's text, in home, queue, me order.
		assertTrue(App.text(tabs).endsWith("首页\n排队\n我的\n"));
	}

	@Test
	public void backOnTheSplashLeavesTheApp() {
		Activity splash = App.open(App.context().getPackageManager()
				.getLaunchIntentForPackage(App.context().getPackageName()));
		// Back is pressed before the splash's delay runs out; passing the full delay afterwards
		// must still start nothing.
		splash.onBackPressed();
		App.idle();
		App.passTime(1700);
		assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void bottomBarSwitchesTabs() {
		TabHostActivity tabs = App.start();
		ViewGroup window = (ViewGroup) tabs.findViewById(R.id.mainwindow);
		App.click(tabs, R.id.linearQueueOfFooter);
		assertSame(App.queue(tabs).getWindow().getDecorView(), window.getChildAt(0));
		assertSelected(tabs, R.id.txtQueueOfFooter, R.id.txtHomeOfFooter, R.id.txtDynamicOfFooter);
		App.click(tabs, R.id.linearDynamicOfFooter);
		assertSame(App.me(tabs).getWindow().getDecorView(), window.getChildAt(0));
		assertSelected(tabs, R.id.txtDynamicOfFooter, R.id.txtHomeOfFooter, R.id.txtQueueOfFooter);
		App.click(tabs, R.id.linearHomeOfFooter);
		assertSame(App.home(tabs).getWindow().getDecorView(), window.getChildAt(0));
		// Switching tabs replaces the main window's content instead of stacking it, so only one
		// child remains.
		assertEquals(1, window.getChildCount());
		assertSelected(tabs, R.id.txtHomeOfFooter, R.id.txtQueueOfFooter, R.id.txtDynamicOfFooter);
	}

	private static void assertSelected(Activity tabs, int selected, int... others) {
		// The selected label must use the pressed colour, and every other label must differ from
		// it.
		int pressed = tabs.getResources().getColor(R.color.tab_txt_pressed);
		assertEquals(pressed, ((TextView) tabs.findViewById(selected)).getCurrentTextColor());
		for (int id : others) {
			assertTrue(pressed != ((TextView) tabs.findViewById(id)).getCurrentTextColor());
		}
	}
}
