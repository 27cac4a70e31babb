/*
 * Hosts the three main pages as child activities of an ActivityGroup. It puts the chosen page's
 * window view into the mainwindow frame and highlights that page's footer icon and label. onCreate
 * opens the first tab, footer clicks switch by index, and onResume switches to the queue tab once
 * when MyApplication.home_tag is 1. The static isrun flag is true from onCreate until onDestroy.
 */
package com.obnora.mqueue.mobile.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;

/**
 * 主界面：首页、排队、我的三个标签，由底部栏切换，每个标签的页面显示在 mainwindow 中。
 */
public class TabHostActivity extends ActivityGroup implements View.OnClickListener {

	/** True while the main tabs are alive; MyCustomReceiver reads it. */
	public static boolean isrun = false;

	/**
	 * TABS, ICONS_NORMAL, ICONS_PRESS and the imgs and txts arrays are matched by index, so all of
	 * them must keep the same order and length of three.
	 */
	private static final Class<?>[] TABS = { ActivityHome.class,
			ActivityQueue.class, ActivityDynamic.class };
	private static final int[] ICONS_NORMAL = { R.drawable.tab_home_normal,
			R.drawable.tab_queue_normal, R.drawable.tab_dynamic_normal };
	private static final int[] ICONS_PRESS = { R.drawable.tab_home_press,
			R.drawable.tab_queue_press, R.drawable.tab_dynamic_press };

	private FrameLayout container;
	private ImageView[] imgs;
	private TextView[] txts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabhost);
		isrun = true;
		container = (FrameLayout) findViewById(R.id.mainwindow);
		imgs = new ImageView[] { (ImageView) findViewById(R.id.imgHomeOfFooter),
				(ImageView) findViewById(R.id.imgQueueOfFooter),
				(ImageView) findViewById(R.id.imgDynamicOfFooter) };
		txts = new TextView[] { (TextView) findViewById(R.id.txtHomeOfFooter),
				(TextView) findViewById(R.id.txtQueueOfFooter),
				(TextView) findViewById(R.id.txtDynamicOfFooter) };
		findViewById(R.id.linearHomeOfFooter).setOnClickListener(this);
		findViewById(R.id.linearQueueOfFooter).setOnClickListener(this);
		findViewById(R.id.linearDynamicOfFooter).setOnClickListener(this);
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 取号成功后回到主界面时显示排队标签
		if (MyApplication.home_tag == 1) {
			// Resetting the tag before switching makes the switch happen only once per request.
			MyApplication.home_tag = 0;
			showTab(1);
		}
	}

	private void showTab(int index) {
		Intent intent = new Intent(this, TABS[index]);
		View view = getLocalActivityManager().startActivity(
				TABS[index].getSimpleName(), intent).getDecorView();
		// The frame holds only one page's view at a time.
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Example: index 1 gives the pressed icon and colour to the queue entry and the normal
		// ones to the other two.
		for (int i = 0; i < TABS.length; i++) {
			imgs[i].setImageResource(i == index ? ICONS_PRESS[i] : ICONS_NORMAL[i]);
			txts[i].setTextColor(getResources().getColor(
					i == index ? R.color.tab_txt_pressed : R.color.tab_txt_normal));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearHomeOfFooter:
			showTab(0);
			break;
		case R.id.linearQueueOfFooter:
			showTab(1);
			break;
		case R.id.linearDynamicOfFooter:
			showTab(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		isrun = false;
		super.onDestroy();
	}
}
