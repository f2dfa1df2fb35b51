/*
 * Keeps the crop rectangle in frame pixels. Each touch moves the nearer vertical edge and the
 * nearer horizontal edge to the finger, and getBitmapBox maps the result to bitmap pixels for
 * CropTool.
 */
package com.calreto.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The crop box; a finger drags its nearest corner.
 */
public class CropOverlay extends GuideView {
	private final RectF box;

	public CropOverlay(Context context, float left, float top, float width, float height) {
		super(context);
		box = new RectF(left, top, left + width, top + height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// Ties go to the far edge: a finger exactly midway moves the right edge, and below it the
		// bottom edge.
		if (Math.abs(x - box.left) < Math.abs(x - box.right))
			box.left = x;
		else
			box.right = x;
		if (Math.abs(y - box.top) < Math.abs(y - box.bottom))
			box.top = y;
		else
			box.bottom = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(box, paint);
	}

	public Rect getBitmapBox() {
		return new Rect(bitmapX(box.left), bitmapY(box.top), bitmapX(box.right), bitmapY(box.bottom));
	}
}
