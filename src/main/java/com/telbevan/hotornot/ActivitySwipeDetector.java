/*
 * Turns horizontal touch gestures on the rating photo into calls on RateImagesView: while the
 * finger moves, the photo is dragged by its offset from the touch-down point, and on release the
 * distance decides what happens next.
 */
package com.telbevan.hotornot;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the photo to rate with the finger; a swipe past MIN_DISTANCE shows the next photo,
 * a shorter one puts the photo back.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 100;
	private RateImagesView activity;
	private float downX;

	public ActivitySwipeDetector(RateImagesView activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			activity.moveImage(event.getX() - downX);
			return true;
		case MotionEvent.ACTION_UP:
			// Only the size of the offset counts, not its direction. For example, down at x=50 and
			// up at x=180 gives 130, which is over 100, so the next photo loads; up at x=120 gives
			// 70, so the photo is reset.
			if (Math.abs(event.getX() - downX) > MIN_DISTANCE) {
				activity.getNextImage();
			} else {
				activity.resetImage();
			}
			return true;
		}
		return false;
	}
}
