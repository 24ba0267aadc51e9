/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory (see OnMapReadyCallback).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
