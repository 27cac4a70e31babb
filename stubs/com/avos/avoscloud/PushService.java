// Stand-in for the AVOSCloud SDK: push subscription; marks the current installation subscribed or not
// (StubBackend.callNext pushes only to saved, subscribed installations).
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
	/**
	 * Only flags the installation, which counts once saved.
	 */
	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		AVInstallation.getCurrentInstallation().put("subscribed", true);
	}

	public static void unsubscribe(Context context, String channel) {
		AVInstallation.getCurrentInstallation().put("subscribed", false);
	}
}
