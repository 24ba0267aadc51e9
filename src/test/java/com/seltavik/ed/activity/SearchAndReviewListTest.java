/*
 * Robolectric tests that drive the search screen, the My reviews list and the home screen over a
 * local database that is seeded before each test. Each test builds an activity and uses Wait.until
 * until asynchronous loads reach the RecyclerView adapter. It then clicks rows or calls listeners
 * and swipe callbacks directly, and checks the Intent of the next started activity or service.
 * Adapter rows are read by reflection on a field named items, so the adapters must keep that name.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import app.data.AppConstants;
import app.data.ReviewDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ed.historic.landmarks.R;
import com.seltavik.ed.service.SyncReviewsWithFirebaseService;
import config.AppConfig;
import java.util.HashMap;
import java.util.Map;
import model.CategoryItem;
import model.Review;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchAndReviewListTest {
    private ReviewDatabase database;

    @Before
    public void insertRows() {
        // Providers are installed and Firestore's cache cleared first, then Wi-Fi is reported
        // online and the static AppConstants.reviewsSynced is reset, so no earlier test's sync
        // state carries over.
        Providers.install();
        FirebaseFirestore.getInstance().clearPersistence();
        Network.online(RuntimeEnvironment.getApplication());
        AppConstants.reviewsSynced = false;
        database = new ReviewDatabase(true);
        // The VALUES are positional, so any change to the columns of categories or terms breaks
        // these inserts. In the last terms column red fort and lotus temple hold 1 and purana qila
        // holds 0. The search test expects red fort to open its map and purana qila to open
        // PremiumActivity.
        database.getWritableDatabase().execSQL("INSERT INTO categories VALUES (1, 'Forts', 'fort', 'places', 'heritage', NULL),"
                + " (2, 'Temples', 'temple', 'places', 'religious', NULL)");
        database.getWritableDatabase().execSQL("INSERT INTO terms VALUES"
                + " (1, 'places', 'red fort', 'Forts', 'red.jpg', 'map_view', 'Delhi', 'Old Delhi', 'DL', 28.65, 77.24, 1),"
                + " (2, 'places', 'purana qila', 'Forts', 'pq.jpg', 'map_view', 'Delhi', 'Pragati Maidan', 'DL', 28.61, 77.24, 0),"
                + " (3, 'places', 'lotus temple', 'Temples', 'lt.jpg', 'map_view', 'Delhi', 'Kalkaji', 'DL', 28.61, 77.24, 1)");
    }

    @After
    public void signOut() {
        // Every test ends signed out, so each one starts signed out, as
        // theHomeOpensSearchAndTheReviewList expects.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Gives -1 while no adapter is set, so a wait on a count keeps polling instead of failing on
     * null.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Reads the adapter's private items list by reflection; a row that is not a CategoryItem
     * throws ClassCastException, and a renamed field fails the lookup.
     */
    private static String name(RecyclerView list, int position) {
        return ((CategoryItem) ReflectionHelpers.<java.util.List>getField(list.getAdapter(), "items").get(position)).getName();
    }

    @Test
    public void searchListsNarrowsFiltersSuggestsAndOpens() {
        ActivityController<GlobalSearchNew> controller = Robolectric.buildActivity(GlobalSearchNew.class).setup();
        GlobalSearchNew search = controller.get();
        Network.online(search);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        Wait.until(() -> count(results) == 3);

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("r", false);
        // The query r matches red fort and purana qila but not lotus temple; the expected list
        // puts the suggestion row between the two matches, which gives three rows.
        Wait.until(() -> count(results) == 3 && name(results, 0).equals("red fort"));
        assertEquals(search.getString(R.string.suggestionString), name(results, 1));
        assertEquals("purana qila", name(results, 2));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("", false);
        Wait.until(() -> count(results) == 3);
        Spinner filter = search.findViewById(R.id.filter_spinner);
        // Calling the listener directly leaves the spinner's own selection unchanged; position 2
        // is expected to keep only Temples and position 1 only Forts.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
        Wait.until(() -> count(results) == 1 && name(results, 0).equals("lotus temple"));

        filter.getOnItemSelectedListener().onItemSelected(filter, null, 1, 1);
        // Forts gives two rows with red fort second, so row 0 is purana qila.
        Wait.until(() -> count(results) == 2 && name(results, 1).equals("red fort"));
        // RecyclerView creates no child views until it is measured and laid out, so without these
        // calls getChildAt returns null.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(1).performClick();
        Wait.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent map = shadowOf(search).getNextStartedActivity();
        assertEquals(MapViewDetailActivityNew.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("term_id", 0));

        // After a pause and a resume, row 0 (purana qila) is expected to open PremiumActivity
        // rather than the map.
        controller.pause().resume();
        results.getChildAt(0).performClick();
        Wait.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(PremiumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private Review review(String uid, int termId, String time) {
        Review review = new Review();
        review.setTermId(termId);
        review.setUserId(uid);
        review.setTableName("places");
        review.setDetailViewType("map_view");
        review.setRating("4");
        review.setFeedback("Fine");
        review.setTimestamp(time);
        return review;
    }

    @Test
    public void theReviewListSyncsShowsOpensEditsAndDeletes() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Only term 1 is reviewed locally, while terms 1 and 3 are reviewed remotely, so the list
        // reaches two rows only once sync brings in term 3.
        database.saveReview(review(uid, 1, "2024-01-01 10:00:00"));
        Map<String, Object> remote = new HashMap<>();
        remote.put("entity_id", 1);
        remote.put("entity_rating", 4.0);
        remote.put("entity_feedback", "Fine");
        remote.put("entity_rate_timeStamp", "2024-01-01 10:00:00");
        // The path runs table, user_collection, uid, review_collection and then table_termId, for
        // example places_1.
        FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + uid + "/review_collection/places_1").set(remote);
        remote.put("entity_id", 3);
        remote.put("entity_rate_timeStamp", "2024-03-01 10:00:00");
        FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + uid + "/review_collection/places_3").set(remote);
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putBoolean("is_firebase_login", true).apply();

        UserActivity list = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Robolectric records the start but does not run the service, so the test builds the
        // service from that intent and starts it itself.
        Intent sync = shadowOf(list).getNextStartedService();
        assertEquals(SyncReviewsWithFirebaseService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncReviewsWithFirebaseService.class, sync).create().startCommand(0, 1);
        RecyclerView reviews = list.findViewById(R.id.recycler_view);
        Wait.until(() -> count(reviews) == 2);
        // Newest first: term 3, dated March, is at position 0, above term 1, dated January.
        assertEquals(3, ((Review) ReflectionHelpers.<java.util.List>getField(reviews.getAdapter(), "items").get(0)).getTermId());

        reviews.measure(0, 0);
        reviews.layout(0, 0, 1080, 1920);
        reviews.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MapViewDetailActivityNew.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("term_id", 0));

        // The first item decoration is expected to be the ItemTouchHelper; onSwiped is called on
        // its callback directly, with no touch gesture.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(reviews.getItemDecorationAt(0), "mCallback");
        // Position 1 holds term 1; a right swipe is expected to open UserActivityFeedbackEdit.
        swipe.onSwiped(reviews.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertEquals(UserActivityFeedbackEdit.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A left swipe is expected to ask for confirmation. Once it is confirmed and the looper
        // has idled, one row remains and term 1 is gone both locally and remotely.
        swipe.onSwiped(reviews.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(reviews));
        assertTrue(database.getUserReviews(uid, 1).isEmpty());
        // getResult is read at once, so the get must already be complete; getData gives null for a
        // missing document.
        assertNull(FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + uid
                + "/review_collection/places_1").get().getResult().getData());
    }

    @Test
    public void aRowThatOpensNothingLeavesTheOtherRowsOpen() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Dated May, the language_view review sorts above the January map_view review, so it is
        // row 0.
        Review word = review(uid, 9, "2024-05-01 10:00:00");
        word.setDetailViewType("language_view");
        database.saveReview(word);
        database.saveReview(review(uid, 1, "2024-01-01 10:00:00"));
        // A build with all its categories opens each view type's own screen.
        AppConfig.isAlternateMode = false;
        // The finally block puts the static flag back to true even when an assertion fails, so
        // later tests see it set.
        try {
            UserActivity list = Robolectric.buildActivity(UserActivity.class).setup().get();
            RecyclerView reviews = list.findViewById(R.id.recycler_view);
            Wait.until(() -> count(reviews) == 2);
            reviews.measure(0, 0);
            reviews.layout(0, 0, 1080, 1920);

            reviews.getChildAt(0).findViewById(R.id.card_view).performClick();
            // A click on row 0 is expected to start nothing, while row 1 still opens the map.
            assertNull(shadowOf(list).getNextStartedActivity());
            reviews.getChildAt(1).findViewById(R.id.card_view).performClick();
            assertEquals(MapViewDetailActivityNew.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppConfig.isAlternateMode = true;
        }
    }

    @Test
    public void theHomeOpensSearchAndTheReviewList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(GlobalSearchNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_reviews);
        Intent reviews = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), reviews.getComponent().getClassName());
        // Signed out, as the app starts: My reviews shows its empty text.
        UserActivity mine = Robolectric.buildActivity(UserActivity.class, reviews).setup().get();
        TextView empty = mine.findViewById(R.id.tv_no_reviews);
        Wait.until(() -> empty.getVisibility() == android.view.View.VISIBLE);
        assertEquals(mine.getString(R.string.no_reviews_given), empty.getText().toString());
        RecyclerView cards = home.findViewById(R.id.category_list);
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        cards.getChildAt(0).performClick();
        assertEquals(GlobalSearchNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
