/*
 * Checks how a called number reaches the user. While the tabs run, the push is turned into a local
 * broadcast, and a notification screen then opens over the home tab. With the tabs finished, the
 * push starts the notification screen directly, while a push carrying no alert starts nothing. The
 * register and notify dialogs are also opened directly to check their content and width.
 * takeNumber prepares every push case: a logged-in user holding A001 at the first table of r03.
 */
package com.obnora.mqueue.mobile;

import static com.obnora.mqueue.mobile.App.click;
import static com.obnora.mqueue.mobile.App.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.avos.avoscloud.StubBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.activity.ActivityNotification;
import com.obnora.mqueue.mobile.activity.ActivityNotifyDialog;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.DialogRegister;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Constants;

public class PushTest extends AppTest {

	/**
	 * The alert expected when A001 at the first table of r03 is called; takeNumber always leaves
	 * the user holding that number.
	 */
	private static final String ALERT = "朱鸿兴面馆 小桌 A001 号到号了，请尽快前往就餐！";

	@Test
	public void calledWhileTabsRun() {
		TabHostActivity tabs = takeNumber();
		// callNext advances queue A of r03, which calls the user's A001 and makes the backend
		// push.
		StubBackend.get().callNext("r03", "A");
		App.idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, since earlier ones may come from login or ordering.
		assertEquals(Constants.ACTION_AVOS_PUSH_LOCAL, sent.get(sent.size() - 1).getAction());
		ActivityNotification note = next(App.home(tabs));
		assertTrue(App.text(note).contains(ALERT));
		click(note, R.id.textSubmit);
		assertTrue(note.isFinishing());
	}

	@Test
	public void calledWithAppClosed() {
		TabHostActivity tabs = takeNumber();
		// Finishing the tabs and letting the looper run leaves no app screen alive, so the push
		// has to start an activity of its own.
		tabs.finish();
		App.idle();
		StubBackend.get().callNext("r03", "A");
		App.idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityNotification.class.getName(), started.getComponent().getClassName());
		assertTrue(App.text(App.open(started)).contains(ALERT));

		// setPackage keeps the broadcast to this app's receivers; its data has a title but no
		// alert, which must not start a screen.
		Intent noAlert = new Intent(Constants.ACTION_AVOS_PUSH_CALL).setPackage(App.context().getPackageName());
		App.context().sendBroadcast(noAlert.putExtra("com.avos.avoscloud.Data", "{\"title\":\"妙队\"}"));
		App.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void notifyAndRegisterDialogScreens() {
		App.start();
		Activity notify = App.open(new Intent(App.context(), ActivityNotifyDialog.class));
		assertTrue(App.text(notify).contains("您收到一条新消息"));
		Activity register = App.open(new Intent(App.context(), DialogRegister.class));
		assertEquals("手机号注册\n邮箱注册\n取消\n", App.text(register));
		// The register dialog is stretched to the display's full width.
		assertEquals(MyApplication.display.getWidth(), register.getWindow().getAttributes().width);
	}

	/** A logged-in user takes a number at the nearest restaurant's first table (朱鸿兴面馆, 小桌). */
	private static TabHostActivity takeNumber() {
		// This fix makes r03 the nearest restaurant, so it is the first row on the home list.
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		MeTest.logIn(tabs, "erin@example.com");
		ListView rests = ((PullToRefreshListView) App.home(tabs).findViewById(R.id.pullListview)).getRefreshableView();
		// Position 1 is the list's first row, as in the other tests' first-table helpers.
		rests.performItemClick(null, 1, rests.getItemIdAtPosition(1));
		ActivityRestDetail detail = next(App.home(tabs));
		App.idle(1000);
		ListView tables = ((PullToRefreshListView) detail.findViewById(R.id.pullListview)).getRefreshableView();
		tables.performItemClick(null, 1, tables.getItemIdAtPosition(1));
		click(detail, R.id.linearCallOfDetail);
		// OK in the latest dialog, the order dialog opened by the queue bar, sends the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.textok).performClick();
		App.idle();
		assertEquals("取号成功，您的号码是\nA001", toast());
		// A successful order sends the user back to the tabs activity, which is the next activity
		// started.
		assertEquals(TabHostActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		return tabs;
	}
}
