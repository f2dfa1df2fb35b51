/*
 * Sideways-only shrink at strength 0.3: each row keeps its height and only x moves.
 */
package com.calreto.filter;

import com.calreto.gosexyandroid.R;

/**
 * Slims the picture under the circle toward its vertical centre line.
 */
public class GoFitTool extends SexyFilter {
	public GoFitTool() {
		super(-0.3f, false, R.drawable.help_gofit);
	}
}
