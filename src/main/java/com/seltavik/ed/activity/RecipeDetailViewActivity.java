/*
 * Shows one content item, chosen by the term id and table name in the launching intent. Its title,
 * image, rating, count, summary and description come from an ItemViewModel LiveData, and a review
 * list plus the current user's own review fill the lower part of the screen. The favourite button
 * keeps a local ReviewDatabase record and, for a signed-in Firebase user, a matching Firestore
 * document. Writing a review needs a signed-in user, so a login dialog offers email sign-in
 * through FirebaseUI or anonymous sign-in, and the pendingFeedback and pendingAnonymousLogin flags
 * decide what opens once the user comes back. The share button captures the window as a JPEG for a
 * chooser, and leaving returns the review and favourite state to the caller.
 */
package com.seltavik.ed.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.ReviewAdapter;

import com.firebase.ui.auth.AuthUI;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import databinding.RecipeDetailBinding;

import model.ContentItem;
import model.ContributionData;
import model.Review;

import androidx.appcompat.content.res.AppCompatResources;

import app.viewmodel.ItemViewModel;
import app.viewmodel.ReviewViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This Activity is used to display the details for the recipes in this app.
 */
public class RecipeDetailViewActivity extends BaseActivity {

    /**
     * Binding for activity_recipe_detail, created in bindViews. Every view access goes through it,
     * so setupScreen, the observers and the click handlers all depend on bindViews having run
     * first in onCreate.
     */
    private RecipeDetailBinding binding;
    /**
     * Holds the launching intent's extras for setupScreen. A nutrient button click replaces it
     * with the bundle sent to NutrientValues, so any later read sees that bundle instead.
     */
    private Bundle intentExtras;

    /**
     * Set only in setupScreen from the local database. The favourite toggle asks the database
     * again on each click rather than reading this field.
     */
    private boolean isFavourite;

    /**
     * Defaults to 0 when the term_id extra is absent. It keys the item and review LiveData, the
     * favourite records and the feedback screen.
     */
    private int termId;
    /**
     * tableName must be present in the extras for the favourite button, because the Firestore
     * methods call toLowerCase on it. imageName stays null until the item arrives and is then
     * taken from it.
     */
    private String termName, imageName, tableName;
    private ItemViewModel recipeViewModel;
    /**
     * Last non-null item delivered by the item LiveData. While this is still null, the nutrient
     * button sends a null image name.
     */
    private ContentItem recipeDetails;
    /** The avatar load in progress; Picasso itself keeps its target only weakly. */
    private Target userImageTarget;
    private LiveData recipeLiveData;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Observer recipeObserver;

    /**
     * Names the Firestore document under user_contribution that holds this user's favourites. The
     * local variable of the same name in setupScreen does not change it.
     */
    private String category = "food";
    private FirebaseFirestore firestore;
    /**
     * Set when the first-time favourites login dialog opens. onResume clears it once and skips the
     * pending feedback check that time, and a successful anonymous sign-in checks it before
     * pendingFeedback.
     */
    private boolean pendingAnonymousLogin = false;
    /**
     * Filled from the feedback screen's result. It is sent back to that screen on the next
     * openFeedback call and returned to the caller by onBackPressed.
     */
    private boolean reviewEdited = false;
    private Review userReview = null;
    /**
     * Only ever set to true, when a favourite is removed. After one removal the caller is told of
     * it even if the item was added back.
     */
    private boolean edubankRemoved = false;
    /**
     * True while the custom login dialog is open. onResume will not open feedback then, and each
     * of the dialog's three buttons clears it.
     */
    private boolean loginDialogShown = false;
    /**
     * Written by RecipeLoadTask. While true, showUserReview changes no views, so a locally stored
     * review with a rating takes precedence over the LiveData list.
     */
    private boolean hasUserReview = false;

    private ReviewAdapter reviewAdapter;
    /**
     * Latest list from the reviews LiveData; showReviews gives the adapter a copy rather than this
     * list.
     */
    private List reviews;
    private LiveData reviewsLiveData;
    private Observer reviewsObserver;
    private ReviewViewModel feedbackViewModel;
    /**
     * The user review list last shown, sorted newest first on API 24 and above.
     */
    private ArrayList<Review> reviewList;
    /**
     * Replaced on each observeUserReview call; the earlier observers stay attached to the LiveData
     * they were given.
     */
    private Observer userReviewObserver;

