/*
 * Shows the signed-in user's own reviews as a single-column list sorted by timestamp, and lets the
 * user open, edit or delete each one. onCreate sets up state and the layout, may start a
 * background Firebase review sync, and runs LoadReviewsTask. That task reads the reviews from
 * ReviewDatabase off the main thread and then builds the adapter and the swipe handling. A tap
 * opens a detail screen chosen by the review's detail view type, or PremiumActivity when no
 * matching premium flag is set and the review is not unlocked. A right swipe opens the edit
 * screen, and a left swipe asks before deleting the review locally and in two Firestore documents.
 * selectedPosition and isNavigating carry state from the tap and swipe handlers into
 * onActivityResult, and isSyncing keeps the empty state hidden until a finished sync reloads the
 * list.
 */
package com.seltavik.ed.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;
import com.seltavik.ed.service.SyncReviewsWithFirebaseService;
import com.google.firebase.firestore.FirebaseFirestore;

import app.adapter.AdapterContract;
import app.adapter.UserEntityAdapter;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import config.AppConfig;

import databinding.ActivityUserBinding;

import model.Review;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import n3.SyncListener;
import util.ColorHelper;

public class UserActivity extends BaseActivity  {

    /**
     * Rebuilt on every load that returns rows; the delete, cancel and result handlers notify it
     * after changing reviews.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Review objects in comparator order. Each load first sets it to an empty list, then to the
     * loaded list, which may be null if the database returns null.
     */
    private ArrayList reviews;

    public String imageExtension = ".jpg";

    private ArrayList categories = new ArrayList<>();

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ArrayList pendingReviews = new ArrayList();
    private ArrayList tempReviews = new ArrayList();
    /**
     * One Bundle kept across calls to openReviewDetail, so every key put into it earlier stays in
     * it and goes out with later detail intents too.
     */
    private Bundle extras;

    /**
     * Set when a tap starts opening a screen and cleared in onResume, onActivityResult and the
     * no-op paths of openReviewDetail, so a second quick tap opens nothing.
     */
    private boolean isNavigating = false;

    /**
     * Row last tapped or swiped; saveReviewToFirestore and onActivityResult read the review at
     * this index.
     */
    private int selectedPosition = 0;

    /**
     * One Paint shared by every swipe frame and recoloured before each draw.
     */
    private Paint paint = new Paint();
    /**
     * True while a Firebase sync is queued or running; while it is true the empty-state message
     * stays hidden.
     */
    private boolean isSyncing = false;
    /**
     * Read once in initData; when null, saveReviewToFirestore skips the Firestore deletes.
     */
    private String userId;

    RecyclerView.LayoutManager layoutManager;
    /**
     * Fetched lazily on the first Firestore delete and reused after that.
     */
    private FirebaseFirestore firestore;
    AdapterContract.CategoryItemClickListener reviewListener;

    private ActivityUserBinding binding;

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void initData() {
        isHomeScreen = false;


        extras = new Bundle();
        pendingReviews = new ArrayList();
        // These preferences hold the premium flags read in openReviewDetail and the
        // is_firebase_login flag read in syncFirebaseReviews.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userId = getFirebaseUserId();
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("Celebrity_Cells");
        categories.add("route");
    }

    private void setupScreenViews() {
        setupToolbar();

    }

