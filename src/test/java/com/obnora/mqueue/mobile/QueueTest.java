/*
 * Covers the queue tab, the history screen and the saved restaurants screen. Everything is driven
 * through one chain: openRestaurant opens the nearest restaurant (r03), order picks the first
 * table and confirms the dialog, and takeNumber expects the first number. The stub backend gives
 * numbers per table queue in sequence, A001 then A002. Its callNext moves a queue on, so the tests
 * can see called, cancelled and refreshed states. Because numbering counts per queue and test,
 * takeNumber fits only the first order of a test.
 */
package com.obnora.mqueue.mobile;

import static com.obnora.mqueue.mobile.App.click;
import static com.obnora.mqueue.mobile.App.next;
import static com.obnora.mqueue.mobile.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.StubBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.activity.ActivityDynamic;
import com.obnora.mqueue.mobile.activity.ActivityHistory;
import com.obnora.mqueue.mobile.activity.ActivityQueue;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.ActivityRestDetailSaved;
import com.obnora.mqueue.mobile.activity.ActivitySavedRest;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Constants;

public class QueueTest extends AppTest {

	@Test
	public void myQueue() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		click(tabs, R.id.linearQueueOfFooter);
		ActivityQueue queue = App.queue(tabs);
		// Logged out, the tab shows its login tip instead of numbers.
		assertEquals(View.VISIBLE, queue.findViewById(R.id.textTipOfQueue).getVisibility());
		MeTest.logIn(tabs, "eve@example.com");
		takeNumber(tabs);
		assertEquals(View.GONE, queue.findViewById(R.id.textTipOfQueue).getVisibility());
		assertTrue(text(queue).contains("朱鸿兴面馆\nA001号"));
		StubBackend.get().callNext("r03", "A");
		// The queue list only picks up the called number on a pull, after which A001 is gone.
		App.pull(queue.findViewById(R.id.pullListview));
		assertFalse(text(queue).contains("A001"));
		order(openRestaurant(tabs));
		// A second order at the same table gets A002, because A001 was already issued in this
		// queue.
		assertTrue(text(queue).contains("朱鸿兴面馆\nA002号"));

		// logged out, the tip covers the list's area and takes a pull; logged in again, the numbers come back
		App.logOut(tabs);
		click(tabs, R.id.linearQueueOfFooter);
		View tip = queue.findViewById(R.id.textTipOfQueue);
		PullToRefreshListView list = (PullToRefreshListView) queue.findViewById(R.id.pullListview);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// Equal height and an opaque background mean the tip fully hides the list behind it.
		assertEquals(list.getHeight(), tip.getHeight());
		assertEquals(PixelFormat.OPAQUE, tip.getBackground().getOpacity());
		App.pull((View) tip.getParent());
		// Pulling on the tip's parent must not start a refresh of the hidden list.
		assertFalse(list.isRefreshing());
		click(queue, R.id.textTipOfQueue);
		Activity login = next(queue);
		App.type(login, R.id.editUserNameOfLoginOption, "eve@example.com");
		App.type(login, R.id.editPasswdOfLoginOption, "pw");
		// Logging in again with the same mail brings back the user's A002 without a new order.
		click(login, R.id.txt_loginOfLoginOption);
		assertEquals(View.GONE, tip.getVisibility());
		assertTrue(text(queue).contains("朱鸿兴面馆\nA002号"));

