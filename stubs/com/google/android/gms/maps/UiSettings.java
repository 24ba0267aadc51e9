/*
 * Stand-in for the Google Maps SDK's UiSettings (see OnMapReadyCallback).
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean scrollGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
