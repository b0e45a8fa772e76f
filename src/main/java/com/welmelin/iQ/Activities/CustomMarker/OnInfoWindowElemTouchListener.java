/*
 * Turns raw touches on a button inside an info window into a confirmed click. A flag tracks the
 * press, so dragging out of the button or a cancel undoes it.
 */
package com.welmelin.iQ.Activities.CustomMarker;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a marker's info window. A press shows the pressed
 * background; a release inside the button restores it, redraws the info window and then calls
 * onClickConfirmed. Null backgrounds leave the button's background alone.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler();
    private Marker marker;
    /**
     * True from a DOWN inside the view until endPress runs; endPress does nothing while it is
     * false.
     */
    private boolean pressed;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are taken as local to view. On a 100x40 button, a touch at (50, 20) is
        // inside and one at (120, 20) is not; the edges count as inside.
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    pressed = true;
                    setBackground(bgDrawablePressed);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds ends the press for good. Moving back in does not restore it,
                // so the later UP finds pressed false and gives no click.
                if (!inside) {
                    endPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && inside) {
                    // Runs after this touch is dispatched, as redrawing may rebuild the window.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            endPress();
                            onClickConfirmed(view, marker);
                        }
                    });
                } else {
                    // An UP outside the button, or one with no press, only clears press state.
                    endPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
        }
        // Returning false lets the view's own handlers still see every event.
        return false;
    }

    private void endPress() {
        if (pressed) {
            pressed = false;
            setBackground(bgDrawableNormal);
            // Calling showInfoWindow again re-renders the window so the background change shows.
            // With no marker set, only the view itself changes.
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private void setBackground(Drawable drawable) {
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Runs on the thread that built the listener, via its handler, after the pressed look is
     * cleared. The marker passed is the last one set and may be null.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
