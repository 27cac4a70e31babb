/*
 * Pages through a list of image URLs in a ViewPager, one standard_image view per URL. The list
 * comes from a static imgList field: on ActivityRestDetail when the "from" extra equals
 * "ActivityRestDetail", otherwise on ActivityRestDetailSaved, so that field must be filled before
 * this activity starts. fillGallery starts each load through ImageCacheUtil with the shared image
 * loader, sets each finished bitmap into its own view, and passes the views with the pager to
 * UIUtil.setPageAdapter.
 */
package com.obnora.mqueue.mobile.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obnora.mqueue.mobile.MyApplication;
import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.util.ImageCacheUtil;
import com.obnora.mqueue.mobile.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片相册
 * 
 * 
 */
public class ImageShowActivity extends BaseActivity {

	private ViewPager mGallery;
	private ProgressBar progress;
	private List<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_list);
		String from = getIntent().getStringExtra("from");

		if ("ActivityRestDetail".equals(from)) {
			imgList = ActivityRestDetail.imgList;
		} else {
			imgList = ActivityRestDetailSaved.imgList;
		}
		init();
	}

	@Override
	public void init() {
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		mGallery = (ViewPager) findViewById(R.id.viewpager);
		mGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		// A null or empty list leaves the pager without views.
		if (imgList != null && imgList.size() > 0) {
			fillGallery();
		}
	}

	/**
	 * 填充图片列表
	 */
	public void fillGallery() {
		if (imgList != null && imgList.size() > 0) {
			LayoutInflater lin = LayoutInflater.from(this);
			final List<View> views = new ArrayList<View>();
			final ImageCacheUtil ic = new ImageCacheUtil();
			// Views are added in list order whether or not their image has loaded, so page order
			// matches URL order.
			for (String src : imgList) {
				View tab_image = lin.inflate(R.layout.standard_image, null);
				final ImageView img = (ImageView) tab_image
						.findViewById(R.id.image);
				ic.loadImageGalleryProcess(MyApplication.imageLoader, src,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								// A failed load only shows a toast; that page's image view stays
								// without a bitmap.
								ToastUtil.throwTipShort("图片加载失败！", true);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								img.setImageBitmap(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
				views.add(tab_image);
			}
			UIUtil.setPageAdapter(views, mGallery);
		}
	}

}
