/*
 * An image-loader displayer that draws the loaded bitmap through a shader as a filled circle in a
 * new size-by-size bitmap, then sets that bitmap on the target view.
 */
package com.obnora.mqueue.mobile.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the bitmap cut to a circle of size px (the middle of the bitmap, scaled to fill it).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	private int size;

	public CircleBitmapDisplayer(int size) {
		this.size = size;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// Scaling by the shorter side makes the image cover the square. A 200x100 bitmap with size
		// 50 gets scale 0.5, becomes 100x50 and is shifted by -25 in x, so its middle shows.
		float scale = (float) size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((size - bitmap.getWidth() * scale) / 2,
				(size - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		imageAware.setImageBitmap(output);
	}
}
