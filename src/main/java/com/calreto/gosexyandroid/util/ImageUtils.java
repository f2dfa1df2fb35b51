/*
 * Static helpers of two kinds: reads and writes on the app's default shared preferences, and
 * bitmap work. Pixel arrays are row-major with a stride equal to the width, so pixel (x, y) is at
 * index y * w + x, the layout every tool indexes by.
 */
package com.calreto.gosexyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's stored settings, picture loading, and the pixel arrays that the tools work on.
 */
public class ImageUtils {
	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes to storage before returning.
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static int loadInt(Context context, String key, int defaultValue) {
		return preferences(context).getInt(key, defaultValue);
	}

	public static void saveInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * Decodes the picture at uri, scaled down by a power of two so that it fits the screen, and
	 * halved once more for each count. Returns null when it can't be read.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int count) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the picture's size, which the sample size is chosen
			// from; the stream is then reopened for the real decode.
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int sample = 1;
			// A 4000x3000 picture on a 1080x1920 screen goes from 1 to 2 to 4, where 1000x750
			// fits; a count of 1 then makes the sample 8.
			while (options.outWidth / sample > screen.widthPixels || options.outHeight / sample > screen.heightPixels)
				sample *= 2;
			options.inSampleSize = sample << count;
			options.inJustDecodeBounds = false;
			// BitmapFactory gives null for data it cannot decode, the same result an unreadable
			// uri gives.
			return decode(context, uri, options);
		} catch (IOException e) {
			Log.e("ImageUtils", "cannot read " + uri, e);
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	public static int[] pixels(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	public static Bitmap bitmap(int[] pixels, int width, int height) {
		// pixels must hold at least width * height values, and the result is always ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
