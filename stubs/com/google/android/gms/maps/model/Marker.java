// Stand-in for Google Play services' maps API: a marker; its map shows and hides its info window (stubs/, see README).
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final LatLng position;

    protected Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();

    public abstract void remove();
}
