/*
 * Lets a signed-in user rate and describe one entry, and lists other users' reviews of the same
 * entry. The user's own review is kept both in a local ReviewDatabase and in Firestore. onCreate
 * reads the entry from the launching Intent and derives the Firestore category, then starts three
 * things: copying the user's remote reviews into the local store, loading other users' reviews
 * into the list, and refreshUserReview, which shows either the saved review or the submit form.
 * Submitting saves locally and then runs SubmitReviewTask, which writes two Firestore documents in
 * one batch; deleting removes the local row and both documents. The listeners, the task and the
 * Firestore helpers share the fields rating, experience, review and category.
 */
package com.seltavik.ed.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.ReviewAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import config.AppConfig;

import app.data.ReviewDatabase;
import app.data.FirebaseSyncHelper;

import model.Review;
import model.ContributionData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * UserFeedbackActivity
 * 
 * UserFeedbackActivity is the class, which has provision to show reviews from all
 * user's. And showing rating on different entity. And showing particular user
 * review with the user's name and photo.
 *
 */

public class UserFeedbackActivity extends Activity{

	private SharedPreferences preferences;
	private RecyclerView reviewRecyclerView;
	private ProgressBar progressBar;
	/**
	 * Built anew by showFetchedReviews each time the fetched list is not empty.
	 */
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	private RatingBar rateBar;
	private EditText experienceEdit;
	private TextView entityText, submitText, reviewedUserName, reviewedTime,
			reviewedDescription, noReviewText;
	private LinearLayout submitLayout, reviewedLayout,loginLayout;
	private LinearLayout recyclerLayout;
	private ImageView entityImage, reviewedEntityImage;
	private RatingBar reviewedRateBar;
	private CardView submitCard,reviewCard;
	private ImageButton editReview, deleteReview;
	private TextView cancelEdit;
	/**
	 * Key for every local lookup together with termId; it is read in onCreate only after
	 * fetchUserReviews has started, so that method reads its own copy.
	 */
	private String userId;
	/**
	 * Name of the document under user_contribution that holds every collection this screen reads
	 * or writes.
	 */
	private String category;
	/**
	 * Created on first use by removeReviewFromFirebase or saveReviewToFirebase; fetchEntityReviews
	 * uses a local instance instead.
	 */
	FirebaseFirestore db;
	private String imageName;
	private String tableName;
	/**
	 * Defaults to 0 when the extra is missing. Joined with the lowercased table name to form the
	 * Firestore document id, so table "Flora" and id 12 give "flora_12".
	 */
	private int termId;
	private String termName;
	/**
	 * Filled by openEditMode; the submit click compares against it to tell an unchanged edit from
	 * a real one.
	 */
	private double previousRating = 0.0;
	private String previousExperience;
	private String detailViewType;
	Bundle extras;
	BaseActivity helper;
	private ProgressBar submitProgress;
	/** The photo load in progress; Picasso itself keeps its target only weakly. */
	private Target userImageTarget;
	private SharedPreferences.Editor preferencesEditor;
	/**
	 * Mirror of the rate bar; the submit path only saves when it is above 0.
	 */
	private double rating = 0.0;
	/**
	 * Trimmed text of the experience box, so input made only of spaces counts as empty.
	 */
	private String experience = "";


	/**
	 * Collects other users' reviews during a fetch; showFetchedReviews replaces it with a fresh
	 * list afterwards, so the adapter keeps the list it was given.
	 */
	private ArrayList<Review> reviews = new ArrayList<>();
	/**
	 * The user's own review, loaded from the local store by refreshUserReview, openEditMode and
	 * the delete click, and rebuilt by the submit click.
	 */
	private Review review;
	FirebaseAuth auth;
	/**
	 * auth is assigned inside the initializer, so the current user is read once at construction.
	 * loadUserImage and the submit task ask again while it is still null.
	 */
	FirebaseUser user=(auth = FirebaseAuth.getInstance()).getCurrentUser();
	/**
	 * Starts from the launching Intent's extra, so a change made on an earlier visit is still
	 * reported; set to true on submit or delete and returned by onBackPressed.
	 */
	private boolean reviewEdited = false;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before setContentView, which would otherwise make the
		// request throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);

