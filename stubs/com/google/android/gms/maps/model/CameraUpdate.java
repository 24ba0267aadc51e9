/*
 * Stand-in for the Google Maps SDK's CameraUpdate (see OnMapReadyCallback): where the camera
 * looks and how near.
 */
package com.google.android.gms.maps.model;

public final class CameraUpdate {
    /**
     * These public fields exist only in the stub; the SDK's CameraUpdate is opaque.
     */
    public final LatLng target;
    public final float zoom;

    public CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
