/*
 * Opens the app once as a user would and writes out its first screen, both as text and as a
 * screenshot file, for a person to look at rather than for assertions.
 */
package com.obnora.mqueue.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.obnora.mqueue.mobile.activity.TabHostActivity;

/**
 * Starts the app as a device would (README: mvn test -Dtest=StartApp): a location fix in Suzhou,
 * the launcher activity, the splash's 1.7 s; then prints the screen and saves its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		// The tab activity's text is printed between markers so it stands out in the build output.
		System.out.println("---- screen ----\n" + App.text(tabs) + "----------------");
		System.out.println("screenshot: " + App.screenshot(tabs, "start").getAbsolutePath());
	}
}
