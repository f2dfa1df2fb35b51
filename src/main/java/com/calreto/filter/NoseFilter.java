package com.calreto.filter;

import com.calreto.gosexyandroid.R;

/**
 * Shrinks the picture under the circle toward its centre.
 */
public class NoseFilter extends SexyFilter {
	public NoseFilter() {
		super(-0.4f, true, R.drawable.help_gonose);
	}
}
