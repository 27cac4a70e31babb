package com.obnora.mqueue.mobile;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, as on a device: Activity.getCurrentFocus is the view of its window that has the
 * focus (Robolectric's own shadow answers only what a test set).
 */
@Implements(Activity.class)
public class ShadowActivityFocus extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected View getCurrentFocus() {
		return real.getWindow() == null ? null : real.getWindow().getCurrentFocus();
	}
}
