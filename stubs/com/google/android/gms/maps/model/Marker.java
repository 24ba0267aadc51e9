/*
 * Stand-in for the Google Maps SDK's Marker (see OnMapReadyCallback).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** Builds the info window through the map's adapter, as the map would show it. */
    public void showInfoWindow() {
        if (map.getInfoWindowAdapter() != null && map.getInfoWindowAdapter().getInfoWindow(this) == null) {
            map.getInfoWindowAdapter().getInfoContents(this);
        }
    }
}
