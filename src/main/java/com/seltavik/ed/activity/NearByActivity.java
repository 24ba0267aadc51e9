/*
 * Reads the term's name, position and chosen categories from the intent extras. It asks
 * ReviewDatabase for terms inside a square reaching 0.09 degrees each way from that position, then
 * lists their names in title case. The extras term_name, term_lat_lng and
 * intent_selected_category_list are all read without a check.
 */
package com.seltavik.ed.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;
import model.Category;
import model.CategoryItem;

/**
 * The terms of the selected categories near a term (within about 10 km).
 */
public class NearByActivity extends BaseActivity {
    /**
     * Half the side of the search square, in degrees. 0.09 degrees of latitude is about 10 km,
     * while a degree of longitude gets shorter towards the poles.
     */
    private static final double SPAN_DEGREES = 0.09;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        setupToolbar(true, findViewById(R.id.custom_toolbar));
        Bundle extras = getIntent().getExtras();
        setToolbarTitle(getString(R.string.nearby_title, FirebaseSyncHelper.toTitleCase(extras.getString("term_name"))));
        LatLng centre = extras.getParcelable("term_lat_lng");
        ArrayList<Category> categories = extras.getParcelableArrayList("intent_selected_category_list");

        ArrayList<String> names = new ArrayList<>();
        // The bounds go in as north, south, east, west, cast to float. A centre at latitude 48.86
        // gives 48.95 to 48.77.
        for (CategoryItem term : ReviewDatabase.getInstance().getNearbyTerms(categories,
                (float) (centre.latitude + SPAN_DEGREES), (float) (centre.latitude - SPAN_DEGREES),
                (float) (centre.longitude + SPAN_DEGREES), (float) (centre.longitude - SPAN_DEGREES))) {
            names.add(FirebaseSyncHelper.toTitleCase(term.getName()));
        }
        ((ListView) findViewById(R.id.nearby_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
