/*
 * Keeps a circle's centre and radius in frame pixels and draws it with GuideView's yellow stroke.
 * The getters convert all three values to bitmap pixels through GuideView's mapping, so they match
 * the shown picture only after setBounds has run.
 */
package com.calreto.filter;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The circle that the face tools work in, moved and sized by CircleTouchListener.
 */
public class CircleOverlay extends GuideView {
	private float x, y, radius;

	public CircleOverlay(Context context, float x, float y, float radius) {
		super(context);
		moveTo(x, y);
		setRadius(radius);
	}

	public void moveTo(float x, float y) {
		this.x = x;
		this.y = y;
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public int getBitmapX() {
		return bitmapX(x);
	}

	public int getBitmapY() {
		return bitmapY(y);
	}

	public int getBitmapRadius() {
		return bitmapLength(radius);
	}
}
