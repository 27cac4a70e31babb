package com.obnora.mqueue.mobile;

import static com.obnora.mqueue.mobile.App.click;
import static com.obnora.mqueue.mobile.App.next;
import static com.obnora.mqueue.mobile.App.text;
import static com.obnora.mqueue.mobile.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.avos.avoscloud.StubBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.activity.ActivityDynamic;
import com.obnora.mqueue.mobile.activity.ActivityHistory;
import com.obnora.mqueue.mobile.activity.ActivityLoginOptions;
import com.obnora.mqueue.mobile.activity.ActivityQueue;
import com.obnora.mqueue.mobile.activity.ActivityRegisterMail;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.ActivityRestDetailSaved;
import com.obnora.mqueue.mobile.activity.ActivitySavedRest;
import com.obnora.mqueue.mobile.activity.TabHostActivity;

public class QueueTest extends AppTest {

	@Test
	public void myQueue() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		click(tabs, R.id.linearQueueOfFooter);
		ActivityQueue queue = App.queue(tabs);
		assertEquals(View.VISIBLE, queue.findViewById(R.id.textTipOfQueue).getVisibility());
		logIn(tabs);
		takeNumber(tabs);
		assertEquals(View.GONE, queue.findViewById(R.id.textTipOfQueue).getVisibility());
		assertTrue(text(queue).contains("朱鸿兴面馆\nA001号"));
		StubBackend.get().callNext("r03", "A");
		pull(queue.findViewById(R.id.pullListview));
		assertFalse(text(queue).contains("A001"));
		order(openRestaurant(tabs));
		assertTrue(text(queue).contains("朱鸿兴面馆\nA002号"));

		click(queue, R.id.imgMoreOfQueueItem);
		tap(popup(R.id.textShareOfQueue));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("朱鸿兴面馆#A002"));

		click(queue, R.id.imgMoreOfQueueItem);
		tap(popup(R.id.textCancelOrderOfQueue));
		assertEquals("取消成功！", toast());
		assertEquals(View.VISIBLE, queue.findViewById(R.id.relativeNoData).getVisibility());
		assertFalse(text(queue).contains("A002"));
	}

	@Test
	public void history() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		logIn(tabs);
		takeNumber(tabs);
		assertEquals("A001", StubBackend.get().callNext("r03", "A"));
		click(tabs, R.id.linearDynamicOfFooter);
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.linearHistoryOfDynamic);
		ActivityHistory history = next(me);
		assertTrue(text(history).contains("朱鸿兴面馆 小桌 A001号 已叫号"));
	}

	@Test
	public void savedRestaurants() {
		App.locate(31.30, 120.62);
		TabHostActivity tabs = App.start();
		logIn(tabs);
		ActivityRestDetail detail = openRestaurant(tabs);
		click(detail, R.id.imageSave);
		assertEquals("收藏成功！", toast());

		click(tabs, R.id.linearDynamicOfFooter);
		ActivityDynamic me = App.me(tabs);
		click(me, R.id.linearSavedRestOfDynamic);
		ActivitySavedRest saved = next(me);
		assertTrue(text(saved).contains("朱鸿兴面馆"));
		tapRow(saved, 1);
		ActivityRestDetailSaved savedDetail = next(saved);
		assertTrue(text(savedDetail).contains("朱鸿兴面馆"));
		click(savedDetail, R.id.imageSave);
		assertEquals("取消收藏成功！", toast());
		order(savedDetail);
		assertEquals("取号成功，您的号码是\nA001", toast());

		click(me, R.id.linearSavedRestOfDynamic);
		saved = next(me);
		assertEquals(View.VISIBLE, saved.findViewById(R.id.relativeNoData).getVisibility());
	}

	/** Registers by mail from the Queue tab's login tip. */
	private static void logIn(TabHostActivity tabs) {
		click(tabs, R.id.linearQueueOfFooter);
		ActivityQueue queue = App.queue(tabs);
		click(queue, R.id.textTipOfQueue);
		ActivityLoginOptions login = next(queue);
		click(login, R.id.textRegisterOfLoginOption);
		tap(popup(R.id.textMailOfPopRegister));
		ActivityRegisterMail register = next(login);
		type(register, R.id.editMailOfRegisterMail, "eve@example.com");
		type(register, R.id.editPasswdOfRegisterMail, "pw");
		click(register, R.id.textRegisterOfRegisterMail);
		assertTrue(register.isFinishing());
	}

	/** The nearest restaurant of the home list (朱鸿兴面馆, r03). */
	private static ActivityRestDetail openRestaurant(TabHostActivity tabs) {
		click(tabs, R.id.linearHomeOfFooter);
		tapRow(App.home(tabs), 1);
		return next(App.home(tabs));
	}

	private static void takeNumber(TabHostActivity tabs) {
		order(openRestaurant(tabs));
		assertEquals("取号成功，您的号码是\nA001", toast());
	}

	/** The first table, the queue bar, then OK in the order dialog; back on the tabs. */
	private static void order(Activity detail) {
		tapRow(detail, 1);
		click(detail, R.id.linearCallOfDetail);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.textok));
		next(detail);
	}

	private static void tapRow(Activity screen, int position) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullListview)).getRefreshableView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		App.idle();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (int y = 0; y <= 1500; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
		App.idle(1000);
	}

	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void tap(View view) {
		view.performClick();
		App.idle();
	}
}
