// Stand-in for the AVOSCloud SDK: cloud functions, answered by the in-process backend (StubBackend).
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {
	/**
	 * Empty; in the SDK this picks production or test cloud functions.
	 */
	public static void setProductionMode(boolean production) {
	}

	/** Computes the answer at once and hands it (or the AVException) to the callback on the main thread. */
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
		Object result = null;
		AVException error = null;
		try {
			if (!StubBackend.get().online()) {
				throw new AVException(100, "网络连接失败");
			}
			result = StubBackend.get().call(name, params);
		} catch (AVException e) {
			error = e;
		}
		final T r = (T) result;
		final AVException err = error;
		StubBackend.post(() -> callback.done(r, err));
	}
}
