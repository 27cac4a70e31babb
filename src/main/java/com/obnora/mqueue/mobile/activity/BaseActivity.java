/*
 * Base for every screen. A screen started on its own registers a receiver for the "finish"
 * broadcast in onCreate and removes it in onDestroy, so subclasses must call both super methods.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 所有页面的基类。A screen opened on its own (not a tab inside TabHostActivity) closes on the
 * "finish" broadcast that ActivityPersonalInfo sends when the user logs out.
 */
public abstract class BaseActivity extends Activity {

	private BroadcastReceiver finishReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pages inside the ActivityGroup have a parent, so only top-level screens listen.
		if (getParent() == null) {
			finishReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			registerReceiver(finishReceiver, new IntentFilter("finish"));
		}
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
		super.onDestroy();
	}

	public abstract void init();
}
