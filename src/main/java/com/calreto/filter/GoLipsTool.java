/*
 * Radial enlargement at strength 0.3, against SexyFilter's default of 0.5.
 */
package com.calreto.filter;

import com.calreto.gosexyandroid.R;

/**
 * Enlarges the lips under the circle, less strongly than SexyFilter.
 */
public class GoLipsTool extends SexyFilter {
	public GoLipsTool() {
		super(0.3f, true, R.drawable.help_golips);
	}
}
