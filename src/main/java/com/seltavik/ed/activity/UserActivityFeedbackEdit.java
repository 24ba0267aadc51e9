/*
 * Lets a signed-in user add or edit their own rating and text review of one entry. onCreate reads
 * the intent extras, the stored review and the theme preference first, then inflates the layout,
 * fills the views from the stored review and attaches listeners. The rating and text listeners
 * keep the current values in fields and enable submit only when they differ from the loaded ones.
 * Submitting runs an AsyncTask that saves the review to the local ReviewDatabase, and to two
 * Firestore documents in one batch when a user is signed in. It then returns a "review_edited"
 * result to the caller and finishes.
 */
package com.seltavik.ed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import config.AppConfig;

import binding.FeedbackEditBinding;

import model.ContributionData;
import model.Review;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import s3.ReviewHelper;

public class UserActivityFeedbackEdit extends Activity {

    private Bundle extras;
    /**
     * Set from the "detail_view_type" extra; it picks the category and is stored on the review.
     */
    private String detailViewType;
    /**
     * Firestore document id under "user_contribution", derived in readIntentExtras from the view
     * type and table name.
     */
    private String category;
    private int termId;
    private String tableName;
    /**
     * Review loaded from the local database, or null when the user has none for this term; the
     * submit task chooses update or insert by this.
     */
    private Review review;
    private String entityName;
    private String reviewText;
    /**
     * Current rating bar value; it must be above zero before the review can be submitted.
     */
    private double rating = 0.0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String reviewDate = null;
    /**
     * Sent back as "review_edited"; set true only after a submit task finishes.
     */
    private boolean edited = false;
    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Read once when the activity is constructed; saveToFirestore reads it again if it was null.
     */
    private FirebaseUser user = auth.getCurrentUser();
    private String userId;
    private String userName;
    /**
     * Rating and text as loaded, used to tell whether the user changed anything.
     */
    private double originalRating;
    private String originalReviewText;
    private FeedbackEditBinding binding;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntentExtras sets prefs, which applyTheme in initBinding needs.
        // populateViews runs before setListeners, so filling the views does not run
        // updateSubmitButton and submit starts disabled.
        super.onCreate(savedInstanceState);

