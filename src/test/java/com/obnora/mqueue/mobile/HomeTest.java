/*
 * Tests the home list against the stub backend. They cover the located city, rows sorted by
 * distance, loading more at the list's end, pull to refresh, and what stays available offline,
 * including after a new process. They also check the list without a fix and city choice through
 * the city screen. Each test sets location and network through App before or after App.start and
 * reads the list through ActivityHome.resList or the visible text. tapRow and toEnd act on the
 * pull-to-refresh list; toEnd's selection makes the list load its next page.
 */
package com.obnora.mqueue.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnora.mqueue.mobile.activity.ActivityCity;
import com.obnora.mqueue.mobile.activity.ActivityHome;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.bean.City;
import com.obnora.mqueue.mobile.bean.Restaurant;

public class HomeTest extends AppTest {

	@Test
	public void locatedCityNearestFirstLoadMoreAndPullToRefresh() {
		// The fix is given before launch, so it is already there when the home tab starts
		// locating.
		App.locate(31.30, 120.62);
		ActivityHome home = App.home(App.start());
		assertEquals("苏州", city(home));
		assertEquals(10, ActivityHome.resList.size());
		float last = 0;
		// Distances from the fix must never decrease down the first page of 10.
		for (Restaurant r : ActivityHome.resList) {
			float[] d = new float[1];
			Location.distanceBetween(31.30, 120.62, Double.parseDouble(r.getLatitude()),
					Double.parseDouble(r.getLongitude()), d);
			assertTrue(r.getName(), d[0] >= last);
			last = d[0];
		}
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.pullListview);
		// Reaching the end once adds a page of 2, making 12. Reaching it again shows the end text,
		// since nothing more came.
		toEnd(pull);
		assertEquals(12, ActivityHome.resList.size());
		toEnd(pull);
		assertTrue(App.text(pull).contains("没有更多了"));
		// The list is scrolled back to its top first, since the pull starts from the top.
		pull.getRefreshableView().setSelection(0);
		App.idle();
		App.pull(pull);
		// A refresh replaces the list with the first page again, and more still loads after it.
		assertEquals(10, ActivityHome.resList.size());
		toEnd(pull);
		assertEquals(12, ActivityHome.resList.size());

		// offline, a pull shows the stored first page in the list's own rows; a next page fails
		ListAdapter rows = ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		pull.getRefreshableView().setSelection(0);
		App.idle();
		App.offline();
		App.pull(pull);
		assertEquals(10, ActivityHome.resList.size());
		// 11 rows against 10 restaurants.
		assertEquals(11, rows.getCount());
		toEnd(pull);
		// Offline, reaching the end adds nothing, and the progress must still end up hidden.
		assertEquals(10, ActivityHome.resList.size());
		assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void withoutFixTellsAndListsAllWithoutPoint() {
		ActivityHome home = App.home(App.start());
		// 22 s of clock pass with no fix at all.
		App.passTime(22000);
		assertEquals("定位失败！", toast());
		String list = App.text(home.findViewById(R.id.pullListview));
		// Rows follow the list's own order, since there is no point to measure from.
		assertTrue(list, list.startsWith("松鹤楼\n苏州市观前街72号\n营业中\n得月楼"));
		// No line may end in a number followed by m or km, such as "350m" or "1.2km".
		assertFalse(list, list.matches("(?s).*\\d(k?m)\n.*"));
	}

	@Test
	public void cityLookupFailingEndsTheProgress() {
		ActivityHome home = App.home(App.start());
		App.offline();
		// The fix arrives while offline, so the city lookup fails, and the progress must still be
		// hidden.
		App.locate(31.30, 120.62);
		App.idle();
		assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void offlineStartShowsTheStoredRestaurantsAndOpenedDetail() {
		App.locate(31.30, 120.62);
		ActivityHome home = App.home(App.start());
		// Distance lines such as "1.2km" or "350m" are removed before comparing with the offline
		// list.
		String online = App.text(home.findViewById(R.id.pullListview)).replaceAll("[\\d.]+k?m\n", "");
		tapRow(home, "松鹤楼");
		// Opening the detail online is what stores its tables and images for later.
		App.next(home);
		// Resets the statics and the screen stack as a new process would, while data that the app
		// stored stays.
		newProcess();
		App.offline();
		home = App.home(App.start());
		assertEquals(online, App.text(home.findViewById(R.id.pullListview)));
		tapRow(home, "松鹤楼");
		ActivityRestDetail detail = App.next(home);
		String shown = App.text(detail);
		// Every one of these must come from the stored detail, since the device is offline.
		for (String s : new String[] { "小桌", "中桌", "大桌", "0512-67270001", "百年老店，松鼠桂鱼。" }) {
			assertTrue(shown, shown.contains(s));
		}
		assertEquals(Arrays.asList("http://img.example/r01-1.jpg", "http://img.example/r01-2.jpg"),
				ActivityRestDetail.imgList);

		// never opened, 得月楼 has no stored tables; online again, a pull of the page loads them and ends
		App.click(detail, R.id.imageBack);
		tapRow(home, "得月楼");
		detail = App.next(home);
		App.online();
		// The pull must already have finished refreshing when pullPage returns.
		assertFalse(App.pullPage(detail).isRefreshing());
		assertTrue(App.text(detail).contains("大桌"));
	}

	@Test
	public void chosenCityReloadsTheList() {
		App.locate(31.30, 120.62);
		ActivityHome home = App.home(App.start());
		App.click(home, R.id.cityOfToperBar);
		ActivityCity cities = App.next(home);
		ListView list = (ListView) cities.findViewById(R.id.listviewOfCity);
		// The city list shows the current city, then each province followed by its cities.
		assertEquals("当前城市\n苏州\n江苏\n苏州\n南京\n上海\n上海\n浙江\n杭州\n", App.text(list));
		for (int i = 0; i < list.getCount(); i++) {
			if ("上海".equals(((City) list.getItemAtPosition(i)).getCity())) {
				// The click passes a null view; the screen is expected to take the city from the
				// list item at that position.
				list.performItemClick(null, i, i);
			}
		}
		App.idle();
		// Choosing a city finishes the city screen, and home reloads for that city.
		assertTrue(cities.isFinishing());
		assertEquals("上海", city(home));
		String shown = App.text(home.findViewById(R.id.pullListview));
		assertTrue(shown, shown.startsWith("老吉士") && shown.contains("南翔馒头店") && !shown.contains("松鹤楼"));
	}

	private static String city(Activity home) {
		return ((TextView) home.findViewById(R.id.cityOfToperBar)).getText().toString();
	}

	static void tapRow(Activity screen, String name) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullListview)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Header rows are not Restaurant items and are passed over. A name not in the list
			// fails the test.
			if (row instanceof Restaurant && name.equals(((Restaurant) row).getName())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				App.idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void toEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// The last restaurant row: with one header, ten rows and one footer, count 12 gives
		// selection 10.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		App.idle();
	}
}
