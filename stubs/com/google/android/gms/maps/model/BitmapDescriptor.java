// Stand-in for Google Play services' maps API: a marker icon (stubs/, see README).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
