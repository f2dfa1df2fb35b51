/*
 * Holds two horizontal lines of fixed width in frame pixels, starting a quarter of that width
 * apart and centred on the given height. Each touch moves the nearer line to the finger's height.
 * The getters sort the two lines, so lines that cross still give a top above the bottom.
 */
package com.calreto.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Two lines across the frame marking the band that TallFilter stretches; a finger drags the nearer
 * line.
 */
public class SliderView extends GuideView {
	private final float left, right;
	private float top, bottom;

	public SliderView(Context context, float x, float y, float width) {
		super(context);
		left = x - width / 2;
		right = x + width / 2;
		top = y - width / 8;
		bottom = y + width / 8;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		if (Math.abs(y - top) < Math.abs(y - bottom))
			top = y;
		else
			bottom = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
	}

	public int getBitmapTop() {
		return bitmapY(Math.min(top, bottom));
	}

	public int getBitmapBottom() {
		return bitmapY(Math.max(top, bottom));
	}
}
