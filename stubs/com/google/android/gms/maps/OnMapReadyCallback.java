/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), a map renderer that
 * is not served and not rebuilt here: the map draws nothing, but keeps the markers and camera the
 * code gives it and calls the code's listeners.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
