/*
 * Shows the pop_register layout in an untitled window sized from MyApplication.display and
 * anchored to the bottom, fully opaque, with no dimming behind it.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;

/**
 * 注册或者登录界面
 * 
 * 
 */

public class DialogRegister extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_register);
		init();
	}

	private void init() {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = MyApplication.display.getHeight();
		p.width = MyApplication.display.getWidth();
		p.alpha = 1.0f;
		p.dimAmount = 0.0f;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.BOTTOM);
	}
}
