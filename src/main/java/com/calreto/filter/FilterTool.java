/*
 * Builds every preview from the source bitmap fixed at construction and ignores both arguments of
 * apply, with filterId choosing the colour math. Each pixel's channels become floats and pass the
 * chosen step. They are then rounded and clamped to 0..255, and alpha is kept.
 */
package com.calreto.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calreto.gosexyandroid.util.ImageUtils;

/**
 * The colour filters. Each apply makes a new picture from the bitmap given to the constructor, so
 * previews never stack: 10 Aged, 11 Sharp, 13 Lomo, 14 HDR, 19 BlueNight; any other id copies it.
 */
public class FilterTool implements Filter {
	private final Bitmap source;
	private int filterId;

	public FilterTool(Bitmap source) {
		this.source = source;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	@Override
	public Bitmap apply(Bitmap bitmap, GuideView view) {
		int w = source.getWidth(), h = source.getHeight();
		int[] px = ImageUtils.pixels(source), out = new int[px.length];
		int[] low = {255, 255, 255}, high = {0, 0, 0};
		// HDR stretches each channel from its lowest to its highest value
		for (int k = 0; k < 3 && filterId == 14; k++) {
			for (int c : px) {
				low[k] = Math.min(low[k], channel(c, k));
				high[k] = Math.max(high[k], channel(c, k));
			}
		}
		// The picture's exact centre: in a 5x5 picture it is (2, 2), and the corner's squared
		// distance, 8, is the divisor, so the corner keeps 1 - .6 = 0.4.
		float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
		for (int i = 0; i < px.length; i++) {
			int x = i % w, y = i / w, c = px[i], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			float[] v = {r, g, b};
			if (filterId == 10) {
				// sepia
				v = new float[] {.393f * r + .769f * g + .189f * b, .349f * r + .686f * g + .168f * b, .272f * r + .534f * g + .131f * b};
			} else if (filterId == 19) {
				v = new float[] {r * .4f, g * .5f, b * .7f + 60};
			}
			for (int k = 0; k < 3; k++) {
				if (filterId == 11) {
					// 3x3 sharpen, the edge pixels standing in for their missing neighbours
					v[k] = 5 * v[k] - channel(px[x > 0 ? i - 1 : i], k) - channel(px[x < w - 1 ? i + 1 : i], k)
							- channel(px[y > 0 ? i - w : i], k) - channel(px[y < h - 1 ? i + w : i], k);
				} else if (filterId == 13) {
					// vignette: the centre kept, the corners at 40%
					v[k] *= 1 - .6f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / Math.max(1, cx * cx + cy * cy);
				} else if (filterId == 14) {
					// Take a 100-grey picture holding one 150 pixel. Grey gives (0 - 128) * 1.2 +
					// 128 = -25.6, clamped to 0, and the light pixel gives 127 * 1.2 + 128 =
					// 280.4, clamped to 255. Math.max keeps a flat channel from dividing by zero.
					v[k] = ((v[k] - low[k]) * 255 / Math.max(1, high[k] - low[k]) - 128) * 1.2f + 128;
				}
			}
			out[i] = Color.argb(Color.alpha(c), clamp(v[0]), clamp(v[1]), clamp(v[2]));
		}
		return ImageUtils.bitmap(out, w, h);
	}

	private static int channel(int color, int k) {
		// k of 0, 1 or 2 selects red, green or blue by shifting 16, 8 or 0 bits; the shift binds
		// before the mask.
		return color >> (16 - 8 * k) & 0xff;
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}

	@Override
	public int getIconResId() {
		return 0;
	}
}
