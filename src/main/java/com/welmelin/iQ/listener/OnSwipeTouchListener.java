/*
 * Feeds every touch event of a view into a GestureDetector. Its fling callback turns long, fast,
 * mostly horizontal flings into onSwipeRight or onSwipeLeft calls. Subclasses override those two
 * empty hooks, and short, slow or mostly vertical flings go unreported.
 */
package com.welmelin.iQ.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports sideways flings on a view. onTouch returns false, so the view still scrolls and
 * takes clicks itself.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distances are in pixels and velocities in pixels per second. A fling from x 10 to x 310 in
     * 300 ms moves 300 px at about 1000 px/s and counts, while a 5 px nudge does not.
     */
    private static final float SWIPE_MIN_DISTANCE = 100;
    private static final float SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null when the detector did not see the gesture's start, and
                // such a fling is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Only mostly horizontal flings count.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    if (diffX > 0) {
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
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
