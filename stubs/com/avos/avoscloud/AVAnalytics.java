// Stand-in for the AVOSCloud SDK: analytics; crash reports are not sent anywhere (no-op).
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
	public static void enableCrashReport(Context context, boolean enable) {
	}
}
