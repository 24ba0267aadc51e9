/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (see OnMapReadyCallback).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(assetName);
    }
}
