/*
 * Shows one recipe's detail screen, reading the recipe row for the intent's term id and filling
 * the header text, the image and a two-page pager of ingredient and preparation fragments.
 * Favourites are toggled in a local ReviewDatabase and, for a signed-in user, mirrored to a
 * Firestore document named from the table name and term id. Sharing captures the window as a JPEG
 * in a background task and sends it through a chooser, asking for storage permissions first when
 * they are missing on API 23 and up. Contribute opens the feedback screen either at once or, after
 * a login prompt, through flags that onResume checks. Results from feedback and login then update
 * rating-prompt counters and start sync tasks that chain into each other.
 */
package com.seltavik.ed.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.data.AppConstants;
import app.data.AppDatabase;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import model.ContentItem;
import model.ContributionData;
import model.Review;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import app.ui.fragments.IngredientsFragment;
import app.ui.fragments.PreparationFragment;

/**
 * Detail screen for one food entry. Most state is read once in onCreate and then reused by the
 * click handlers, the pager adapter and the background tasks.
 */
@SuppressWarnings("deprecation")
public class FoodDetailViewActivity extends BaseActivity {
    private ViewPager viewPager;
    private RecipePagerAdapter pagerAdapter;
    private ImageView recipeImage;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView countryText;
    private TextView servingText;
    private TextView tasteText;
    private TextView cookingTimeText;
    private TextView entityNameText;
    private RatingBar ratingBar;
    /**
     * Key from the "term_id" extra, defaulting to 0. It is used for the database lookup, the
     * favourite document id, the fragment arguments and the feedback intent.
     */
    private int termId;
    private Bundle extras;
    /**
     * Rows returned by findById for termId. Only element 0 is ever read.
     */
    private ArrayList recipeList;
    private String termName;
    private String tableName;
    private TextView nutritionText;
    private ImageView nutritionImage;
    private boolean isFavourite;
    private ImageView favButton;
    private ImageView shareButton, contributeButton;
    private String imageName;
    private boolean feedbackSent = false;
    private ProgressBar progressBar;
    @SuppressWarnings("rawtypes")
    public static ArrayList favouriteList;
    private LinearLayout imageLayout;
    /**
     * Firestore document under user_contribution that holds every favourite path written or
     * deleted here.
     */
    private String categoryName = "food";
    /**
     * When true, the next onResume only clears it and skips opening feedback. The favourite button
     * sets it so that returning from its login prompt does not start feedback.
     */
    private boolean skipResumeCheck = false;
    /**
     * Set after a login result so that FavouriteSyncTask opens feedback once it finishes.
     */
    private boolean pendingFeedbackOpen = false;
    /**
     * Marks that this activity asked for storage permissions. onRequestPermissionsResult acts only
     * while it is set.
     */
    private boolean permissionRequested = false;
    private Toolbar toolbar;
    /**
     * Created lazily by addToFavourites or removeFromFavourites, whichever runs first.
     */
    FirebaseFirestore firestore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail_view);
        adsEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // One preferences file holds the login-dialog flag, the rating-prompt counters and the
        // feedback sync flags used throughout this class.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setupViews();
        isLoading = false;

        // The title comes from the feedback flag when it is set. Otherwise it is the title-cased
        // "selected_subcat" extra, or an empty string when that extra is absent.
        extras = getIntent().getExtras();
        String from;
        if (extras.getBoolean("intentFromUserFeedback"))
            from = "From Feedback";
        else {
            from = extras.getString("selected_subcat");
            if (from != null) {
                from = FirebaseSyncHelper.toTitleCase(from);
            } else from = "";
        }

        setToolbarTitle(from);

        termId = extras.getInt("term_id", 0);
        termName = extras.getString("term_name");
        tableName = extras.getString("table_name");
        AppDatabase objAppDatabase = AppDatabase.getInstance(this);
        // The list must not be empty. Element 0 is read right below, in the click handlers and in
        // the pager adapter.
        recipeList = objAppDatabase.findById(termId); //TODO check for IOOBE

        imageName = ((ContentItem) recipeList.get(0)).getImageName();

        viewPager = findViewById(R.id.viewPager);
        countryText = findViewById(R.id.tv_country);
        servingText = findViewById(R.id.tv_serving);
        tasteText = findViewById(R.id.tv_taste);
        recipeImage = findViewById(R.id.iv_recipe);
        entityNameText = findViewById(R.id.txt_entityName);
        ratingBar = findViewById(R.id.ratingBar1);
        cookingTimeText = findViewById(R.id.tv_cookinTime);
        nutritionText = findViewById(R.id.tv_nutrition);
        nutritionImage = findViewById(R.id.iv_nutritions);
        favButton = findViewById(R.id.iv_fav_btn);
        shareButton = findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        contributeButton = findViewById(R.id.edit_contribute);
        progressBar = findViewById(R.id.userProgress);
        imageLayout = findViewById(R.id.image_layout);

        imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);

        // Opens the nutrient screen for this recipe. The extras field is replaced with a new
        // bundle here, which is harmless because the term values were already copied into fields.
        nutritionImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", termName);
                extras.putString("recipeImage", ((ContentItem) recipeList.get(0)).getImageName());
                extras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        nutritionImage.setBackgroundResource(R.drawable.nutritient_food);
        // Read once to pick the starting icon. The favourite button queries the database again on
        // each tap instead of using this field.
        isFavourite = new ReviewDatabase(true).isFavourite(termId, tableName);

        if (isFavourite)
            favButton.setImageResource(R.drawable.edubank_red);
        else
            favButton.setImageResource(R.drawable.edubank_grsy);

        /*
         * Opens the feedback screen on contribute button click, asking the
         * user to log in first when needed.
         */
        contributeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user, this goes on only if a connection exists. pendingFeedback
                // makes onResume open feedback after the login prompt returns, and skipResumeCheck
                // is cleared so that resume isn't swallowed.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    if (FirebaseSyncHelper.isOnlineOrShowToast(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login))) {
                        skipResumeCheck = false;
                        pendingFeedback = true;
                        showLoginPrompt(null, true, null, null, true, true);
                    }
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openUserFeedback();
                }
            }
        });

        /*
         * Insert and delete favourites in the db on single tap favourite button
         * click event.
         */
        favButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the term is already a favourite, the tap removes it. The local row goes
                // first, then the Firestore document for a signed-in user, and the icon turns grey
                // at once.
                if (new ReviewDatabase(true).isFavourite(termId, tableName)) {
                    skipResumeCheck = false;
                    new ReviewDatabase(true).removeFavourite(termId, tableName);
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        removeFromFavourites();
                    favButton.setImageResource(R.drawable.edubank_grsy);
                } else {
                    // Signed-in users go through addToFavourites, which saves both locally and
                    // remotely. Guests get the login prompt only on the first such tap ever,
                    // because of the stored flag, and their favourite is saved locally only.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        addToFavourites();
                    } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            // Keeps the resume that follows the login prompt from opening the
                            // feedback screen.
                            skipResumeCheck = true;
                            showLoginPrompt(null, true, null, null, true, true);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }
                        new ReviewDatabase(true).saveFavourite(termId, termName, imageName, tableName, ReviewDatabase.getInstance().getTermType(tableName), "food_view", 0);
                    }
                    favButton.setImageResource(R.drawable.edubank_red);
                    // appirater.
                    int favCount = prefs.getInt(
                            "appirater_fav_count", 0) + 1;
                    prefsEditor.putInt(
                            "appirater_fav_count", favCount);
                    long appLaunchDate = prefs.getLong(
                            "appirater_launch_date",
                            0);
                    // A missing launch date reads as 0, so the time condition then holds at once.
                    if (favCount >= 6
                            && System.currentTimeMillis() >= (appLaunchDate + 86400000L)) {
                        prefsEditor.putInt(
                                "appirater_fav_count",
                                0);
                    }
                    prefsEditor.apply();
                }
            }

        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a connection toast only. Online taps check storage permissions
                // on API 23 and up before sharing.
                if (FirebaseSyncHelper.isNetworkConnected(getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED || hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            // Permissions are asked for at most once while
                            // AppConstants.askStoragePermission stays false. After that, sharing
                            // goes ahead without asking. The return defers sharing to
                            // onRequestPermissionsResult.
                            if (AppConstants.askStoragePermission) {
                                AppConstants.askStoragePermission = false;
                                ActivityCompat.requestPermissions(FoodDetailViewActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        7);
                                permissionRequested = true;
                                return;
                            }
                        }
                    }
                    shareRecipe();
                } else
                    FirebaseSyncHelper.isOnlineOrShowToast(FoodDetailViewActivity.this, true, null);
            }
        });

        ratingBar.setEnabled(false);

        entityNameText.setText(termName);
        entityNameText.setSelected(true);
        servingText.setText(String.valueOf(((ContentItem) recipeList.get(0)).getServings()));
        tasteText.setText(getResources().getString(R.string.taste) +
                " " +
                ((ContentItem) recipeList.get(0)).getTaste());
        countryText.setText(getResources().getString(R.string.cooking_type) +
                " " +
                ((ContentItem) recipeList.get(0)).getCookingType());
        cookingTimeText.setText(((ContentItem) recipeList.get(0)).getCookingTime());
        pagerAdapter = new RecipePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);

        // Remote location of the recipe image, built from the base URL, a path part taken from
        // resources and the image name.
        String imageLoc = AppConstants.imageBaseUrl + getString(R.string.imageSaveLocationPart) + imageName;

        loadImage(this, recipeImage, imageName, imageLoc, true);

    }

    /**
     * Saves the favourite locally first, so it exists even when the user id is null or the remote
     * write fails.
     */
    private void addToFavourites() {
        new ReviewDatabase(true).saveFavourite(termId, termName, imageName, tableName,
                ReviewDatabase.getInstance().getTermType(tableName),
                "food_view", 0);

        // The id comes from getFirebaseUserId, as in removeFromFavourites, so a removal finds the
        // entry this add created.
        String edubankId = getFirebaseUserId();

        // Writes to
        // user_contribution/{categoryName}/user_collection/{userId}/favourite_collection/{docId}.
        if (edubankId != null) { // while adding into firebase, we will create document reference id
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            getResources().getString(R.string.app_id);
            // Favourite entry to be stored in Firestore
               final ContributionData contributionData = new ContributionData(termId,
                        termName.toLowerCase(),
                        tableName.toLowerCase(), imageName,
                        "486", "Landmarks");
// Store the entry under a pre-defined document ID
                String docIdToAdd = tableName.toLowerCase() + "_" + termId;

                final Map<String, Object> stringObjectMap = contributionData.toMap();
                // Listeners are registered with the activity, so the Tasks API drops them when the
                // activity stops. A late result then leaves the icon and the local mark unchanged.
                firestore
                        .collection("user_contribution")
                        .document(categoryName)
                        .collection("user_collection")
                        .document(edubankId)
                        .collection("favourite_collection")
                        .document(docIdToAdd)
                        .set(stringObjectMap)
                        .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Only on success does the local row get marked and the icon turn
                                // red. A failure only logs.
                                if (task.isSuccessful()) {
                                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                                    new ReviewDatabase(true).markFavourite(termId, tableName);
                                    Log.d("Firestore", "Added in edubank");
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.w("Firestore", "Error adding in edubank", e);
                            }
                        });
        }
    }

    private void removeFromFavourites() {
        String userId = getFirebaseUserId();

        if (userId != null) {
            getResources().getString(R.string.app_id);
            if (firestore == null) {
                firestore = FirebaseFirestore.getInstance();
            }

            // Must match the id format used in addToFavourites, or the delete would miss the
            // stored document.
            String docIdToRemove = tableName.toLowerCase() + "_" + termId;

            // Deletes the document at the same path addToFavourites writes. Deleting a document
            // that does not exist still counts as success in Firestore.
            firestore
                    .collection("user_contribution")
                    .document(categoryName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(docIdToRemove)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error deleting document", e);
                        }
                    });
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void shareRecipe() {

        new AsyncTask<Void, File, File>() {

            private Bitmap drawingBitmap;
            private View drawingView;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The view's drawing cache is copied into a new bitmap, so the copy survives
                    // when the cache is disabled in shareFile. Any failure here leaves
                    // drawingBitmap null.
                    drawingView = getWindow().getDecorView().getRootView();
                    if (drawingView == null)
                        drawingView = getWindow().getDecorView()
                                .findViewById(android.R.id.content);
                    if (drawingView != null)
                        drawingView.setDrawingCacheEnabled(true);
                    drawingBitmap = Bitmap.createBitmap(drawingView
                            .getDrawingCache());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressWarnings({"ConstantConditions", "AccessStaticViaInstance"})
            protected File saveBitmap(Void... params) {
                File imgFile = null;
                try {
                    // Stored under the app's own external files directory, in a fixed sharing
                    // subfolder.
                    File imageFilePath =
                            new File(
                            getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                                    "sharing/recipe_sharing_files/");

                    if (!imageFilePath.exists())
                        imageFilePath.mkdirs();
                    // delete file
                    try {
                        // Removes earlier rcpd_*.jpg captures so that only the newest one stays.
                        // If listFiles returns null, the resulting exception is caught here and
                        // writing still goes on.
                        if (imageFilePath.isDirectory()) {
                            File[] files = imageFilePath.listFiles();
                            for (File f : files) {
                                if (f.getName().startsWith("rcpd_")
                                        && f.getName().endsWith(".jpg"))
                                    f.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The current time in milliseconds makes each capture name distinct from the
                    // one just deleted.
                    imgFile = new File(imageFilePath.getAbsolutePath(),
                            "rcpd_" + System.currentTimeMillis()
                                    + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imgFile);
                        // compress answers a failed write, such as a full disk, with false.
                        if (!drawingBitmap
                                .compress(
                                        Bitmap.CompressFormat.JPEG,
                                        90, fos))
                            imgFile = null;
                        fos.flush();

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        imgFile = null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        imgFile = null;
                    } finally {
                        // The stream is closed whether or not writing worked. Close errors are
                        // only printed.
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    imgFile = null;
                }
                // Null when the image could not be written. shareFile then sends only text.
                return imgFile;
            }

            // Runs on the UI thread from onPostExecute. It releases the drawing cache first and
            // then always opens the chooser, with or without an image.
            protected void shareFile(File imgFile) {
                super.onPostExecute(imgFile);
                try {
                    if (drawingView != null)
                        drawingView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, termName);
                shareIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.seltavik.ed.historic.landmarks");
                shareIntent.setType("image/*");
                if (imgFile != null) {
                    Uri uriToImage;
                    // Below API 24 a file URI is used, otherwise a FileProvider URI, since API 24
                    // refuses file URIs shared with other apps. The authority must match the
                    // provider declared for the app.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uriToImage = Uri.fromFile(imgFile);
                    } else {
                        uriToImage = FileProvider.getUriForFile(FoodDetailViewActivity.this,
                                "com.seltavik.ed.historic.landmarks.provider", imgFile);
                    }
                    // The read grant lets the receiving app open the FileProvider URI. setFlags
                    // replaces any earlier flags before addFlags adds the write grant.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                }
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }

            @Override
            protected File doInBackground(Void... params) {
                return saveBitmap(params);
            }

            @Override
            protected void onPostExecute(File imgFile) {
                shareFile(imgFile);
            }
        }.execute();
    }

    /**
     * Supplies the ingredients and preparation pages. Both get the same recipe arguments taken
     * from element 0 of recipeList.
     */
    private class RecipePagerAdapter extends FragmentPagerAdapter {

        public RecipePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // With a count of 2 the pager asks only for positions 0 and 1, so the similar-recipe
            // title is never requested.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.ingredients);
                case 1:
                    return getResources().getString(R.string.direction);
                case 2:
                    return getResources().getString(R.string.similar_recipe);
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag;
            switch (position) {
                case 0:
                    frag = new IngredientsFragment();
                    break;
                case 1:
                    frag = new PreparationFragment();
                    break;
                // Any position other than 1 falls back to the ingredients page.
                default:
                    frag = new IngredientsFragment();
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("recipeId", termId);
            bundle.putString("recipeName", termName);
            bundle.putString("recipeMethod", ((ContentItem) recipeList.get(0)).getMethod());
            bundle.putString("recipeCookingType", ((ContentItem) recipeList.get(0)).getCookingType());
            frag.setArguments(bundle);

            return frag;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop and rebuild its pages whenever the adapter
            // reports a data change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Starts the feedback screen for a result. onActivityResult handles that result under
     * FEEDBACK_ACTIVITY_REQUEST_CODE.
     */
    public void openUserFeedback() {
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view");
        startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 711 with the stored login flag set, user data are synced.
        // pendingFeedbackOpen is set after execute(), yet before the task's onPostExecute can run
        // on this main thread, so feedback still opens when the chain ends.
        if (requestCode == 711) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                new UserFeedbackSyncTask().execute();
                pendingFeedbackOpen = true;
            }
        } else if (requestCode == FEEDBACK_ACTIVITY_REQUEST_CODE) {
            // After feedback, work is done only when online and a contribution was recorded. The
            // flag is then cleared, so one contribution is counted once.
            if (FirebaseSyncHelper.isOnlineOrShowToast(this, false, null)) {
                if (prefs.getBoolean("is_contribution_happened", false)) {
                    long contributeEntityCount = prefs.getLong("appirater_contribute_entity_count", 0) + 1;
                    prefsEditor.putLong("appirater_contribute_entity_count", contributeEntityCount).apply();
                    long appLaunchDate = prefs.getLong("appirater_launch_date", 0);

                    // Every second contribution resets the count to 0 and checks the prompt
                    // timing, unless the already-rated flag is set. The reset happens even when no
                    // prompt follows.
                    if (!prefs.getBoolean("appirater_show_after_already_rated", false)
                            && contributeEntityCount >= 2) {
                        prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                        boolean isRatePromptCondition = false;

                        // After rating: 15 days, after remind later: 1 day
                        if (prefs.getBoolean("appirate_show_after_on_rate", false)) {
                            // 1,296,000,000 ms is 15 days after the launch date. For example, with
                            // the on-rate flag set and a launch 16 days ago, the condition holds.
                            if (System.currentTimeMillis() >= (appLaunchDate + 1296000000L)) {
                                isRatePromptCondition = true;
                            }
                        }
                        if (prefs.getBoolean("appirater_show_after_remind_later", false)) {
                            if (System.currentTimeMillis() >= (appLaunchDate + 86400000L)) {
                                isRatePromptCondition = true;
                            }
                        }
                        // When neither the on-rate nor the remind-later flag is set,
                        // onRateAppSkipped runs with no time check at all.
                        if (isRatePromptCondition || (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false))) {
                            FirebaseSyncHelper.onRateAppSkipped(this);
                        }
                    }
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    new FavouriteSyncTask().execute();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UserFeedbackSyncTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog = new ProgressDialog(FoodDetailViewActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.fetch_user_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {
            // Fetches only when connected and not stored before. Once the stored flag is written,
            // later runs skip the fetch until that flag is cleared.
            if (FirebaseSyncHelper.isNetworkConnected(FoodDetailViewActivity.this) && !prefs.getBoolean("is_user_feedback_data_stored", false)) {
                ArrayList dataList = FirebaseSyncHelper.fetchCcData();
                // Pending local feedback is cleared before saving, even when the fetch returns
                // nothing.
                new ReviewDatabase(true).clearPendingFeedback();
                if (dataList != null && dataList.size() > 0) {
                    new ReviewDatabase(true).saveUserFeedback(dataList);
                }
                prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis())
                        .putBoolean("is_user_feedback_data_stored", true)
                        .apply();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            new FavouriteSyncTask().execute();
        }
    }

    @SuppressWarnings("rawtypes")
    @SuppressLint("StaticFieldLeak")
    private class FavouriteSyncTask extends AsyncTask<Void, Integer, Void> {
        String firstReviewDocId = null;
        boolean hasReviews = false;

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Void... params) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                favouriteList = new ReviewDatabase(true).getReviewsForTerm(termId);
                if (favouriteList != null && favouriteList.size() > 0) {
                    hasReviews = true;
                    // The newest review by this comparator ends up at index 0, and its document id
                    // is read.
                    Collections.sort(favouriteList, new DescendingIdComparator());
                    firstReviewDocId = ((Review) favouriteList.get(0)).getDocumentId();
                    if (firstReviewDocId == null || firstReviewDocId.equalsIgnoreCase("")) {
                        if (firstReviewDocId != null)
                            new ReviewDatabase(true).updateReviewDocId(((Review) favouriteList.get(0)).getId() + "", firstReviewDocId);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The flag is cleared before opening, so feedback opens only once per request.
            if (pendingFeedbackOpen) {
                pendingFeedbackOpen = false;
                openUserFeedback();
            }
        }
    }

    /**
     * Orders reviews by their id compared as text, in reverse. For example, ids 9 and 10 become
     * "9" and "10", and since "9" sorts after "10" as a string, 9 comes first.
     */
    public class DescendingIdComparator implements Comparator<Review> {
        @Override
        public int compare(Review p1, Review p2) {
            String id1 = p1.getId() + "";
            String id2 = p2.getId() + "";
            return (id2.compareTo(id1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Acts only on the request made by the share button. Sharing goes ahead whether or not
        // permission was granted, and the toast reflects only the first result, which is the read
        // permission.
        if (permissionRequested) {
            permissionRequested = false;
            shareRecipe();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission granted",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Consumes one pending skip, or else opens feedback when the contribute button left
     * pendingFeedback set after its login prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A skip is used up by one resume. pendingFeedback is set by the contribute button.
        if (!skipResumeCheck) {
            if (pendingFeedback) {
                pendingFeedback = false;
                openUserFeedback();
            }
        } else skipResumeCheck = false;
    }

    @Override
    public void onStart() {
        // Helper calls run before super.onStart. Their exceptions are printed and ignored so that
        // the lifecycle goes on.
        try {
            FirebaseSyncHelper.getInstance(this).onContextDetached(getApplicationContext());
            FirebaseSyncHelper.getInstance(this).logEvent("Recipe Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Mirrors onStart with the opposite helper calls, again ignoring any exceptions before
        // super.onStop.
        try {
            FirebaseSyncHelper.getInstance(this).onDataCleared("Recipe Detail Page");
            FirebaseSyncHelper.getInstance(this).onContextAttached(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
