/*
 * A base for every test class. It runs them under Robolectric with ShadowLocalActivityManager, and
 * before each test it sets the app's static fields back to their starting values. Robolectric
 * gives each test a new Application but keeps class statics, so without this one test's location,
 * selected restaurant or cached toast would leak into the next. toast reads the text of the app's
 * own toast layout.
 */
package com.obnora.mqueue.mobile;

import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obnora.mqueue.mobile.activity.ActivityHome;
import com.obnora.mqueue.mobile.activity.ActivityRestDetail;
import com.obnora.mqueue.mobile.activity.ActivityRestDetailSaved;
import com.obnora.mqueue.mobile.activity.TabHostActivity;
import com.obnora.mqueue.mobile.bean.Restaurant;
import com.obnora.mqueue.mobile.util.ToastUtil;

/**
 * Each test runs in what is a new process on a device: Robolectric gives a new Application, and
 * the app's static state, which it keeps, starts as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class })
public abstract class AppTest {

	@Before
	public void newProcess() {
		// The screen stack is emptied first, so no controller from the last test is settled or
		// resumed.
		App.reset();
		MyApplication.aMapLocation = null;
		MyApplication.latitude = null;
		MyApplication.longitude = null;
		MyApplication.home_tag = 0;
		MyApplication.display = null;
		// These fields are private, so they are set by reflection. Renaming them in MyApplication
		// or ToastUtil breaks this line only when it runs.
		ReflectionHelpers.setStaticField(MyApplication.class, "aMapLocManager", null);
		ReflectionHelpers.setStaticField(MyApplication.class, "locationCallBack", null);
		ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
		TabHostActivity.isrun = false;
		// A new empty list, not null, as the list state before any load.
		ActivityHome.resList = new ArrayList<Restaurant>();
		ActivityHome.selectedRest = null;
		// -1 means no row was clicked.
		ActivityRestDetail.pos_clicked = -1;
		ActivityRestDetailSaved.pos_clicked = -1;
	}

	/** The words of the last tip that ToastUtil showed. */
	protected static String toast() {
		// Finds the text inside the toast's own layout by tvOfTips, so a toast made without that
		// layout fails here.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvOfTips))
				.getText().toString();
	}
}
