/*
 * Draws a row of count dots, evenly spaced and centred in the view. It redraws whenever refresh
 * stores a new count and index.
 */
package com.obnora.mqueue.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of count dots under the photos, the one at index marked in another colour.
 */
public class NumberDotImageView extends View {

	private int count = 0;
	private int index = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberDotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh(int count, int index) {
		this.count = count;
		this.index = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = 3 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		// Centres the row. With width 100, density 1 and count 3, the radius is 3 and the step is
		// 12, so x = (100 - 24) / 2 = 38 and the dots sit at 38, 50 and 62. With count 0 nothing
		// is drawn, and an index outside 0..count-1 leaves every dot grey.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == index ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
