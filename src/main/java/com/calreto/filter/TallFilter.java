/*
 * Reads the band from the slider, clips its top at 0 and its bottom at the picture's height, and
 * copies whole rows into a taller pixel array.
 */
package com.calreto.filter;

import android.graphics.Bitmap;

import com.calreto.gosexyandroid.R;
import com.calreto.gosexyandroid.util.ImageUtils;

/**
 * Stretches the band that the SliderView marks by half its height. The rows above stay, the rows
 * below move down, and the picture grows by the stretch.
 */
public class TallFilter implements Filter {
	@Override
	public Bitmap apply(Bitmap bitmap, GuideView view) {
		SliderView slider = (SliderView) view;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int top = Math.max(0, slider.getBitmapTop()), band = Math.min(h, slider.getBitmapBottom()) - top;
		int extra = Math.max(0, band / 2), stretched = band + extra;
		int[] src = ImageUtils.pixels(bitmap), out = new int[w * (h + extra)];
		for (int y = 0; y < h + extra; y++) {
			// A band of 100 rows gives 50 extra and 150 output rows, each showing source row top +
			// (y - top) * 100 / 150, so some rows repeat. Rows past the band read 50 rows up.
			int sy = y < top ? y : y < top + stretched ? top + (y - top) * band / stretched : y - extra;
			System.arraycopy(src, sy * w, out, y * w, w);
		}
		return ImageUtils.bitmap(out, w, h + extra);
	}

	@Override
	public int getIconResId() {
		return R.drawable.help_gotall;
	}
}
