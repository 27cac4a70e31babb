/*
 * Shows a tip passed in the launching intent under the key tips, and closes with a zoom-out
 * transition when the submit text is tapped.
 */
package com.obnora.mqueue.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;

public class ActivityNotification extends BaseActivity {

	private TextView textcontent;
	private TextView textBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notification);
		init();
	}

	@Override
	public void init() {
		textcontent = (TextView) findViewById(R.id.textContentOfNotification);
		textBtn = (TextView) findViewById(R.id.textSubmit);
		// A missing extra yields null, which setText shows as empty text.
		String content = getIntent().getStringExtra("tips");
		textcontent.setText(content);
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNotification.this.finish();
				// The transition is called right after finish so that it applies to this
				// activity's exit.
				ActivityNotification.this.overridePendingTransition(
						R.anim.do_nothing_animate,
						R.anim.translucent_zoom_out);
			}
		});
	}

}
