/*
 * Counts taps that land within a slop radius and reports a single, double or triple tap to an
 * OnTapListener. Each ACTION_DOWN restarts a CountDownTimer that lasts the system double-tap
 * timeout. A tap inside the square around the sequence's first tap adds to the count; a tap
 * outside reports the pending count and starts a new sequence. When the timer finishes with no new
 * tap, the pending count is reported and the state is cleared. Counts are capped at three: a
 * fourth tap reports a triple and starts a new count at one.
 */
package com.garvatro.citibike.interfaces;

import android.content.Context;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TapDetector implements View.OnTouchListener {
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	/**
	 * Square of side 2*mRadius centered on the first tap of the pending sequence; later taps in
	 * the same sequence do not move it, and it is null when no sequence is pending.
	 */
	private RectF mLastTapArea;
	private int mLastTapCount = 0;
	private float mRadius;
    private OnTapListener mListener;

	/**
	 * The duration and the tick interval are both the double-tap timeout; only onFinish does any
	 * work.
	 */
	private TapCounter mTapCounter = new TapCounter(
			TapDetector.DOUBLE_TAP_TIMEOUT, TapDetector.DOUBLE_TAP_TIMEOUT);

	public TapDetector(Context context, OnTapListener listener) {
        mListener = listener;
		init(context);
	}

	private void init(Context context) {
		// Checked here because addPoint calls the listener with no null check.
		if (mListener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mRadius = configuration.getScaledDoubleTapSlop();
	}

	class TapCounter extends CountDownTimer {
		public TapCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Ignore repeated occurrences
			if (mLastTapArea == null) {
				return;
			}
			if (mLastTapCount > 0) {
				addPoint(
						mLastTapArea.centerX(),
						mLastTapArea.centerY(),
						mLastTapCount);
			}
			mLastTapCount = 0;
			mLastTapArea = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		public void resetCounter() {
			// Calling start again pushes the finish deadline out to a full timeout from now, so a
			// sequence ends only after a quiet gap.
			start();
		}
	}

	void addPoint(float x, float y, int count) {
		// onTouchEvent keeps counts between 1 and 3; any other count reports nothing.
		switch (count) {
			case 1: mListener.onSingleTap(); break;
			case 2: mListener.onDoubleTap(); break;
			case 3: mListener.onTripleTap(); break;
		}
	}

    public interface OnTapListener {
        public boolean onSingleTap();
        public boolean onDoubleTap();
        public boolean onTripleTap();
    }

	public boolean onTouch(View v, MotionEvent event) {
		return onTouchEvent(event);
	}


	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mTapCounter.resetCounter();

				float x = event.getX();
				float y = event.getY();

				if (mLastTapArea != null) {
					if (mLastTapArea.contains(x, y)) {
						// Example: taps at (100,100) and then (105,102), both inside the radius,
						// give a count of 2; once the timeout passes, onFinish calls onDoubleTap.
						if (mLastTapCount < 3) {
							mLastTapCount++;
						} else {
							// Three is the limit: quadruple tap will be registered as three tap
							// followed by a single tap, etc.
							addPoint(
									mLastTapArea.centerX(),
									mLastTapArea.centerY(),
									mLastTapCount);
							mLastTapCount = 1;
						}
						return true;
					} else {
						// A tap outside the area ends the previous sequence at once, and the new
						// tap is re-centered as count 1.
						addPoint(
								mLastTapArea.centerX(),
								mLastTapArea.centerY(),
								mLastTapCount);
						mLastTapCount = 1;
						mLastTapArea = new RectF(
								x - mRadius,
								y - mRadius,
								x + mRadius,
								y + mRadius
						);
						return true;
					}
				} else {
					mLastTapCount = 1;
					mLastTapArea = new RectF(
							x - mRadius,
							y - mRadius,
							x + mRadius,
							y + mRadius
					);
					return true;
				}
			}

			// Only ACTION_DOWN is consumed; up, move and all other actions return false.
			default: {
				return false;
			}
		}
	}
}
