/*
 * Shows one place record in a sliding detail panel over a map, with markers for nearby records of
 * the selected categories, and handles favourites, feedback, sharing, directions and ad prompts
 * around it. onCreate runs readIntentState, initBinding, setupScreenViews and setupListeners in
 * that order: the first reads extras, preferences and database rows, the second inflates the
 * layout every later step touches, the third sizes the panel, sets the title and loads the record,
 * and the last wires the buttons. The map arrives later through onMapReady, which calls setupMap
 * to draw markers, and loadEntity calls setupMap itself once the map exists, so picking another
 * record redraws. entityList.get(0) is the record on screen, nearbyList holds the drawn markers
 * and selectedCategories filters them. Counters kept in SharedPreferences decide when
 * interstitials, facts and rating prompts appear.
 */
package com.seltavik.ed.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.adapter.AdapterContract;
import app.adapter.TermDetailAdapter;
import app.adapter.LocationListAdapter;
import app.adapter.MarkerInfoWindowAdapter;

import animation.PanelSlideAnimation;
import com.firebase.ui.auth.AuthUI;
import config.AppConfig;
import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;
import databinding.MapDetailBinding;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import geo.GeoUtils;
import listener.InterstitialCallback;
import model.Category;
import model.CategoryItem;
import model.ContributionData;
import model.Fact;
import model.FactRecord;
import picker.CategoryPicker;
import picker.CategoryPickerItem;
import com.bumptech.glide.request.RequestOptions;
import app.viewmodel.ListViewModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import android.os.AsyncTask;

