/*
 * A ViewPager whose touch paging can be switched off, so that only code moves it between pages.
 */
package com.obnora.mqueue.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class MyViewPager extends ViewPager {

	private boolean scrollable = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollHorizolTounchable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With scrolling off, the && short-circuits and the superclass never sees the event. No
		// drag is intercepted, and child views keep their touches.
		return scrollable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollable && super.onTouchEvent(event);
	}
}
