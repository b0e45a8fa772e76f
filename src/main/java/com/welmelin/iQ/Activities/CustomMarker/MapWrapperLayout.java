package com.welmelin.iQ.Activities.CustomMarker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and hands touches that land on the shown info window to that window, so its
 * buttons can be pressed.
 */
public class MapWrapperLayout extends RelativeLayout {

    private Marker marker;
    private View infoWindow;
    private boolean routing;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The info window is a real view over the map, so its own position is used and neither
     * the map nor the offset is needed.
     */
    public void init(GoogleMap map, int bottomOffsetPixels) {
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (marker != null && marker.isInfoWindowShown() && infoWindow != null) {
            int[] own = new int[2];
            int[] window = new int[2];
            getLocationOnScreen(own);
            infoWindow.getLocationOnScreen(window);
            MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(own[0] - window[0], own[1] - window[1]);
            boolean down = ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            if (down) {
                // A gesture goes to the window only when it starts on it.
                routing = copy.getX() >= 0 && copy.getX() <= infoWindow.getWidth()
                        && copy.getY() >= 0 && copy.getY() <= infoWindow.getHeight();
            }
            boolean handled = routing && infoWindow.dispatchTouchEvent(copy);
            if (down) {
                routing = handled;
            }
            copy.recycle();
            if (handled) {
                return true;
            }
        } else {
            routing = false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
