/*
 * The shadow tracks which child is current, whether it is resumed, and which children are stopped.
 * startActivity pauses the shown child only when the id changes, builds a child only the first
 * time an id is seen, then resumes the current one. Stop and destroy reach every child ever
 * started, not just the current one. A child that was stopped is restarted before it is resumed
 * again. After destroy the map is empty, so a later start builds fresh children.
 */
package com.obnora.mqueue.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as on a device: LocalActivityManager.startActivity does not run under
 * Robolectric, so an ActivityGroup's children are built here, one per id, with the group as
 * parent, and follow the group's pause, stop, resume and destroy as a device's would.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	/**
	 * Insertion order fixes the order in which stop and destroy reach the children.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Ids of children stopped and not yet restarted; dispatchResume takes an id out before
	 * restarting it.
	 */
	private final Set<String> stopped = new HashSet<String>();
	private String current;
	/**
	 * Guards pause and resume so each is applied only once per switch, whatever order the group
	 * calls them in.
	 */
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// Starting the id already shown skips the pause, and dispatchResume is then a no-op, so
		// reselecting a tab leaves the child's lifecycle alone.
		if (!id.equals(current)) {
			dispatchPause(false);
		}
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			// The intent must name an explicit component; an unknown class name raises
			// ClassNotFoundException out of startActivity.
			child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
			// The child gets the manager's mParent as parent, so its getParent returns the group,
			// as on a device.
			shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			// A new child goes through create, start and postCreate with no saved state; it is
			// resumed only by dispatchResume below.
			child.create().start().postCreate(null);
			children.put(id, child);
		}
		current = id;
		dispatchResume();
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(current);
	}

	@Implementation
	protected Activity getActivity(String id) {
		// Unknown ids, and a null current before any start, give null.
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !resumed) {
			if (stopped.remove(current)) {
				children.get(current).restart();
			}
			children.get(current).resume();
			resumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed) {
			children.get(current).pause();
			resumed = false;
		}
	}

	@Implementation
	protected void dispatchStop() {
		dispatchPause(false);
		for (String id : children.keySet()) {
			// add is true only for a child not yet stopped, so repeated stops never stop a child
			// twice.
			if (stopped.add(id)) {
				children.get(id).stop();
			}
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchStop();
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		// Clearing lets a later startActivity build new children instead of reusing destroyed
		// ones.
		children.clear();
	}
}
