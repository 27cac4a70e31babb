/*
 * Shows a restaurant's name and coordinates from the starting intent's extras, and closes with a
 * slide-out transition when the back image is tapped; onCreate must set the layout before init
 * looks up its views.
 */
package com.obnora.mqueue.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.util.GenericUtil;

/**
 * 餐厅位置。A map renderer isn't had here: this is its plain stand-in, a screen naming the
 * restaurant (extra "name") and showing its coordinates (extras "latitude", "longitude"), with a
 * back control.
 */
public class CameraActivity extends BaseActivity {

	private ImageView imgBack;
	private TextView textTitle;
	private TextView textContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		init();
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		imgBack = (ImageView) findViewById(R.id.imageBack);
		textTitle = (TextView) findViewById(R.id.textTitleOfDetail);
		textContent = (TextView) findViewById(R.id.textcontent);
		textTitle.setText(intent.getStringExtra("name"));
		// A missing coordinate extra is concatenated as the text "null", while a missing name
		// leaves the title empty.
		textContent.setText("纬度: " + intent.getStringExtra("latitude")
				+ "\n经度: " + intent.getStringExtra("longitude"));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The transition is set after finish so that it applies to this screen's exit.
				GenericUtil.setDetailAnimationOut(CameraActivity.this);
			}
		});
	}
}
