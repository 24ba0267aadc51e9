/*
 * Stand-in for the Google Maps SDK's UiSettings (see OnMapReadyCallback): the stand-in has no
 * gestures to turn on or off.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