public class MapViewDetailActivityNew extends BaseActivity implements
        OnMapReadyCallback {

    /**
     * Created from the activity_map_detail_view layout in initBinding; every view reference in
     * this class goes through it, so nothing that touches binding may run before initBinding.
     */
    MapDetailBinding binding;

    private SharedPreferences prefs;
    private GoogleMap googleMap;
    private Bundle intentExtras;
    /**
     * termId is the record being loaded or shown; marker and location picks overwrite it before
     * calling loadEntity, and a locked pick puts the shown record's id back. screenHeight and
     * panelHeight are pixel sizes set in setupScreenViews and recomputed in
     * onConfigurationChanged, and the panel slide animations move between them.
     */
    private int termId, screenHeight, panelHeight;
    /**
     * tableName is the table from the launching intent and stays fixed; picks of other records
     * pass their own category to loadEntity instead. markerFolder is the asset folder for map
     * marker images, chosen from the stored screen width in readIntentState.
     */
    private String termName, tableName, shareText, countryName, collectionName = "places", markerFolder, imageName;
    private LatLng termLatLng;
    /**
     * entityList holds the loaded record at index 0 and every handler reads it from there;
     * nearbyList holds the records drawn by the last refreshMarkers and is what marker taps are
     * matched against; locationList holds the rows of the last Select Location dialog, indexed by
     * dialog position.
     */
    private ArrayList<CategoryItem> entityList, nearbyList, locationList;
    private ArrayList selectedMarkerList;
    /**
     * categoryList is every category from the database; selectedCategories starts as a copy of it
     * and is the marker filter that the picker edits; categoryItems holds only the categories
     * whose marker image loaded, in the same order as the picker items, so a picker position
     * indexes it directly.
     */
    private ArrayList<Category> categoryList, selectedCategories, categoryItems;
    private TermDetailAdapter expandableAdapter;
    private AdapterContract.CategoryItemClickListener itemClickListener;
    private MarkerInfoWindowAdapter markerInfoAdapter;
    private CategoryPicker categoryPicker;
    private SharedPreferences.Editor prefsEditor;
    /**
     * reviewEdited and edubankRemoved are returned to the caller in the result intent when the
     * screen finishes. loginDialogShowing is true while the sign-in choice dialog is up and stops
     * onResume from opening feedback underneath it.
     */
    private boolean reviewEdited, edubankRemoved, loginDialogShowing;
    private FirebaseFirestore firestore;
    private List pendingList;
    /**
     * Back presses counted toward an interstitial: read from the detailInterstitial preference at
     * start and written back on each plain back press.
     */
    private int detailInterstitialCount;
    private String categoryName;
    /** The toolbar title of the term on screen, or null before one is shown. */
    private String shownTitle;
    /**
     * When true, the next onResume only clears it and skips the pending-feedback check; the
     * favourite button sets it before its one-time sign-in offer, and loginAnonymously reads it to
     * decide whether to open feedback.
     */
    private boolean suppressResume = false;
    /**
     * Copied from the is_premium_ad preference in readIntentState; when true, interstitials and
     * facts are skipped.
     */
    private boolean isPremium = false;

    private boolean isFactShownFlag = false;

    /**
     * Returns the point reached by travelling distanceKm along an initial bearing in degrees
     * clockwise from north, on a sphere of radius 6371 km, using the great-circle destination
     * formula. For example, from (0, 0) with 10 km at bearing 90 the angular distance is 10 / 6371
     * = 0.00157 rad, the latitude stays 0 and the longitude becomes 0.0899 degrees.
     */
    private static LatLng offsetLatLng(LatLng from, double distanceKm,
                                       double bearingDegrees) {
        double radiusEarth = 6371;
        double distRatio = distanceKm / radiusEarth;
        double distRatioSine = Math.sin(distRatio);
        double distRatioCosine = Math.cos(distRatio);

        double startLatRad = Math.toRadians(from.latitude);
        double startLonRad = Math.toRadians(from.longitude);

        double startLatCos = Math.cos(startLatRad);
        double startLatSin = Math.sin(startLatRad);

        // asin(sin lat1 * cos d + cos lat1 * sin d * cos bearing) gives the end latitude; at
        // bearing 0 it reduces to lat1 + d, so 10 km north moves about 0.0899 degrees.
        double endLatRads = Math.asin((startLatSin * distRatioCosine)
                + (startLatCos * distRatioSine * Math.cos(Math
                .toRadians(bearingDegrees))));

        // The longitude change uses the end latitude computed above, so these two steps must stay
        // in this order.
        double endLonRads = startLonRad
                + Math.atan2(
                Math.sin(Math.toRadians(bearingDegrees)) * distRatioSine
                        * startLatCos,
                distRatioCosine - startLatSin * Math.sin(endLatRads));

        return new LatLng(Math.toDegrees(endLatRads),
                Math.toDegrees(endLonRads));
    }

    /**
     * Runs first in onCreate and fills the state later steps read: extras, preferences, the record
     * rows, its category name and the category list. The launching intent must carry extras with
     * table_name and term_id. A database open failure is printed and leaves the matching field
     * unset.
     */
    private void readIntentState() {
        isDebugMode = false;
        isLogMode = false;
        // The panel sizes computed in setupScreenViews are based on the display height in this
        // portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intentExtras = getIntent().getExtras();
        tableName = intentExtras.getString("table_name");
        termId = intentExtras.getInt("term_id");
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isPremium = prefs.getBoolean("is_premium_ad", false);

        // Needs prefs and isPremium set above; it reads the back-press counter before any back
        // press can change it, and may preload an ad.
        maybeShowStartInterstitial();

        try {
            System.out
                    .println("MapViewDetailActivity : onCreate : entityDetail");
            // In alternate mode the record is looked up by id alone, otherwise by id within the
            // intent's table. loadEntity repeats this lookup and replaces entityList only when the
            // record may be shown.
            if (AppConfig.isAlternateMode) {
                entityList = ReviewDatabase.getInstance().getEntityByTermId(
                        termId);
            } else {
                entityList = ReviewDatabase.getInstance()
                        .getEntityByTermIdAndTable(termId, tableName);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }

        try {
            categoryName = ReviewDatabase.getInstance().getTermCategory(termId);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }

        try {
            categoryList = ReviewDatabase.getInstance().getCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        selectedMarkerList = new ArrayList();
        pendingList = new ArrayList();
        selectedCategories = new ArrayList<>();
        categoryItems = new ArrayList<>();

        // Every category starts selected, so the first marker draw queries all categories around
        // the record and loadMarkerIcons ticks every picker item.
        for (int i = 0; i < categoryList.size(); i++) {
            selectedCategories.add(categoryList.get(i));
        }

        // Marker folder by stored screen width: 360 to 399 uses markers360, 400 to 599 uses
        // markers410, and anything else, including an unset width read as 0, uses markers. A width
        // of 411 therefore gives markers410.
        markerFolder = "markers";

        if (prefs.getInt("screenWidth", 0) >= 360
                && prefs.getInt("screenWidth", 0) < 400)
            markerFolder = "markers360";
        else if (prefs.getInt("screenWidth", 0) >= 400
                && prefs.getInt("screenWidth", 0) < 600)
            markerFolder = "markers410";
    }

    /**
     * Prepares an interstitial when online and not premium, once the stored back-press count has
     * reached 4; onBackPressed shows it at 5. The stored count is read whether or not an ad
     * is prepared.
     */
    private void maybeShowStartInterstitial() {
        detailInterstitialCount = prefs.getInt("detailInterstitial", 0);
        if (FirebaseSyncHelper.isNetworkConnected(this) && !isPremium) {

            if (detailInterstitialCount >= 4 && !isPremium) {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Chooses the toolbar title from the launch extras. Alternate mode checks, in order, search,
     * feedback, then notification, term-of-day and nearby launches, then a click-through title
     * such as catName Parks with intent_click_data North giving Parks - North. Otherwise
     * notification-type launches use catName or the category of table_name, feedback uses From
     * Feedback, and the rest take selected_subcat, then catName, then the table name. The two
     * early returns set the title without title-casing it.
     */
    private void setupTitle() {
        String title = "Details";

        if (AppConfig.isAlternateMode) {
            if (intentExtras.getBoolean("intent_from_search")) {
                title = "From Search";
            } else if (intentExtras.getBoolean("intentFromUserFeedback")) {
                title = "From Feedback";
            } else if (intentExtras.getBoolean("intentFromGcm") || intentExtras.getBoolean("intent_from_termofday") || intentExtras.getBoolean("intentFromNearby")) {
                String catName = new ReviewDatabase().getCurrentCategoryName();

                if (catName != null && catName.length() > 0) {
                    title = catName;
                }
            } else {
                if (intentExtras.getBoolean("intent_from_clickability", false)) {
                    if (intentExtras.getBoolean("fromCities", false))
                        title = intentExtras.getString("catName") + " - "
                                + intentExtras.getString("intent_click_data");
                    else
                        title = intentExtras.getString("selected_subcat")
                                + " - "
                                + intentExtras.getString("intent_click_data");
                } else {
                    title = intentExtras.getString("catName") + " - "
                            + intentExtras.getString("selected_subcat");
                }
            }
        } else {
            if (intentExtras.getBoolean("intentFromGcm") || intentExtras.getBoolean("intent_from_termofday") || intentExtras.getBoolean("intentFromNearby")) {
                String category = intentExtras.getString("catName", null);

                // Without a catName extra the category name is looked up from the table_name
                // extra.
                if (category == null) {
                    category = ReviewDatabase.getInstance()
                            .getCategoryName(
                                    intentExtras
                                            .getString("table_name"));
                }
                if (category != null && category.length() > 0) {
                    title = category;
                    System.out.println("Notification : Category : "
                            + title);
                } else {
                    setToolbarTitle(title);
                    return;
                }

            } else if (intentExtras.getBoolean("intentFromUserFeedback")) {
                title = "From Feedback";
                setToolbarTitle(title);
                return;
            } else {
                if (intentExtras.getString("selected_subcat") != null && intentExtras.getString("selected_subcat").length() > 0) {
                    title = intentExtras.getString("selected_subcat");
                } else if (intentExtras.getString("catName") != null && intentExtras.getString("catName").length() > 0) {
                    title = intentExtras.getString("catName");
                } else {
                    title = tableName;
                }
            }
        }
        title = FirebaseSyncHelper.toTitleCase(title);
        setToolbarTitle(title);

    }

    /**
     * Inflates the layout through data binding and sets it as content, then also stores the fact
     * views in the inherited factLayout and factImage fields. The toolbar's navigation arrow goes
     * through onBackPressed, so it counts toward the interstitial like the back button.
     */
    private void initBinding()

    {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map_detail_view);
        factLayout = binding.factLayout;
        factImage = binding.factImage;
        setupToolbar(true, binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Builds the on-screen state once views exist: asks for the map, sets button visibility, sizes
     * the detail panel, then sets the title, loads the record, builds the category picker and
     * bumps the fact and rating counters. getMapAsync answers later through onMapReady, so
     * loadEntity here normally finds googleMap null and leaves the first marker draw to
     * onMapReady.
     */
    private void setupScreenViews() {

        setupViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // In the carnival app the directions button is hidden for the DAY and FESTIVAL categories
        try {
            // Direction visibility changes only when the is_direction_api_available resource is
            // true; otherwise the button keeps its layout visibility. A missing resource or a null
            // categoryName is printed and skipped without failing setup.
            if (getResources().getBoolean(
                    R.bool.is_direction_api_available)) {
                if (AppConfig.isAlternateMode) {
                    if (getResources().getString(R.string.app_name)
                            .equalsIgnoreCase("Carnivals Connoisseurs")) {
                        if (categoryName.equalsIgnoreCase("DAY")
                                || categoryName
                                .equalsIgnoreCase("FESTIVAL"))
                            binding.directionsButton.setVisibility(View.GONE);
                        else
                            binding.directionsButton.setVisibility(View.VISIBLE);

                    } else {
                        binding.directionsButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside alternate mode the table name alone decides: a match ignoring case
                    // hides the directions button.
                    if (tableName.toLowerCase().equalsIgnoreCase(
                            "Carnival_Connoisseurs")) {
                        binding.directionsButton.setVisibility(View.GONE);

                    } else {
                        binding.directionsButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        binding.categoryButton.setVisibility(View.GONE);
        binding.factLayout.setVisibility(View.GONE);
        binding.termTitle.setMovementMethod(new ScrollingMovementMethod());

        // Usable height is the display height minus a tenth taken as the navigation bar, and the
        // panel is that divided by 3.1. For a 1920 px display: 1920 - 192 = 1728, and 1728 / 3.1 =
        // 557.4, truncated to 557.
        screenHeight = 0;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;

        int navBarHeight = screenHeight / 10;
        screenHeight = screenHeight - navBarHeight;

        panelHeight = (int) (screenHeight / 3.1);

        binding.detailPanel.getLayoutParams().height = panelHeight;

        binding.mapOverlay.getLayoutParams().height = LayoutParams.MATCH_PARENT;

        // A disabled overlay marks the panel as raised; togglePanel, onMarkerClick and
        // onConfigurationChanged test this flag, and hidePanel enables it again.
        binding.mapOverlay.setEnabled(false);

        setupTitle();

        loadEntity(termId, tableName);

        loadMarkerIcons();

        maybeShowFactInterstitial();

        updateRateCounter();
    }

    /**
     * Counts detail views in sp_app_fact_counter and shows a fact only once it has reached
     * BaseActivity.factInterval: below it the counter goes up by one, at or above it facts are
     * observed and the counter resets to 0. With factInterval 3, counts 0, 1 and 2 are bumped and
     * the fourth view shows a fact. Premium users skip both branches.
     */
    private void maybeShowFactInterstitial() {
        if (!isPremium) {
            if (prefs.getInt("sp_app_fact_counter", 0) < BaseActivity.factInterval) {
                System.out.println("Fact interval below");
                prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
            } else if (binding.factLayout == null) {
                return;
            } else {
                observeFacts();
                prefsEditor.putInt("sp_app_fact_counter", 0).apply();
            }
        }
    }

    /**
     * Sets the favourite icon red when the local database lists the record as a favourite and grey
     * otherwise; in alternate mode the lookup uses ALTERNATE_TABLE instead of the given table.
     */
    private void updateFavouriteIcon(int localId, String tableName) {
        if (AppConfig.isAlternateMode) {

            if (new ReviewDatabase(true).isFavourite(localId, AppConstants.ALTERNATE_TABLE)) {
                binding.favouriteIcon
                        .setImageResource(R.drawable.edubank_red);

            } else {
                binding.favouriteIcon
                        .setImageResource(R.drawable.edubank_grsy);
            }

        } else if (new ReviewDatabase(true).isFavourite(localId, tableName)) {
            binding.favouriteIcon
                    .setImageResource(R.drawable.edubank_red);
        } else {
            binding.favouriteIcon
                    .setImageResource(R.drawable.edubank_grsy);
        }
    }

    /**
     * Builds the category filter picker with one item per category whose image opens from the
     * markers asset folder, whatever markerFolder holds. An image that fails to open skips that
     * category, and categoryItems is only appended after its picker item, which keeps picker
     * positions and categoryItems indexes aligned. Every item then gets a tick to match
     * selectedCategories, which starts with all categories.
     */
    private void loadMarkerIcons() {
        categoryPicker = new CategoryPicker(this, CategoryPicker.VERTICAL);
        for (int i = 0; i < categoryList.size(); i++) {
            try {
                // get input stream
                InputStream ims = getAssets().open(
                        "markers/" + categoryList.get(i).getName() + "Marker.png");
                // load image as Drawable
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();

                CategoryPickerItem categoryItem = new CategoryPickerItem(1, categoryList.get(i).getCount(), d);

                categoryPicker.addItem(categoryItem);
                categoryItems.add(categoryList.get(i));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < categoryItems.size(); i++) {
            ImageView chIcon = categoryPicker.getItemView(i).findViewById(R.id.chk_icon);
            chIcon.setImageResource(R.drawable.selected_tick);
        }

        categoryPicker.setItemClickListener(this::onCategoryItemClick, false);
    }

    /**
     * Feedback waiting on sign-in opens here when the user returns, unless the sign-in dialog is
     * still up. Android delivers onActivityResult before onResume, so a sign-in result is handled
     * before this check. suppressResume makes a single resume skip the check and then clears
     * itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!suppressResume) {
            if (pendingFeedback && !loginDialogShowing) {
                pendingFeedback = false;
                openFeedback();
            }
        } else {
            suppressResume = false;
        }
    }

    /**
     * Toggles a category in the marker filter: if its name matches a selected category ignoring
     * case it is removed and its tick cleared, otherwise it is added and ticked. position indexes
     * categoryItems, which is aligned with the picker. The map is then cleared and redrawn with
     * the camera moved back to the shown record.
     */
    private void onCategoryItemClick(CategoryPicker categoryPicker, int position, int id) {
        System.out.println("on item click " + position);

        categoryPicker.toggleSelection(position);

        if (selectedCategories.size() > 0) {
            boolean found = false;
            for (int i = 0; i < selectedCategories.size(); i++) {
                if (selectedCategories.get(i).getName()
                        .equalsIgnoreCase(categoryItems.get(position).getName())) {
                    selectedCategories.remove(i);
                    ImageView chIcon = categoryPicker.getItemView(position).findViewById(R.id.chk_icon);
                    chIcon.setImageResource(0);
                    found = true;
                }
            }
            if (!found) {
                selectedCategories.add(categoryItems.get(position));
                ImageView chIcon = categoryPicker.getItemView(position).findViewById(R.id.chk_icon);
                chIcon.setImageResource(R.drawable.selected_tick);
            }
        } else {
            selectedCategories.add(categoryItems.get(position));
            ImageView chIcon = categoryPicker.getItemView(position).findViewById(R.id.chk_icon);
            chIcon.setImageResource(R.drawable.selected_tick);
        }

        googleMap.clear();
        refreshMarkers(true);
    }

    private void bindFavouriteClick() {
        binding.favouriteIcon.setOnClickListener(this::onFavouriteClick);
    }

    /**
     * Draws markers for the shown record and nearby records in the selected categories. The search
     * box is bounded by points 10 km due north, east, south and west of the record, so a record at
     * latitude 0 searches about 0.09 degrees each way. With no category selected only the record
     * itself is drawn.
     */
    private void refreshMarkers(boolean moveCamera) {

        LatLng placelatlng = new LatLng(entityList.get(0).getLatitude(),
                entityList.get(0).getLongitude());

        LatLng centreEast, southEast, southWest, centreNorth;
        centreEast = offsetLatLng(new LatLng(placelatlng.latitude,
                placelatlng.longitude), 10.0, 90.0);

        southEast = offsetLatLng(new LatLng(placelatlng.latitude,
                placelatlng.longitude), 10.0, 180.0);

        southWest = offsetLatLng(new LatLng(placelatlng.latitude,
                placelatlng.longitude), 10.0, 270.0);

        centreNorth = offsetLatLng(new LatLng(placelatlng.latitude,
                placelatlng.longitude), 10.0, 0.0);

        if (selectedCategories.size() == 0) {
            nearbyList = new ArrayList<>();
            nearbyList.add(entityList.get(0));
        } else {
            nearbyList = ReviewDatabase.getInstance().getNearbyTerms(selectedCategories,
                    (float) centreNorth.latitude,
                    (float) southEast.latitude,
                    (float) centreEast.longitude, (float) southWest.longitude);
            // The shown record is added when its category is filtered out, so it stays on the map
            // whatever the filter.
            boolean found = false;
            for (int i = 0; i < selectedCategories.size(); i++) {
                if (selectedCategories.get(i).getName()
                        .equalsIgnoreCase(entityList.get(0).getCategory())) {
                    found = true;
                }
            }
            if (!found) {
                nearbyList.add(entityList.get(0));
            }
        }

        for (int i = 0; i < nearbyList.size(); i++) {

            MarkerOptions marker = new MarkerOptions().position(new LatLng(
                    nearbyList.get(i).getLatitude(), nearbyList.get(i)
                    .getLongitude()));

            // Exact coordinate equality with the shown record picks the current-location icons,
            // and this is the only branch that moves the camera, to zoom 15 on that point.
            if (Double.compare(entityList.get(0).getLatitude(),
                    nearbyList.get(i).getLatitude()) == 0
                    && Double.compare(entityList.get(0)
                    .getLongitude(), nearbyList.get(i).getLongitude()) == 0) {

                String markerToDecode = "";

                // A count above 1 means several records share the point; such markers get the
                // multiple-marker asset and no title, and onMarkerClick opens the location list
                // for them instead of an info window.
                if (nearbyList.get(i).getCount() > 1) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View markerView = inflater.inflate(
                            R.layout.custom_marker_current, null);

                    TextView markerTxt = markerView
                            .findViewById(R.id.markerTxt);

                    if (nearbyList.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12.0f);
                    } else {
                        markerTxt.setText(""
                                + nearbyList.get(i).getCount());
                        markerTxt.setTextSize(15.0f);
                    }

                    try {
                        markerToDecode = markerFolder + "/"
                                + "currentMultipleMarker1.png";
                        marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                    } catch (Exception e) {
                        markerToDecode = markerFolder + "/"
                                + "currentMultipleMarker1.png";

                        marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                        e.printStackTrace();
                    }

                } else {
                    markerToDecode = markerFolder + "/" + "currentMarker.png";
                    marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                    marker.title(nearbyList.get(i).getName());
                }


                googleMap.addMarker(marker);
                if (moveCamera) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nearbyList.get(i).getLatLng(), 15.0f));
                }

            } else {

                String markerToDecode = "";

                if (nearbyList.get(i).getCount() > 1) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View markerView = inflater.inflate(
                            R.layout.custom_marker, null);

                    TextView markerTxt = markerView
                            .findViewById(R.id.markerTxt);


                    if (nearbyList.get(i).getCount() > 99) {
                        markerTxt.setText("99+");
                        markerTxt.setTextSize(12.0f);
                    } else {
                        markerTxt.setText(""
                                + nearbyList.get(i).getCount());
                        markerTxt.setTextSize(15.0f);
                    }

                    try {
                        markerToDecode = markerFolder + "/"
                                + "currentMultipleMarker1.png";

                        marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                    } catch (Exception e) {
                        markerToDecode = markerFolder + "/"
                                + "currentMultipleMarker1.png";
                        marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                        e.printStackTrace();
                    }

                } else {
                    // A single record uses its category's image named category plus Marker.png
                    // inside markerFolder: category Forts with markers360 reads
                    // markers360/FortsMarker.png.
                    markerToDecode = markerFolder + "/"
                            + nearbyList.get(i).getCategory()
                            + "Marker.png";
                    marker.icon(BitmapDescriptorFactory.fromAsset(markerToDecode));
                    marker.title(nearbyList.get(i).getName());
                }
                googleMap.addMarker(marker);

            }

        }
    }

    private void bindMapsClick() {
        binding.directionsButton.setOnClickListener(this::openMaps);
    }

    /**
     * Opens directions as a maps search of name, city when present, and the countryName string,
     * joined with commas; the intent names the maps app's component explicitly. When that app is
     * missing, its store listing opens if there is a connection, otherwise isOnlineOrShowToast is
     * called again with the same arguments as the first check.
     */
    private void openMaps(View view) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            try {
                String mapsUrl;
                if (entityList.get(0).getCity() != null) {
                    mapsUrl = "https://maps.google.com/maps?q="
                            + entityList.get(0).getName()
                            + ", "
                            + entityList.get(0).getCity()
                            + ", "
                            + getResources().getString(R.string.countryName);
                } else {
                    mapsUrl = "https://maps.google.com/maps?q="
                            + entityList.get(0).getName()
                            + ", "
                            + getResources().getString(R.string.countryName);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (FirebaseSyncHelper.isNetworkConnected(getApplicationContext())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                    }
                } else {
                    FirebaseSyncHelper.isOnlineOrShowToast(this, true, null);
                }
                e.printStackTrace();
            }
        }
    }

    private void bindNearbyClick() {
        binding.nearbyButton.setOnClickListener(this::openNearby);
    }

    /**
     * Starts NearByActivity with the record name, position and current category filter, so the
     * nearby screen starts from the same selection. termName and termLatLng are set by loadEntity
     * and hold the last record shown.
     */
    private void openNearby(View view) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            Bundle extras = new Bundle();
            extras.putString("term_name", termName);
            extras.putParcelable("term_lat_lng", termLatLng);

            extras.putParcelableArrayList("intent_selected_category_list", selectedCategories);

            Intent intent = (new Intent(this,
                    NearByActivity.class));
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Runs last in onCreate; the click handlers read entityList, categoryPicker and the map state
     * that the earlier steps create.
     */
    private void setupListeners() {
        bindFavouriteClick();
        bindPanelToggle();
        bindShareClick();
        bindCategoryClick();
        bindNearbyClick();
        bindMapsClick();
        bindFeedbackClick();
    }

    /**
     * Counts detail views in appirater_contribute_count and asks for a rating at 5 views the first
     * time, then at 15 once the first-time flag is set, resetting to 0 each time. A stored 4
     * becomes 5, the prompt shows, the flag is set and 0 is stored; later the prompt returns when
     * the count reaches 15.
     */
    private void updateRateCounter() {
        int contributeCount = prefs.getInt("appirater_contribute_count", 0) + 1;

        System.out.println("contribute count : Map Detail Page : " + contributeCount);

        if (!prefs.getBoolean("appirater_detail_page_shown_first_time", false)) {
            if (contributeCount == 5) {

                FirebaseSyncHelper.rateApp(this);
                contributeCount = 0;
                prefsEditor.putBoolean("appirater_detail_page_shown_first_time", true).apply();

            }
        } else {
            if (contributeCount == 15) {

                FirebaseSyncHelper.rateApp(this);
                contributeCount = 0;

            }
        }
        prefsEditor.putInt("appirater_contribute_count", contributeCount).apply();
    }

    /**
     * Loads a record by id and table, decides whether it may be shown, and either fills the panel
     * and redraws the map or shows the Locked dialog. Callers from marker and list picks set
     * termId and the toolbar title before calling.
     */
    private void loadEntity(int termId, String tableName) {

        // The term becomes entityList only once it is shown, so a locked or missing term leaves
        // the one on screen in place.
        ArrayList<CategoryItem> loaded;
        if (AppConfig.isAlternateMode) {
            loaded = ReviewDatabase.getInstance().getEntityByTermId(
                    termId);
        } else {
            loaded = ReviewDatabase.getInstance()
                    .getEntityByTermIdAndTable(termId, tableName);
        }
        String cityName = ReviewDatabase.getInstance().getCityName(termId, tableName);
        // The city name is stored in the extras.
        intentExtras.putString("intentCountryName", cityName);
        long currentTime = System.currentTimeMillis();
        String lastTimeS = new ReviewDatabase(true)
                .getVideoWatchedTime(tableName);

        System.out.println("Current time video: " + currentTime + ":" + lastTimeS);

        // Within an hour of the stored time the lock check is skipped
        boolean withinTimeWindow = false;
        // The stored time is a millisecond timestamp kept as text; a null or unparseable value
        // counts as outside the window. With a stored 1,000,000,000 the window lasts until
        // 1,003,600,000.
        if (lastTimeS != null) {
            try {
                withinTimeWindow = currentTime <= Long.parseLong(lastTimeS) + 3600000L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A record is locked only outside the window when it is not premium, neither premium
        // preference is set, and it was not opened from favourites or feedback. An empty result
        // throws IndexOutOfBoundsException from get(0) and counts as locked, so a missing record
        // shows the dialog.
        boolean locked = false;
        try {
            if (!withinTimeWindow) {
                locked = !loaded.get(0).isPremium()
                        && !prefs.getBoolean("is_premium_all", false)
                        && !prefs.getBoolean("is_premium_place", false)
                        && !intentExtras.getBoolean("fromfavorites", false)
                        && !intentExtras.getBoolean("intentFromUserFeedback", false);
            }
            // The feedback bypass is cleared once a record is let through, so later picks on this
            // screen are checked normally.
            if (!locked) {
                intentExtras.putBoolean("intentFromUserFeedback", false);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            locked = true;
        }

        if (!locked) {
            entityList = loaded;
            // shownTitle is read from the toolbar after the caller set it, so a later locked pick
            // can restore this title.
            shownTitle = String.valueOf(getSupportActionBar().getTitle());
            updateFavouriteIcon(termId, tableName);

            termName = entityList.get(0).getName();

            imageName = entityList.get(0).getImageName();

            termLatLng = entityList.get(0).getLatLng();

            loadHeaderImage();
            binding.termTitle.setText(FirebaseSyncHelper
                    .toTitleCase(termName));

            setupExpandableList(tableName);

            // Before onMapReady googleMap is null, and the first marker draw then comes from
            // onMapReady instead.
            if (googleMap != null) {
                setupMap();
            }
            return;
        }

        // Locked path: the panel keeps its previous content, and a non-cancelable dialog offers
        // the premium screen or Cancel. The callers set termId and the title to the pick, so a
        // term already shown takes both back, for the buttons and later reloads.
        if (shownTitle != null) {
            this.termId = entityList.get(0).getId();
            setToolbarTitle(shownTitle);
        }
        TextView title = new TextView(this);
        title.setText("Locked!");
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setCancelable(false)
                .setCustomTitle(title)
                .setMessage(
                        R.string.premiumTermMessage)
                .setPositiveButton(
                        "BePro",
                        (dialog, which) -> openPremium(dialog, which))
                .setNegativeButton(
                        "Cancel",
                        (dialog, which) -> dismissDialog(dialog, which));

        Dialog dialog = builder.show();
        Button yes = dialog
                .findViewById(android.R.id.button1);
        // Clearing the transformation method shows BePro and Cancel in their given case instead of
        // the button style's capitalisation.
        yes.setTransformationMethod(null);
        Button no = dialog
                .findViewById(android.R.id.button2);
        no.setTransformationMethod(null);
        TextView body = dialog
                .findViewById(android.R.id.message);
        body.setGravity(Gravity.CENTER);

        dialog.show();
    }

    /**
     * The adapter takes the record's parallel key and value lists; onGroupClick consumes every
     * group click and all groups are expanded here, so the list stays fully open.
     */
    private void setupExpandableList(String tableName) {
        expandableAdapter = new TermDetailAdapter(
                this,
                entityList.get(0).getKeys(),
                entityList.get(0).getValues());

        binding.detailList.setAdapter(expandableAdapter);
        binding.detailList
                .setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));

        // Expand all
        for (int i = 0; i < expandableAdapter.getGroupCount(); i++)
            binding.detailList.expandGroup(i);
    }

    /**
     * Resets map settings, markers and tap listeners; loadEntity calls it for every shown record,
     * and clearing first keeps repeated calls from stacking markers. The marker draw is posted 10
     * ms later through a Handler on the calling thread's looper rather than run inline.
     */
    private void setupMap() {
        googleMap.setBuildingsEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.setTrafficEnabled(false);
        googleMap.clear();
        new Handler().postDelayed(this::refreshMarkersOnLoad, 10);
        googleMap
                .setOnMapClickListener(lng -> onMapTap(lng));
        googleMap
                .setOnMarkerClickListener(marker -> onMarkerClick(marker));
        googleMap
                .setOnInfoWindowClickListener(marker -> onInfoWindowClick(marker));
    }

    private void refreshMarkersOnLoad() {
        refreshMarkers(true);
    }

    /**
     * A tap on the map lowers the panel when it is raised; the panel's enabled flag tracks that
     * state.
     */
    private void onMapTap(LatLng lng) {
        if (binding.detailPanel.isEnabled()) {
            hidePanel();
        }
    }

    private void bindPanelToggle() {
        binding.mapOverlay
                .setOnClickListener(this::onPanelToggleClick);
    }

    private void bindCategoryClick() {
        binding.categoryButton
                .setOnClickListener(this::onCategoryToggle);
    }

    private void onCategoryToggle(View view) {
        categoryPicker.show(view);
    }

    private void bindFeedbackClick() {
        binding.feedbackButton
                .setOnClickListener(this::onFeedbackClick);
    }

    private void bindShareClick() {
        binding.shareButton.setOnClickListener(this::onShareClick);
    }

    /**
     * Observes the fact list from ListViewModel under this activity's lifecycle; each emitted list
     * goes to showFact.
     */
    private void observeFacts() {
        ListViewModel vm = ViewModelProviders.of(this).get(ListViewModel.class);
        vm.loadResults().observe(this, tasks -> showFact((ArrayList<Fact>) tasks));
    }

    /**
     * Shows one random fact image: a fact is picked by index, and if its gif URL lists several
     * choices separated by | one of those is picked too. An empty or blank URL, or a null or empty
     * list, hides the fact area. For a URL a|b|c the split yields three parts and randomInt(0, 2)
     * chooses among them. Tapping the image opens the fact's page URL, which is separate from the
     * gif URL.
     */
    private void showFact(ArrayList<Fact> fact) {
        if (fact != null && fact.size() > 0) {

            if (binding.factLayout != null) {
                binding.factLayout.setVisibility(View.VISIBLE);
            }
            int index = FirebaseSyncHelper.randomInt(0, fact.size() - 1);
            String url = (fact.get(index)).getGifUrl();
            System.out.println("Cross App fact url : " + (fact.get(index)).getAppName() + " URL : " + url);
            if (url != null && !url.trim().equalsIgnoreCase("")) {
                if (url.contains("|")) {
                    String split[] = url.split("\\|");
                    int randomIndex = FirebaseSyncHelper.randomInt(0, split.length - 1);
                    url = split[randomIndex];
                }
                System.out.println("Fact gif size:" + fact.size() + " :app name: " + fact.get(index).getAppName() + " :url:" + url);
                Glide.with(this).load(url)
                        .listener(new FactGifListener(this))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                        .into(binding.factImage);
                binding.factImage.setOnClickListener(view -> onFactClick(fact.get(index), view));
            } else {
                if (binding.factLayout != null) {
                    binding.factLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (binding.factLayout != null) {
                binding.factLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the clicked fact's id, app name and page URL in the local database, deleting by id
     * before the update. It runs on a background thread from onFactClick, and any exception is
     * printed and dropped.
     */
    private void recordFactUsed(Fact data) {
        if (data != null) {
            try {
                FactRecord factRecord = new FactRecord();
                factRecord.setId(data.getId());
                factRecord.setAppName(data.getAppName());
                factRecord.setUrl(data.getUrl());

                new ReviewDatabase(true).deleteFactRecord(factRecord.getId());
                new ReviewDatabase(true).updateFactRecord(factRecord);
                System.out.println("Fact gif used & updated db for:" + factRecord.getAppName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a connection; opens the fact's page, hides the fact area, logs the selection, then
     * records the fact off the main thread through AsyncTask's shared pool.
     */
    private void onFactClick(Fact data, View view) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            if (data != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.getUrl()));
                startActivity(intent);

                if (binding.factLayout != null) {
                    binding.factLayout.setVisibility(View.GONE);
                }

                FirebaseSyncHelper.getInstance(MapViewDetailActivityNew.this).logSelectContent("Fact clicked", data.getAppName());

                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> onFactShown(data));
            }
        }
    }

    private void onFactShown(Fact fact) {
        recordFactUsed(fact);
    }

    private void loadHeaderImage() {

        // Image path = imageBaseUrl + imageSaveLocationPart string + the term's image name.
        String fileName = AppConstants.imageBaseUrl
                + MapViewDetailActivityNew.this.getString(R.string.imageSaveLocationPart)
                + entityList.get(0).getImageName();

        // loadImage from the base class receives both the bare image name and the full path built
        // above.
        loadImage(this, binding.headerImage, entityList.get(0).getImageName(), fileName, true);
    }

    /**
     * Returning true swallows group clicks, so the groups expanded in setupExpandableList cannot
     * be collapsed.
     */
    private static boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

        return true;
    }

    private void onPanelToggleClick(View view) {
        togglePanel();
    }

    /**
     * Toggles the record's favourite state, keyed locally by ALTERNATE_TABLE in alternate mode or
     * by the record's category otherwise. Removing deletes locally at once, and from Firestore
     * when signed in, and sets edubankRemoved for the caller. Adding saves locally and, when
     * signed in, also to Firestore through addFavourite; signed out, a one-time sign-in offer
     * shows before the local save. The icon and snackbar change immediately, before any Firestore
     * reply.
     */
    private void onFavouriteClick(View view) {
        String category = "";
        if (AppConfig.isAlternateMode) {
            category = AppConstants.ALTERNATE_TABLE;
        } else {
            category = entityList.get(0).getCategory();
        }
        System.out.println("");
        if (new ReviewDatabase(true)
                .isFavourite(entityList.get(0).getId(), category)) {
            suppressResume = false;
            new ReviewDatabase(true).removeFavourite(entityList.get(0)
                    .getId(), category);
            edubankRemoved = true;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                deleteFavouriteFromFirestore(entityList.get(0));
            }
            binding.favouriteIcon
                    .setImageResource(R.drawable.edubank_grsy);
            Snackbar
                    .make(
                            view,
                            R.string.successfully_removed_from_favourites,
                            Snackbar.LENGTH_LONG)
                    .setAnchorView(
                            binding.snackbarAnchor)
                    .show();
        } else {

            edubankRemoved = false;

            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                addFavourite(entityList.get(0));
            } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    // suppressResume keeps the next onResume from acting on pending feedback while
                    // the offer is up; the edubank_firebase_login_dialog_shown flag limits the
                    // offer to the first signed-out add.
                    suppressResume = true;
                    showLoginDialog(null, true, null, null, true, true);
                    prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                }
                if (AppConfig.isAlternateMode) {
                    new ReviewDatabase(true)
                            .saveFavourite(
                                    entityList.get(0).getId(),
                                    entityList.get(0).getName(),
                                    entityList.get(0).getImageName(),
                                    AppConstants.ALTERNATE_TABLE,
                                    new ReviewDatabase().getLocationCode(entityList.get(
                                            0).getId()), "places", 0);
                } else {
                    new ReviewDatabase(true)
                            .saveFavourite(
                                    entityList.get(0).getId(),
                                    entityList.get(0).getName(),
                                    entityList.get(0).getImageName(),
                                    entityList.get(0).getCategory(),
                                    ReviewDatabase.getInstance().getTermType(
                                            entityList.get(0).getCategory()),
                                    "map_view", 0);
                }
            }
            binding.favouriteIcon
                    .setImageResource(R.drawable.edubank_red);
            Snackbar
                    .make(
                            view,
                            R.string.successfully_added_to_favourites,
                            Snackbar.LENGTH_LONG)
                    .setAnchorView(
                            binding.snackbarAnchor)
                    .show();

        }
    }

    /**
     * Deletes the user's favourite document at user_contribution, collectionName, user_collection,
     * the user id, favourite_collection, then an id of the lower-cased category, an underscore and
     * the record id: category Forts with id 12 gives forts_12. Success repaints the icon grey;
     * failure is only logged.
     */
    private void deleteFavouriteFromFirestore(final CategoryItem categoryItem) {
        String firebaseUserId = getFirebaseUserId();
        if (firebaseUserId != null) {
            // The Firestore instance is fetched on first use and kept in the field for later
            // writes and deletes.
            if (null == firestore) {
                firestore = FirebaseFirestore.getInstance();
            }
            String categoryId = "";
            try {
                categoryId = categoryItem.getCategory().toLowerCase() + "_" + categoryItem.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            firestore
                    .collection("user_contribution")
                    .document(collectionName)
                    .collection("user_collection")
                    .document(firebaseUserId)
                    .collection("favourite_collection")
                    .document(
                            categoryId)
                    .delete()
                    .addOnSuccessListener(this,
                            v -> onFavouriteRemoved(v)).addOnFailureListener(this, e -> onFavouriteRemoveError(e));
        }
    }

    private void onFavouriteRemoved(Void v) {
        binding.favouriteIcon
                .setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    private static void onFavouriteRemoveError(Exception e) {
        Log.w("FireStore", "Error deleting ", e);
    }

    /**
     * Saves the favourite locally from entityList.get(0), then writes the given record to
     * Firestore under the same document id scheme as deleteFavouriteFromFirestore, with
     * lower-cased name and category. The caller passes entityList.get(0), so both writes describe
     * the same record. On success onFavouriteAdded repaints the icon red and marks the local row.
     */
    private void addFavourite(final CategoryItem categoryItem) {
        if (AppConfig.isAlternateMode) {
            new ReviewDatabase(true)
                    .saveFavourite(
                            entityList.get(0).getId(),
                            entityList.get(0).getName(),
                            entityList.get(0).getImageName(),
                            AppConstants.ALTERNATE_TABLE,
                            new ReviewDatabase().getLocationCode(entityList.get(0)
                                    .getId()), "places", 0);
        } else {
            new ReviewDatabase(true)
                    .saveFavourite(
                            entityList.get(0).getId(),
                            entityList.get(0).getName(),
                            entityList.get(0).getImageName(),
                            entityList.get(0).getCategory(),
                            ReviewDatabase.getInstance().getTermType(
                                    entityList.get(0).getCategory()),
                            "map_view", 0);
        }
        String firebaseUserId = getFirebaseUserId();
        if (firebaseUserId != null) {
            if (null == firestore) {
                firestore = FirebaseFirestore.getInstance();
            }
            ContributionData data = null;
            String categoryId = null;
            try {
                categoryId = categoryItem.getCategory().toLowerCase() + "_" + categoryItem.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                data = new ContributionData(categoryItem.getId(), categoryItem.getName().toLowerCase(), categoryItem.getCategory().toLowerCase(), categoryItem.getImageName(), "486", "Landmarks");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            final Map map = data.toMap();
            firestore
                    .collection("user_contribution")
                    .document(collectionName)
                    .collection("user_collection")
                    .document(firebaseUserId)
                    .collection("favourite_collection")
                    .document(
                            categoryId)
                    .set(map)
                    .addOnCompleteListener(this,
                            task -> onFavouriteAdded(task)).addOnFailureListener(this, e -> onFavouriteAddError(e));
        }
    }

    /**
     * Runs when the write finishes either way; only a successful task marks the local favourite,
     * using the same table key the click used.
     */
    private void onFavouriteAdded(Task task) {
        if (task.isSuccessful()) {
            binding.favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));

            new ReviewDatabase(true).markFavourite(entityList.get(0).getId(), AppConfig.isAlternateMode
                    ? AppConstants.ALTERNATE_TABLE : entityList.get(0).getCategory());
            Log.d("FireStore", "Added in eduBank");
        }
    }

    private static void onFavouriteAddError(Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }

    /**
     * Signed-in users go straight to the feedback screen. Signed-out users with a connection get
     * the sign-in dialog, and pendingFeedback records that feedback should open after sign-in,
     * through onResume or the guest sign-in callback.
     */
    private void onFeedbackClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (FirebaseSyncHelper.isOnlineOrShowToast(this, true,
                    getResources().getString(R.string.internet_connection_to_login))) {
                suppressResume = false;
                pendingFeedback = true;
                showLoginDialog(null, true, null, null, true, true);
            }
        } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openFeedback();
        }
    }

    /**
     * Starts UserFeedbackActivity for the current record; its result returns to onActivityResult
     * under FEEDBACK_ACTIVITY_REQUEST_CODE. The table extra is the launching intent's table, not
     * the category of a record picked later on the map.
     */
    private void openFeedback() {
        loginDialogShowing = false;
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("detail_view_type", "map_view")
                .putExtra("review_edited", reviewEdited);

        String tableName = AppConfig.isAlternateMode ? AppConstants.ALTERNATE_TABLE : intentExtras.getString("table_name");
        intent.putExtra("table_name", tableName);

        startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Does nothing when a user is already signed in. With showDialog false it goes straight to the
     * sign-in screen; otherwise it shows a non-cancelable dialog with email sign-in, guest sign-in
     * and a later option, each of which clears loginDialogShowing before acting. A null
     * loginMessage or laterButtonText falls back to string resources.
     */
    private void showLoginDialog(Intent intent, boolean showDialog, String loginMessage, String laterButtonText, boolean closeCurrentActivity, boolean finishOnSuccess) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (showDialog) {
                loginDialogShowing = true;
                final Dialog dialog = new Dialog(new ContextThemeWrapper(
                        this
                        , R.style.MyCustomDialogThemeWithParentWidth));
                dialog.setContentView(R.layout.dialog_firebase_login);
                TextView title = dialog
                        .findViewById(R.id.login_title);
                title.setText(R.string.user_login_text);

                TextView msg = dialog
                        .findViewById(R.id.login_msg);

                String textToLogin = loginMessage != null ?
                        loginMessage : this.getString(R.string.edubank_login_advantage_alert);

                msg.setText(textToLogin);

                LinearLayout llLoginEmail = dialog
                        .findViewById(R.id.ll_login_email);
                TextView tvLoginEmail = dialog
                        .findViewById(R.id.login_email);
                tvLoginEmail.setText(R.string.sign_in);
                LinearLayout llLoginGuest = dialog
                        .findViewById(R.id.ll_login_guest);
                TextView tvLoginGuest = dialog
                        .findViewById(R.id.login_guest);
                tvLoginGuest.setText(R.string.sign_in_guest_login_text);

                LinearLayout llLater = dialog
                        .findViewById(R.id.ll_later);
                TextView tvLater = dialog
                        .findViewById(R.id.login_later);

                String laterText = laterButtonText != null ?
                        laterButtonText : this.getString(R.string.later);
                tvLater.setText(laterText);

                llLoginEmail.setOnClickListener(v -> onEmailLoginClick(intent, closeCurrentActivity, finishOnSuccess, dialog, v));
                llLoginGuest.setOnClickListener(v -> onGuestLoginClick(intent, closeCurrentActivity, finishOnSuccess, dialog, v));
                llLater.setOnClickListener(v -> onLaterClick(dialog, v));
                dialog.setCancelable(false);
                dialog.show();
            } else {
                launchAuthUi(intent, closeCurrentActivity, finishOnSuccess);
            }
        }
    }

    private void onEmailLoginClick(Intent intent, boolean closeCurrentActivity, boolean finishOnSuccess, Dialog dialog, View v) {
        loginDialogShowing = false;
        launchAuthUi(intent, closeCurrentActivity, finishOnSuccess);
        dialog.dismiss();
    }

    private void onGuestLoginClick(Intent intent, boolean closeCurrentActivity, boolean finishOnSuccess, Dialog dialog, View v) {
        loginDialogShowing = false;
        loginAnonymously(intent, closeCurrentActivity, finishOnSuccess);
        dialog.dismiss();
    }

    /**
     * Later also drops pending feedback, so declining sign-in does not open feedback on the next
     * resume.
     */
    private void onLaterClick(Dialog dialog, View v) {
        loginDialogShowing = false;
        pendingFeedback = false;
        dialog.dismiss();
    }

    /**
     * Opens the sign-in screen with email as the only provider; its result arrives in
     * onActivityResult under FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE. Offline nothing starts, and a
     * failure to start is printed.
     */
    private void launchAuthUi(Intent intent, boolean closeCurrentActivity, boolean finishOnSuccess) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );
            try {
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTosAndPrivacyPolicyUrls("http://www.app-maker.example/terms.php", "http://www.app-maker.example/privacy.php")
                                .setLogo(R.drawable.logo)
                                .setTheme(R.style.AppTheme)
                                .build(),
                        FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Signs in as a guest. On success, waiting feedback opens straight away unless suppressResume
     * is set, in which case the flag is cleared instead; both paths then call onLoginCompleted
     * with different second arguments. A failed sign-in does nothing further.
     */
    private void loginAnonymously(Intent intent, boolean closeCurrentActivity, boolean closeOnSuccess) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            FirebaseAuth
                    .getInstance()
                    .signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener() {

                        @Override
                        public void onComplete(Task task) {
                            if (task.isSuccessful()) {
                                AuthResult user = (AuthResult) task
                                        .getResult();
                                System.out
                                        .println("AnonymousLogin succeded-- Uid: "
                                                + user.getUser().getUid());
                                if (!suppressResume && pendingFeedback) {
                                    pendingFeedback = false;
                                    openFeedback();
                                    onLoginCompleted(true, false);

                                } else {
                                    suppressResume = false;
                                    onLoginCompleted(true, true);

                                }

                            }
                        }
                    });
        }
    }

    /**
     * BePro dismisses the lock dialog and opens PremiumActivity; the panel keeps the record shown
     * before the locked pick.
     */
    private void openPremium(DialogInterface dialog, int which) {
        dialog.dismiss();
        startActivity(new Intent(MapViewDetailActivityNew.this,
                PremiumActivity.class));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shares the app's store listing as text with the record's description as subject: the value
     * paired with the first key equal to description ignoring case, or empty when there is none.
     * Offline, isOnlineOrShowToast is called instead of sharing.
     */
    private void onShareClick(View view) {
        if (FirebaseSyncHelper.isNetworkConnected(getApplicationContext())) {
            shareText = "";
            for (int i = 0; i < entityList.get(0).getKeys().size(); i++) {
                if (entityList.get(0).getKeys().get(i).equalsIgnoreCase("description")) {
                    shareText = entityList.get(0).getValues().get(i);
                    break;
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.ed.historic.landmarks");
            startActivity(Intent.createChooser(intent, "Share the app using"));
        } else {
            FirebaseSyncHelper.isOnlineOrShowToast(this, true, null);
        }
    }

    /**
     * Raises the panel only while it is down, which the enabled map overlay marks. Map scrolling
     * stops, the category and nearby buttons hide when the slide starts, and the enabled flags
     * flip at once rather than at the end of the 800 ms slide. When the slide ends, the fact
     * counter is handled the same way as in maybeShowFactInterstitial.
     */
    private void togglePanel() {
        if (binding.mapOverlay.isEnabled()) {
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            Animation slide = new PanelSlideAnimation(binding.detailPanel, 0,
                    screenHeight - panelHeight, 0, panelHeight, false);
            slide.setDuration(800);

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    binding.categoryButton.setVisibility(View.GONE);
                    binding.nearbyButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isPremium) {
                        if (prefs.getInt("sp_app_fact_counter", 0) < BaseActivity.factInterval) {
                            System.out.println("Fact interval below");
                            prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
                        } else if (binding.factLayout == null) {
                            return;
                        } else if (MapViewDetailActivityNew.this == null) {
                            return;
                        } else {
                            observeFacts();
                            prefsEditor.putInt("sp_app_fact_counter", 0).apply();
                        }
                    }
                }
            });

            binding.detailPanel.startAnimation(slide);
            binding.detailPanel.setEnabled(true);
            binding.mapOverlay.setEnabled(false);
            binding.termTitle.setEnabled(false);
        }
    }

    /**
     * Lowers the panel and gives scrolling back to the map. The fact area hides as the slide
     * starts; at its end the category button reappears outside alternate mode and the nearby
     * button follows is_direction_api_available. The flags are set the opposite way to
     * togglePanel, so the next overlay tap raises the panel again.
     */
    private void hidePanel() {
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        Animation slide = new PanelSlideAnimation(binding.detailPanel, 0,
                panelHeight, 0, screenHeight - panelHeight, true);
        slide.setDuration(800);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

                binding.factLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (!AppConfig.isAlternateMode) {
                    binding.categoryButton.setVisibility(View.VISIBLE);
                }

                if (!MapViewDetailActivityNew.this.getResources().getBoolean(
                        R.bool.is_direction_api_available))
                    binding.nearbyButton.setVisibility(View.GONE);
                else
                    binding.nearbyButton.setVisibility(View.VISIBLE);
            }
        });
        binding.detailPanel.startAnimation(slide);

        binding.detailPanel.setEnabled(false);
        binding.mapOverlay.setEnabled(true);
        binding.termTitle.setEnabled(true);
    }

    /**
     * While the panel is raised, any marker tap only lowers it. Otherwise the marker is matched to
     * nearbyList by exact coordinates: a grouped point opens a Select Location dialog of the
     * records there, filtered by the selected categories or, with none selected, by the shown
     * record's category, and a single point shows its info window. Returning true stops the map's
     * own marker handling.
     */
    private boolean onMarkerClick(Marker marker) {
        if (!binding.mapOverlay.isEnabled()) {
            hidePanel();
        } else {
            for (int i = 0; i < nearbyList.size(); i++) {
                if (marker.getPosition().latitude == nearbyList.get(i)
                        .getLatitude()
                        && marker.getPosition().longitude == nearbyList
                        .get(i).getLongitude()) {

                    if (nearbyList.get(i).getCount() > 1) {
                        itemClickListener = (view, position) -> onLocationSelected(view, position);

                        ArrayList<Category> selCats = new ArrayList<Category>();
                        if (selectedCategories.size() == 0) {
                            selCats.add(new Category("", entityList.get(0).getCategory()));
                            locationList = ReviewDatabase.getInstance().getLocationsForTerm(nearbyList.get(i), selCats);
                        } else {
                            locationList = ReviewDatabase.getInstance().getLocationsForTerm(nearbyList.get(i), selectedCategories);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        TextView title = new TextView(this);
                        title.setText("Select Location");
                        title.setPadding(10, 10, 10, 10);
                        title.setGravity(Gravity.CENTER);
                        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
                        title.setTextColor(Color.WHITE);
                        title.setTextSize(20);

                        LocationListAdapter listAdapter = new LocationListAdapter(this, locationList, termName, markerFolder);

                        builder.setCancelable(true)
                                .setCustomTitle(title)
                                .setAdapter(listAdapter, (dialog, which) -> onLocationDialogSelected(dialog, which))
                                .show();
                    } else {
                        markerInfoAdapter = new MarkerInfoWindowAdapter(this);
                        googleMap.setInfoWindowAdapter
                                (markerInfoAdapter);
                        marker.showInfoWindow();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Switches the panel to the chosen location. Outside alternate mode the title is its location
     * name title-cased; in alternate mode it is location - city, or city - location when opened
     * from cities, so Tower in Riverside gives Tower - Riverside. termId and the title are set
     * before loadEntity, which restores both if the record is locked.
     */
    private void onLocationDialogSelected(DialogInterface dialog, int which) {
        countryName = "";
        countryName = ReviewDatabase.getInstance().getLocationName(locationList.get(which).getId(), locationList.get(which).getCategory());
        termId = locationList.get(which).getId();
        if (!AppConfig.isAlternateMode) {
            setToolbarTitle(FirebaseSyncHelper.toTitleCase(countryName)
            );
        } else {
            if (!intentExtras.getBoolean("fromCities", false)) {
                setToolbarTitle(ReviewDatabase.getInstance().getLocationName(termId, locationList.get(which).getCategory()) + " - "
                        + ReviewDatabase.getInstance().getCityName(termId, locationList.get(which).getCategory()));
            } else {
                setToolbarTitle(ReviewDatabase.getInstance().getCityName(termId, locationList.get(which).getCategory()) + " - "
                        + ReviewDatabase.getInstance().getLocationName(termId, locationList.get(which).getCategory()));
            }
        }

        loadEntity(termId, locationList.get(which).getCategory());
    }

    /**
     * Same steps as onLocationDialogSelected, taking a view and position instead of dialog
     * arguments; this is the handler stored in itemClickListener.
     */
    private void onLocationSelected(View view, int which) {
        countryName = "";
        countryName = ReviewDatabase.getInstance().getLocationName(locationList.get(which).getId(), locationList.get(which).getCategory());
        termId = locationList.get(which).getId();
        if (!AppConfig.isAlternateMode) {
            setToolbarTitle(FirebaseSyncHelper.toTitleCase(countryName)
            );
        } else {
            if (!intentExtras.getBoolean("fromCities", false)) {
                setToolbarTitle(ReviewDatabase.getInstance().getLocationName(termId, locationList.get(which).getCategory()) + " - "
                        + ReviewDatabase.getInstance().getCityName(termId, locationList.get(which).getCategory()));
            } else {
                setToolbarTitle(ReviewDatabase.getInstance().getCityName(termId, locationList.get(which).getCategory()) + " - "
                        + ReviewDatabase.getInstance().getLocationName(termId, locationList.get(which).getCategory()));
            }
        }
        loadEntity(termId, locationList.get(which).getCategory());
    }

    /**
     * Loads the first record in nearbyList whose GeoUtils.distance from the marker is below 1. In
     * alternate mode opened from cities, the title only changes for click-through launches and
     * otherwise keeps its previous text.
     */
    private void onInfoWindowClick(Marker marker) {
        for (int i = 0; i < nearbyList.size(); i++) {
            if (GeoUtils.distance(marker.getPosition(), nearbyList.get(i).getLatLng()) < 1) {
                countryName = "";
                countryName = ReviewDatabase.getInstance().getLocationName(nearbyList.get(i).getId(), nearbyList.get(i).getCategory());
                termId = nearbyList.get(i).getId();
                if (!AppConfig.isAlternateMode) {
                    setToolbarTitle(FirebaseSyncHelper.toTitleCase(countryName)
                    );
                } else {
                    if (!intentExtras.getBoolean("fromCities", false)) {
                        setToolbarTitle(ReviewDatabase.getInstance().getLocationName(nearbyList.get(i).getId(), nearbyList.get(i).getCategory())
                                + " - "
                                + ReviewDatabase.getInstance().getCityName(nearbyList.get(i).getId(), nearbyList.get(i).getCategory()));
                    } else {
                        if (intentExtras.getBoolean("intent_from_clickability", false)) {
                            setToolbarTitle(ReviewDatabase.getInstance().getCityName(nearbyList.get(i).getId(), nearbyList.get(i).getCategory())
                                    + " - "
                                    + ReviewDatabase.getInstance().getLocationName(nearbyList.get(i).getId(), nearbyList.get(i).getCategory()));
                        }
                    }
                }
                loadEntity(termId, nearbyList.get(i).getCategory());
                break;
            }
        }
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Stores the map and draws markers for the record loaded in onCreate; a setup failure is
     * printed so the callback still finishes. Scrolling starts off because the panel starts
     * raised, and the padding insets the map's controls and camera centre by 10 px left and 230 px
     * top.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        try {
            setupMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
        this.googleMap.setPadding(10, 230, 0, 0);
    }

    /**
     * Code 720 is the feedback screen: with RESULT_OK its intent must carry review_edited, and the
     * contribution flag is cleared when online. Code 990 is sign-in: success hands over to
     * onLoginCompleted, and any other result drops pending feedback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FEEDBACK_ACTIVITY_REQUEST_CODE:

                // reviewEdited goes to the feedback screen on the next openFeedback and back to
                // the caller when this screen finishes.
                if (resultCode == RESULT_OK) {
                    reviewEdited = data.getBooleanExtra("review_edited",
                            false);
                }

                if (FirebaseSyncHelper.isOnlineOrShowToast(this, false, null)) {

                    if (prefs.getBoolean("is_contribution_happened", false)) {

                        prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    }
                }
                break;
            case FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Successfully signed in
                    onLoginCompleted(true, true);
                } else {
                    pendingFeedback = false;
                }
                break;
        }
    }

    /**
     * Each back press counts toward an interstitial. Below 5, or offline, the count is stored and
     * the screen finishes with review_edited and edubank_removed for the caller. At 5 or more
     * online, handleBackInterstitial takes over without storing the count here, and it resets to 0
     * only after an ad closes. A stored 4 gives 5 on this press, the point the ad preloaded in
     * maybeShowStartInterstitial was for.
     */
    @Override
    public void onBackPressed() {

        detailInterstitialCount++;

        System.out.println("SubCat Interstitial : count : "
                + detailInterstitialCount);

        if (detailInterstitialCount >= 5
                && FirebaseSyncHelper.isNetworkConnected(this)) {
            System.out.println("SubCat Interstitial : count : if : "
                    + detailInterstitialCount + " : show");
            handleBackInterstitial();
        } else {
            prefsEditor.putInt("detailInterstitial",
                    detailInterstitialCount).apply();
            System.out.println("SubCat Interstitial : count : else : "
                    + detailInterstitialCount);
            Intent data = new Intent();
            data.putExtra("review_edited", reviewEdited);
            data.putExtra("edubank_removed", edubankRemoved);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows the ad when still online and neither the field nor the stored premium flag is set;
     * closing the ad resets the counter and continues to showInterstitialDialog. Otherwise it
     * falls back to the inherited onBackPressed instead of the result-setting path above.
     */
    private void handleBackInterstitial() {
        if (FirebaseSyncHelper.isNetworkConnected(this) && !isPremium && !prefs.getBoolean("is_premium_ad", false)
                && detailInterstitialCount >= 5) {
            showInterstitialAd(new InterstitialCallback() {
                @Override
                public void onClosed(boolean finished) {
                    prefsEditor.putInt("detailInterstitial", 0).apply();
                    showInterstitialDialog();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * After an ad, offers premium unless either button was pressed less than 86,400,000 ms (24
     * hours) ago; a press stored at time T suppresses the offer until T + 86,400,000, and the
     * screen then just resets the counter and finishes with its result. Both buttons store the
     * press time; the negative one finishes with the result, the positive one opens
     * PremiumActivity and leaves this screen open.
     */
    private void showInterstitialDialog() {

        long interstitialCloseDialogHitTime = prefs.getLong("interstitialCloseDialogHitTime", -1);

        if ((interstitialCloseDialogHitTime != -1)
                && (System.currentTimeMillis() < interstitialCloseDialogHitTime + 86400000L)) {
            prefsEditor.putInt("detailInterstitial", 0).apply();
            Intent data = new Intent();
            data.putExtra("review_edited", reviewEdited);
            data.putExtra("edubank_removed", edubankRemoved);
            setResult(RESULT_OK, data);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setMessage(
                    getResources().getString(
                            R.string.inapp_dialog_msg_on_interstitial))
                    .setNegativeButton(getResources().getString(
                            R.string.inapp_dialog_negative_on_interstitial),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    editor.putLong(
                                            "interstitialCloseDialogHitTime",
                                            System.currentTimeMillis());
                                    editor.apply();
                                    Intent data = new Intent();
                                    data.putExtra("review_edited", reviewEdited);
                                    data.putExtra("edubank_removed", edubankRemoved);
                                    setResult(RESULT_OK, data);
                                    MapViewDetailActivityNew.this.finish();
                                }
                            })
                    .setPositiveButton(getResources().getString(
                            R.string.inapp_dialog_positive_on_interstitial),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SharedPreferences.Editor editor = prefs
                                            .edit();
                                    editor.putLong(
                                            "interstitialCloseDialogHitTime",
                                            System.currentTimeMillis());
                                    editor.apply();
                                    Intent intent = (new Intent())
                                            .setClass(
                                                    MapViewDetailActivityNew.this,
                                                    PremiumActivity.class);
                                    intent.putExtra(
                                            "intentPremiumCallOnInterstitial",
                                            true);
                                    MapViewDetailActivityNew.this
                                            .startActivity(intent);
                                }
                            });

            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Recomputes the panel from the full display height divided by 3.5, without the navigation-bar
     * share taken off, and sizes the map overlay to the rest: 1920 px gives a 548 px panel and a
     * 1372 px overlay. When the panel is down the panel is set to the overlay size. The record is
     * then reloaded from the launching intent's table using the current termId.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        screenHeight = 0;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;

        panelHeight = (int) (screenHeight / 3.5);

        binding.detailPanel.getLayoutParams().height = panelHeight;

        binding.mapOverlay.getLayoutParams().height = screenHeight
                - panelHeight;

        if (binding.mapOverlay.isEnabled()) {
            binding.detailPanel.getLayoutParams().height = screenHeight
                    - panelHeight;
        }

        System.out.println("MapViewDetailActivity : onConfigurationChanged : loadData");
        loadEntity(termId, intentExtras.getString("table_name"));
    }

    /**
     * The four steps depend on this order: readIntentState fills prefs and record data,
     * initBinding creates binding, setupScreenViews needs both, and setupListeners binds handlers
     * that use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentState();
        initBinding();
        setupScreenViews();
        setupListeners();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
