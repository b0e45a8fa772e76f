// Stand-in for Google Play services' maps API: told when a map is ready (stubs/, see README).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
