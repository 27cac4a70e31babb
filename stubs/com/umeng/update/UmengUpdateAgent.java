/*
 * Stand-in for the Umeng update SDK: the app-store update check. The stand-in's answer is always
 * that there is no newer version, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Does nothing, unlike Umeng's online update check.
	 */
	public static void update(Context context) {
	}
}
