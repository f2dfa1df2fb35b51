/*
 * Sideways-only shrink at strength 0.15, half that of GoFitTool.
 */
package com.calreto.filter;

import com.calreto.gosexyandroid.R;

/**
 * Slims the cheeks under the circle, less strongly than GoFitTool.
 */
public class GoCheekTool extends SexyFilter {
	public GoCheekTool() {
		super(-0.15f, false, R.drawable.help_gocheek);
	}
}
