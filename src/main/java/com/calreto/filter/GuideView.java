/*
 * Base of the overlays: it shares a 4-pixel yellow stroke paint and one frame-to-bitmap mapping.
 * Until setBounds runs, the mapping is the identity, with scale 1 and no offset.
 */
package com.calreto.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A tool's overlay in the editor frame. Its shape is drawn in frame pixels; setBounds tells how the
 * frame maps to bitmap pixels (the image view centred in the frame, the bitmap FIT_CENTER in it).
 */
public abstract class GuideView extends View {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float scale = 1, left, top;

	public GuideView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
	}

	public void setBounds(int frameWidth, int frameHeight, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
		// A 200x100 bitmap in a 400x300 view inside a 500x400 frame gives scale min(2, 3) = 2,
		// left (500 - 400) / 2 = 50 and top (400 - 200) / 2 = 100. Frame point (150, 160) is then
		// bitmap pixel (50, 30).
		scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
		left = (frameWidth - bitmapWidth * scale) / 2;
		top = (frameHeight - bitmapHeight * scale) / 2;
	}

	protected int bitmapX(float x) {
		return Math.round((x - left) / scale);
	}

	protected int bitmapY(float y) {
		return Math.round((y - top) / scale);
	}

	protected int bitmapLength(float length) {
		return Math.round(length / scale);
	}
}
