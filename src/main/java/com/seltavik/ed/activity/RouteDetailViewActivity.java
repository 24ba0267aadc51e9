/*
 * Shows the term's name in title case, both as the toolbar title and in the body. It loads the
 * term's image from the folder formed by AppConstants.imageBaseUrl followed by the
 * imageSaveLocationPart string.
 */
package com.seltavik.ed.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ed.historic.landmarks.R;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;

/**
 * A route: the term it is opened with (term_name, and term_image when given).
 */
public class RouteDetailViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        setupToolbar(true, findViewById(R.id.custom_toolbar));
        Bundle extras = getIntent().getExtras();
        String name = FirebaseSyncHelper.toTitleCase(extras.getString("term_name"));
        setToolbarTitle(name);
        ((TextView) findViewById(R.id.route_name)).setText(name);
        String image = extras.getString("term_image");
        // Both the bare image name and the full local path are passed. For "fort.jpg" the path
        // ends in imageSaveLocationPart followed by "fort.jpg".
        loadImage(this, findViewById(R.id.route_image), image,
                AppConstants.imageBaseUrl + getString(R.string.imageSaveLocationPart) + image, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
