/*
 * Exercises the "me" tab as a logged-out visitor and as a logged-in user. The logged-out test taps
 * each row of the tab in turn. For each row it checks one effect: a toast, a started intent, a
 * pushed screen or what the stub backend recorded. The push test turns the notification switch off
 * and on. Each time it checks the stored preference and the backend's installation record, with a
 * new process in between. meTab and the package-visible logIn give other test classes the same way
 * into the tab and into a logged-in state.
 */
package com.obnora.mqueue.mobile;

import static com.obnora.mqueue.mobile.App.click;
import static com.obnora.mqueue.mobile.App.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.StubBackend;
import com.obnora.mqueue.mobile.activity.ActivityContract;
import com.obnora.mqueue.mobile.activity.ActivityDynamic;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Constants;

public class MeTest extends AppTest {

	@Test
	public void meTabLoggedOut() {
		// meTab switches to the tab through the footer, so this goes through the same click path a
		// user takes.
		ActivityDynamic me = meTab(App.start());
		App.idle(1000);
		// With no user, the name field shows the login prompt and the avatar falls back to the
		// logo drawable.
		assertEquals("登录", ((TextView) me.findViewById(R.id.textName)).getText().toString());
		ImageView avatar = (ImageView) me.findViewById(R.id.imgPerson);
		assertEquals(R.drawable.logo51, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// History and saved restaurants both need a login: each only toasts, and the null check
		// below proves neither started a screen.
		click(me, R.id.linearHistoryOfDynamic);
		assertEquals("您还未登录！", toast());
		click(me, R.id.linearSavedRestOfDynamic);
		assertEquals("您还未登录！", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The rating row is the only one that leaves the app: it fires a plain ACTION_VIEW intent
		// at a store page.
		click(me, R.id.linearScoreOfDynamic);
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://apk.hiapk.com/appinfo/com.obnora.mqueue.mobile", rate.getDataString());

		click(me, R.id.linearClearCachOfDynamic);
		assertEquals("本地图片数据已清除！", toast());

		click(me, R.id.linearContractOfDynamic);
		ActivityContract contract = next(me);
		assertTrue(App.text(contract).contains("妙队用户协议"));
		// The back text on the contract screen finishes it rather than starting anything.
		click(contract, R.id.textBack);
		assertTrue(contract.isFinishing());

		click(me, R.id.linearSuggestOfDynamic);
		Activity feedback = next(me);
		// The feedback form has no ids to look up, so it is reached by position: the content
		// root's first child holds the edit text at index 0 and the submit view at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("请增加杭州的餐厅");
		form.getChildAt(1).performClick();
		// The stub backend keeps submitted feedback in order, so a single submission yields a
		// one-element list.
		assertEquals(Arrays.asList("请增加杭州的餐厅"), StubBackend.get().feedback());
	}

	@Test
	public void pushSwitch() {
		TabHostActivity tabs = App.start();
		logIn(tabs, "dora@example.com");
		ActivityDynamic me = meTab(tabs);
		// A user registered by mail is shown under the mail's part before the at sign.
		assertEquals("dora", ((TextView) me.findViewById(R.id.textName)).getText().toString());
		CompoundButton push = (CompoundButton) me.findViewById(R.id.switchButtonNotification);
		// Push starts switched on for a fresh login.
		assertTrue(push.isChecked());

		push.performClick();
		assertFalse(MyApplication.getPreferenceBooL(Constants.STR_NOTIFICATION_REMOTE_PUSH));
		// The installation record keeps a Boolean, so false is compared as an object, not as a
		// missing key.
		assertEquals(false, installation().get("subscribed"));

		App.passTime(2000);
		// After the restart the switch is built again from stored state, so its unchecked state
		// shows the preference survived.
		newProcess();
		push = (CompoundButton) meTab(App.start()).findViewById(R.id.switchButtonNotification);
		assertFalse(push.isChecked());
		push.performClick();
		assertTrue(MyApplication.getPreferenceBooL(Constants.STR_NOTIFICATION_REMOTE_PUSH));
		assertEquals(true, installation().get("subscribed"));
	}

	/**
	 * Returns the tab's child activity, found through App.me after the footer click has made it
	 * current.
	 */
	private static ActivityDynamic meTab(TabHostActivity tabs) {
		click(tabs, R.id.linearDynamicOfFooter);
		return App.me(tabs);
	}

	/** Through the Queue tab's login tip, registering by mail. */
	static void logIn(TabHostActivity tabs, String mail) {
		// The tip on the queue tab is the login entry point when no user is signed in; the test
		// asserts the register screen finishes once registration succeeds.
		click(tabs, R.id.linearQueueOfFooter);
		click(App.queue(tabs), R.id.textTipOfQueue);
		assertTrue(App.register(next(App.queue(tabs)), mail).isFinishing());
	}

	/** What the backend kept of this device's installation. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> installation() {
		// The stub keeps installations in a private map keyed by installation id, read here by
		// reflection; the result is null if this device never saved one.
		Map<String, Map<String, Object>> all = ReflectionHelpers.getField(StubBackend.get(), "installations");
		return all.get(AVInstallation.getCurrentInstallation().getInstallationId());
	}
}
