/*
 * Warps the pixels inside the circle: each output pixel is read from a point scaled about the
 * circle's centre. strength sets how far that point moves and radial sets which axes it moves
 * along, both fixed by the subclasses' constructors. Pixels outside the circle keep the values
 * copied from the source.
 */
package com.calreto.filter;

import android.graphics.Bitmap;

import com.calreto.gosexyandroid.R;
import com.calreto.gosexyandroid.util.ImageUtils;

/**
 * Enlarges the picture inside the circle, strongest at the centre and not at all at the rim. The
 * other face tools share this warp: a negative strength shrinks, and a warp that is not radial
 * squeezes toward the circle's vertical centre line only.
 */
public class SexyFilter implements Filter {
	private final float strength;
	private final boolean radial;
	private final int iconResId;

	public SexyFilter() {
		this(0.5f, true, R.drawable.help_gosexy);
	}

	protected SexyFilter(float strength, boolean radial, int iconResId) {
		this.strength = strength;
		this.radial = radial;
		this.iconResId = iconResId;
	}

	@Override
	public Bitmap apply(Bitmap bitmap, GuideView view) {
		CircleOverlay circle = (CircleOverlay) view;
		int cx = circle.getBitmapX(), cy = circle.getBitmapY(), r = circle.getBitmapRadius();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] src = ImageUtils.pixels(bitmap), out = src.clone();
		// Only the square around the circle, clipped to the picture, is scanned, and a radius of 0
		// scans nothing.
		for (int y = Math.max(0, cy - r); y < Math.min(h, cy + r); y++) {
			for (int x = Math.max(0, cx - r); x < Math.min(w, cx + r); x++) {
				float dx = x - cx, dy = y - cy, t = (float) Math.hypot(dx, dy) / r;
				if (t >= 1)
					continue;
				// the source point lies nearer the centre (enlarge) or farther (shrink)
				float k = 1 - strength * (1 - t) * (1 - t);
				// At offset (10, 5) in a radius of 40, t is about 0.28 and strength 0.5 gives k
				// about 0.74, so the source lies at offset (7, 4). At the rim k is 1 and nothing
				// moves.
				int sx = Math.round(cx + dx * k), sy = radial ? Math.round(cy + dy * k) : y;
				// The source point is clamped so that a shrink near the picture's border still
				// reads an existing pixel.
				out[y * w + x] = src[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
			}
		}
		return ImageUtils.bitmap(out, w, h);
	}

	@Override
	public int getIconResId() {
		return iconResId;
	}
}
