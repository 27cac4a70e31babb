// Stand-in for the AVOSCloud SDK: AVOSCloud.initialize (re)creates the in-process backend (StubBackend).
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	/** Starts a new backend from the data file: no users, numbers, stars or installations, nobody logged in. */
	public static void initialize(Context context, String applicationId, String clientKey) {
		StubBackend.create(context);
	}

	/**
	 * No-op; the SDK switches to China servers.
	 */
	public static void useAVCloudCN() {
	}
}
