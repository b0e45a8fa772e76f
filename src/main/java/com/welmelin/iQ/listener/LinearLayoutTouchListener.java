/*
 * Turns one press and release on a view into a swipe direction and, for horizontal swipes,
 * rearranges three side-by-side panels in the owning activity. onTouch stores the press at
 * ACTION_DOWN and compares it with the release at ACTION_UP, so both must arrive in that order.
 * Vertical swipes are only logged.
 */
package com.welmelin.iQ.listener;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welmelin.iQ.R;

public class LinearLayoutTouchListener implements View.OnTouchListener {

    private Activity activity;
    static final String logTag = "ActivitySwipeDetector";
    /**
     * The press position persists between onTouch calls; the up values are overwritten at each
     * release.
     */
    private float downX, downY, upX, upY;
    /**
     * Pixels in the view's coordinates; the tests are strictly greater, so a move of exactly 50 is
     * not a swipe.
     */
    static final int MIN_DISTANCE = 50;

    public LinearLayoutTouchListener(Activity mainActivity) {
        activity = mainActivity;
    }

    /**
     * The panels are looked up on every call, so the activity's current layout must hold ll_left,
     * ll_img and ll_3 as LinearLayouts.
     */
    public void onRightToLeftSwipe(){
        Log.i(logTag, "RightToLeftSwipe!");

        // Show the right panel, or hide the left one if both are shown:
        final LinearLayout ll_left = (LinearLayout) activity.findViewById(R.id.ll_left);
        final LinearLayout ll_img = (LinearLayout) activity.findViewById(R.id.ll_img);
        final LinearLayout ll_right = (LinearLayout) activity.findViewById(R.id.ll_3);
        if (ll_right.getVisibility() != View.VISIBLE){
            // Width 0 with equal weights splits the row into thirds; a GONE left panel takes no
            // space, so the other two get half each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            ll_left.setLayoutParams(lp);
            ll_right.setLayoutParams(lp);
            ll_img.setLayoutParams(lp);
            ll_right.setVisibility(View.VISIBLE);
        } else {
            if (ll_left.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
                // With the left panel gone, two panels at 1.5 each still split the row in halves.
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
                // Returning false leaves the press to the view's own handling; ACTION_UP reaches
                // this listener only if the view consumes the press.
                return false;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Example: press at x=300, release at x=200 gives deltaX=100, over 50 and
                // positive, so onRightToLeftSwipe runs.
                float deltaX = downX - upX;
                // Horizontal is tested first, so a diagonal move such as deltaX=-80, deltaY=-120
                // counts as left-to-right.
                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                    if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }


                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) { this.onTopToBottomSwipe(); return false; }
                    // A vertical swipe is reported as not consumed, unlike a horizontal one.
                    if(deltaY > 0) { this.onBottomToTopSwipe(); return false; }
                }
                else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                }


                // Reached only when both deltas are at most 50, since a delta past the limit is
                // never zero.
                return false;
            }
        }
        // ACTION_MOVE, ACTION_CANCEL and any other action are ignored.
        return false;
    }
}
