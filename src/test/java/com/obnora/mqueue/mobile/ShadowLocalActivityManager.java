package com.obnora.mqueue.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as on a device: LocalActivityManager.startActivity does not run under
 * Robolectric, so an ActivityGroup's children are built here, one per id, with the group as parent.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private String current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity child = activities.get(id);
		if (child == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			org.robolectric.android.controller.ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(cls, intent);
			shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			child = controller.create().start().postCreate(null).resume().get();
			activities.put(id, child);
		}
		current = id;
		return child.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return activities.get(current);
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