		preferences = getSharedPreferences("myPref", MODE_PRIVATE);
		helper = new BaseActivity();
		loginLayout = findViewById(R.id.activity_fblogin);
		submitLayout = findViewById(R.id.submit_layout);
		reviewedLayout = findViewById(R.id.reviewed_layout);
		entityText = findViewById(R.id.entityText);
		reviewedEntityImage = findViewById(R.id.reviewed_entity_image);
		reviewedUserName = findViewById(R.id.reviewed_user_name);
		reviewedTime = findViewById(R.id.reviewd_time);
		reviewedDescription = findViewById(R.id.reviewed_description);
		reviewedRateBar = findViewById(R.id.reviewed_rateBar);
		editReview = findViewById(R.id.edit_review);
		deleteReview = findViewById(R.id.delete_review);
		cancelEdit = findViewById(R.id.cancel_edit);
		noReviewText = findViewById(R.id.no_review_text);
		noReviewText.setVisibility(View.GONE);
		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		// Small spinner built in code and appended beside the submit text; it stays hidden until a
		// submit starts and is hidden again in onPostExecute.
		submitProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		submitProgress.setVisibility(View.GONE);
		submitText = findViewById(R.id.submit);
		((ViewGroup) submitText.getParent()).addView(submitProgress);
		experienceEdit = findViewById(R.id.experienceEdit);
		rateBar = findViewById(R.id.rateBar);
		entityImage = findViewById(R.id.entity_image);
		submitCard = findViewById(R.id.card_submit_layout);
		reviewCard = findViewById(R.id.review_card_layout);
		recyclerLayout = findViewById(R.id.recycler_layout);
		reviewRecyclerView = findViewById(R.id.user_review_recycler_view);
		reviewRecyclerView.setHasFixedSize(true);
		layoutManager = new GridLayoutManager(this,1);
		reviewRecyclerView.setLayoutManager(layoutManager);


		// The screen needs extras from its Intent; without them getExtras returns null and the
		// reads below throw.
		extras = getIntent().getExtras();
		termId = extras.getInt("term_id", 0);
		termName = extras.getString("term_name");
		imageName = extras.getString("imageName");
		tableName = extras.getString("table_name");
		detailViewType = extras.getString("detail_view_type");
		reviewEdited = extras.getBoolean("review_edited", false);
		// Runs after every view above is found, because applyTheme recolours them directly.
		applyTheme(preferences);
		// category picks the Firestore branch for every later read and write, so it must be set
		// before fetchUserReviews and showLoading. Outside isAlternateMode, detail_view_type must be
		// present, because a switch on a null String throws NullPointerException.
		if(!AppConfig.isAlternateMode)
			switch(detailViewType){
				case "map_view" :{
					category = "places";
					break;
				}
				case "language_view" :{
					category = "language";
					break;
				}
				case "list_view" :{
					// These four table names, matched ignoring case, have a category of their own.
					if(tableName.equalsIgnoreCase("movie")){
						category = "movie";
					}else if(tableName.equalsIgnoreCase("flora")){
						category = "flora";
					}else if(tableName.equalsIgnoreCase("animal")){
						category = "animal";
					}else if(tableName.equalsIgnoreCase("Celebrity_Cells")){
						category = "people";
					}else{
						// Other list tables keep their entries under the lowercased table name,
						// as the list screen's favourites do.
						category = tableName.toLowerCase();
					}
					break;
				}
				case "route_view" :{
					category = "route";
					break;
				}
				case "food_view" :{
					category = "food";
					break;
				}
			}
		else{
			category = "places";
		}

		// Runs asynchronously: matching remote reviews are copied into the local store and
		// refreshUserReview is called again, so a review saved on another device appears after the
		// first, local-only refresh.
		fetchUserReviews();
		// Must be set before refreshUserReview, which queries the local store by userId and
		// termId.
		userId = FirebaseSyncHelper.getUserId();

		// Hides the list and the empty text, shows the spinner, and starts fetchEntityReviews.
		showLoading();
		refreshUserReview();

		setupViews();

