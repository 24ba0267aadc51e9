/*
 * Robolectric tests for the review screens (feedback, edit, and the user's own review list),
 * checked against both Firestore and the local review database. Each test signs in first and keeps
 * the uid, which names the user's documents. Reviews for term 7 live in two places: a per-entity
 * user list keyed by uid, and a per-user review collection. openFeedback() builds the feedback
 * screen for term 7 with network on, and saved() reads back the local review.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.data.ReviewDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ed.historic.landmarks.R;
import config.AppConfig;
import java.util.HashMap;
import java.util.Map;
import model.Review;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {
    /**
     * Path prefix of the per-entity list for places term 7. Appending a uid gives one user's
     * review document.
     */
    private static final String USER_LIST = "user_contribution/places/entity_collection/places_7/user_list/";
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Filled in the before hook. Tests use it to build document paths and to query local reviews.
     */
    private String uid;

    @Before
    public void signIn() {
        Providers.install();
        firestore.clearPersistence();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds a Firestore review document with the field names the screen reads. The rating is a
     * double and the timestamp is a sortable text value.
     */
    private static Map<String, Object> entry(String user, String name, double rating, String text, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", user);
        map.put("user_name", name);
        map.put("entity_rating", rating);
        map.put("entity_feedback", text);
        map.put("entity_rate_timeStamp", time);
        return map;
    }

    /**
     * Returns the controller rather than the activity so callers can reach the activity after
     * setup. The review_edited extra starts as false.
     */
    private ActivityController<UserFeedbackActivity> openFeedback() {
        Intent intent = new Intent().putExtra("term_id", 7).putExtra("term_name", "red fort")
                .putExtra("imageName", "red.jpg").putExtra("table_name", "places")
                .putExtra("detail_view_type", "map_view").putExtra("review_edited", false);
        ActivityController<UserFeedbackActivity> controller =
                Robolectric.buildActivity(UserFeedbackActivity.class, intent).setup();
        Network.online(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns the user's first local review for term 7, or null when there is none.
     */
    private Review saved() {
        return new ReviewDatabase(true).getUserReviews(uid, 7).isEmpty() ? null
                : new ReviewDatabase(true).getUserReviews(uid, 7).get(0);
    }

    @Test
    public void otherUsersReviewsShowNewestFirst() {
        // Three entries are written, including one by the signed-in user. The list is expected to
        // leave out the user's own entry and show the other two with the latest timestamp first.
        firestore.document(USER_LIST + "u2").set(entry("u2", "Bob", 3, "Old", "2024-01-01 10:00:00"));
        firestore.document(USER_LIST + "u3").set(entry("u3", "Cy", 5, "New", "2024-03-01 10:00:00"));
        firestore.document(USER_LIST + uid).set(entry(uid, "Ann", 4, "Mine", "2024-02-01 10:00:00"));

        UserFeedbackActivity screen = openFeedback().get();

        RecyclerView list = screen.findViewById(R.id.user_review_recycler_view);
        // Measuring and laying out the RecyclerView makes it create child views. Without this,
        // getChildAt would have nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cy", ((TextView) list.getChildAt(0).findViewById(R.id.review_user_name)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.review_user_name)).getText().toString());
    }

    @Test
    public void aSubmittedReviewIsSavedInBothDocumentsShownAndReported() {
        ActivityController<UserFeedbackActivity> controller = openFeedback();
        UserFeedbackActivity screen = controller.get();
        ((RatingBar) screen.findViewById(R.id.rateBar)).setRating(4);
        ((EditText) screen.findViewById(R.id.experienceEdit)).setText("Grand fort");
        screen.findViewById(R.id.submit).performClick();
        // The user-list document is the last write awaited. After it exists, the test checks the
        // local copy, the user's own document with rating 4.0 as a double, and the shown review
        // panel.
        Wait.until(() -> firestore.document(USER_LIST + uid).get().getResult().exists());

        assertEquals("Grand fort", saved().getFeedback());
        String own = "user_contribution/places/user_collection/" + uid + "/review_collection/places_7";
        assertEquals(4.0, firestore.document(own).get().getResult().get("entity_rating"));
        assertEquals("Grand fort", firestore.document(USER_LIST + uid).get().getResult().get("entity_feedback"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reviewed_layout).getVisibility());
        assertEquals("Grand fort", ((TextView) screen.findViewById(R.id.reviewed_description)).getText().toString());

        // Back after a submit must report review_edited as true.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("review_edited", false));
    }

    @Test
    public void theReviewCanBeEditedAndDeleted() {
        UserFeedbackActivity screen = openFeedback().get();
        ((RatingBar) screen.findViewById(R.id.rateBar)).setRating(4);
        screen.findViewById(R.id.submit).performClick();
        Wait.until(() -> firestore.document(USER_LIST + uid).get().getResult().exists());

        // Edit shows the submit layout again. The wait covers both stores: the local rating is
        // kept as the text "2.0", while Firestore holds the double 2.0.
        screen.findViewById(R.id.edit_review).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_layout).getVisibility());
        ((RatingBar) screen.findViewById(R.id.rateBar)).setRating(2);
        screen.findViewById(R.id.submit).performClick();
        Wait.until(() -> "2.0".equals(saved().getRating())
                && Double.valueOf(2).equals(firestore.document(USER_LIST + uid).get().getResult().get("entity_rating")));

        // Delete removes the Firestore entry and the local row, then finishes the screen.
        screen.findViewById(R.id.delete_review).performClick();
        Wait.until(() -> !firestore.document(USER_LIST + uid).get().getResult().exists());
        assertNull(saved());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aZeroRatingOnlyToasts() {
        UserFeedbackActivity screen = openFeedback().get();
        // No rating was set, so the submit only shows the empty-fields toast and saves nothing.
        screen.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        assertNull(saved());
    }

    @Test
    public void theEditScreenSubmitsTheChange() {
        // The seeded local review has no term name. The edit screen prefills its text, and
        // submitting fills the name from the intent_entity_name extra.
        Review review = new Review();
        review.setTermId(7);
        review.setUserId(uid);
        review.setTableName("places");
        review.setImageName("red.jpg");
        review.setRating("3");
        review.setFeedback("Fine");
        new ReviewDatabase(true).saveReview(review);
        Intent intent = new Intent().putExtra("term_id", 7).putExtra("table_name", "places")
                .putExtra("detail_view_type", "map_view").putExtra("intent_entity_name", "red fort");
        UserActivityFeedbackEdit screen = Robolectric.buildActivity(UserActivityFeedbackEdit.class, intent).setup().get();
        assertEquals("Fine", ((EditText) screen.findViewById(R.id.review_input)).getText().toString());

        ((EditText) screen.findViewById(R.id.review_input)).setText("Superb");
        screen.findViewById(R.id.submit_button).performClick();
        Wait.until(screen::isFinishing);

        assertEquals("Superb", saved().getFeedback());
        assertEquals("red fort", saved().getTermName());
        String own = "user_contribution/places/user_collection/" + uid + "/review_collection/places_7";
        // The user's own document also carries the image name taken from the local review.
        assertEquals("red.jpg", firestore.document(own).get().getResult().get("entity_image"));
        assertEquals("Superb", firestore.document(USER_LIST + uid).get().getResult().get("entity_feedback"));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("review_edited", false));
    }

    @Test
    public void aReviewWithoutTextShowsEmptyAndTheEditScreenWritesANewOneOfAnyListTable() {
        // This review has a rating but no feedback text. Both the user's list row and the feedback
        // screen must show an empty description.
        Review untold = new Review();
        untold.setTermId(7);
        untold.setUserId(uid);
        untold.setTableName("places");
        untold.setDetailViewType("map_view");
        untold.setRating("3");
        new ReviewDatabase(true).saveReview(untold);
        UserActivity mine = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.entity_description)).getText().toString());
        assertEquals("", ((TextView) openFeedback().get().findViewById(R.id.reviewed_description)).getText().toString());

        Intent intent = new Intent().putExtra("term_id", 7).putExtra("table_name", "places")
                .putExtra("detail_view_type", "map_view").putExtra("intent_entity_name", "red fort");
        // The edit screen prefills an empty text for a review without feedback.
        UserActivityFeedbackEdit screen = Robolectric.buildActivity(UserActivityFeedbackEdit.class, intent).setup().get();
        assertEquals("", ((EditText) screen.findViewById(R.id.review_input)).getText().toString());

        // A build with all its categories files a list table's review under that table.
        AppConfig.isAlternateMode = false;
        // The finally block sets the static flag back to true even if the submit fails, so later
        // tests run with the value they expect.
        try {
            intent = new Intent().putExtra("term_id", 8).putExtra("table_name", "monuments")
                    .putExtra("detail_view_type", "list_view").putExtra("intent_entity_name", "qutub minar");
            UserActivityFeedbackEdit list = Robolectric.buildActivity(UserActivityFeedbackEdit.class, intent).setup().get();
            ((EditText) list.findViewById(R.id.review_input)).setText("Tall");
            ((RatingBar) list.findViewById(R.id.rating_bar)).setRating(4);
            list.findViewById(R.id.submit_button).performClick();
            Wait.until(list::isFinishing);
        } finally {
            AppConfig.isAlternateMode = true;
        }

        // Term 8 had no earlier review. The new one is filed locally and under the monuments
        // table's own entity path.
        assertEquals("Tall", new ReviewDatabase(true).getUserReviews(uid, 8).get(0).getFeedback());
        assertEquals("Tall", firestore.document("user_contribution/monuments/entity_collection/monuments_8/user_list/" + uid)
                .get().getResult().get("entity_feedback"));
    }
}
