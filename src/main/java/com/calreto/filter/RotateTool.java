/*
 * Rotation and mirroring, each producing a new bitmap from a row-major pixel copy; apply hands
 * back its input unchanged.
 */
package com.calreto.filter;

import android.graphics.Bitmap;

import com.calreto.gosexyandroid.util.ImageUtils;

/**
 * Turns and mirrors the picture at once; EditorActivity calls rotate and flip, never apply.
 */
public class RotateTool implements Filter {
	/** Turns the picture clockwise by degrees, a multiple of 90. */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		// The turn count is reduced to 0..3, so -90 gives three clockwise turns and 450 gives one;
		// integer division drops any part short of 90.
		for (int turn = 0; turn < (degrees / 90 % 4 + 4) % 4; turn++) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] src = ImageUtils.pixels(bitmap), out = new int[src.length];
			// Pixel (x, y) of a w-wide picture lands in row x, column h - 1 - y of the h-wide
			// result, so the top-left corner becomes the top-right.
			for (int i = 0; i < src.length; i++)
				out[(i % w) * h + h - 1 - i / w] = src[i];
			bitmap = ImageUtils.bitmap(out, h, w);
		}
		return bitmap;
	}

	/** Mirrors the picture left to right. */
	public Bitmap flip(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int[] src = ImageUtils.pixels(bitmap), out = new int[src.length];
		// i - i % w is the row start, so each pixel takes the mirrored column of its own row.
		for (int i = 0; i < src.length; i++)
			out[i] = src[i - i % w + w - 1 - i % w];
		return ImageUtils.bitmap(out, w, bitmap.getHeight());
	}

	@Override
	public Bitmap apply(Bitmap bitmap, GuideView view) {
		return bitmap;
	}

	@Override
	public int getIconResId() {
		return 0;
	}
}