		// Seeds the field from the bar's starting value, since the change listener fires only on
		// later changes.
		rating = rateBar.getRating();

	}

	private void setRatingListener() {
		// The listener's own rating parameter shadows the field, so the field is written through
		// UserFeedbackActivity.this. A rating above 0 makes submit clickable and green; 0 makes it
		// unclickable and grey.
		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				UserFeedbackActivity.this.rating = rateBar.getRating();
				if(UserFeedbackActivity.this.rating> 0) {
				submitText.setClickable(true);
				submitText.setTextColor(getResources().getColor(R.color.submit_green));
				}else{
					submitText.setClickable(false);
					submitText.setTextColor(getResources().getColor(R.color.shade_color2));
				}
			}
		});
	}

	/**
	 * Wires every click, rating and text listener once, after the first refresh has chosen which
	 * layout is visible.
	 */
	private void setupViews(){
		setEntityImageRotation();
		setRatingListener();
		setExperienceTextWatcher();
		setSubmitClickListener();
		setEditClickListener();
		setCancelClickListener();
		setDeleteClickListener();
	}

	private void setDeleteClickListener(){
		// The local row is read before it is deleted, so its values are still at hand; if no row
		// exists, the review already held in the field is used. The term, user and table are then
		// set on it because removeReviewFromFirebase builds both document ids from them. Finally
		// the activity closes, reporting the change.
		deleteReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Review> tempReviews = new ReviewDatabase(true).getUserReviews(userId, termId);
				new ReviewDatabase(true).deleteReview(termId, userId);
				if(tempReviews.size() > 0)
					review = tempReviews.get(0);

				review.setTermId(termId);
				review.setUserId(userId);
				review.setTableName(tableName);
				removeReviewFromFirebase(review);
				reviewEdited = true;
				onBackPressed();
			}
		});
	}

	private void setCancelClickListener(){
		cancelEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the saved-review layout when the local store still has a review;
				// otherwise the form stays visible.
				refreshUserReview();
			}
		});
	}

	private void setEditClickListener(){
		editReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditMode();
			}
		});
	}

	private void setSubmitClickListener(){
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: no rating shows a toast; an unchanged edit shows the same toast
				// and switches back to the saved view; anything else is saved.
				if(rating > 0) {
					// previousRating starts at 0.0 and rating is above 0 here, so a first review
					// never matches; for example 0.0 against 3.5 goes to the save branch. A null
					// previousExperience counts as unchanged text, but only when the ratings are
					// equal.
					if(previousRating == rating && (previousExperience == null || previousExperience.equals(experience))) {
						// Nothing changed since the last review
						Context context = UserFeedbackActivity.this;
						Toast toast = Toast.makeText(context, context.getResources().getString(R.string.empty_fields_to_review_msg),
								Toast.LENGTH_SHORT);
						int colorBackground, colorText;
						// Same test as applyTheme: a saved DARKMODE, or no saved LIGHTMODE while
						// the system is in night mode, gives a black toast with white text.
						if(preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
								(!preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
										&& (getApplicationContext().getResources().getConfiguration().uiMode &
										Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
							colorBackground = getApplicationContext().getResources().getColor(R.color.black);
							colorText = getApplicationContext().getResources().getColor(R.color.white);
						} else {
							colorBackground = getApplicationContext().getResources().getColor(R.color.white);
							colorText = getApplicationContext().getResources().getColor(R.color.black);
						}
						View toastView = toast.getView();
						// The catch lets the toast still show when its view, background or message
						// text is not available.
						try{
							toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
							TextView text = toastView.findViewById(android.R.id.message);
							text.setTextColor(colorText);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						}catch (NullPointerException e){
							e.printStackTrace();
						}
						toast.show();
						refreshUserReview();
					} else {
						submitProgress.setVisibility(View.VISIBLE);
						reviewEdited = true;
						// A fixed numeric pattern in an English locale gives timestamps whose
						// string order matches time order, which the list sort and the Firestore
						// orderBy both depend on.
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en")).format(new Date());
						review = new Review();
						review.setTermId(termId);
						review.setTermName(termName);
						review.setImageName(imageName);
						review.setUserId(userId);
						review.setRating(rating + "");
						review.setTableName(tableName);
						review.setFeedback(experience);
						review.setSyncStatus(1);
						review.setTimestamp(date);
						System.out.println("Review check : submit click");
						// The local row is written first with sync status 1; the task rebuilds the
						// review and saves it again after a short delay.
						new ReviewDatabase(true).saveReview(review);
						new SubmitReviewTask().execute();
						// preferencesEditor is created here, and updateReviewCount writes through
						// it, so that call must come after this line.
						preferencesEditor = preferences.edit();
						preferencesEditor.putBoolean("is_contribution_happened", true).apply();
						updateReviewCount();
					}
				} else {
					Context context = UserFeedbackActivity.this;
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.empty_fields_to_review_msg),
							Toast.LENGTH_SHORT);
					int colorBackground, colorText;
					if(preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
							(!preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
									&& (getApplicationContext().getResources().getConfiguration().uiMode &
									Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
						colorBackground = getApplicationContext().getResources().getColor(R.color.black);
						colorText = getApplicationContext().getResources().getColor(R.color.white);
					} else {
						colorBackground = getApplicationContext().getResources().getColor(R.color.white);
						colorText = getApplicationContext().getResources().getColor(R.color.black);
					}
					View toastView = toast.getView();
					try{
						toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
						TextView text = toastView.findViewById(android.R.id.message);
						text.setTextColor(colorText);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					}catch (NullPointerException e){
						e.printStackTrace();
					}
					toast.show();
				}
			}
		});
	}

	private void setExperienceTextWatcher(){
		experienceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only ever turns submit green; it never disables it, because clickability is
				// controlled by the rating listener.
				experience = experienceEdit.getText().toString().trim();
				if(rating>0 && experience.length()>0){
					submitText.setTextColor(getResources().getColor(R.color.submit_green));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void fetchUserReviews(){
		System.out.println("UFA : fetching");
		String userId = FirebaseSyncHelper.getUserId();
		// Reads user_contribution/{category}/user_collection/{userId}/review_collection. The
		// activity-scoped listeners are dropped when the activity stops.
		FirebaseFirestore.getInstance().collection("user_contribution")
				.document(category).collection("user_collection").document(userId)
				.collection("review_collection")
				.get()
				.addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
					public void onComplete(Task<QuerySnapshot> task) {
						System.out.println("UFA : fetching : complete listener");
						if(task.isSuccessful()){
							QuerySnapshot result = task.getResult();
							for (QueryDocumentSnapshot documentSnapshot : result) {
								try{
									System.out.println("UFA : fetching : " +
											documentSnapshot.getData().get("entity_id") + " - " + termId);
									// entity_id is compared as text, so a stored number 12 matches
									// termId 12 through "12". A document without entity_id throws
									// here; the catch skips it and the loop goes on.
									if(documentSnapshot.getData().get("entity_id").toString().equals(String.valueOf(termId))){
										System.out.println("UFA : fetching : entity id");
										Review r = new Review();
										r.setTermId(termId);
										// String.valueOf turns a stored number into text such as
										// "4.0", which refreshUserReview later reads back with
										// Float.parseFloat.
										r.setRating(String.valueOf(documentSnapshot.getData().get("entity_rating")));
										r.setFeedback((String) documentSnapshot.getData().get("entity_feedback"));
										r.setTimestamp((String) documentSnapshot.getData().get("entity_rate_timeStamp"));
										r.setUserId(userId);
										r.setUserName(FirebaseSyncHelper.getUserDisplayName());
										r.setSyncStatus(1);

										// Every match is stored locally as already synced and
										// shown at once.
										new ReviewDatabase(true).saveReview(r);
										refreshUserReview();
									}else{
										System.out.println("UFA : fetching : not entity id");
									}
								}catch(Exception e){
									System.out.println("UFA : fetching : exception caught");
									e.printStackTrace();
								}
							}
							// One more refresh after the loop covers the case where no document
							// matched.
							refreshUserReview();
						} else{
							System.out.println("UFA : fetching : complete listener : task unsuccessful");
						}
					}
				}).addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						System.out.println("UFA : fetching : fail listener");
					}
				});
	}

	private void fetchEntityReviews() {
		System.out.println("fetching users reviews : fetching");
		String userId = FirebaseSyncHelper.getUserId();
		// For example, table "Movie" and term 7 give "movie_7", the same id saveReviewToFirebase
		// writes under.
		final String dbId = tableName.toLowerCase() + "_" + termId;
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// Reads every user's entry for this entity, newest first by entity_rate_timeStamp.
		db.collection("user_contribution")
				.document(category).collection("entity_collection")
				.document(dbId).collection("user_list").orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING)
				.get()
				.addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
					public void onComplete(Task<QuerySnapshot> task) {
						System.out.println("fetching users reviews : fetching : complete listener");
						if(task.isSuccessful()){
							QuerySnapshot result = task.getResult();
							for (QueryDocumentSnapshot documentSnapshot : result) {
								try{
									String uId  = (String)documentSnapshot.getData().get("user_id");
									// The user's own entry is skipped because it is shown in the
									// reviewed layout. A document with no user_id makes
									// equalsIgnoreCase false, so it is kept.
									if(!userId.equalsIgnoreCase(uId)) {
										Review review = new Review((String) documentSnapshot.getData().get("user_name"),
												Uri.parse(String.valueOf(documentSnapshot.getData().get("user_image_url"))),
												String.valueOf(documentSnapshot.getData().get("entity_rating")),
												(String) documentSnapshot.getData().get("entity_feedback"),
												(String) documentSnapshot.getData().get("entity_rate_timeStamp"));
										reviews.add(review);
									}
									System.out.println("fetching users reviews : fetching : sync() method : size" + reviews.size());
									System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + reviews.size());
									System.out.println("Entities size : " + reviews.size());
								}catch(Exception e){
									System.out.println("fetching users reviews : fetching : exception caught");
									e.printStackTrace();
								}
							}
							// Success, an unsuccessful task and a failure all end in
							// showFetchedReviews, so the spinner is hidden on each path.
							showFetchedReviews();
						} else{
							System.out.println("fetching users reviews : fetching : complete listener : task unsuccessful");
							showFetchedReviews();
							System.out.println("getEduBankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
						}
					}
				}).addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						System.out.println("fetching users reviews : fetching : fail listener");
						showFetchedReviews();
						System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : failListener");
						System.out.println("getEduBankListFromFirebaseDb : addOnFailureListener ");
					}
				});
	}

    /**
     * Hides the spinner and shows either the list or the empty-state text, depending on whether
     * any reviews were collected.
     */
    private void showFetchedReviews() {
		System.out.println("fetching users reviews : postFetching");
		progressBar.setVisibility(View.GONE);
		if(reviews.size() != 0) {
			System.out.println("fetching users reviews : postFetching : recycler view");
			noReviewText.setVisibility(View.GONE);
			reviewRecyclerView.setVisibility(View.VISIBLE);
			// List.sort and Comparator.comparing need API 24; on older versions the Firestore
			// order, already newest first, is kept.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				reviews.sort(Comparator.comparing(Review::getTimestamp).reversed());
			}
			adapter = new ReviewAdapter(UserFeedbackActivity.this, reviews,UserFeedbackActivity.this);
			reviewRecyclerView.setAdapter(adapter);
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");
		}else{
			System.out.println("fetching users reviews : postFetching : no review found");
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");
			noReviewText.setVisibility(View.VISIBLE);
			reviewRecyclerView.setVisibility(View.GONE);
		}
		// A new list, not clear(), so the adapter keeps the reviews it is showing while the next
		// fetch starts empty.
		reviews = new ArrayList<>();
	}

	/**
	 * Needs category and tableName to be set, because fetchEntityReviews builds its path from
	 * them.
	 */
	private void showLoading(){
		System.out.println("fetching users reviews : preFetch");
		reviewRecyclerView.setVisibility(View.GONE);
		noReviewText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		fetchEntityReviews();
	}

	private void setEntityImageRotation(){
		entityImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap spins the image one full turn, from 360 back to 0 degrees, over 600 ms.
				ObjectAnimator rotate = ObjectAnimator.ofFloat(entityImage, View.ROTATION, 360f, 0f);
				rotate.setDuration(600);
				rotate.start();
			}
		});
	}

	/**
	 * Deletes the two documents that saveReviewToFirebase writes: the one under the user's
	 * collection and the one under the entity's user list. It does nothing without a user id.
	 */
	private void removeReviewFromFirebase(Review toDelete){
		System.out.println("Review check : removeReviewFromFirebaseDatabase");
		final String userId = FirebaseSyncHelper.getUserId();
		if(userId != null) {
			getResources().getString(R.string.app_id);
			if(db == null)
				db = FirebaseFirestore.getInstance();

			String dbId = toDelete.getTableName().toLowerCase() + "_" + toDelete.getTermId();

			DocumentReference dbRef = db.collection("user_contribution")
					.document(category).collection("user_collection")
					.document(userId).collection("review_collection").document(dbId);

			DocumentReference entityRef = db.collection("user_contribution")
					.document(category).collection("entity_collection")
					.document(dbId).collection("user_list").document(userId);

			// The two deletes are issued separately, not in a batch, and each only logs its own
			// result.
			dbRef.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d("Firestore", "Review Deleted");
						}
					}).addOnFailureListener(this, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
								Log.w("Firestore", "Error deleting review ", e);
						}
					});


			entityRef.delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d("Firestore", "Entity Review Deleted");
						}
					}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.w("Firestore", "Error deleting entity review ", e);
				}
			});
		}
	}

	/**
	 * SubmitReviewTask
	 * 
	 * This is an AsyncTask class, which execute on the background. It fills the
	 * review from the entered data and submits it to the server.
	 * 
	 */
	private class SubmitReviewTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Review check : SendUserDataToServerAsync : preExecute");
		}


		@Override
		protected Void doInBackground(Void... params) {
			/** Get the current Date and Time */

			java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
			// Fills in auth and user when they are missing, because the review's display name
			// below is read from user.
			if(auth == null ){
				auth = FirebaseAuth.getInstance();
				if(user == null){
					user = auth.getCurrentUser();
				}
			}else{
				if(user == null){
					user = auth.getCurrentUser();
				}
			}
			String date = format.format(new Date());
			// Stored in the field so that saveReviewToFirebase, called below on this same thread,
			// stamps both Firestore maps with this time.
			submitTimestamp = date;
			if (experience == null)
				experience = "";

			/** Get data from different Ui component */
			if(review == null)
				review = new Review();

			review.setTermId(termId);
			review.setTermName(termName);
			review.setImageName(imageName);
			review.setUserId(userId);
			review.setUserName(user.getDisplayName());
			review.setRating(rating + "");
			review.setTableName(tableName);
			review.setFeedback(experience);
			// Sync status stays 0 unless a signed-in user exists; only then is it set to 1 and the
			// Firestore batch issued. The commit is asynchronous, so this method returns before
			// the write finishes.
			review.setSyncStatus(0);
			review.setTimestamp(date);

			FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			if(firebaseUser != null){
				review.setSyncStatus(1);
				System.out.println("Review check : SendUserDataToServerAsync : background : userData : Not Null");
				saveReviewToFirebase(review);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Saves the task's review to the local store again 700 ms later, with the sync status
			// decided in doInBackground.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Actions to do after 0.7 seconds
					new ReviewDatabase(true).saveReview(review);
				}
			}, 700);
			System.out.println("Review check : SendUserDataToServerAsync : postExecute");
			FirebaseSyncHelper.getInstance(UserFeedbackActivity.this).logSelectItem("Contribution Done","User feedback");
			Context context = UserFeedbackActivity.this;
			Toast toast = Toast.makeText(context, getResources().getString(R.string.contribution_submitted),
					Toast.LENGTH_SHORT);


			int colorBackground, colorText;
			if(preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
					(!preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
							&& (getApplicationContext().getResources().getConfiguration().uiMode &
							Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
				colorBackground = getApplicationContext().getResources().getColor(R.color.black);
				colorText = getApplicationContext().getResources().getColor(R.color.white);
			} else {
				colorBackground = getApplicationContext().getResources().getColor(R.color.white);
				colorText = getApplicationContext().getResources().getColor(R.color.black);
			}
			View toastView = toast.getView();
			try{
				toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
				TextView text = toastView.findViewById(android.R.id.message);
				text.setTextColor(colorText);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			}catch (NullPointerException e){
				e.printStackTrace();
			}
			toast.show();
			submitProgress.setVisibility(View.GONE);
			// Runs at once and reads the row the submit click saved, switching the screen to the
			// reviewed layout.
			refreshUserReview();

		}
	}

	public void openEditMode() {
		// Loads the stored review into the form and records its rating and text as the baseline
		// for the unchanged check on submit.
		ArrayList<Review> tempReviews = new ReviewDatabase(true).getUserReviews(userId, termId);
		if(tempReviews.size() > 0)
			review = tempReviews.get(0);

		submitLayout.setVisibility(View.VISIBLE);
		reviewedLayout.setVisibility(View.GONE);

		entityText.setText(FirebaseSyncHelper.toTitleCase(termName));
		entityText.setMovementMethod( new ScrollingMovementMethod());
		cancelEdit.setVisibility(View.VISIBLE);
		// The stored rating is text such as "3.5", parsed as a float for the bar and as a double
		// for the comparison.
		rateBar.setRating(Float.parseFloat(review.getRating()));
		experienceEdit.setText(review.getFeedback());
		previousRating = Double.valueOf(review.getRating());
		previousExperience = review.getFeedback();
		loadUserImage(entityImage);
	}

	String submitTimestamp = null;
	/**
	 * A local row, when present, replaces review; otherwise the review already in the field is
	 * kept, so a freshly built review still shows the reviewed layout.
	 */
	public void refreshUserReview() {
		System.out.println("UserFeedbackActivity : userContribution");
		ArrayList<Review> tempReviews = new ReviewDatabase(true).getUserReviews(userId, termId);
		if(tempReviews.size() > 0)
			review = tempReviews.get(0);

		if(review!=null) {
			loadUserImage(reviewedEntityImage);
			submitLayout.setVisibility(View.GONE);
			reviewedLayout.setVisibility(View.VISIBLE);
			String myName = FirebaseSyncHelper.getUserName(this);
			reviewedUserName.setText(myName);
			reviewedTime.setText(review.getTimestamp());
			reviewedRateBar.setRating(Float.parseFloat(review.getRating()));
			// Doubled single quotes are collapsed, so "it''s" shows as "it's"; a null feedback
			// shows as empty text.
			String reviewText = review.getFeedback() == null ? "" : review.getFeedback().replaceAll("\'\'","\'");
			reviewedDescription.setText(reviewText);
		} else {
			// With no review, the form is shown with the user's photo and the entry's title-cased
			// name, and the cancel option is hidden.
			loadUserImage(entityImage);
			submitLayout.setVisibility(View.VISIBLE);
			reviewedLayout.setVisibility(View.GONE);
			entityText.setText(FirebaseSyncHelper.toTitleCase(termName));
			entityText.setMovementMethod( new ScrollingMovementMethod());
			cancelEdit.setVisibility(View.GONE);
		}
	}

	// Shows the rate-app prompt after the first review and then after every fifth one
	private void updateReviewCount(){
		// Trace: the first submit reads 0 and raises it to 1; with the shown flag unset, the
		// prompt appears, the flag is set and 0 is stored. Later submits store 1, 2, 3 and 4, and
		// the next reaches 5, prompts and stores 0.
		String countKey = "appirator_entity_review_count";
		String shownKey = "appirator_entity_review_shown_first_time";
		int count = preferences.getInt(countKey, 0);
		count++;
		System.out.println("contribute count : "+count);
		if(!preferences.getBoolean(shownKey , false)){
			if(count==1) {
				FirebaseSyncHelper.rateApp(UserFeedbackActivity.this);
				preferencesEditor.putBoolean(shownKey, true).apply();
				count=0;
			}
		}

		if(count==5) {
			FirebaseSyncHelper.rateApp(UserFeedbackActivity.this);
			count=0;
		}
		preferencesEditor.putInt(countKey, count).apply();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onStart() {
		// Exceptions from the helper are caught so that super.onStart still runs.
		try {
			FirebaseSyncHelper.getInstance(UserFeedbackActivity.this).onContextDetached(this);
			FirebaseSyncHelper.getInstance(UserFeedbackActivity.this).logEvent("User feedback View");
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	public void onStop() {
		// Exceptions from the helper are caught so that super.onStop still runs.
		try {
			FirebaseSyncHelper.getInstance(UserFeedbackActivity.this).onDataCleared("User feedback View");
			FirebaseSyncHelper.getInstance(UserFeedbackActivity.this).onContextAttached(this);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}


	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with review_edited, so the caller can decide whether to reload.
		Intent intent = new Intent();
		intent.putExtra("review_edited", reviewEdited);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The circle is centred on the bitmap with a radius of half the shorter side; for example, 100
	 * by 80 gives centre (49.5, 39.5) and radius 40. The output keeps the input size, and pixels
	 * outside the clip stay transparent in the new ARGB_8888 bitmap.
	 */
	public Bitmap toCircleBitmap(Bitmap bitmap) {
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Bitmap dstBmp = Bitmap.createBitmap(x, y , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		final Path path = new Path();
		path.addCircle((x   - 1) / 2f,
				(y - 1) / 2f,
				(Math.min(x, y)) / 2f,
				Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, x, y), null);
		return dstBmp;
	}


	public void loadUserImage(final ImageView imageView){
		// user may still be null from construction, so the current user is read again here.
		if(user==null) {
			user = auth.getCurrentUser();
		}
		Uri uri = null;
		try {
			uri = user.getPhotoUrl();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		// Shows the default picture and disables the view while loading and on failure; only a
		// loaded photo, cropped to a circle by the helper, enables it. The target is kept in a
		// field so the load is not lost.
		Picasso.get()
				.load(uri)
				.into(userImageTarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						imageView.setImageResource(R.drawable.user_default);
						imageView.setEnabled(false);
					}

					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
						imageView.setImageResource(R.drawable.user_default);
						imageView.setEnabled(false);
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						bitmap = helper.circleCrop(bitmap);
						imageView.setImageBitmap(bitmap);
						imageView.setEnabled(true);
					}
				});

	}

	// Dark or light colours from the saved theme, falling back to the system night mode
	public void applyTheme(SharedPreferences preferences) {
		// Dark colours are used for a saved DARKMODE, or when no LIGHTMODE is saved and the system
		// is in night mode.
		if(preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") ||
				(!preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")
						&& (getApplicationContext().getResources().getConfiguration().uiMode &
						Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)){
			loginLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			submitLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			recyclerLayout.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.darkGrey));

			editReview.setBackgroundColor(getResources().getColor(R.color.transparent));
			editReview.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_edit3_white));

			deleteReview.setBackgroundColor(getResources().getColor(R.color.transparent));
			deleteReview.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_delete_white));

			submitCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));
			reviewCard.setCardBackgroundColor(getResources().getColor(R.color.greyy));

			entityText.setTextColor(getResources().getColor(R.color.white));
			experienceEdit.setTextColor(getResources().getColor(R.color.white));
			reviewedUserName.setTextColor(getResources().getColor(R.color.white));
			noReviewText.setTextColor(getResources().getColor(R.color.white));
			reviewedTime.setTextColor(getResources().getColor(R.color.white));
			reviewedDescription.setTextColor(getResources().getColor(R.color.white));

		}else if(preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") ||
				(!preferences.getString("SYSTEMDEFAULT","SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")
						&& (getApplicationContext().getResources().getConfiguration().uiMode &
						Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)){
			loginLayout.setBackgroundColor(getResources().getColor(R.color.white));
			submitLayout.setBackgroundColor(getResources().getColor(R.color.white));
			recyclerLayout.setBackgroundColor(getResources().getColor(R.color.white));
			reviewRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));

			editReview.setBackgroundColor(getResources().getColor(R.color.white));
			editReview.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_edit3));

			deleteReview.setBackgroundColor(getResources().getColor(R.color.white));
			deleteReview.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_delete));

			submitCard.setCardBackgroundColor(getResources().getColor(R.color.white));
			reviewCard.setCardBackgroundColor(getResources().getColor(R.color.white));

			entityText.setTextColor(getResources().getColor(R.color.black));
			experienceEdit.setTextColor(getResources().getColor(R.color.black));
			experienceEdit.setHintTextColor(getResources().getColor(R.color.light_grey));
			reviewedUserName.setTextColor(getResources().getColor(R.color.black));
			noReviewText.setTextColor(getResources().getColor(R.color.black));
			reviewedTime.setTextColor(getResources().getColor(R.color.black));
			reviewedDescription.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Writes two documents in one WriteBatch, so either both are stored or neither is. One is
	 * user_collection/{userId}/review_collection/{dbId}; the other is
	 * entity_collection/{dbId}/user_list/{userId}. Because both ids are fixed, resubmitting
	 * overwrites rather than adds, and set replaces each whole document.
	 */
	private void saveReviewToFirebase(Review review){
		final String userId = FirebaseSyncHelper.getUserId();
		if(user == null)
			user = auth.getCurrentUser();
		String userName = user.getDisplayName();
		String userImage = null;
		try{
			// String.valueOf on a null photo Uri yields the text "null", which fetchEntityReviews
			// later passes to Uri.parse.
			userImage = String.valueOf(user.getPhotoUrl());
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		if(userId != null){
			if(db == null)
				db = FirebaseFirestore.getInstance();

			getResources().getString(R.string.app_id);
			String dbId = review.getTableName().toLowerCase() + "_" + review.getTermId();
			// Takes the rating from the field rather than from review, and the time from
			// submitTimestamp, which doInBackground sets just before this call; termName must not
			// be null here.
			ContributionData data = new ContributionData(review.getTermId(), review.getTermName().toLowerCase(),
					review.getTableName().toLowerCase(), review.getImageName(), rating,
					review.getFeedback(), submitTimestamp, "486", "Landmarks", userImage);
			Map<String, Object> reviewData = data.toReviewMap();

			WriteBatch batch = db.batch();
			DocumentReference dbRef = db.collection("user_contribution")
					.document(category).collection("user_collection")
					.document(userId).collection("review_collection").document(dbId);
			batch.set(dbRef, reviewData);

			ContributionData entityData = new ContributionData(rating,
					review.getFeedback(),submitTimestamp, "486",
					"Landmarks", userId, userName, userImage);
			Map<String, Object> entityReview = entityData.toEntityMap();

			DocumentReference entityRef = db.collection("user_contribution")
					.document(category).collection("entity_collection")
					.document(dbId).collection("user_list").document(userId);
			batch.set(entityRef, entityReview);
			try{
				Task<Void> task = batch.commit();
				task.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if(task.isSuccessful()){
							System.out.println("Review check : addReviewToFirebaseDatabase : success");
						} else {
							System.out.println("Review check : addReviewToFirebaseDatabase : fail");
						}
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