    /*  Bitmap conversion */
    public static Bitmap drawableToBitmap(Context context, int drawRes) {
        // Renders a drawable resource into a new ARGB_8888 bitmap at its intrinsic size, for the
        // swipe icons drawn in onChildDraw.
        Drawable drawable = AppCompatResources.getDrawable(context, drawRes);

        // On API 21 and below the drawable is wrapped with DrawableCompat and mutated, so it is
        // drawn through the compat wrapper and no longer shares state with other users of the same
        // resource.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // The drawable needs a positive intrinsic width and height, because Bitmap.createBitmap
        // throws IllegalArgumentException for sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable fills the bitmap edge to edge.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    private void bindLayout() {
        // Sets binding, which the other setup steps and the sync callbacks read; the toolbar title
        // is the user name from FirebaseSyncHelper.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user);
        setupToolbar(true,binding.toolbar);

        String userName = FirebaseSyncHelper.getUserName(this);
        setToolbarTitle(userName);
    }
    /**
     * Loads the user's reviews from ReviewDatabase on a background thread and shows them, or shows
     * the empty state, on the main thread. It runs at start-up, after a finished sync and after
     * some activity results.
     */
    private class LoadReviewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Until onPostExecute runs, reviews is empty, so a tap or swipe in that window indexes
            // past its end; the handlers catch the IndexOutOfBoundsException.
            UserActivity.this.reviews = new ArrayList();
        }

        /** The worker's result; the list on screen takes it on the main thread. */
        private ArrayList loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            // Alternate mode reads only the user's place reviews; otherwise all of the user's
            // reviews are read.
            if (AppConfig.isAlternateMode) {
                loaded = new ReviewDatabase(true, true).getPlaceReviewsByUser(userId);
            } else {
                loaded = new ReviewDatabase(true, true).getUserReviews(userId);
            }

            // Sorting is skipped for a null or empty result, which then goes to the empty-state
            // branch.
            if (loaded != null && loaded.size() > 0) {
                Collections.sort(loaded, new ReviewDateComparator());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so swapping the list and touching views here is allowed.
            UserActivity.this.reviews = loaded;
            if (UserActivity.this.reviews != null && UserActivity.this.reviews.size() > 0) {
                if (binding.recyclerView.getVisibility() == View.GONE) {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                }

                if (binding.tvNoReviews != null
                        && binding.tvNoReviews.getVisibility() == View.VISIBLE) {
                    binding.tvNoReviews.setVisibility(View.GONE);
                }

                // A new adapter is built for each load, and the swipe handler is attached only
                // once rows exist.
                adapter = new UserEntityAdapter(UserActivity.this, UserActivity.this.reviews, reviewListener);
                binding.recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                setupSwipeActions();
            } else {
                // During a sync the screen stays as it is; onSyncCompleted starts another load
                // that decides again.
                if (!isSyncing) {
                    showEmptyState();
                }
            }
        }
    }

    private static void onSaveFirestoreSuccess(Void aVoid) {
    }

    private static void onSaveFirestoreFailure(Exception e) {
    }

    private static void onListSaveSuccess(Void aVoid) {
    }

    private static void onListSaveFailure(Exception e) {
    }

    /**
     * Deletes the review at position from the local database and Firestore, then drops the row. A
     * stale position throws IndexOutOfBoundsException, which is caught, and nothing is deleted.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialogInterface, int i) {
        try {
            int reviewID = ((Review) reviews.get(position)).getTermId();
            Review reviewToSave = new Review();
            reviewToSave.setTermId(reviewID);
            reviewToSave.setUserId(userId);
            // Alternate mode stores all its reviews in AppConstants.ALTERNATE_TABLE; otherwise the
            // row's own table name is kept for the Firestore document id.
            reviewToSave.setTableName(AppConfig.isAlternateMode ? AppConstants.ALTERNATE_TABLE : ((Review) reviews.get(position)).getTableName());
            new ReviewDatabase(true).deleteReview(reviewID, userId);
            // Must come before reviews.remove, because saveReviewToFirestore reads the row at
            // selectedPosition (set by onSwiped) to pick the Firestore category.
            saveReviewToFirestore(reviewToSave);
            reviews.remove(position);
            adapter.notifyDataSetChanged();
            if (reviews.size() == 0) {
                showEmptyState();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void onDeleteCancelled(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        // After a swipe the row view stays moved off screen until the adapter rebinds it, so
        // notifying this position slides it back.
        adapter.notifyItemChanged(position);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void showEmptyState() {
        // The list is hidden only when no sync is running. If the sync progress bar is still
        // showing, the "no reviews" text stays hidden as well.
        if (!isSyncing) {
            binding.recyclerView.setVisibility(View.GONE);
            if (binding.syncProgressBar.getVisibility() == View.VISIBLE) {
                binding.tvNoReviews.setVisibility(View.GONE);
            } else {
                binding.rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_color_white_darkGrey));
                binding.tvNoReviews.setVisibility(View.VISIBLE);
                binding.tvNoReviews.setText(getResources().getString(R.string.no_reviews_given));
            }
        }
    }

    private void openReviewDetail(ArrayList reviews, int position) {
        // Stored so that onActivityResult knows which row came back from the detail screen.
        selectedPosition = position;
        Intent intent;
        try {
            if (AppConfig.isAlternateMode) {
                // In alternate mode every review opens the map detail screen, but only with the
                // is_premium_all flag or an unlocked review.
                if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                    intent = new Intent(this, MapViewDetailActivityNew.class);
                    extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                    extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                    extras.putBoolean("intentFromUserFeedback", true);
                    extras.putBoolean("intent_from_clickability", true);
                    intent.putExtras(extras);
                } else {
                    startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                    return;
                }
            } else {
                // The literal is on the left, so a null detail view type matches no case and falls
                // to the final else. Each known type has its own premium check: map_view also
                // accepts is_premium_place, food_view accepts is_premium_recipe, and list_view and
                // route_view need is_premium_all or an unlocked review.
                if ("map_view".equalsIgnoreCase(((Review) reviews.get(position)).getDetailViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_place", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, MapViewDetailActivityNew.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                        return;
                    }
                } else if ("list_view".equalsIgnoreCase(((Review) reviews.get(position)).getDetailViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        // Hides the sync progress bar before leaving for the list detail screen.
                        binding.syncProgressBar.setVisibility(View.GONE);
                        intent = new Intent(this, ListViewDetailActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                        return;
                    }
                } else if ("food_view".equalsIgnoreCase(((Review) reviews.get(position)).getDetailViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_recipe", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, RecipeDetailViewActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                        return;
                    }
                } else if ("route_view".equalsIgnoreCase(((Review) reviews.get(position)).getDetailViewType())) {
                    if (prefs.getBoolean("is_premium_all", false) || ((Review) reviews.get(position)).isUnlocked()) {
                        intent = new Intent(this, RouteDetailViewActivity.class);
                        extras.putInt("term_id", ((Review) reviews.get(position)).getTermId());
                        extras.putString("term_name", ((Review) reviews.get(position)).getTermName());
                        extras.putString("table_name", ((Review) reviews.get(position)).getTableName());
                        extras.putBoolean("intentFromUserFeedback", true);
                        intent.putExtras(extras);
                    } else {
                        startActivity(new Intent(UserActivity.this, PremiumActivity.class));
                        return;
                    }
                } else {
                    // Unknown detail view types open nothing, and the next tap is taken again.
                    isNavigating = false;
                    return;
                }
            }
            // Started for a result, so onActivityResult clears isNavigating and refreshes the row
            // at selectedPosition.
            startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            // A bad position opens nothing, so taps are accepted again.
            isNavigating = false;
        }
    }

    private void setupRecyclerView() {
        binding.statusBarView.setBackgroundColor(Color.parseColor(ColorHelper.toColorString(getResources().getColor(R.color.colorPrimaryDark))));
        System.out.println("Rev Check : UserActivity : boolean : " + AppConstants.reviewsSynced);
        // A background sync is started only while AppConstants.reviewsSynced is false; the local
        // load below runs either way.
        if (!AppConstants.reviewsSynced) {
            syncFirebaseReviews();
        }
        // A span count of 1 gives a single-column grid.
        layoutManager = new GridLayoutManager(this, 1);
        setupViews();
        binding.recyclerView.setHasFixedSize(true);

        binding.recyclerView.setLayoutManager(layoutManager);
        new LoadReviewsTask().execute();
    }

    private void showDeleteDialog(int position) {
        try {
            TextView tv = new TextView(this);
            tv.setText(getResources().getString(R.string.alert));
            tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by tapping outside or pressing back, so the swiped
            // row is either deleted or restored by one of the two buttons.
            builder.setCancelable(false)
                    .setCustomTitle(tv)
                    .setMessage(getString(R.string.alert_msg_review_delete))
                    .setPositiveButton(getResources().getString(R.string.delete_camel_case), (dialogInterface, i) -> onDeleteConfirmed(position, dialogInterface, i))
                    .setNegativeButton(getResources().getString(R.string.cancel_camel_case), (dialogInterface, which) -> onDeleteCancelled(position, dialogInterface, which));

            AlertDialog alert = builder.show();
            Button pbutton = alert.findViewById(android.R.id.button1);
            // Clearing the transformation method turns off the button's all-caps text, so the
            // labels show as written in the string resources.
            pbutton.setTransformationMethod(null);
            Button nbutton = alert.findViewById(android.R.id.button2);
            nbutton.setTransformationMethod(null);
            ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            alert.show();
        } catch (Resources.NotFoundException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because it sets prefs and userId, which the sync and
        // LoadReviewsTask read. bindLayout must run before anything that touches binding.
        initData();
        bindLayout();
        setupRecyclerView();
        setupScreenViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from any started screen, including PremiumActivity, which returns no result,
        // makes taps work again.
        isNavigating = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void syncFirebaseReviews() {
        // A sync is queued only when FirebaseSyncHelper reports the device online and the user has
        // the is_firebase_login flag.
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, false, null) && prefs.getBoolean("is_firebase_login", false)) {
            // Set before enqueueing, so a LoadReviewsTask that finishes first does not show the
            // empty state.
            isSyncing = true;
            try {
                SyncReviewsWithFirebaseService.enqueueSync(this, new Intent(this, SyncReviewsWithFirebaseService.class), new SyncListener() {
                    @Override
                    public void onSyncFailed() {
                        // Each callback acts only while BaseActivity.activityContext is non-null
                        // and posts its view changes with runOnUiThread.
                        if (BaseActivity.activityContext != null) {
                            UserActivity.this.isSyncing = false;
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressBar != null) {
                                        binding.syncProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSyncStarted() {
                        if (BaseActivity.activityContext != null) {
                            UserActivity.this.isSyncing = true;
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressBar != null) {
                                        binding.syncProgressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSyncCompleted() {
                        if (BaseActivity.activityContext != null) {
                            UserActivity.this.isSyncing = false;
                            UserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (binding.syncProgressBar != null) {
                                        binding.syncProgressBar.setVisibility(View.GONE);
                                    }

                                    UserActivity.this.isSyncing = false;
                                    // Reloads the list so that reviews brought in by the sync are
                                    // shown.
                                    new LoadReviewsTask().execute();
                                }
                            });
                        }
                    }
                }, syncSource.getSyncTarget());
                // Returning here keeps the progress bar under the control of the sync callbacks.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                isSyncing = false;
            }

        }
        // Reached when no sync was queued or enqueueing threw, so no progress indicator is left
        // showing.
        binding.syncProgressBar.setVisibility(View.GONE);
    }

    public void openEditFeedback(int position) {
        try {
            // Opens the edit screen for the row at position. The result goes to onActivityResult,
            // which reads selectedPosition, so callers must set that first, as onSwiped does.
            Intent intent = new Intent(this, UserActivityFeedbackEdit.class);
            intent.putExtra("term_id", ((Review) reviews.get(position)).getTermId());
            intent.putExtra("table_name", ((Review) reviews.get(position)).getTableName());
            intent.putExtra("detail_view_type", ((Review) reviews.get(position)).getDetailViewType());
            intent.putExtra("intent_entity_name", ((Review) reviews.get(position)).getTermName());
            startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void onItemClick(int position) {
        // While a screen is being opened, further taps are ignored.
        if (!isNavigating) {
            isNavigating = true;
            openReviewDetail(reviews, position);
        }
    }

    public void saveReviewToFirestore(Review review) {
        if (userId != null) {
            String category = "";
            if (!AppConfig.isAlternateMode) {
                // The category comes from the row at selectedPosition, not from the review passed
                // in. Callers must set selectedPosition to the affected row and call this before
                // that row leaves the list. A detail view type with no matching case leaves
                // category as "", and a list table outside the four uses its lowercased name. A
                // null view type makes the switch throw NullPointerException.
                switch (((Review) reviews.get(selectedPosition)).getDetailViewType()) {
                    case "food_view":
                        category = "food";
                        break;
                    case "map_view":
                        category = "places";
                        break;
                    case "list_view":
                        if (review.getTableName().equalsIgnoreCase("movie")) {
                            category = "movie";
                        } else if (review.getTableName().equalsIgnoreCase("flora")) {
                            category = "flora";
                        } else if (review.getTableName().equalsIgnoreCase("animal")) {
                            category = "animal";
                        } else if (review.getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                            category = "people";
                        } else {
                            category = review.getTableName().toLowerCase();
                        }
                        break;
                    case "language_view":
                        category = "language";
                        break;
                    case "route_view":
                        category = "route";
                        break;
                }
            } else {
                category = "places";
            }

            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // The lowercased table name and the term id form the document id; table "Movie" with
            // term id 42 gives "movie_42". The table name must be non-null.
            String entityId = review.getTableName().toLowerCase() + "_" + review.getTermId();

            // Deletes the user's copy of the review, stored under the category, the user id and
            // the entity id.
            firestore.collection("user_contribution").document(category).collection("user_collection").document(userId)
                    .collection( "review_collection").document(entityId)
                    .delete()
                    .addOnSuccessListener(this, aVoid -> onSaveFirestoreSuccess(aVoid))
                    .addOnFailureListener(this, e -> onSaveFirestoreFailure(e));

            // Deletes the user's entry in the entity's user list as well. Both listeners are
            // scoped to this activity, so they are dropped once it stops.
            firestore.collection("user_contribution").document(category).collection("entity_collection").document(entityId).collection("user_list").document(userId)
                    .delete()
                    .addOnSuccessListener(this, aVoid -> onListSaveSuccess(aVoid))
                    .addOnFailureListener(this, e -> onListSaveFailure(e));

        }
    }

    /**
     * Orders reviews by timestamp with the larger value first, as used by LoadReviewsTask.
     */
    public class ReviewDateComparator implements Comparator {
        @Override
        public int compare(Object review, Object review1) {
            return compareReviews((Review) review, (Review) review1);
        }

        public int compareReviews(Review review1, Review review2) {
            // Compares the string forms of the timestamps, with the arguments swapped for
            // descending order; "1700" sorts before "1650".
            return String.valueOf(review2.getTimestamp()).compareTo(String.valueOf(review1.getTimestamp()));
        }
    }

    /* Swipe Recyclerview */

    public void setupSwipeActions() {
        // Rows can be swiped left or right, and drag is turned off with zero drag flags.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = 0;

                try {
                    // A holder with no adapter position returns RecyclerView.NO_POSITION (-1); the
                    // reviews.get calls that follow then throw IndexOutOfBoundsException, which
                    // they catch.
                    position = viewHolder.getAdapterPosition();

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }


                try {
                    // Stored before either action, because the delete path and onActivityResult
                    // read the swiped row through selectedPosition.
                    selectedPosition = position;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                try {
                    // A left swipe asks to delete the review and any other direction opens the
                    // editor; the row stays swiped until the dialog or the result handler notifies
                    // the adapter.
                    if (direction == ItemTouchHelper.LEFT) {
                        showDeleteDialog(position);
                    } else {
                        openEditFeedback(position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                // Drawing happens only while swiping, and nothing is drawn while dX is 0.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon side and its margin are each a third of the row height. A 90 px row
                    // gives a 30 px square icon set 30 px in from the row's edge and centred
                    // vertically.
                    float width = height / 3;

                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#A3CFA4"));
                        // Fills only the strip the row has uncovered, from the left edge to left +
                        // dX, behind the edit icon.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), (float) itemView.getLeft() + dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = drawableToBitmap(activityContext, R.drawable.ic_edit3);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    } else if (dX < 0) {
                        paint.setColor(Color.parseColor("#ECABAB"));
                        // For a left swipe dX is negative, so the strip runs from right + dX to
                        // the right edge, behind the delete icon.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        icon = drawableToBitmap(activityContext, R.drawable.ic_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }


                }

                // The default drawing moves the row by dX over the background drawn above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);


        // Attached on every load that returns rows, on the same RecyclerView.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);


    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When the edit screen reports "review_edited", the row is dropped if the user has no reviews
     * left for that term. Otherwise the list is reloaded. Any other request code reloads the whole
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Clears the tap guard for both the edit and detail screens, whatever their result.
        if(requestCode == FEEDBACK_ACTIVITY_REQUEST_CODE) {
            isNavigating = false;
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the returned Intent must be non-null, because it is read
                // directly.
                boolean reviewEdited = intent.getBooleanExtra("review_edited", false);
                System.out.println("Boolean Check : " + reviewEdited);

                if (reviewEdited) {
                    try {
                        // Counts the user's remaining reviews for the term of the row at
                        // selectedPosition, which is the row last tapped or swiped.
                        int userSize = new ReviewDatabase(true).getUserReviews(userId, ((Review) reviews.get(selectedPosition)).getTermId()).size();
                        if (userSize > 0) {
                            new LoadReviewsTask().execute();
                        } else {
                            reviews.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            if (reviews != null && reviews.size() == 0) {
                                showEmptyState();
                            }

                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }

            }
            try {
                // Rebinds the row so that a row swiped into the editor slides back into place.
                adapter.notifyItemChanged(selectedPosition);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            new LoadReviewsTask().execute();
        }
    }
}
