/*
 * Tests the restaurant detail screen reached from the home list. It checks the shown tables,
 * contact data and photo gallery with its dot indicator. It also checks the photo viewer, the
 * place screen, and starring, which must survive a process restart. Taking a number covers two
 * cases: on first use the call and star buttons send an unknown user to the login options, and
 * after sign-up the same taps succeed. The home, detail and callAtFirstTable helpers hold the path
 * from the fixed location to a restaurant screen.
 */
package com.obnora.mqueue.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.avos.avoscloud.StubBackend;
import com.obnora.mqueue.mobile.activity.ActivityHome;
import com.obnora.mqueue.mobile.activity.ActivityLoginOptions;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.CameraActivity;
import com.obnora.mqueue.mobile.activity.ImageShowActivity;
import com.obnora.mqueue.mobile.activity.TabHostActivity;

public class RestaurantTest extends AppTest {

	@Test
	public void detailShowsTablesInfoAndPhotosWithDots() {
		ActivityRestDetail detail = detail(home(), "松鹤楼");
		String shown = App.text(detail);
		// Each table row reads label, reference party size, then the waiting count, all zero
		// before anyone orders.
		for (String s : new String[] { "松鹤楼", "小桌\n参考  1-2人\n等待\n0", "中桌\n参考  3-4人\n等待\n0", "大桌\n参考  5-10人\n等待\n0",
				"0512-67270001", "苏州市观前街72号", "百年老店，松鼠桂鱼。" }) {
			assertTrue(shown, shown.contains(s));
		}
		ViewPager gallery = (ViewPager) detail.findViewById(R.id.galleryOfDetail);
		Object dots = detail.findViewById(R.id.dot_imageview);
		assertEquals(2, gallery.getAdapter().getCount());
		// The dot view's private count and index fields are read by reflection; count follows the
		// gallery's two photos and index follows its current page.
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "count"));
		gallery.setCurrentItem(1);
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "index"));
	}

	@Test
	public void photoOpensTheViewerPagingThePhotos() {
		ActivityRestDetail detail = detail(home(), "松鹤楼");
		App.click(detail, R.id.imgOfHomeItem);
		ImageShowActivity viewer = App.next(detail);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void addressOpensThePlace() {
		ActivityRestDetail detail = detail(home(), "松鹤楼");
		App.click(detail, R.id.textAddressOfMainTab);
		CameraActivity place = App.next(detail);
		assertEquals("松鹤楼\n餐厅位置\n纬度: 31.3105\n经度: 120.627\n", App.text(place));
	}

	@Test
	public void starAsksLoginThenStarsAndUnstars() {
		ActivityRestDetail detail = detail(home(), "松鹤楼");
		App.click(detail, R.id.imageSave);
		// Starring while logged out opens the login options; signUp registers there and returns to
		// the detail.
		signUp(App.next(detail));
		App.click(detail, R.id.imageSave);
		assertEquals("收藏成功！", toast());
		assertEquals(R.drawable.icon_star_selected, star(detail));
		App.passTime(3000);
		newProcess();
		detail = detail(home(), "松鹤楼");
		// After a new process the star is still drawn selected, so the state did not live only in
		// the old screen.
		assertEquals(R.drawable.icon_star_selected, star(detail));
		App.click(detail, R.id.imageSave);
		assertEquals("取消收藏成功！", toast());
		assertEquals(R.drawable.icon_star_unselected, star(detail));
	}

	@Test
	public void takeANumberThenItsTipsAndAClosedRestaurantsTip() {
		ActivityHome home = home();
		ActivityRestDetail detail = detail(home, "松鹤楼");
		// The first call, made logged out, only leads to login; the call after signUp opens the
		// order dialog.
		callAtFirstTable(detail);
		signUp(App.next(detail));
		callAtFirstTable(detail);
		Dialog order = ShadowDialog.getLatestDialog();
		((Spinner) order.findViewById(R.id.spinnerOfOrder)).setSelection(1);
		((TextView) order.findViewById(R.id.editPhoneOfOrder)).setText("13800138000");
		order.findViewById(R.id.textok).performClick();
		App.idle();
		assertEquals("取号成功，您的号码是\nA001", toast());
		TabHostActivity tabs = App.next(detail);
		// After ordering, the app shows the queue tab; home_tag is 0 there and the queue window is
		// the only content of the main window.
		assertEquals(0, MyApplication.home_tag);
		assertSame(App.queue(tabs).getWindow().getDecorView(),
				((ViewGroup) tabs.findViewById(R.id.mainwindow)).getChildAt(0));
		String queue = App.text(App.queue(tabs));
		assertTrue(queue, queue.contains("松鹤楼\nA001号\n等待中\n小桌\n2人\n"));

		detail = detail(home, "松鹤楼");
		App.pull(detail.findViewById(R.id.pull_refresh_scrollview));
		// Reopened and pulled, the first table counts one waiting, which is the user's own A001.
		assertTrue(App.text(detail).contains("小桌\n参考  1-2人\n等待\n1"));
		callAtFirstTable(detail);
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您已经在本餐厅取过号", shadowOf(tips).getTitle().toString());
		// A second call at the same restaurant is refused with a dialog naming the held number and
		// the zero tables ahead.
		assertTrue(shadowOf(tips).getMessage().toString().contains("小桌 A001 号，前面还有 0桌"));
		StubBackend.get().callNext("r01", "A");
		App.pull(detail.findViewById(R.id.pull_refresh_scrollview));
		// Calling A001 on the backend and pulling again brings the waiting count back to zero.
		assertTrue(App.text(detail).contains("小桌\n参考  1-2人\n等待\n0"));

		App.click(detail(home, "同得兴"), R.id.linearCallOfDetail);
		// The closed restaurant only toasts on the queue bar, with no dialog.
		assertEquals("不需排队，请直接前往就餐!", toast());
	}

	private static ActivityHome home() {
		// The location is set before start so the home list loads the restaurants around it.
		App.locate(31.30, 120.62);
		return App.home(App.start());
	}

	private static ActivityRestDetail detail(ActivityHome home, String name) {
		// HomeTest.tapRow finds the row by restaurant name, so this does not depend on list order.
		HomeTest.tapRow(home, name);
		return App.next(home);
	}

	private static void callAtFirstTable(Activity detail) {
		App.tapRow(detail, 1);
		App.click(detail, R.id.linearCallOfDetail);
	}

	private static void signUp(Activity login) {
		assertTrue(login instanceof ActivityLoginOptions);
		App.register(login, "li@example.com");
	}

	private static int star(Activity detail) {
		// Returns the resource id the star image was created from, to tell the selected and
		// unselected drawables apart.
		return shadowOf(((ImageView) detail.findViewById(R.id.imageSave)).getDrawable()).getCreatedFromResId();
	}
}
