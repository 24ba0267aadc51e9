/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (see OnMapReadyCallback): the asset a
 * marker's icon comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * Public only in this stub; the SDK's descriptor is opaque and exposes no asset name.
     */
    public final String assetName;

    BitmapDescriptor(String assetName) {
        this.assetName = assetName;
    }
}
