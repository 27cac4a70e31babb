/*
 * Wraps a plain LinearLayout, built from the same attributes, as a vertical pull-to-refresh view.
 */
package com.obnora.mqueue.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class MyPullToRefreshLinear extends PullToRefreshBase<LinearLayout> {

	public MyPullToRefreshLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPullToRefreshLinear(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	public MyPullToRefreshLinear(Context context, Mode mode) {
		super(context, mode);
	}

	public MyPullToRefreshLinear(Context context) {
		super(context);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected LinearLayout createRefreshableView(Context context,
			AttributeSet attrs) {
		LinearLayout linear = new LinearLayout(context, attrs);
		return linear;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Pull from the end is never allowed, and pull from the start always is. A refresh can
		// only begin by pulling from the top, whatever the layout's scroll state.
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return true;
	}

}
