/*
 * Two static helpers: one converts dp to pixels using the screen density, and the other gives a
 * ViewPager an adapter whose pages are the given views, in list order.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class UIUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 以views为页面设置ViewPager
	 */
	public static void setPageAdapter(final List<View> views, ViewPager viewPager) {
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
	}
}
