/*
 * A toggle drawn entirely in onDraw: a rounded track, green when checked and light grey when not,
 * with a white knob at the right or left end.
 */
package com.obnora.mqueue.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：自己画出滑轨和圆钮，点击切换。
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Made clickable so that a click reaches CompoundButton's toggle, which goes through the
		// overridden setChecked.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Invalidates so that the track colour and knob position are repainted on every state
		// change, not only on the next layout.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 28 dp. resolveSize lets an exact parent spec replace that size, and an
		// at-most spec cap it.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(isChecked() ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? getWidth() - h / 2 : h / 2;
		// The knob radius h/2 - 2 leaves a two-pixel rim inside the track. For h = 28 the knob
		// centre is 14 or width - 14.
		canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
	}
}
