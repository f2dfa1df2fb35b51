/*
 * Cuts the bitmap it is given to the box read from the overlay, so the view passed to apply must
 * be a CropOverlay or the cast fails.
 */
package com.calreto.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.calreto.gosexyandroid.R;

/**
 * Cuts the bitmap to the CropOverlay's box. A box that leaves the picture makes createBitmap throw
 * IllegalArgumentException.
 */
public class CropTool implements Filter {
	@Override
	public Bitmap apply(Bitmap bitmap, GuideView view) {
		Rect box = ((CropOverlay) view).getBitmapBox();
		return Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
	}

	@Override
	public int getIconResId() {
		return R.drawable.help_crop;
	}
}