        readIntentExtras();
        initBinding();
        populateViews();
        setListeners();
    }

    public void initBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.user_activity_feedback_edit);
        applyTheme(prefs);
    }

    public void setListeners() {
        // The bar's value is read back into the field, then the button state is recomputed.
        binding.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                UserActivityFeedbackEdit.this.rating = ratingBar.getRating();
                updateSubmitButton();
            }
        });

        binding.reviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored trimmed, so added leading or trailing spaces alone do not count as a
                // change.
                reviewText = binding.reviewInput.getText().toString().trim();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.submitButton.setOnClickListener(view -> submitReview(view));
        // Leaving by the back button reports the review as not edited.
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edited = false;
                onBackPressed();
            }
        });
    }

    public void populateViews() {
        // Submit starts unclickable and greyed; updateSubmitButton turns it on once something
        // changes.
        binding.submitButton.setClickable(false);
        binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color));

        binding.titleText.setText(FirebaseSyncHelper.toTitleCase(entityName));
        binding.ratingBar.setRating((float) originalRating);
        // Doubled single quotes in the stored text are shown as one, for example "it''s" appears
        // as "it's".
        binding.reviewInput.setText(originalReviewText == null ? "" : originalReviewText.replaceAll("''", "'"));
    }

    public void readIntentExtras() {

        // Portrait is only requested below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = getSharedPreferences("myPref",
                Context.MODE_PRIVATE);

        userId = FirebaseSyncHelper.getUserId();
        userName = FirebaseSyncHelper.getUserDisplayName();
        extras = getIntent().getExtras();
        // Missing extras fall back to 0 or the empty string, which the switch below does not
        // match.
        termId = extras.getInt("term_id", 0);
        tableName = extras.getString("table_name", "");
        detailViewType = extras.getString("detail_view_type", "");
        entityName = extras.getString("intent_entity_name", "");

        // In alternate mode (AppConfig.isAlternateMode) every review is filed under "places",
        // whatever the view type.
        if (AppConfig.isAlternateMode) {
            category = "places";
        } else {
            // Table names match ignoring case. An unknown view type leaves category null, and it
            // is later used as a Firestore document id.
            switch (detailViewType) {
                case "list_view":
                    if (tableName.equalsIgnoreCase("movie")) {
                        category = "movie";
                    } else if (tableName.equalsIgnoreCase("flora")) {
                        category = "flora";
                    } else if (tableName.equalsIgnoreCase("animal")) {
                        category = "animal";
                    } else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                        category = "people";
                    } else {
                        // Other list tables keep their entries under the lowercased table name,
                        // as the list screen's favourites do.
                        category = tableName.toLowerCase();
                    }
                    break;

                case "map_view":
                    category = "places";
                    break;

                case "route_view":
                    category = "route";
                    break;

                case "food_view":
                    category = "food";
                    break;

                case "language_view":
                    category = "language";
                    break;
            }
        }

        // Only the first stored review for this user and term is used. An empty list throws inside
        // the try, is caught, and review stays null.
        ArrayList list = new ReviewDatabase(true).getUserReviews(userId, termId);
        try {
            review = (Review) list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored review the fields stay empty, and submit inserts a new one.
        if (review != null) {
            review.setTableName(tableName);
            // The stored rating is a string; for example "4.0" parses to 4.0, and both the current
            // and original values start there.
            originalRating = rating = Float.parseFloat(review.getRating());
            originalReviewText = reviewText = review.getFeedback();
        }
    }

    /**
     * Chooses colours from the saved "SYSTEMDEFAULT" preference or the system night mode. A saved
     * "DARKMODE", or night mode with no "LIGHTMODE" choice, gives the dark branch. A saved
     * "LIGHTMODE", or night mode off, gives the light branch. If neither holds, the layout's own
     * colours stay.
     */
    public void applyTheme(SharedPreferences prefs) {

        // Saved theme choice wins; otherwise follow the system night mode
        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
                (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                        (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
            binding.headerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
            binding.titleText.setTextColor(getResources().getColor(R.color.white));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.white));
            binding.backButton.setTextColor(getResources().getColor(R.color.white));
        } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") ||
                ((getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)) {
            binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.headerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            binding.titleText.setTextColor(getResources().getColor(R.color.black));
            binding.reviewInput.setTextColor(getResources().getColor(R.color.black));
            binding.reviewInput.setHintTextColor(getResources().getColor(R.color.light_grey));
        }

    }

    private void submitReview(View v) {
        // A zero rating, for example a review with no stars, shows the same message toast and
        // saves nothing.
        if (rating > 0) {

            // Rating unchanged and text unchanged counts as nothing to save. If the stored review
            // had no text, any text change alone is ignored here.
            if (originalRating == rating &&
                    (originalReviewText == null || originalReviewText.equals(reviewText))) {

                Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, getResources().getString(R.string.empty_fields_to_review_msg),
                        Toast.LENGTH_SHORT);

                int backgroundColor;
                int textColor;

                if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
                        (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                                (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                    backgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                    textColor = getApplicationContext().getResources().getColor(R.color.white);
                } else {
                    backgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                    textColor = getApplicationContext().getResources().getColor(R.color.black);
                }

                // getView can return null on newer Android for plain text toasts. The
                // NullPointerException is caught, and the toast is still shown without the custom
                // colours.
                View view = toast.getView();

                try {
                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                toast.show();
            } else {
                // The contribution flag is written as soon as the task starts, not after the save
                // completes.
                new SubmitFeedbackTask().execute();
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("is_contribution_happened", true).apply();
            }
        } else {
            Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, getResources().getString(R.string.empty_fields_to_review_msg),
                    Toast.LENGTH_SHORT);

            int backgroundColor;
            int textColor;

            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
                    (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                            (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                backgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                backgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                textColor = getApplicationContext().getResources().getColor(R.color.black);
            }

            View view = toast.getView();

            try {
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            toast.show();
        }
    }

    /**
     * Enables submit when a rating is set and either the rating or the trimmed text differs from
     * the loaded one. For example, with a loaded 3.0 and "Nice", changing to 4.0 enables it, and
     * going back to 3.0 with "Nice" disables it. submitReview checks again on click.
     */
    private void updateSubmitButton() {
        if (rating > 0 && (rating != originalRating || !reviewText.equals(originalReviewText))) {
            binding.submitButton.setClickable(true);
            binding.submitButton.setTextColor(getResources().getColor(R.color.submit_green));
        } else {
            binding.submitButton.setClickable(false);
            binding.submitButton.setTextColor(getResources().getColor(R.color.shade_color));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("review_edited", edited);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Saves the review off the UI thread, then shows the confirmation and closes the screen on the
     * UI thread.
     */
    private class SubmitFeedbackTask extends AsyncTask<Void, Void, Void> {

        ReviewHelper helper = new ReviewHelper();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            // An English locale keeps the timestamp digits and layout the same on any device
            // language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, new Locale("en"));

            String REVIEW_DATE = simpleDateFormat.format(new Date());

            // Copied to the field because saveToFirestore reads reviewDate rather than the
            // review's timestamp.
            reviewDate = REVIEW_DATE;
            if (reviewText == null)
                reviewText = "";

            // An update reuses the loaded Review, so fields not set here, such as the image name,
            // keep their stored values. An insert starts from a new Review. Both branches set the
            // same fields, with sync status 1.
            if (review != null) {
                System.out.println("Edit check : update case : rate : " + rating + " Exp star : " + reviewText);
                review.setTermId(termId);
                review.setTermName(entityName);
                review.setDetailViewType(detailViewType);
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating(rating + "");
                review.setTableName(tableName);
                review.setFeedback(reviewText);
                review.setSyncStatus(1);
                review.setTimestamp(REVIEW_DATE);

                // The Firestore write is skipped when no user is signed in; the local save below
                // always happens. saveToFirestore only queues an asynchronous batch, so the local
                // save does not wait for it.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveToFirestore(review);
                }
                new ReviewDatabase(true).saveReview(review);
            } else {
                System.out.println("Edit check : insert case : rate : " + rating + " Exp star : " + reviewText);
                review = new Review();
                review.setTermId(termId);
                review.setTermName(entityName);
                review.setDetailViewType(detailViewType);
                review.setUserId(userId);
                review.setUserName(userName);
                review.setRating(rating + "");
                review.setTableName(tableName);
                review.setFeedback(reviewText);
                review.setSyncStatus(1);
                review.setTimestamp(REVIEW_DATE);

                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveToFirestore(review);
                }
                new ReviewDatabase(true).saveReview(review);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs after doInBackground returns, on the UI thread.
            FirebaseSyncHelper.getInstance(UserActivityFeedbackEdit.this).logSelectItem("Contribution Done", "User feedback");

            Toast toast = Toast.makeText(UserActivityFeedbackEdit.this, getResources().getString(R.string.contribution_submitted),
                    Toast.LENGTH_SHORT);

            int backgroundColor;
            int textColor;

            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
                    (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") &&
                            (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                backgroundColor = getApplicationContext().getResources().getColor(R.color.black);
                textColor = getApplicationContext().getResources().getColor(R.color.white);
            } else {
                backgroundColor = getApplicationContext().getResources().getColor(R.color.white);
                textColor = getApplicationContext().getResources().getColor(R.color.black);
            }

            View view = toast.getView();

            try {
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            toast.show();

            // Set before onBackPressed so the result reports that the review was saved.
            edited = true;

            onBackPressed();
        }
    }

    /**
     * Writes the review twice in one Firestore batch, so either both documents are written or
     * neither is. One is under the user's review_collection, keyed by entity. The other is under
     * the entity's user_list, keyed by user id. set replaces any existing documents, so editing
     * overwrites the earlier review at both paths.
     */
    private void saveToFirestore(Review fReview) {

        if (user == null) {
            user = auth.getCurrentUser();
        }

        // Nothing is written when there is no user id.
        if (userId != null) {

            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // String.valueOf turns a missing photo URL into the text "null" rather than a null
            // value.
            String profileUrl = String.valueOf(user.getPhotoUrl());

            String cat;
            if (AppConfig.isAlternateMode) {
                cat = AppConstants.ALTERNATE_TABLE;
            } else
                cat = fReview.getTableName();
            // The key uses the lowercased table name, or AppConstants.ALTERNATE_TABLE in alternate
            // mode. For example, table "Movie" and term 42 give "movie_42". The document path uses the
            // category field instead.
            String entityNameKey = cat.toLowerCase() + "_" +
                    fReview.getTermId();

            // The user-side map carries the term id, lowercased term name and table key. The
            // entity-side map below carries the user id and name instead. Both take the rating
            // from the activity field.
            ContributionData userContribution = new ContributionData(
                    fReview.getTermId(), fReview.getTermName().toLowerCase(), cat.toLowerCase(),
                    fReview.getImageName(), rating, fReview.getFeedback(), reviewDate,
                    "486", "Landmarks", profileUrl);

            ContributionData entityContribution = new ContributionData(
                    rating, fReview.getFeedback(), reviewDate,
                    "486", "Landmarks",
                    userId, userName, profileUrl);

            Map<String, Object> reviewTitleMap = userContribution.toReviewMap();
            Map<String, Object> reviewTextMap = entityContribution.toEntityMap();

            WriteBatch batch = firestore.batch();

            DocumentReference userReviewTitleDoc = firestore
                    .collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(userId)
                    .collection("review_collection")
                    .document(entityNameKey);

            batch.set(userReviewTitleDoc, reviewTitleMap);

            DocumentReference reviewDoc = firestore
                    .collection("user_contribution")
                    .document(category)
                    .collection("entity_collection")
                    .document(entityNameKey)
                    .collection("user_list")
                    .document(userId);

            batch.set(reviewDoc, reviewTextMap);

            try {
                // The listener is bound to this activity, so it is removed if the activity stops
                // before the commit completes.
                batch.commit().addOnCompleteListener(this, task -> logFirestoreResult(task));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only prints the outcome; a failed commit is not retried or shown to the user.
     */
    private static void logFirestoreResult(Task<Void> task) {
        if (task.isSuccessful()) {
            System.out.println("FireStore : Review : Added : allReviewCollection");
        } else {
            System.out.println("FireStore : Review : Error adding : allReviewCollection");
        }
    }
}
