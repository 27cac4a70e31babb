/*
 * Displays remote images in ImageViews through a Universal Image Loader instance, using one of
 * three display-option sets: rounded list thumbnails, stretched gallery images, or circular
 * avatars. The two static option sets are built together, on first use, by the lazy init. The
 * circular set is built per instance because its size depends on a Context. Every load method does
 * nothing when the loader is null.
 */
package com.obnora.mqueue.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obnora.mqueue.mobile.R;
import com.obnora.mqueue.mobile.activity.UIUtil;
import com.obnora.mqueue.mobile.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageCacheUtil {
	/**
	 * Shared by all instances; init builds this and options2 together, so a null check on this
	 * field alone decides whether both exist.
	 */
	static DisplayImageOptions options = null;
	static DisplayImageOptions options2 = null;
	/**
	 * Per instance, because its size is derived from the Context passed to the first
	 * loadImageCircle call; later calls reuse it even with another Context.
	 */
	DisplayImageOptions options3 = null;

	/**
	 * 初始化列表图片和画廊图片的显示选项
	 */
	private static void init() {
		// Rounded list style with corner radius 10, memory and disc caching, and RGB_565 bitmaps,
		// which use half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnLoading(R.drawable.placeholde)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholder_long)
				.showImageOnLoading(R.drawable.placeholder_long)
				.showImageOnFail(R.drawable.placeholder_long)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void loadImageList(ImageLoader imageLoader, ImageView iv,
			String fileName) {
		if (imageLoader != null) {
			if (options == null) {
				init();
			}
			imageLoader.displayImage(fileName, iv, options);
		}
	}

	public void loadImageCircle(Context context, ImageLoader imageLoader,
			ImageView iv, String fileName) {
		if (imageLoader != null) {
			if (options3 == null) {
			// The displayer gets 48 dp converted to pixels for the Context's screen density.
			options3 = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.logo51)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new CircleBitmapDisplayer(
							UIUtil.dip2px(context, 48.0F)))
					.build();
			}
			imageLoader.displayImage(fileName, iv, options3);
		}

	}

	public void loadImageGallery(ImageLoader imageLoader, ImageView iv,
			String fileName) {
		if (imageLoader != null) {
			if (options == null) {
				init();
			}
			// The check is on options, but init builds options2 in the same call, so options2 is
			// non-null here.
			imageLoader.displayImage(fileName, iv, options2);
		}
	}

	public void loadImageGalleryProcess(ImageLoader imageLoader,
			String fileName, ImageLoadingListener listener) {
		if (imageLoader != null) {
			if (options == null) {
				init();
			}
			// No target view is given; the loaded bitmap and progress go to the listener.
			imageLoader.loadImage(fileName, listener);
		}
	}

	/**
	 * Clears both memory and disc caches; a null loader throws NullPointerException here.
	 */
	public static void ClearCache(ImageLoader imageLoader) {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
}
