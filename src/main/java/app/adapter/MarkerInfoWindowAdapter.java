/*
 * Gives the map an info window body built in code from the marker's title.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker's info window: its title, in the map's default frame.
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null here makes the map draw its default frame and ask getInfoContents for the
        // inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView title = new TextView(context);
        // The padding is in raw pixels, not dp, so it looks smaller on dense screens.
        title.setPadding(8, 8, 8, 8);
        title.setText(marker.getTitle());
        return title;
    }
}
