/*
 * Robolectric tests that drive the map detail activity against a seeded local review database and
 * the Firebase singletons. Setup inserts two categories, four place terms and one detail row. Each
 * test opens the screen through open(), gets the map from the fragment's async callback through
 * map(), and finds markers by latitude with markerAt(). The tests then click views, markers, info
 * windows and dialogs, and read the intents the shadow activity records. The after hook signs out
 * so one test's sign-in never changes the login path of the next.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import app.data.ReviewDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ed.historic.landmarks.R;
import java.util.ArrayList;
import java.util.List;
import model.Category;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Shared so a test can insert extra rows before opening the screen and can check favourites
     * afterwards.
     */
    private ReviewDatabase database;

    @Before
    public void insertPlaces() {
        // Installed before the Firestore instance is first fetched on the next line. Clearing
        // persistence keeps documents from an earlier test out of this one.
        Providers.install();
        FirebaseFirestore.getInstance().clearPersistence();
        Network.online(RuntimeEnvironment.getApplication());
        database = new ReviewDatabase(true);
        // Both categories belong to the places table and leave the last column NULL.
        database.getWritableDatabase().execSQL("INSERT INTO categories VALUES (1, 'Forts', 'fort', 'places', 'heritage', NULL),"
                + " (2, 'Temples', 'temple', 'places', 'religious', NULL)");
        // Terms 2 and 3 share the position 28.61, 77.24, which is why the marker test later sees
        // one marker with two locations. Term 1 at 28.65 is the term the screen opens on. Term 4
        // has 0 in its last column and is the one the locked-term test opens.
        database.getWritableDatabase().execSQL("INSERT INTO terms VALUES"
                + " (1, 'places', 'red fort', 'Forts', 'red.jpg', 'map_view', 'Delhi', 'Old Delhi', 'DL', 28.65, 77.24, 1),"
                + " (2, 'places', 'purana qila', 'Forts', 'pq.jpg', 'map_view', 'Delhi', 'Pragati Maidan', 'DL', 28.61, 77.24, 1),"
                + " (3, 'places', 'lotus temple', 'Temples', 'lt.jpg', 'map_view', 'Delhi', 'Kalkaji', 'DL', 28.61, 77.24, 1),"
                + " (4, 'places', 'amber fort', 'Forts', 'af.jpg', 'map_view', 'Jaipur', 'Amer', 'RJ', 26.98, 75.85, 0)");
        // Only term 1 gets a detail row, so its detail list's first child is the only one the
        // tests can check.
        database.getWritableDatabase().execSQL("INSERT INTO term_details VALUES (1, 'places', 0, 'description', 'Mughal fort')");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * The term name extra is always the same, whatever termId is passed, so open(4) still sends
     * that name. After setup, the test idles the main looper for 50 ms so posted work runs before
     * any assertion.
     */
    private MapViewDetailActivityNew open(int termId) {
        Intent intent = new Intent().putExtra("term_id", termId).putExtra("term_name", "red fort")
                .putExtra("table_name", "places").putExtra("catName", "Forts").putExtra("selected_subcat", "forts")
                .putExtra("intent_from_search", true);
        MapViewDetailActivityNew screen = Robolectric.buildActivity(MapViewDetailActivityNew.class, intent).setup().get();
        Network.online(screen);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return screen;
    }

    /**
     * The map arrives through a callback. It is collected into a list and the test waits until
     * that list holds it.
     */
    private GoogleMap map(MapViewDetailActivityNew screen) {
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(maps::add);
        Wait.until(() -> !maps.isEmpty());
        return maps.get(0);
    }

    /**
     * Exact double equality works here because the latitudes are the literals inserted in setup.
     * The first match is returned. A missing marker fails the test with an AssertionError that
     * names the latitude.
     */
    private Marker markerAt(GoogleMap map, double latitude) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude);
    }

    @Test
    public void theMapAndPanelShowTheTermAndItsNeighbours() {
        MapViewDetailActivityNew screen = open(1);
        GoogleMap map = map(screen);

        // Two markers are expected: one at 28.65 for the shown term and one at 28.61 shared by
        // terms 2 and 3. Term 4 gets none.
        assertEquals(2, map.getMarkers().size());
        assertEquals("markers/currentMarker.png", markerAt(map, 28.65).getIcon().assetName);
        // The camera is expected to centre on the opened term's latitude.
        assertEquals(28.65, map.getCamera().target.latitude, 0);
        // The stored lower-case name is expected to appear capitalised in the title.
        assertEquals("Red Fort", ((TextView) screen.findViewById(R.id.term_title)).getText().toString().trim());
        assertEquals("Mughal fort", ((ExpandableListView) screen.findViewById(R.id.detail_list))
                .getExpandableListAdapter().getChild(0, 0));
    }

    @Test
    public void aLockedTermOffersPremium() {
        MapViewDetailActivityNew screen = open(4);
        // Opening the locked term shows an alert dialog straight away, without any user action.
        AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(locked.isShowing());

        // The positive button should start the premium screen. Idling runs the click's posted work
        // before the started intent is read.
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickerTogglesACategoryAndRedrawsTheMarkers() {
        // A category without a marker asset gets no picker item.
        database.getWritableDatabase().execSQL("INSERT INTO categories VALUES (3, 'Stepwells', 'well', 'places', 'heritage', NULL)");
        // The screen is opened only after the third category is inserted, so the picker is built
        // with it present.
        MapViewDetailActivityNew screen = open(1);
        GoogleMap map = map(screen);
        screen.findViewById(R.id.category_button).performClick();

        // The category button shows a popup window, and its content view's children are the picker
        // items.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView();
        // Toggling the second item and waiting still leaves two markers on the map.
        items.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));

        assertEquals(2, map.getMarkers().size());
        assertEquals(2, items.getChildCount());
        // Toggling the first item removes one of the two markers.
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void aMarkerWithSeveralLocationsOffersThemAndLoadsTheChosenOne() {
        MapViewDetailActivityNew screen = open(1);
        GoogleMap map = map(screen);
        // The test enables the overlay view before tapping the marker.
        screen.findViewById(R.id.map_overlay).setEnabled(true);

        // The 28.61 marker stands for two terms, so tapping it opens a chooser with two entries.
        // Picking entry 1 should load the second place.
        map.performMarkerClick(markerAt(map, 28.61));
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView locations = chooser.getListView();
        assertEquals(2, locations.getAdapter().getCount());
        shadowOf(locations).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));

        assertEquals("Purana Qila", ((TextView) screen.findViewById(R.id.term_title)).getText().toString().trim());
    }

    @Test
    public void aMapTapCollapsesThePanelAndAnInfoWindowTapMovesToThatPlace() {
        MapViewDetailActivityNew screen = open(1);
        GoogleMap map = map(screen);

        // The tap point has no marker, and the tap is expected to disable the detail panel.
        map.performMapClick(new LatLng(28.0, 77.0));
        assertFalse(screen.findViewById(R.id.detail_panel).isEnabled());
        // An info window tap on the shared marker is expected to load that place directly, with no
        // chooser.
        map.performInfoWindowClick(markerAt(map, 28.61));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals("Purana Qila", ((TextView) screen.findViewById(R.id.term_title)).getText().toString().trim());
    }

    @Test
    public void aLockedPlaceTappedOnTheMapLeavesTheShownTermInCharge() {
        // Term 5 is locked (0 in the last column) and sits at its own latitude, 28.62, so it gets
        // a separate marker.
        database.getWritableDatabase().execSQL("INSERT INTO terms VALUES"
                + " (5, 'places', 'jantar mantar', 'Forts', 'jm.jpg', 'map_view', 'Delhi', 'Connaught Place', 'DL', 28.62, 77.21, 0)");
        MapViewDetailActivityNew screen = open(1);
        GoogleMap map = map(screen);
        // The action bar title is recorded before the tap so the test can later show it did not
        // change.
        String title = screen.getSupportActionBar().getTitle().toString();

        map.performInfoWindowClick(markerAt(map, 28.62));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        AlertDialog locked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(locked.isShowing());
        // This favourite tap happens while the locked dialog is still up. It must act on term 1,
        // not on term 5, as the next assertions check.
        screen.findViewById(R.id.favourite_icon).performClick();

        assertEquals("Red Fort", ((TextView) screen.findViewById(R.id.term_title)).getText().toString().trim());
        assertTrue(database.isFavourite(1, "places"));
        assertFalse(database.isFavourite(5, "places"));
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());

        // The review button and a configuration change stay on the shown term too.
        locked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog is dismissed, a configuration change must not bring it back.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Signed in, the feedback button starts the feedback screen directly instead of showing
        // the login dialog seen in the buttons test.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        screen.findViewById(R.id.feedback_button).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // A term id of 1 shows the feedback target stayed on the term being shown.
        assertEquals(1, feedback.getIntExtra("term_id", 0));
    }

    @Test
    public void theFifthVisitAsksForARatingAndOpensTheStoreOnceWhenTheReviewFlowFails() {
        // Setting the counter to 4 makes this opening the fifth visit, which triggers the rating
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putInt("appirater_contribute_count", 4).apply();
        MapViewDetailActivityNew screen = open(1);
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a view intent on the market details link for this app's package.
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
        // Waiting a further 500 ms and finding no new activity shows the store is opened only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theButtonsDoWhatTheirCodeSays() {
        MapViewDetailActivityNew screen = open(1);
        // The first tap adds the favourite and shows a dialog. Its later button closes that
        // dialog, and the second tap removes the favourite.
        screen.findViewById(R.id.favourite_icon).performClick();
        assertTrue(database.isFavourite(1, "places"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_later).performClick();
        screen.findViewById(R.id.favourite_icon).performClick();
        assertTrue(!database.isFavourite(1, "places"));

        // Signed out, the feedback button shows the login dialog. Choosing guest login signs in
        // and then starts feedback with the map_view type.
        screen.findViewById(R.id.feedback_button).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.ll_login_guest).performClick();
        Wait.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("map_view", feedback.getStringExtra("detail_view_type"));

        screen.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.directions_button).performClick();
        // The directions link is expected to start with the term name and its city.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://maps.google.com/maps?q=red fort, Delhi"));
        screen.findViewById(R.id.nearby_button).performClick();
        Intent nearby = shadowOf(screen).getNextStartedActivity();
        assertEquals(NearByActivity.class.getName(), nearby.getComponent().getClassName());
        // Building the nearby screen from the started intent lists two entries. The selected
        // category list it carries starts with Forts.
        NearByActivity list = Robolectric.buildActivity(NearByActivity.class, nearby).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.nearby_list)).getAdapter().getCount());
        ArrayList<Category> selected = nearby.getParcelableArrayListExtra("intent_selected_category_list");
        assertEquals("Forts", selected.get(0).getName());
    }

    @Test
    public void backShowsTheInterstitialOnTheFifthVisitAndReturnsTheState() {
        MapViewDetailActivityNew screen = open(1);
        // A normal back press returns RESULT_OK with both the review and the favourite state
        // extras.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("review_edited"));
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("edubank_removed"));

        // Setting the interstitial counter to 4 makes the next opening the fifth. Back then shows
        // the upsell dialog and resets the counter to 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putInt("detailInterstitial", 4).apply();
        MapViewDetailActivityNew fifth = open(1);
        fifth.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog upsell = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(upsell);
        assertEquals(fifth.getString(R.string.inapp_dialog_msg_on_interstitial), shadowOf(upsell).getMessage().toString());
        assertEquals(0, fifth.getSharedPreferences("myPref", 0).getInt("detailInterstitial", -1));

        // The dialog's negative button finishes with the same RESULT_OK and favourite extra as a
        // normal back press.
        upsell.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(fifth).getResultCode());
        assertTrue(shadowOf(fifth).getResultIntent().hasExtra("edubank_removed"));
    }
}
