/*
 * Shows the splash layout for 1.7 seconds, then opens TabHostActivity with the tag
 * "ActivitySplash" and finishes itself with slide and fade animations. Before that it installs
 * TBException as the default handler for uncaught exceptions on all threads, and asks
 * MyApplication to start location with a null argument.
 */
package com.obnora.mqueue.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.exception.TBException;

public class ActivitySplash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 捕获未知错误
		Thread.setDefaultUncaughtExceptionHandler(new TBException());
		setContentView(R.layout.layout_splash);
		MyApplication.startLocation(null);
		// The delayed message carries no data; any message reaching the handler starts the switch
		// to the main screen.
		handler.sendMessageDelayed(handler.obtainMessage(),
				1700L);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(getApplicationContext(),
					TabHostActivity.class);
			intent.putExtra("tag", "ActivitySplash");
			startActivity(intent);
			ActivitySplash.this.overridePendingTransition(
					R.anim.bg_slide_down_in, R.anim.bg_slide_down_out);
			ActivitySplash.this.finish();
			ActivitySplash.this.overridePendingTransition(
					R.anim.do_nothing_animate, R.anim.splashfadeout);
		}
	};

	@Override
	protected void onDestroy() {
		// Leaving the splash (back) cancels the pending start of the main screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
