/*
 * The contract every editing tool meets: a bitmap and its overlay go in, and a new or unchanged
 * bitmap comes out.
 */
package com.calreto.filter;

import android.graphics.Bitmap;

import magick.MagickException;

/**
 * An editor tool. apply returns the edited bitmap, reading the tool's shape from its overlay view.
 */
public interface Filter {
	Bitmap apply(Bitmap bitmap, GuideView view) throws MagickException;

	/** The help picture's drawable id, 0 for a tool without one. */
	int getIconResId();
}