    /**
     * Overriding onCreate to initialize and bind all the views
     *
     * @param savedInstanceState bundle from android system
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. readIntentExtras sets the ids and preferences the later steps read,
        // and setupViewModels must come before setupScreen, which asks the view models for
        // LiveData. The buttons are wired last.
        readIntentExtras();
        bindViews();
        setupViewModels();
        // setupScreen calls refreshData twice and onResume calls it again. A first launch
        // therefore starts three local review lookups and, one second after each, a user review
        // observer.
        setupScreen();
        setupButtons();
    }

    /**
     * This method is used to bind views for this class
     */
    private void bindViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_recipe_detail);
        setupToolbar(true, binding.toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user's review each time the screen comes back, for example after the
        // feedback screen closes.
        refreshData();

        // pendingFeedback is set by onAddReviewClicked. After a FirebaseUI sign-in,
        // onActivityResult runs before this: it leaves the flag set on success, so feedback opens
        // here, while a failed sign-in clears it first.
        if (pendingAnonymousLogin) pendingAnonymousLogin = false;
        else if (pendingFeedback) {
            if (!loginDialogShown) {
                pendingFeedback = false;
                openFeedback();
            }
        }
    }

    /**
     * This method is used to read the data send to this activity using intent extras.
     */
    private void readIntentExtras() {
        pageStateFlag = false;
        viewStateFlag = false;
        // One editor is kept for the activity's lifetime, and each change through it is committed
        // with apply, which writes asynchronously.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        intentExtras = getIntent().getExtras();

        termId = intentExtras.getInt("term_id", 0);
        termName = intentExtras.getString("term_name");
        tableName = intentExtras.getString("table_name");
    }

    /**
     * This method is used to setup the screen contents and their observers.
     */
    private void setupScreen() {
        setupViews();
        refreshData();

        // The title is "From Feedback" when the intentFromUserFeedback extra is true, otherwise
        // the title-cased selected_subcat extra. It stays empty when that extra is missing.
        String str = "";
        if (intentExtras.getBoolean("intentFromUserFeedback")) str = "From Feedback";
        else {
            String category = intentExtras.getString("selected_subcat");
            if (category != null) {
               str = FirebaseSyncHelper.toTitleCase(category);
            }
        }
        setToolbarTitle(str);

        // Sets the icon from the local favourite record, so it reflects that record before any
        // network call.
        if (new ReviewDatabase(true).isFavourite(termId, tableName)) {
            isFavourite = true;
            binding.eduBankButton.setImageResource(R.drawable.edubank_red);
        } else {
            isFavourite = false;
            binding.eduBankButton.setImageResource(R.drawable.edubank_grsy);
        }

        // Observers bound to this activity's lifecycle get updates only while it is started, and
        // they are removed when it is destroyed.
        recipeLiveData = recipeViewModel.loadItem(termId);
        reviewsLiveData = recipeViewModel.getReviews(termId);

        observeRecipe();
        observeReviews();
        refreshData();

        // The heading uses the term_name extra, not the loaded item, so it shows even before the
        // item arrives.
        binding.recipeNameText.setText(FirebaseSyncHelper.toTitleCase(termName));


    }

    private void observeRecipe() {
        recipeObserver = data -> showRecipeDetails((ContentItem) data);
        // A null LiveData from the view model leaves that part of the screen unfilled instead of
        // throwing.
        if (recipeLiveData != null) {
            recipeLiveData.observe(this, recipeObserver);
        }

    }

    private void observeReviews() {
        reviewsObserver = data -> showReviews((List) data);
        if (reviewsLiveData != null) {
            reviewsLiveData.observe(this, reviewsObserver);
        }
    }

    private void showRecipeDetails(ContentItem recipe) {
        // A null item is ignored, so the values from the previous delivery stay on screen.
        if (recipe != null) {
            this.recipeDetails = recipe;

            // Kept in a field because the favourite records and the feedback screen send this
            // image name.
            this.imageName = recipe.getImageName();

            loadImage();

            String rate = recipe.getRating();

            // A null rating is treated as "4", and a text that is not a number also falls back to
            // 4. For example "3.5" shows three and a half stars, while "n/a" shows four.
            try {
                binding.ratingBar.setRating(Float.parseFloat(rate == null ? "4" : rate));
            }catch (NumberFormatException e){
                e.printStackTrace();
                binding.ratingBar.setRating(4);
            }

            // Any exception from the count is only printed, leaving the previous count text in
            // place.
            try {
                binding.countText.setText(String.valueOf(recipe.getCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            binding.summaryText.setText(recipe.getSummary());

            String description = recipe.getDescription();
            binding.descriptionText.setText(description);
        }
    }

    private void loadImage() {

        // The full address is the base URL from AppConstants, then a path part from string
        // resources, then the image name. Both it and the bare name go to the inherited
        // five-argument loadImage.
        String imageSave = AppConstants.imageBaseUrl + getString(R.string.imageSaveLocationPart) + imageName;
        loadImage(this, binding.recipeImage, imageName, imageSave,true);

    }

    /**
     * This method is used to setup Nutrient Button
     */
    private void setupNutrientButton() {
        binding.nutrientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecipeDetailViewActivity.this, NutrientValues.class);

                // Replacing the field here is what changes intentExtras after a click. The new
                // bundle carries the id, the name, the image name or null, and isRecipeImageClick
                // set to true.
                intentExtras = new Bundle();
                intentExtras.putInt("recipeId", termId);
                intentExtras.putString("recipeName", termName);
                intentExtras.putString("recipeImage", recipeDetails != null ? recipeDetails.getImageName() : null);
                intentExtras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(intentExtras);
                startActivity(intent);
            }
        });
    }

    /**
     * This method is used to setup the share Button
     */
    private void setupShareButton() {
        binding.shareButton.setOnClickListener(view -> onShareClicked(view));
    }

    /**
     * The task runs in three steps. onPreExecute captures the screen on the UI thread,
     * doInBackground writes the JPEG off it, and onPostExecute, back on the UI thread, turns the
     * drawing cache off and starts the chooser.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareRecipeImage() {
        AsyncTask<Void, Void, File> shareImageTask = new AsyncTask<Void, Void, File>() {
            private View rootView;
            private Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {

                    // If this capture throws, the exception is only printed and bitmap stays null.
                    // compress then throws in doInBackground, the outer catch returns null, and
                    // the chooser opens with text only.
                    rootView = getWindow().getDecorView().getRootView();

                    if (rootView == null)
                        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

                    if (rootView != null)
                        rootView.setDrawingCacheEnabled(true);

                    // Copies the drawing cache into a bitmap of its own; the cache is turned off
                    // again in onPostExecute.
                    bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            protected File doInBackground(Void... args) {
                File fileToShare = null;

                try {
                    // Files go to an app-specific external directory of the podcasts type, under
                    // sharing/recipe_sharing_files.
                    File sharingDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS),
                            "sharing/recipe_sharing_files/");

                    // Have the object build the directory structure, if needed.
                    if (!sharingDir.exists())
                        sharingDir.mkdirs();

//To delete the previously saved files.
                    try {
                        // Deletes earlier captures named rcpd_*.jpg, the pattern of the new file
                        // below, which puts the current time in milliseconds between prefix and
                        // suffix, so only the newest capture remains. If listing fails, for
                        // example when listFiles gives null, the inner catch prints it and the
                        // write still goes ahead.
                        if (sharingDir.isDirectory()) {
                            for (File childFile : sharingDir.listFiles()) {
                                if (childFile.getName().startsWith("rcpd_") && childFile.getName().endsWith(".jpg"))
                                    childFile.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

// Creating the destination file.
                    fileToShare = new File(sharingDir.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");

                    FileOutputStream outputStream = null;

                    try {
                        outputStream = new FileOutputStream(fileToShare);
                        // JPEG at quality 90 out of 100. A failed write, such as a full disk,
                        // answers false.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream))
                            fileToShare = null;
                        // The stream is flushed here and closed in the finally block. After a
                        // failed write fileToShare is null, and the file left behind is deleted by
                        // the cleanup on the next share.
                        outputStream.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        fileToShare = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileToShare = null;
                    } finally {
                        try {
                            if (outputStream != null)
                                outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    fileToShare = null;
                }
                return fileToShare;
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                try {
                    rootView.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The chooser is always started. With a file it carries the image stream; without
                // one it has only the subject, set to the item name, and the text holding the
                // app's store page address.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, termName);

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.ed.historic.landmarks");
                shareIntent.setType("image/*");

                if (result != null) {
                    Uri uri;
                    // From API 24, which refuses file URIs shared with other apps, the file goes
                    // through FileProvider. The authority string must match the provider declared
                    // for this app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        uri = FileProvider.getUriForFile(RecipeDetailViewActivity.this, "com.seltavik.ed.historic.landmarks.provider", result);
                    else
                        uri = Uri.fromFile(result);
                    // setFlags replaces any existing flags before the write grant is added. The
                    // read grant is what lets the receiving app open the content URI.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                startActivity(Intent.createChooser(shareIntent, "Share"));


            }
        };
        shareImageTask.execute();
    }

    private void onShareClicked(View view) {
        // Sharing needs a connection; offline, FirebaseSyncHelper.isOnlineOrShowToast shows the
        // network toast.
        boolean isInternetAvailable = FirebaseSyncHelper.isNetworkConnected(getApplicationContext());
        // On API 23 and up, both storage permissions must already be granted for sharing to start
        // at once. Otherwise the request is made only while AppConstants.askStoragePermission is
        // true, and that flag is cleared here, so later clicks share without asking. Below API 23
        // sharing starts straight away.
        if (isInternetAvailable) {
            int permissionReadCheck;
            int permissionWriteCheck;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionReadCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionWriteCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionReadCheck == PackageManager.PERMISSION_GRANTED && permissionWriteCheck == PackageManager.PERMISSION_GRANTED) {
                    shareRecipeImage();
                } else {
                    if (AppConstants.askStoragePermission) {
                        AppConstants.askStoragePermission = false;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                7);
                        // Marks that the next permission result should start the share; the result
                        // handler does not check request code 7 itself.
                        permissionRequested = true;
                    } else shareRecipeImage();
                }
            } else {
                shareRecipeImage();
            }
        } else FirebaseSyncHelper.isOnlineOrShowToast(this, true, null);
    }

    private boolean permissionRequested = false;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (permissionRequested) {
            permissionRequested = false;
            // Only the first entry, the read permission, decides which toast appears. An empty
            // result, as when the request is interrupted, counts as denied.
            int permissionReadCheck = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;

            // The image is shared whether or not the permission was granted.
            shareRecipeImage();

            if (permissionReadCheck == PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT);
                int textColor = getResources().getColor(R.color.text_color_black_white);
                int tvBgColor = getResources().getColor(R.color.bg_color_white_darkGrey);
                // When the toast has no view, as with text toasts on newer Android versions, or
                // the view lacks a background or message, the NullPointerException is caught. The
                // toast then shows with default styling and position.
                View view = toast.getView();
                try {
                    view.getBackground().setColorFilter(tvBgColor, PorterDuff.Mode.SRC_IN);
                    TextView tv = view.findViewById(android.R.id.message);
                    tv.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT);
                int textColor = getResources().getColor(R.color.text_color_black_white);
                int tvBgColor = getResources().getColor(R.color.bg_color_white_darkGrey);
                View view = toast.getView();
                try {
                    view.getBackground().setColorFilter(tvBgColor, PorterDuff.Mode.SRC_IN);
                    TextView tv = view.findViewById(android.R.id.message);
                    tv.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                toast.show();
            }
        }
    }

    /**
     * This method is used to setup EduBank Button
     */
    private void setupEduBankButton() {
        binding.eduBankButton.setOnClickListener(view -> onEduBankClicked(view));
    }

    private void onEduBankClicked(View view) {

        // The toggle follows the local database rather than isFavourite, so each click flips
        // whatever the database holds at that moment.
        if (new ReviewDatabase(true).isFavourite(termId, tableName)) {
            pendingAnonymousLogin = false;
            // The local record goes first, and the Firestore document is deleted only for a
            // signed-in user. A failed remote delete is only logged.
            new ReviewDatabase(true).removeFavourite(termId, tableName);

            edubankRemoved = true;

            if (FirebaseAuth.getInstance().getCurrentUser() != null)
                deleteFavouriteFromFirestore();


            // The grey icon is set now, and onFavouriteDeleteSuccess sets it again when Firestore
            // confirms.
            binding.eduBankButton.setImageResource(R.drawable.edubank_grsy);
            Snackbar.make(view, R.string.successfully_removed_from_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor).show();
        } else {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // addFavouriteToFirestore writes the local record as well as the remote one.
                addFavouriteToFirestore();
            }
            else if (FirebaseAuth.getInstance().getCurrentUser() == null) {

                // The login dialog appears only for the first signed-out favourite, because the
                // preference is set straight after. In every signed-out case the favourite is
                // still saved locally.
                if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                    pendingAnonymousLogin = true;
                    showLoginDialog(null, true, null, null, true, true);

                    prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    // One second later RefreshRunnable calls refreshData on this activity. The
                    // no-argument Handler posts on the current thread's looper, here the UI
                    // thread.
                    new Handler().postDelayed(new RefreshRunnable(RecipeDetailViewActivity.this), 1000);
                }

                new ReviewDatabase(true).saveFavourite(termId, termName, imageName, tableName, ReviewDatabase.getInstance().getTermType(tableName), "food_view",0);
            }
            binding.eduBankButton.setImageResource(R.drawable.edubank_red);
            Snackbar.make(view, R.string.successfully_added_to_favourites, Snackbar.LENGTH_LONG).setAnchorView(binding.snackbarAnchor).show();
            // Counts favourites added. Once the count reaches 6 and at least 86,400,000 ms (one
            // day) have passed since appirater_launch_date, it is reset to 0. For example, a sixth
            // favourite two days after that date stores 0, while on the launch day itself it
            // stores 6.
            int appiraterFavCount = prefs.getInt("appirater_fav_count", 0);
            appiraterFavCount++;
            prefsEditor.putInt("appirater_fav_count", appiraterFavCount);
            // A missing launch date reads as 0, so the time test then always passes.
            long launchDate = prefs.getLong("appirater_launch_date", 0);
            if (appiraterFavCount >= 6 && System.currentTimeMillis() >= launchDate + (24 * 60 * 60 * 1000)) {
                prefsEditor.putInt("appirater_fav_count", 0);
            }
            prefsEditor.apply();
        }
    }

    /**
     * Saves locally first, then writes the document
     * user_contribution/category/user_collection/uid/favourite_collection/id. The id is the
     * lower-cased table name, an underscore and the term id, so table "Recipes" with id 12 gives
     * recipes_12. set replaces any document already at that path, so repeated adds keep one
     * document.
     */
    private void addFavouriteToFirestore() {
        new ReviewDatabase(true).saveFavourite(termId, termName, imageName, tableName, ReviewDatabase.getInstance().getTermType(tableName), "food_view", 0);

        // Without a Firebase user id, only the local record is written.
        String userId = getFirebaseUserId();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();

            String tableNameStr = tableName.toLowerCase();
            String recipeIdStr = tableNameStr + "_" + termId;

            // The stored map holds the id, the lower-cased name and table, the image name and two
            // fixed values passed to ContributionData.
            Map<String, Object> recipe = new ContributionData(termId, termName.toLowerCase(),
                    tableName.toLowerCase(), imageName, "486", "Landmarks").toMap();

            // Listeners registered with this activity are removed when it stops, so a write that
            // finishes after the user has left does not run onFavouriteAdded.
            firestore.collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(recipeIdStr)
                    .set(recipe)
                    .addOnCompleteListener(this, task -> onFavouriteAdded(task))
                    .addOnFailureListener(this, e -> onFavouriteAddFailure(e));
        }
    }

    private void onFavouriteAdded(Task<Void> task) {
        // Only a successful write marks the local record. On failure the local favourite stays as
        // saved, and the failure listener logs the error.
        if (task.isSuccessful()) {
            binding.eduBankButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
            new ReviewDatabase(true).markFavourite(termId, tableName);
            Log.d("FiresStore", "Added in eduBank");
        }
    }

    private static void onFavouriteAddFailure(Exception e) {
        Log.w("FireStore", "Error adding in eduBank", e);
    }

    /**
     * Builds the same document id as addFavouriteToFirestore, so the delete targets the document
     * that the add created.
     */
    private void deleteFavouriteFromFirestore() {
        String userId = getFirebaseUserId();
        if (userId != null) {
            if (firestore == null) firestore = FirebaseFirestore.getInstance();

            String tableNameStr = tableName.toLowerCase();
            String recipeIdStr = tableNameStr + "_" + termId;

            firestore.collection("user_contribution")
                    .document(category)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .document(recipeIdStr)
                    .delete()
                    .addOnSuccessListener(this, v -> onFavouriteDeleteSuccess(v))
                    .addOnFailureListener(this, e -> onFavouriteDeleteFailure(e));
        }
    }

    private void onFavouriteDeleteSuccess(Void v) {
        binding.eduBankButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
        Log.d("FireStore", "DocumentSnapshot successfully deleted!");
    }

    private static void onFavouriteDeleteFailure(Exception e) {
        Log.w("FireStore", "Error deleting document", e);
    }

    /**
     * This method is used to setup Like Button
     */
    private void setupLikeButton() {
        binding.likeButton.setOnClickListener(view -> onLikeClicked(view));
    }

    private void onLikeClicked(View view) {
        // Like and dislike both lead to the same review flow. Each button is disabled for 2000 ms,
        // so repeated taps in that window do nothing.
        binding.likeButton.setEnabled(false);
        new Handler().postDelayed(() -> enableLikeButton(), 2000);
        onAddReviewClicked(view);
    }

    private void enableLikeButton() {
        binding.likeButton.setEnabled(true);
    }

    /**
     * This method is used to setup Dislike Button
     */
    private void setupDislikeButton() {
        binding.dislikeButton.setOnClickListener(view -> onDislikeClicked(view));
    }

    private void onDislikeClicked(View view) {
        // Same two-second lock as the like button, on the dislike button.
        binding.dislikeButton.setEnabled(false);
        new Handler().postDelayed(() -> enableDislikeButton(), 2000);
        onAddReviewClicked(view);
    }

    private void enableDislikeButton() {
        binding.dislikeButton.setEnabled(true);
    }

    /**
     * This method is used to setup Navigation Toolbar
     */
    private void setupToolbar() {
        // This no-argument overload only sets the navigation click; the toolbar itself was set up
        // in bindViews through the two-argument version.
        binding.toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
    }

    private void onNavigationClicked(View view) {
        // Leaves like back does, so the caller gets the result.
        onBackPressed();
    }

    /**
     * This method is used to setup View
     */
    private void setupButtons() {
        setupToolbar();
        setupEduBankButton();
        setupNutrientButton();
        setupShareButton();
        setupDislikeButton();
        setupLikeButton();
        setupReviewButton();
    }

    /**
     * This method is used to setup the ViewModel.
     */
    private void setupViewModels() {
        // Both view models are scoped to this activity through ViewModelProviders, so they outlive
        // configuration changes such as rotation.
        recipeViewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        feedbackViewModel = ViewModelProviders.of(this).get(ReviewViewModel.class);
    }


    /**
     * Guests get the default image with no network call, and their enabled state is left
     * unchanged. Otherwise Picasso loads the photo into a Target kept in userImageTarget, and the
     * view is enabled only after a successful load, with the image cropped by circleCrop.
     */
    public void loadUserImage(ImageView imageView, Uri photoUrl, boolean isGuest) {

        if (isGuest) {
            imageView.setImageResource(R.drawable.user_default);
        } else {
            // Each call replaces the stored Target, so this activity holds only the newest load.
            Picasso.get().load(photoUrl).placeholder(R.drawable.user_default).into(userImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageView.setImageBitmap(circleCrop(bitmap));
                    imageView.setEnabled(true);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    imageView.setImageResource(R.drawable.user_default);
                    imageView.setEnabled(false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    imageView.setEnabled(false);
                }
            });
        }
    }

    /**
     * Starts the local lookup at once and attaches the user review observer one second later.
     * Every call adds a new observer to the LiveData that loadReviews returns.
     */
    public void refreshData() {
        loadUserReview();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observeUserReview();
            }
        }, 1000);
    }

    private void loadUserReview() {
        // The task's second argument is the Firebase user id, which is null when nobody is signed
        // in; the empty array fills the unused varargs.
        new RecipeLoadTask(termId, getFirebaseUserId()).execute(new String[0]);
    }

    /**
     * This method is used to open Feedback for new Login/Session of user.
     */
    public void openFeedback() {
        // Opening feedback clears the dialog flag, and the previous reviewEdited value goes along
        // as review_edited.
        loginDialogShown = false;
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId)
                .putExtra("term_name", termName)
                .putExtra("imageName", imageName)
                .putExtra("table_name", tableName)
                .putExtra("detail_view_type", "food_view")
                .putExtra("review_edited", reviewEdited);
        startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
    }

    /**
     * This method is used to handle the activityResult in this activity.
     *
     * @param requestCode will be 720 for Review and Rating Change, 990 for sign in
     * @param resultCode  will be -1 if everything goes fine.
     * @param data        will be unpacked as per the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FEEDBACK_ACTIVITY_REQUEST_CODE: {
                // A RESULT_OK reply must carry an intent, because the extra is read from it
                // without a null check.
                if (resultCode == RESULT_OK) {
                    reviewEdited = data.getBooleanExtra("review_edited", false);
                }

                if (FirebaseSyncHelper.isOnlineOrShowToast(this, false, null)) {
                    if (prefs.getBoolean("is_contribution_happened", false)) {
                        // Each contribution adds one to appirater_contribute_entity_count. Unless
                        // appirater_show_after_already_rated is set, reaching 2 resets the count
                        // to 0 and calls onRateAppSkipped in three cases: the rate flag is set and
                        // 15 days (1,296,000,000 ms, within int range) have passed; the
                        // remind-later flag is set and one day has passed; or neither flag is set.
                        // For example, a count of 1 becomes 2, is reset, and with no flags set the
                        // call happens.
                        long contributionCount = prefs.getLong("appirater_contribute_entity_count", 0) + 1;
                        prefsEditor.putLong("appirater_contribute_entity_count", contributionCount).apply();
                        long launchDate = prefs.getLong("appirater_launch_date", 0);

                        if (!prefs.getBoolean("appirater_show_after_already_rated", false)) {
                            if (contributionCount >= 2) {
                                prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
                                if ((prefs.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= launchDate + (15 * 24 * 60 * 60 * 1000)) ||
                                        (prefs.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= launchDate + (24 * 60 * 60 * 1000)) ||
                                        (!prefs.getBoolean("appirate_show_after_on_rate", false) && !prefs.getBoolean("appirater_show_after_remind_later", false)))
                                    FirebaseSyncHelper.onRateAppSkipped(this);
                            }
                        }
                        // Cleared so the same contribution is not counted again on the next
                        // result.
                        prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    }
                }
                break;
            }

            case FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A successful sign-in keeps pendingFeedback, so the onResume that follows
                    // opens feedback; a cancelled or failed sign-in clears it.
                    onLoginCompleted(true, true);
                } else {
                    pendingFeedback = false;
                }
        }

    }

    /**
     * Overriding on back pressed to return the review and EduBank state to the caller
     */
    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with both flags and finishes directly, without calling the
        // superclass method.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("review_edited", reviewEdited);
        returnIntent.putExtra("edubank_removed", edubankRemoved);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * This method is used to setup the add review Button
     */
    private void setupReviewButton() {
        binding.addReviewButton.setOnClickListener(this::onAddReviewClicked);
    }

    /**
     * Shows the login dialog so that the user can add a review.
     */
    private void onAddReviewClicked(View view) {

        boolean isInternetAvailable = FirebaseSyncHelper.isOnlineOrShowToast(this, true, getResources().getString(R.string.internet_connection_to_login));

        if (isInternetAvailable) {
            // Any earlier favourites login request is dropped, so onResume and the anonymous
            // sign-in callback treat this as a feedback request.
            pendingAnonymousLogin = false;
            // A signed-in user goes straight to feedback; otherwise it opens after login.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                openFeedback();
            } else {
                // Consumed by the anonymous sign-in callback, or by onResume after an email
                // sign-in. It is cleared by Later or by a failed sign-in.
                this.pendingFeedback = true;
                showLoginDialog(null, true, null, null, true, true);
            }
        }
    }

    /**
     * Each delivery rebuilds the layout manager and adapter around a copy of the list; a null list
     * leaves the current adapter in place.
     */
    private void showReviews(List reviews) {
        if (reviews != null) {
            this.reviews = reviews;
            binding.reviewsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            binding.reviewsRecyclerView.setHasFixedSize(false);
            this.reviewAdapter = new ReviewAdapter(this, new ArrayList<Review>(this.reviews), this);
            binding.reviewsRecyclerView.setAdapter(reviewAdapter);
            reviewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shown for a locally stored review. RecipeLoadTask has already parsed its rating as above
     * zero, so the parse below succeeds.
     */
    private void showCurrentUserReview(Review review) {
        binding.loginLayout.setVisibility(View.GONE);
        binding.userReviewLayout.setVisibility(View.VISIBLE);
        binding.reviewDetailsLayout.setVisibility(View.VISIBLE);
        binding.reviewPromptLayout.setVisibility(View.GONE);
        binding.reviewTextLayout.setVisibility(View.GONE);

        boolean isGuest = true;

        // The user counts as a guest when the stored user name is "guest" in any case, or when the
        // inherited firebaseUser has no photo URL.
        if (!FirebaseSyncHelper.getUserName(this).equalsIgnoreCase("guest") && firebaseUser.getPhotoUrl() != null)
            isGuest = false;

        System.out.println("User Image : current : " + firebaseUser.getPhotoUrl());
        System.out.println("User Image : current user");

        loadUserImage(binding.userImage, firebaseUser.getPhotoUrl(), isGuest);

        binding.userNameText.setText(FirebaseSyncHelper.getUserName(this));
        binding.reviewDateText.setText(review.getTimestamp());
        binding.userRatingBar.setRating(Float.parseFloat(review.getRating()));

        if (review.getFeedback() != null && review.getFeedback().length() > 0) {
            binding.reviewTextLayout.setVisibility(View.VISIBLE);
            binding.reviewCallout.setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_review_callout));
            // Doubled single quotes are collapsed, so stored text it''s shows as it's.
            binding.reviewText.setText(review.getFeedback().replaceAll("''", "'"));
        }
        else binding.reviewTextLayout.setVisibility(View.GONE);

        loadUserImage(binding.userImage, firebaseUser.getPhotoUrl(), isGuest);
    }

    private void observeUserReview() {
        userReviewObserver = data -> showUserReview((ArrayList) data);
        feedbackViewModel.loadReviews(termId, getFirebaseUserId(), "food_view", tableName).observe(this, userReviewObserver);
    }

    /**
     * On API 24 and up, the list passed in is sorted in place by getTimestamp in descending order;
     * older versions keep the delivered order. The first entry then fills the card, but only while
     * hasUserReview is false.
     */
    private void showUserReview(ArrayList<Review> reviewList) {

        if (reviewList != null && reviewList.size() > 0) {
            this.reviewList = reviewList;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                this.reviewList.sort(Comparator.comparing(Review::getTimestamp).reversed());

            if (!hasUserReview) {

                binding.loginLayout.setVisibility(View.GONE);
                binding.userReviewLayout.setVisibility(View.VISIBLE);
                binding.reviewDetailsLayout.setVisibility(View.VISIBLE);
                binding.reviewPromptLayout.setVisibility(View.VISIBLE);
                binding.reviewTextLayout.setVisibility(View.GONE);

                boolean isGuest = false;

                try {
                    // A photo URL that is null, or whose string form is empty, marks the reviewer
                    // as a guest, so the default image is used.
                    if (reviewList.get(0).getUserPhotoUrl() == null || reviewList.get(0).getUserPhotoUrl().toString().length() == 0)
                        isGuest = true;
                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                }

                String user = "";

                try {
                    user = reviewList.get(0).getUserName();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // A missing or empty name is shown as Guest.
                if (user == null || user.isEmpty()) user = "Guest";

                try {
                    System.out.println("User Image : Other : " + reviewList.get(0).getUserPhotoUrl());
                    System.out.println("User Image : Other user");

                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                    binding.userNameText.setText(user);
                    binding.reviewDateText.setText(this.reviewList.get(0).getTimestamp());
                    // If the rating is not a number, the catch below skips the feedback text that
                    // follows and only reloads the image.
                    binding.userRatingBar.setRating(Float.parseFloat(this.reviewList.get(0).getRating()));

                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);

                    if (this.reviewList.get(0).getFeedback() != null && this.reviewList.get(0).getFeedback().length() > 0) {
                        binding.reviewTextLayout.setVisibility(View.VISIBLE);
                        binding.reviewCallout.setBackground(AppCompatResources.getDrawable(this,R.drawable.ic_review_callout));
                        // For a reviewer named Guest, in any case, the feedback text is replaced
                        // by "...".
                        binding.reviewText.setText(!user.equalsIgnoreCase("Guest") ? reviewList.get(0).getFeedback().replaceAll("''", "'") : "...");
                    } else
                        binding.reviewTextLayout.setVisibility(View.GONE);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    loadUserImage(binding.userImage, reviewList.get(0).getUserPhotoUrl(), isGuest);
                }
            }
        } else {
            if (!hasUserReview) {

                // With no review, a signed-out user sees the login layout and a signed-in user
                // sees the review prompt. emptyLayout ends up as the other of the two and is
                // hidden.
                View emptyLayout = binding.reviewPromptLayout;
                if (this.getFirebaseUserId() == null) {
                    binding.loginLayout.setVisibility(View.VISIBLE);
                    emptyLayout = binding.reviewPromptLayout;
                } else {
                    binding.reviewPromptLayout.setVisibility(View.VISIBLE);
                    emptyLayout = binding.loginLayout;
                }

                emptyLayout.setVisibility(View.GONE);
                binding.userReviewLayout.setVisibility(View.GONE);
                binding.reviewDetailsLayout.setVisibility(View.GONE);
                binding.reviewTextLayout.setVisibility(View.GONE);
            }
        }
    }

    private void signInAnonymously(Intent intent, boolean backbtn, boolean continueBtn) {
        boolean isInternetAvailable = FirebaseSyncHelper.isOnlineOrShowToast(this, true, null);

        if (isInternetAvailable) {
            FirebaseAuth.getInstance().
                    signInAnonymously().
                    addOnCompleteListener(this, task -> {
                        // On success, each path clears the flag it used, refreshes and calls
                        // onLoginCompleted. A pending favourites login only refreshes, while a
                        // pending feedback also opens feedback straight away with the second
                        // argument false. A failed sign-in does nothing further.
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            System.out.println("AnonymousLogin succeded-- Uid: " + user.getUid());
                            if (pendingAnonymousLogin) {
                                pendingAnonymousLogin = false;
                                refreshData();
                                onLoginCompleted(true, true);
                            } else if (pendingFeedback) {
                                pendingFeedback = false;
                                refreshData();
                                openFeedback();
                                onLoginCompleted(true, false);
                            } else {
                                refreshData();
                                onLoginCompleted(true, true);
                            }
                        }
                    });
        }
    }

    /**
     * Email is the only provider offered. The result comes back to onActivityResult under
     * FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE, and an exception while building or starting the
     * sign-in screen is only printed.
     */
    private void launchLoginUi(Intent intent, boolean backbtn, boolean continueBtn) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            List<AuthUI.IdpConfig> provider = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build()
            );

            try {
                startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(provider)
                        .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php",
                                "http://www.appmaker.example/privacy.php")
                        .setLogo(R.drawable.logo)
                        .setTheme(R.style.AppTheme)
                        .build(), FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when a user is already signed in. With backbtn true it shows the custom dialog,
     * using default texts for a null loginAlert or laterBtn; otherwise it goes straight to
     * FirebaseUI. doContinueBtn reaches onSignInClicked as that method's backbtn argument.
     */
    private void showLoginDialog(final Intent intent, final boolean backbtn, final String loginAlert, final String laterBtn, final boolean doContinueBtn, final boolean continueBtn) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            if (backbtn) {
                loginDialogShown = true;

                Context context = new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth);
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_firebase_login);
                TextView loginTitle = dialog.findViewById(R.id.login_title);
                loginTitle.setText(R.string.user_login_text);
                TextView loginMsg = dialog.findViewById(R.id.login_msg);
                loginMsg.setText(loginAlert == null ? getString(R.string.edubank_login_advantage_alert) : loginAlert);
                LinearLayout signInLinear = dialog.findViewById(R.id.ll_login_email);
                TextView signInTxt = dialog.findViewById(R.id.login_email);
                signInTxt.setText(R.string.sign_in);
                LinearLayout signInGuestLinear = dialog.findViewById(R.id.ll_login_guest);
                TextView signInGuestTxt = dialog.findViewById(R.id.login_guest);
                signInGuestTxt.setText(R.string.sign_in_guest_login_text);
                LinearLayout laterLinear = dialog.findViewById(R.id.ll_later);
                TextView laterTxt = dialog.findViewById(R.id.login_later);
                laterTxt.setText(laterBtn == null ? getString(R.string.later) : laterBtn);
                signInLinear.setOnClickListener(view -> onSignInClicked(intent, doContinueBtn, continueBtn, dialog, view));
                signInGuestLinear.setOnClickListener(view -> onGuestLoginClicked(intent, dialog, view));
                laterLinear.setOnClickListener(view -> onLaterClicked(dialog, view));

                // Not cancelable, so back presses and outside taps leave it open, and
                // loginDialogShown is cleared only through one of its buttons.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                launchLoginUi(null, doContinueBtn, continueBtn);
            }
        }
    }

    /**
     * pendingFeedback is left set, so feedback opens in onResume after a successful FirebaseUI
     * sign-in.
     */
    private void onSignInClicked(Intent intent, boolean backbtn, boolean continueBtn, Dialog dialog, View view) {
        loginDialogShown = false;
        launchLoginUi(intent, backbtn, continueBtn);
        dialog.dismiss();
    }

    private void onGuestLoginClicked(Intent intent, Dialog dialog, View view) {
        loginDialogShown = false;
        signInAnonymously(intent, false, false);
        dialog.dismiss();
    }

    /**
     * Later drops the pending feedback, so nothing opens when the screen resumes.
     */
    private void onLaterClicked(Dialog dialog, View view) {
        loginDialogShown = false;
        pendingFeedback = false;
        dialog.dismiss();
    }


    /**
     * Loads the current user's stored review in the background and shows it if it has a rating.
     */
    private class RecipeLoadTask extends AsyncTask {
        int recipeId;
        String recipeName;
        /**
         * recipeName holds the Firebase user id passed by loadUserReview. recipe holds the first
         * stored review found for it, or null.
         */
        Review recipe;

        public RecipeLoadTask(int id, String name) {
            this.recipeId = id;
            this.recipeName = name;
        }

        @Override
        protected Review doInBackground(Object[] objects) {
            // Looks up the stored reviews for that user and item and keeps the first;
            // hasUserReview follows whether one was found.
            ReviewDatabase feedBackDb = new ReviewDatabase(true);

            ArrayList reviewList = feedBackDb.getUserReviews(recipeName, recipeId);
            if (reviewList != null && reviewList.size() > 0) {
                try {
                    recipe = (Review) reviewList.get(0);
                    if (recipe != null) {
                        hasUserReview = true;
                    } else hasUserReview = false;
                } catch (IndexOutOfBoundsException e) {

                    hasUserReview = false;
                    recipe = null;
                    e.printStackTrace();
                }
            } else {

                hasUserReview = false;
                recipe = null;
            }

            // The result is always null. The raw AsyncTask type lets this method declare Review,
            // and showRecipe reads the recipe field instead of its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Object recipe) {
            showRecipe((Review) recipe);
        }

        protected void showRecipe(Review recipe) {
            super.onPostExecute(recipe);

            // A stored review counts only with a rating above zero. A rating of "4" shows it
            // through showCurrentUserReview, while "0" or no review falls back to observing the
            // LiveData list.
            if (this.recipe != null && Float.parseFloat(this.recipe.getRating()) > 0) {
                hasUserReview = true;
                showCurrentUserReview(this.recipe);
            } else {
                hasUserReview = false;
                // This call comes on top of the delayed one from refreshData, so in this case the
                // observer is attached twice.
                observeUserReview();
            }
        }
    }
}