		// The item's more button opens a popup; its share entry wraps an ACTION_SEND in a chooser.
		click(queue, R.id.imgMoreOfQueueItem);
		App.tap(App.popup(R.id.textShareOfQueue));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text joins restaurant name and number with a hash sign.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("朱鸿兴面馆#A002"));

		click(queue, R.id.imgMoreOfQueueItem);
		App.tap(App.popup(R.id.textCancelOrderOfQueue));
		assertEquals("取消成功！", toast());
		// Cancelling the only number leaves the list empty, so the no-data view shows.
		assertEquals(View.VISIBLE, queue.findViewById(R.id.relativeNoData).getVisibility());
		assertFalse(text(queue).contains("A002"));
	}

	@Test
	public void history() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		MeTest.logIn(tabs, "eve@example.com");
		takeNumber(tabs);
		// callNext returns the number it called, here the user's first one.
		assertEquals("A001", StubBackend.get().callNext("r03", "A"));
		order(openRestaurant(tabs));
		click(App.queue(tabs), R.id.imgMoreOfQueueItem);
		App.tap(App.popup(R.id.textCancelOrderOfQueue));
		click(tabs, R.id.linearDynamicOfFooter);
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.linearHistoryOfDynamic);
		ActivityHistory history = next(me);
		String shown = text(history);
		// History keeps both outcomes: the called A001 and the cancelled A002.
		assertTrue(shown, shown.contains("朱鸿兴面馆 小桌 A001号 已叫号") && shown.contains("朱鸿兴面馆 小桌 A002号 已取消"));

		// closed before its reply comes, the screen keeps no timer
		click(me, R.id.linearHistoryOfDynamic);
		// The screen is only created, never resumed, so finish and destroy happen before the
		// backend reply can be handled.
		ActivityController<ActivityHistory> closed = Robolectric.buildActivity(ActivityHistory.class,
				shadowOf(me).getNextStartedActivity()).create();
		history = closed.get();
		history.finish();
		closed.destroy();
		App.idle();
		Handler handler = ReflectionHelpers.getField(history, "mHandler");
		// mHandler and runableTableState are read by reflection: no pending post of that runnable
		// may stay on the handler.
		assertFalse(handler.hasCallbacks((Runnable) ReflectionHelpers.getField(history, "runableTableState")));
	}

	@Test
	public void savedRestaurants() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		MeTest.logIn(tabs, "eve@example.com");
		ActivityRestDetail detail = openRestaurant(tabs);
		click(detail, R.id.imageSave);
		assertEquals("收藏成功！", toast());
		// eleven more, the closed 同得兴 (r05) among them; it is the one last tapped on the home list
		for (String id : "r01 r02 r04 r05 r06 r07 r08 r09 r10 r11 r12".split(" ")) {
			// The other eleven are starred straight through the cloud function with an empty
			// callback, so the home list does not have to be walked eleven times.
			AVCloud.callFunctionInBackground(Constants.GET_STAR_REST,
					Map.of("userId", MyApplication.getPreferenceString("userid"), "restaurantId", id),
					new FunctionCallback<Object>() {
						public void done(Object result, AVException e) {
						}
					});
		}
		click(tabs, R.id.linearHomeOfFooter);
		HomeTest.tapRow(App.home(tabs), "同得兴");
		click(next(App.home(tabs)), R.id.imageBack);

		click(tabs, R.id.linearDynamicOfFooter);
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.linearSavedRestOfDynamic);
		ActivitySavedRest saved = next(me);
		PullToRefreshListView pull = (PullToRefreshListView) saved.findViewById(R.id.pullListview);
		List<?> rows = ReflectionHelpers.getField(saved, "resList");
		// Saved restaurants load ten per page: twelve saved give ten rows first, then twelve after
		// scrolling to the end.
		assertEquals(10, rows.size());
		HomeTest.toEnd(pull);
		assertEquals(12, rows.size());
		HomeTest.toEnd(pull);
		// A further scroll past the last page shows the no-more footer instead of loading.
		assertTrue(text(pull).contains("没有更多了"));
		pull.getRefreshableView().setSelection(0);
		App.idle();
		App.pull(pull);
		// A pull from the top reloads from the first page, so the list drops back to ten rows
		// until scrolled again.
		assertEquals(10, rows.size());
		HomeTest.toEnd(pull);
		assertEquals(12, rows.size());
		// offline, a failed pull keeps the rows and ends
		pull.getRefreshableView().setSelection(0);
		App.idle();
		App.offline();
		App.pull(pull);
		assertEquals(View.GONE, saved.findViewById(R.id.progress).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.relativeNoData).getVisibility());
		// With the backend unreachable, the pull must clear both the progress and no-data views
		// and stop refreshing, keeping the old rows.
		assertFalse(pull.isRefreshing());
		App.online();

		HomeTest.tapRow(saved, "朱鸿兴面馆");
		ActivityRestDetailSaved savedDetail = next(saved);
		assertTrue(text(savedDetail).contains("朱鸿兴面馆"));
		click(savedDetail, R.id.imageSave);
		// The star on the saved-detail screen toggles too: the restaurant was starred, so this
		// unstars it.
		assertEquals("取消收藏成功！", toast());
		click(savedDetail, R.id.textAddressOfMainTab);
		Activity place = next(savedDetail);
		// The place screen shows the coordinates of r03.
		assertTrue(text(place).contains("纬度: 31.3012\n经度: 120.6188"));
		click(place, R.id.imageBack);
		App.tapRow(savedDetail, 1);
		// Tapping a table row marks it with the check drawable before ordering.
		assertEquals(R.drawable.check, shadowOf(((ImageView) savedDetail.findViewById(R.id.imgOfTableItem))
				.getDrawable()).getCreatedFromResId());
		order(savedDetail);
		// No number was taken earlier in this test, so the first order at r03 gets A001.
		assertEquals("取号成功，您的号码是\nA001", toast());

		click(me, R.id.linearSavedRestOfDynamic);
		saved = next(me);
		// opened offline, the detail has no tables; online again, a pull of the page loads them and ends
		App.offline();
		HomeTest.tapRow(saved, "同得兴");
		savedDetail = next(saved);
		App.online();
		// pullPage returns the pulled view; it must have finished refreshing once the tables
		// loaded.
		assertFalse(App.pullPage(savedDetail).isRefreshing());
		App.tapRow(savedDetail, 1);
		click(savedDetail, R.id.linearCallOfDetail);
		// Calling at the closed restaurant only toasts that no queue is needed.
		assertEquals("不需排队，请直接前往就餐!", toast());
	}

	/** The nearest restaurant of the home list (朱鸿兴面馆, r03). */
	private static ActivityRestDetail openRestaurant(TabHostActivity tabs) {
		click(tabs, R.id.linearHomeOfFooter);
		// Row 1 is the first restaurant row, the nearest under the test's location.
		App.tapRow(App.home(tabs), 1);
		return next(App.home(tabs));
	}

	private static void takeNumber(TabHostActivity tabs) {
		order(openRestaurant(tabs));
		// Assumes no earlier number in this queue during the test, since the stub numbers each
		// queue from A001.
		assertEquals("取号成功，您的号码是\nA001", toast());
	}

	/** The first table, the queue bar, then OK in the order dialog; back on the tabs. */
	private static void order(Activity detail) {
		App.tapRow(detail, 1);
		click(detail, R.id.linearCallOfDetail);
		App.tap(ShadowDialog.getLatestDialog().findViewById(R.id.textok));
		// Confirming the order starts the tabs again; next consumes that started intent so later
		// next calls find the right one.
		next(detail);
	}
}
