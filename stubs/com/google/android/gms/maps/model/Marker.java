/*
 * Stand-in for the Google Maps SDK's Marker (see OnMapReadyCallback).
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;
    private View infoWindow;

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
        infoWindow = null;
        if (map.getInfoWindowAdapter() != null) {
            infoWindow = map.getInfoWindowAdapter().getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = map.getInfoWindowAdapter().getInfoContents(this);
            }
        }
    }

    /** The info window last shown, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }
}
