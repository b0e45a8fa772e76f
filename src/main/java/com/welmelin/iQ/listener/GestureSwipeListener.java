package com.welmelin.iQ.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public static String currentGestureDetected;
    public static float scrollEndX = 0;
    public static float scrollStartX = 0;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean swipeOccurred = false;
        try {
            currentGestureDetected = "onScroll";
            currentGestureDetected += " distanceX:" + distanceX + "distanceY:" + distanceY;
            currentGestureDetected += "\n------\nStarting Coordinate:(" + e1.getX() + "," + e1.getY() + ")";
            currentGestureDetected += "\nEnd Coordinate:(" + e2.getX() + "," + e2.getY() + ")";
            scrollEndX = e2.getX();
            // If reading e1 or e2 throws, no swipe is judged: the coordinates are the previous
            // call's.
            scrollStartX = e1.getX();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        float SWIPE_MIN_DISTANCE = 100; // lower limit of the swipe distance in pixels



        // Only horizontal travel counts and vertical distance is ignored. Start 40, end 150 gives
        // 110, which is over 100, so it is a swipe. Exactly 100 is not.
        if (scrollEndX > scrollStartX) {
            // left to right
            if (scrollEndX - scrollStartX > SWIPE_MIN_DISTANCE) {
                swipeOccurred = true;

            }
        } else if (scrollEndX < scrollStartX) {
            // right to left
            if (scrollStartX - scrollEndX > SWIPE_MIN_DISTANCE) {
                swipeOccurred = true;
            }
        }




        // A scroll is marked consumed only once it passes the threshold.
        return swipeOccurred;
    }
}
