/*
 * Runs the tools directly on small synthetic pictures under Robolectric. The overlays use an
 * identity mapping or a known scale, so every expected value can be worked out by hand from the
 * tools' formulas.
 */
package com.calreto.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.calreto.gosexyandroid.util.BoundedStack;
import com.calreto.gosexyandroid.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {
	/** A picture whose red is twice x and whose green is twice y. */
	private static Bitmap gradient() {
		int[] px = new int[100 * 100];
		for (int i = 0; i < px.length; i++)
			px[i] = Color.rgb(i % 100 * 2, i / 100 * 2, 0);
		return ImageUtils.bitmap(px, 100, 100);
	}

	@Test
	public void warpsMoveThePictureInsideTheCircleOnly() throws Exception {
		CircleOverlay circle = new CircleOverlay(RuntimeEnvironment.getApplication(), 50, 50, 40);
		// Frame, view and bitmap all 100x100 give scale 1 and no offset, so frame and bitmap
		// pixels coincide.
		circle.setBounds(100, 100, 100, 100, 100, 100);
		Bitmap picture = gradient();
		// [red, green] that (60, 55), right of and below the centre, shows for each tool: 120 and 110 before
		int[][] sampled = new int[5][];
		Filter[] tools = {new SexyFilter(), new GoLipsTool(), new NoseFilter(), new GoFitTool(), new GoCheekTool()};
		for (int t = 0; t < tools.length; t++) {
			Bitmap out = tools[t].apply(picture, circle);
			sampled[t] = new int[] {Color.red(out.getPixel(60, 55)), Color.green(out.getPixel(60, 55))};
			// These points lie 45 to 71 pixels from the centre, outside the radius of 40, so every
			// tool must leave them as they were.
			for (int[] p : new int[][] {{95, 95}, {5, 50}, {50, 95}, {0, 0}})
				assertEquals(picture.getPixel(p[0], p[1]), out.getPixel(p[0], p[1]));
		}
		// enlarging samples nearer the centre, lips less strongly
		assertTrue(sampled[0][0] < sampled[1][0] && sampled[1][0] < 120 && sampled[0][1] < 110);
		// the nose shrinks: samples farther out
		assertTrue(sampled[2][0] > 120 && sampled[2][1] > 110);
		// slimming squeezes sideways only, the cheeks less strongly
		assertTrue(sampled[3][0] > sampled[4][0] && sampled[4][0] > 120);
		// At offset (10, 5), t is about 0.28. SexyFilter reads (57, 54), lips (58, 54), nose (62,
		// 56), fit (62, 55) and cheek (61, 55), and the sideways-only warps keep row 55, hence
		// green 110.
		assertEquals(110, sampled[3][1]);
		assertEquals(110, sampled[4][1]);
	}

	@Test
	public void setBoundsMapsALetterboxedPictureToBitmapPixels() {
		// a 200x100 bitmap fitted into a 400x300 view centred in a 500x400 frame: scale 2, shown at (50, 100)
		CropOverlay box = new CropOverlay(RuntimeEnvironment.getApplication(), 50, 100, 400, 200);
		box.setBounds(500, 400, 400, 300, 200, 100);
		// Crop corners (50, 100) and (450, 300) map to (0, 0) and (200, 100), the whole picture.
		assertEquals(new Rect(0, 0, 200, 100), box.getBitmapBox());
		CircleOverlay circle = new CircleOverlay(RuntimeEnvironment.getApplication(), 150, 160, 40);
		circle.setBounds(500, 400, 400, 300, 200, 100);
		// (150 - 50) / 2, (160 - 100) / 2 and 40 / 2.
		assertEquals("50,30,20", circle.getBitmapX() + "," + circle.getBitmapY() + "," + circle.getBitmapRadius());
	}

	@Test
	public void stackKeepsOnlyTheNewestUpToItsCapacity() {
		BoundedStack<String> stack = new BoundedStack<String>(new String[2]);
		stack.push("a");
		stack.push("b");
		stack.push("c");
		// Pushing c onto the full stack of two drops a.
		assertEquals("c", stack.peek());
		assertEquals("c", stack.pop());
		assertEquals("b", stack.pop());
		assertTrue(stack.isEmpty());
	}

	private static int[] filter(int id, int[] pixels, int w) {
		FilterTool tool = new FilterTool(ImageUtils.bitmap(pixels, w, pixels.length / w));
		tool.setFilterId(id);
		// Null bitmap and view are enough, because FilterTool reads only its source.
		return ImageUtils.pixels(tool.apply(null, null));
	}

	@Test
	public void colourFiltersDoWhatTheyAreNamed() {
		int grey = Color.rgb(100, 100, 100), light = Color.rgb(150, 150, 150);
		int[] flat = new int[25], dot = new int[25];
		java.util.Arrays.fill(flat, grey);
		java.util.Arrays.fill(dot, grey);
		// Index 12 is the centre of the 5x5 picture.
		dot[12] = light;
		// Aged: sepia, red over green over blue
		int aged = filter(10, flat, 5)[0];
		assertTrue(Color.red(aged) > Color.green(aged) && Color.green(aged) > Color.blue(aged));
		// Sharp: the light dot gets lighter and its neighbours darker, flat parts stay
		int[] sharp = filter(11, dot, 5);
		// Pixel 7, just above the dot, gives 5 * 100 - 3 * 100 - 150 = 50, while the dot gives
		// 350, clamped to 255.
		assertTrue(Color.red(sharp[12]) > 150 && Color.red(sharp[7]) < 100);
		// A corner repeats itself for its missing neighbours, so a flat area comes out unchanged.
		assertEquals(grey, sharp[0]);
		// Lomo: the centre kept, the corners darker
		int[] lomo = filter(13, flat, 5);
		assertEquals(grey, lomo[12]);
		// The corner keeps 40% of 100, that is 40.
		assertTrue(Color.red(lomo[0]) < 50);
		// HDR: each channel stretched to the full range
		int[] hdr = filter(14, dot, 5);
		assertEquals(Color.BLACK, hdr[0]);
		// Low 100 and high 150 stretch grey to -25.6 and the dot to 280.4 before clamping.
		assertEquals(Color.WHITE, hdr[12]);
		// BlueNight: darker and blue
		int night = filter(19, flat, 5)[0];
		// Grey 100 becomes 40, 50 and 130.
		assertTrue(Color.red(night) < 100 && Color.blue(night) > Color.red(night));
		// an unknown id copies
		assertEquals(grey, filter(0, flat, 5)[3]);
	}
}
