/*
 * Feeds each touch event to a GestureDetector and turns a mostly horizontal fling, longer than 100
 * px and faster than 100 px/s, into onSwipeRight or onSwipeLeft, the two empty hooks that
 * subclasses override. onTouch returns the detector's result, so the view consumes only the events
 * the detector claims.
 */
package com.galmerio.otaking;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling into onSwipeRight or onSwipeLeft, which the question screens override
 * to move to the neighbouring level.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture, or the detector never sees the fling that follows.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null, and without it no distance can be measured, so the
                // fling is left unhandled.
                if (e1 == null) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // Example: dx = -150, dy = 40 at 300 px/s is more horizontal than vertical, past
                // both thresholds, and negative, so it calls onSwipeLeft.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
