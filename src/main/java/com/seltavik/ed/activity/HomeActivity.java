/*
 * Sets up the home screen once per creation. It saves the display size in dp to the shared
 * preferences and adds the flyer fragment only on a first start. It also turns each category from
 * ReviewDatabase into a card in a two-column grid. After that, the options menu sends the user to
 * the search, the reviews screen, or one of the two bottom sheets.
 */
package com.seltavik.ed.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;

import app.adapter.CategoryCardAdapter;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;
import app.ui.fragments.FlyerFragment;
import app.ui.fragments.ShareSheet;
import app.ui.fragments.ThemeSheet;
import model.Category;
import model.CategoryItem;

/**
 * The home screen: the flyer, a card for each category (which opens the search), the search, the
 * user's reviews, and the share and theme sheets.
 */
public class HomeActivity extends BaseActivity implements ShareSheet.ShareSheetListener,
        ThemeSheet.ThemeSheetListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar(false, findViewById(R.id.custom_toolbar));
        setToolbarTitle(getString(R.string.app_name));
        // The display's size in dp, read by the list screen (term image) and the map (marker folder).
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp, with the fraction dropped: 2400 px at density 2.75
        // gives 872 dp. apply() writes in the background.
        prefsEditor.putInt("screenHeight", (int) (metrics.heightPixels / metrics.density))
                .putInt("screenWidth", (int) (metrics.widthPixels / metrics.density)).apply();
        FirebaseSyncHelper.checkSdCard(this);

        // On recreation, for example after rotation, the fragment manager restores the flyer
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The flyer learns the orientation only when it is first added.
            args.putBoolean("bundle_is_landscape",
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            FlyerFragment flyer = new FlyerFragment();
            flyer.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.flyer_container, flyer).commit();
        }

        // Copies the name, image and count from each category, keeping the order that
        // getCategories returns.
        ArrayList<CategoryItem> cards = new ArrayList<>();
        for (Category category : ReviewDatabase.getInstance().getCategories()) {
            CategoryItem card = new CategoryItem();
            card.setName(category.getName());
            card.setImageName(category.getImage());
            card.setCount(category.getCount());
            cards.add(card);
        }
        RecyclerView list = findViewById(R.id.category_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        // Card height is a third of the screen width in pixels: a screen 1080 px wide gives 360
        // px.
        int cardHeight = getResources().getDisplayMetrics().widthPixels / 3;
        // Every card opens the same search screen with no extras, whatever its position.
        list.setAdapter(new CategoryCardAdapter(cards, this,
                (view, position) -> startActivity(new Intent(this, GlobalSearchNew.class)), cardHeight, false, true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, GlobalSearchNew.class));
            return true;
        } else if (item.getItemId() == R.id.action_reviews) {
            startActivity(new Intent(this, UserActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            new ShareSheet().show(getSupportFragmentManager(), "share");
            return true;
        } else if (item.getItemId() == R.id.action_theme) {
            new ThemeSheet().show(getSupportFragmentManager(), "theme");
            return true;
        }
        // Any other item, including ids this menu does not define, goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
