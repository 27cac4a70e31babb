// Stand-in for the AVOSCloud SDK: a query on the users kept by StubBackend, filtered by equal fields.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AVQuery<T> {
	private final HashMap<String, Object> where = new HashMap<String, Object>();

	/**
	 * Ignores the class and always searches users, where the SDK queries that class's table.
	 */
	public static <T> AVQuery<T> getQuery(Class<T> clazz) {
		return new AVQuery<T>();
	}

	public AVQuery<T> whereEqualTo(String key, Object value) {
		where.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public void findInBackground(final FindCallback<T> callback) {
		final List<T> found = new ArrayList<T>();
		for (HashMap<String, Object> user : StubBackend.get().users.values()) {
			boolean match = true;
			for (String key : where.keySet()) {
				match &= where.get(key) != null && where.get(key).equals(user.get(key));
			}
			if (match) {
				found.add((T) new AVUser(user));
			}
		}
		StubBackend.post(() -> callback.done(found, null));
	}
}
