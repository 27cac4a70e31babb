/*
 * Shows the notify layout and, when started with an intent, only prints a console line. init does
 * nothing.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obnora.mqueue.mobile.R;

public class ActivityNotifyDialog extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify);

		Intent intent = getIntent();
		if (intent != null) {
			System.out.println("test 是否接收到推送信息？？？");
		}

	}

	@Override
	public void init() {
	}

}
