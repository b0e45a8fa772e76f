/*
 * Detects a swipe from the press and release positions of one touch gesture and, for horizontal
 * swipes, shows or hides the side panels of the owning activity's three-panel row. onTouch claims
 * every ACTION_DOWN, storing its position, so the view keeps getting that gesture's later events,
 * and compares the stored press with the release. Vertical swipes are logged and reported as
 * consumed.
 */
package com.welmelin.iQ.listener;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welmelin.iQ.R;

public class RelativeLayoutTouchListener implements View.OnTouchListener {

    private Activity activity;
    static final String logTag = "ActivitySwipeDetector";
    /**
     * Kept between calls: ACTION_DOWN writes the press, ACTION_UP reads it.
     */
    private float downX, downY, upX, upY;
    /**
     * Pixels; a delta must be strictly greater, so exactly 50 is not a swipe.
     */
    static final int MIN_DISTANCE = 50;

    public RelativeLayoutTouchListener(Activity mainActivity) {
        activity = mainActivity;
    }

    /**
     * A release left of the press lands here: it shows the right panel, or hides the left one when
     * both show.
     */
    public void onRightToLeftSwipe(){
        Log.i(logTag, "RightToLeftSwipe!");

        final LinearLayout ll_left = (LinearLayout) activity.findViewById(R.id.ll_left);
        final LinearLayout ll_img = (LinearLayout) activity.findViewById(R.id.ll_img);
        final LinearLayout ll_right = (LinearLayout) activity.findViewById(R.id.ll_3);
        // INVISIBLE counts the same as GONE here; the reveal resets all three weights to 1, giving
        // equal thirds, or halves while the left panel is GONE.
        if (ll_right.getVisibility() != View.VISIBLE){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            ll_left.setLayoutParams(lp);
            ll_right.setLayoutParams(lp);
            ll_img.setLayoutParams(lp);
            ll_right.setVisibility(View.VISIBLE);
        } else {
            // If only the right panel is showing, nothing changes.
            if (ll_left.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                // With the left panel gone, the two remaining panels at 1.5 each split the row in
                // halves.
                lp.weight = 1.5f;
                ll_right.setLayoutParams(lp);
                ll_img.setLayoutParams(lp);
                ll_left.setVisibility(View.GONE);
            }
        }
    }

    public void onLeftToRightSwipe(){
        Log.i(logTag, "LeftToRightSwipe!");

        // Show the left panel, or hide the right one if both are shown:
        final LinearLayout ll_left = (LinearLayout) activity.findViewById(R.id.ll_left);
        final LinearLayout ll_img = (LinearLayout) activity.findViewById(R.id.ll_img);
        final LinearLayout ll_right = (LinearLayout) activity.findViewById(R.id.ll_3);
        if (ll_left.getVisibility() != View.VISIBLE){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            ll_left.setLayoutParams(lp);
            ll_right.setLayoutParams(lp);
            ll_img.setLayoutParams(lp);
            ll_left.setVisibility(View.VISIBLE);
        } else {
            if (ll_right.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                lp.weight = 1.5f;
                ll_left.setLayoutParams(lp);
                ll_img.setLayoutParams(lp);
                ll_right.setVisibility(View.GONE);
            }
        }
    }

    public void onTopToBottomSwipe(){
        Log.i(logTag, "onTopToBottomSwipe!");
    }

    public void onBottomToTopSwipe(){
        Log.i(logTag, "onBottomToTopSwipe!");
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so ACTION_UP is delivered to this listener.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                float deltaX = downX - upX;
                // Example: press at y=400, release at y=250 gives deltaY=150; with deltaX within
                // 50, onBottomToTopSwipe runs.
                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                    // Horizontal wins on a diagonal move: deltaX=90 with deltaY=200 calls
                    // onRightToLeftSwipe.
                    if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }


                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                    // Unlike the other listener, a vertical swipe is reported as consumed.
                    if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                    return false; // We don't consume the event
                }


                return false;
            }
        }
        // ACTION_MOVE, ACTION_CANCEL and other actions fall through unconsumed.
        return false;
    }
}
