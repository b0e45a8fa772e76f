/*
 * Records the latest scroll that a GestureDetector reports into static fields shared by every
 * instance: a text description of the step distances and both events, plus the start and end x
 * positions.
 */
package com.welmelin.iQ.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public static String currentGestureDetected;
    public static float scrollEndX = 0;
    public static float scrollStartX = 0;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            currentGestureDetected = "onScroll";
            currentGestureDetected += " distanceX:" + distanceX + "distanceY:" + distanceY;
            currentGestureDetected += "\n------\nStarting Coordinate:(" + e1.getX() + "," + e1.getY() + ")";
            currentGestureDetected += "\nEnd Coordinate:(" + e2.getX() + "," + e2.getY() + ")";
            // e1 is the gesture's first down event, so these two values span the whole scroll so
            // far, not just this step.
            scrollEndX = e2.getX();
            scrollStartX = e1.getX();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Every scroll is reported as consumed, unless reading its events threw.
        return true;
    }
}
