/*
 * Shows the contract layout in a window without a title bar. Tapping the back text closes it with
 * the detail exit animation.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.util.GenericUtil;

public class ActivityContract extends Activity{

	private TextView textBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_contract);
		textBack=(TextView) findViewById(R.id.textBack);
		textBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityContract.this.finish();
				GenericUtil.setDetailAnimationOut(ActivityContract.this);
			}
		});
		
	}
}
