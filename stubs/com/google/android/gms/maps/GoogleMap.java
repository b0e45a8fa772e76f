// Stand-in for Google Play services' maps API: a plain web-mercator map view without tiles; taps and long presses report the LatLng under the finger, a tap on a marker's point shows its info window (stubs/, see README).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    final FrameLayout view;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private Marker infoMarker;
    private View infoWindow;
    private final List<Marker> markers = new ArrayList<Marker>();

    GoogleMap(Context context) {
        final GestureDetector detector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // As on the real map, a tap on a marker centres it and shows its info window.
                        for (int i = markers.size() - 1; i >= 0; i--) {
                            double[] p = toScreen(markers.get(i).getPosition());
                            if (Math.hypot(p[0] - e.getX(), p[1] - e.getY()) < 24 * view.getResources().getDisplayMetrics().density) {
                                moveCamera(CameraUpdateFactory.newLatLng(markers.get(i).getPosition()));
                                markers.get(i).showInfoWindow();
                                return true;
                            }
                        }
                        if (onMapClickListener != null) {
                            onMapClickListener.onMapClick(fromScreen(e.getX(), e.getY()));
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (onMapLongClickListener != null) {
                            onMapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
                        }
                    }
                });
        view = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // A touch on the info window is not a touch on the map.
                if (infoWindow != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Rect r = new Rect();
                    infoWindow.getHitRect(r);
                    if (r.contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                }
                return detector.onTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (infoWindow != null) {
                    // The info window stands centred above its marker's point.
                    double[] p = toScreen(infoMarker.getPosition());
                    int w = infoWindow.getMeasuredWidth();
                    int x = (int) Math.round(p[0]) - w / 2;
                    int y = (int) Math.round(p[1]);
                    infoWindow.layout(x, y - infoWindow.getMeasuredHeight(), x + w, y);
                }
            }
        };
        view.setBackgroundColor(0xFFE8E6DF);
    }

    private double size() {
        return 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double worldY(LatLng latLng) {
        double lat = Math.toRadians(latLng.latitude);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    LatLng fromScreen(float x, float y) {
        double size = size();
        double wx = worldX(camera.target) + (x - view.getWidth() / 2.0) / size;
        double wy = worldY(camera.target) + (y - view.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    double[] toScreen(LatLng latLng) {
        double size = size();
        return new double[]{view.getWidth() / 2.0 + (worldX(latLng) - worldX(camera.target)) * size,
                view.getHeight() / 2.0 + (worldY(latLng) - worldY(camera.target)) * size};
    }

    /**
     * The type is ignored; with no tiles, every map type looks the same here.
     */
    public void setMapType(int type) {
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition.Builder()
                .target(update.target != null ? update.target : camera.target)
                .zoom(Float.isNaN(update.zoom) ? camera.zoom : update.zoom)
                .build();
        view.requestLayout();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition()) {
            @Override
            public void showInfoWindow() {
                View v = null;
                // With no adapter, or when both adapter calls give null, no window is shown here;
                // the real map falls back to its default window with the marker's title.
                if (infoWindowAdapter != null) {
                    v = infoWindowAdapter.getInfoWindow(this);
                    if (v == null) {
                        v = infoWindowAdapter.getInfoContents(this);
                    }
                }
                if (v != infoWindow) {
                    closeInfoWindow();
                    if (v != null) {
                        if (v.getParent() != null) {
                            ((ViewGroup) v.getParent()).removeView(v);
                        }
                        // The window joins the layout as a live view that takes touches and
                        // redraws; the real map draws it as a still image, so its buttons and
                        // later changes have no effect there.
                        view.addView(v, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                infoWindow = v;
                infoMarker = v != null ? this : null;
                view.requestLayout();
            }

            @Override
            public void hideInfoWindow() {
                if (isInfoWindowShown()) {
                    closeInfoWindow();
                }
            }

            @Override
            public boolean isInfoWindowShown() {
                return infoMarker == this;
            }

            @Override
            public void remove() {
                hideInfoWindow();
                markers.remove(this);
            }
        };
        markers.add(marker);
        return marker;
    }

    /** Markers are not drawn: clearing the map forgets them and closes the info window. */
    public void clear() {
        markers.clear();
        closeInfoWindow();
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoMarker = null;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * The source is ignored: unlike the real map, this stub never calls activate or deactivate on
     * it, so no my-location point appears.
     */
    public void setLocationSource(LocationSource source) {
    }
}
