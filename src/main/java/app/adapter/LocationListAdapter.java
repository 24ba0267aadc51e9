/*
 * Shows the terms found at one map coordinate in the platform's one-line list layout. Each row is
 * the term's title-cased name followed by its city.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.FirebaseSyncHelper;
import model.CategoryItem;

/**
 * The terms at one map location, for the user to pick one: each name with its city.
 */
public class LocationListAdapter extends BaseAdapter {
    private final ArrayList<CategoryItem> locations;
    private final LayoutInflater inflater;

    public LocationListAdapter(Context context, ArrayList<CategoryItem> locations, String termName, String markerFolder) {
        this.locations = locations;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the terms themselves, so a picked row's id is its term id.
        return locations.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        CategoryItem location = locations.get(position);
        // A null city adds nothing; name "fort" with city "Agra" reads "Fort - Agra".
        String city = location.getCity() == null ? "" : " - " + location.getCity();
        ((TextView) row.findViewById(android.R.id.text1)).setText(FirebaseSyncHelper.toTitleCase(location.getName()) + city);
        return row;
    }
}
