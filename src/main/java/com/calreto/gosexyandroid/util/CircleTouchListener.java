/*
 * Finds the overlay by its child position in the frame, so the frame must keep that order, and
 * returns false to leave events unconsumed when another tool's overlay sits there. With two or
 * more fingers only the first two count: fingers 100 pixels apart give a radius of 50.
 */
package com.calreto.gosexyandroid.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calreto.filter.CircleOverlay;

/**
 * The editor frame's touch listener: when the overlay at index 2 is a CircleOverlay, one finger
 * moves the circle's centre to it and two fingers set its radius to half their distance.
 */
public class CircleTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View overlay = ((ViewGroup) v).getChildAt(2);
		if (!(overlay instanceof CircleOverlay))
			return false;
		CircleOverlay circle = (CircleOverlay) overlay;
		if (event.getPointerCount() > 1)
			circle.setRadius((float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / 2);
		else
			circle.moveTo(event.getX(), event.getY());
		return true;
	}
}
