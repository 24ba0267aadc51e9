/*
 * Shows the details of one term in an expandable list. The table name and term id come from the
 * launching intent, and the record is read through ReviewDatabase. The screen also handles adding
 * and removing favourites, with a local copy and, for a signed-in user, a Firestore copy. It
 * offers a login dialog that leads to email sign-in or anonymous sign-in before the feedback
 * screen opens, and it can share a screenshot. The flags pendingFeedback, awaitingLogin and
 * loginDialogShowing are shared by click handlers, auth callbacks, onActivityResult and onResume,
 * and together they decide whether feedback opens after a login.
 */
package com.seltavik.ed.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.firebase.ui.auth.AuthUI;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.google.firebase.firestore.FirebaseFirestore;

import app.adapter.TermDetailAdapter;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import config.AppConfig;

import model.CategoryItem;
import model.ContributionData;
import model.Fact;
import model.FactRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fields such as pendingFeedback, prefsEditor, factLayout, factImage, factInterval, isLoading and
 * the request codes are not declared in this class and have no static imports, so they come from
 * BaseActivity or its ancestors.
 */
public class ListViewDetailActivity extends BaseActivity{

	/**
	 * reviewEdited is taken from a successful feedback result. It is sent back into the next
	 * feedback launch and returned to the caller in onBackPressed.
	 */
	private boolean onCreateFlag = true, dialogPending = false, reviewEdited;
	private int termId, counter = 0;
	private Bitmap cachedBitmap;
	private String tableName;
	private boolean speakEnabled = false;
	private boolean premiumUser = false;
	private SharedPreferences preferences;
	private ImageView writeReviewButton,editContributeButton,autoPlayButton,autoPlayPauseButton,favouriteButton,termImage;
	private TextView nextButton, previousButton, entityNameView;
	private ProgressBar progressBar;
	private String termName;
	private String imageName;
	private int selectedIndex;
	private RelativeLayout speakLayout;
	private ArrayList groupNames = null, childNames = null;
	private Bundle intentExtras;
	private LinearLayout headerLayout, shareLayout;
	private int headerHeight = 0;
	private CategoryItem termData;
	FirebaseFirestore firestore;
	private ToggleButton speakToggle;
	private boolean pendingRefresh = false, resumeEnabled = false;
	private boolean isFavourite = false, factLoaded = false, imageLoaded = false;
	private ExpandableListView termDetailList;
	private String shareSubject;
	private int termPosition;
	private Bitmap cachedShareBitmap = null;
	/**
	 * Set when a favourite tap opens the login dialog. It tells the anonymous-login callback and
	 * onResume that this login belongs to the favourite flow, not to feedback.
	 */
	private boolean awaitingLogin = false;
	/**
	 * Set after a local favourite removal and returned to the caller by onBackPressed, so the
	 * calling screen can tell that the entry was removed.
	 */
	private boolean edubankRemoved = false;
	/**
	 * Set when storage permissions are requested from the share button. onRequestPermissionsResult
	 * acts only while it is set.
	 */
	private boolean permissionPending = false;
	/**
	 * True while the custom login dialog is on screen. Each of the three dialog rows clears it,
	 * and openFeedback clears it too. onResume will not open feedback while it is true.
	 */
	private boolean loginDialogShowing = false;
    private View adSeparator;

	/**
	 * Signs in anonymously only when online. Nothing happens on failure. On success it takes one
	 * of three paths: the favourite flow clears awaitingLogin, a pending feedback request opens
	 * feedback and passes false as the second argument, and every other case calls
	 * onLoginCompleted(true, true).
	 */
	private void anonymousLogin(final Intent intentForCookury, final boolean launch, final boolean multiCookurySource) {
		if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
			FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(Task<AuthResult> task) {
					if (task.isSuccessful()) {
						System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
						if (awaitingLogin) {
							awaitingLogin = false;
							onLoginCompleted(true, true);
						} else {
							// pendingFeedback is cleared before openFeedback so that the next
							// onResume does not start the feedback screen a second time.
							if (pendingFeedback) {
								pendingFeedback = false;
								openFeedback();
								onLoginCompleted(true, false);
							} else {
								onLoginCompleted(true, true);
							}
						}
					}
				}
			});
		}

	}

	/**
	 * Starts the FirebaseUI sign-in screen with email as the only provider, plus terms and privacy
	 * links, a logo and a theme. The request code routes the result to onActivityResult. When
	 * offline, nothing is started. An exception while building the intent is only printed.
	 */
	private void showConsentForm(Intent intentForCookury, boolean launch, boolean multiCookurySource) {
		if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
			List<AuthUI.IdpConfig> providers = Arrays.asList(
					new AuthUI.IdpConfig.EmailBuilder().build()
			);

			try {
				AuthUI.SignInIntentBuilder signInIntentBuilder = AuthUI.getInstance()
						.createSignInIntentBuilder().setAvailableProviders(providers)
						.setTosAndPrivacyPolicyUrls("http://www.publisher.example/terms.php", "http://www.publisher.example/privacy.php")
						.setLogo(com.seltavik.ed.historic.landmarks.R.drawable.logo)
						.setTheme(com.seltavik.ed.historic.landmarks.R.style.AppTheme);
				startActivityForResult(signInIntentBuilder.build(), FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     *The function {@code addToFavourites} saves to edubank (offline and online).
     * <p>
     * It checks for user id to sync edubank contents to online.
     * @param extras extras holding the table name of the entity
     */
	private void addToFavourites(final Bundle extras) {
			// Save Data in Offline
			new ReviewDatabase(true).saveFavourite(termData.getId(), termData.getName(), termData.getImageName(),
					extras.getString("table_name"), ReviewDatabase.getInstance().getTermType(extras.getString("table_name")),
					"list_view".toLowerCase(), 0);
			// Save Data in Online
			String userId = getFirebaseUserId();
			// The local save above always happens. The online copy is written only when
			// getFirebaseUserId() is non-null.
			if(userId!=null){
				// The Firestore instance is created on first use and kept in the field.
				// removeFromFavourites reuses it.
				if(firestore==null) firestore = FirebaseFirestore.getInstance();
				// The document id joins the lowercased table name and the term id. For example,
				// table "Landmark" with id 42 gives "landmark_42". removeFromFavourites builds the
				// same id, so the two methods address one document.
				String favouriteEntityID = extras.getString("table_name").toLowerCase() + "_" + termData.getId();
				Map<String, Object> docData = new ContributionData(termData.getId(), termData.getName().toLowerCase() , extras.getString("table_name").toLowerCase(),termData.getImageName(), "486","Landmarks").toMap();
				// The path is user_contribution, then tableName, then user_collection, then the
				// user id, then favourite_collection, then the entity id. tableName was set in
				// onCreate: it is lowercased, except when it is "Celebrity_Cells".
				firestore.collection("user_contribution")
						.document(tableName)
						.collection("user_collection")
						.document(userId)
						.collection("favourite_collection")
						.document(favouriteEntityID)
						.set(docData)
						.addOnCompleteListener(this,
								new OnCompleteListener<Void>() {
									@Override
									public void onComplete(Task<Void> task) {
										// The local row is marked only after the online write
										// succeeds. The click handler has already shown the red
										// icon, so setting it again here has no visible effect.
										if (task.isSuccessful()) {
											favouriteButton.setImageDrawable(getResources().getDrawable(com.seltavik.ed.historic.landmarks.R.drawable.edubank_red));
											new ReviewDatabase(true).markFavourite(termData.getId(), extras.getString("table_name"));
											Log.d("Firestore", "Added in edubank");
										}
									}
								})
						.addOnFailureListener(this, new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								// Write failed
								Log.w("Firestore", "Error adding in edubank", e);
							}
						});
			}
	}

    /**
     * The function {@code showLoginDialog} shows custom dialog for login before adding to edubank
     *
     * @param intent
     * @param removeAds if {@code removeAds} the dialog is shown, otherwise the sign-in screen is opened directly.
     * @param message Message of the dialog, the default message if {@code null}
     * @param cancelButtonText Text of Cancel button
     * @param singleCook
     * @param prodBoost
     */
	private void showLoginDialog(final Intent intent, boolean removeAds, String message, String cancelButtonText, final boolean singleCook, final boolean prodBoost) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		// Does nothing when auth.getCurrentUser() is non-null.
		if(auth.getCurrentUser()==null) {
			if (removeAds) {
				loginDialogShowing = true;
				// The dialog uses a theme wrapper, so it takes the parent-width dialog style
				// without changing the activity theme.
				final Dialog dialog = new Dialog(new ContextThemeWrapper(this, com.seltavik.ed.historic.landmarks.R.style.MyCustomDialogThemeWithParentWidth));
				dialog.setContentView(com.seltavik.ed.historic.landmarks.R.layout.dialog_firebase_login);


				// set values for custom dialog components - text and buttons
				((TextView) dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.login_title)).setText(com.seltavik.ed.historic.landmarks.R.string.user_login_text);
				// A null message or a null cancel text falls back to string resources, so callers
				// can pass null for the defaults.
				String builtMsg;
				if(message==null)
					builtMsg = getString(com.seltavik.ed.historic.landmarks.R.string.edubank_login_advantage_alert);
				else
					builtMsg = message;
				((TextView) dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.login_msg)).setText(builtMsg);

				LinearLayout layEmail = dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.ll_login_email);
				((TextView) dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.login_email)).setText(com.seltavik.ed.historic.landmarks.R.string.sign_in);

				LinearLayout layGuest = dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.ll_login_guest);
				((TextView) dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.login_guest)).setText(com.seltavik.ed.historic.landmarks.R.string.sign_in_guest_login_text);

				LinearLayout layLater = dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.ll_later);
				String builtCancelBtnText;
				if(cancelButtonText==null)
					builtCancelBtnText = getString(com.seltavik.ed.historic.landmarks.R.string.later);
				else
					builtCancelBtnText = cancelButtonText;
				((TextView) dialog.findViewById(com.seltavik.ed.historic.landmarks.R.id.login_later)).setText(builtCancelBtnText);

				layEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginDialogShowing = false;
						// The email row leaves pendingFeedback as it is. After a successful
						// sign-in, onResume sees the flag and opens feedback. A cancelled sign-in
						// clears the flag in onActivityResult, which runs before onResume.
						showConsentForm(intent, singleCook, prodBoost);
						dialog.dismiss();
					}
				});

				layGuest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginDialogShowing = false;
						// The guest row signs in anonymously. Its callback decides between the
						// favourite flow and opening feedback.
						anonymousLogin(intent, singleCook, prodBoost);
						dialog.dismiss();
					}
				});

				layLater.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginDialogShowing = false;
						// Choosing later clears pendingFeedback, so a later onResume will not open
						// feedback on its own.
						pendingFeedback = false;
						dialog.dismiss();
					}
				});

				// The dialog cannot be cancelled, so it closes only through one of the three rows,
				// and each of them clears loginDialogShowing first.
				dialog.setCancelable(false);
				dialog.show();
			} else {
				// With removeAds false there is no dialog, and loginDialogShowing is never set.
				// The sign-in screen opens directly.
				showConsentForm(null, singleCook, prodBoost);
			}
		}
    }

	/**
	 * The toolbar arrow goes through onBackPressed so that the result extras are set before the
	 * activity finishes.
	 */
	private void onNavigationClick(View view) {
		onBackPressed();
	}

	@Override
	public Bitmap circleCrop(Bitmap sbmp) {
		int bitmapWidth = sbmp.getWidth();
		int bitmapHeight = sbmp.getHeight();
		int squareWidth= bitmapWidth;
		int squareHeight = bitmapHeight;
		Bitmap output = Bitmap.createBitmap(
				squareWidth,
				squareHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
		final Rect squareRect = new Rect(0, 0, squareWidth, squareHeight);

		Path path = new Path();
		path.addCircle(
				(float)(squareWidth - 1) / 2,
				(float)(squareHeight - 1) / 2,
				(float)Math.min(squareWidth, (squareHeight)) / 2,
				Path.Direction.CCW);

		canvas.clipPath(path);

		canvas.drawBitmap(sbmp, rect, squareRect, null);
		return output;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FEEDBACK_ACTIVITY_REQUEST_CODE:
				if (resultCode == RESULT_OK)
					reviewEdited = data.getBooleanExtra("review_edited", false);
				if(FirebaseSyncHelper.isOnlineOrShowToast(this, false, null)) {
					/* app rating */
					if(preferences.getBoolean("is_contribution_happened", false)){
						long totalContributionCount = preferences.getLong("appirater_contribute_entity_count", 0);
						totalContributionCount = totalContributionCount + 1;
						prefsEditor.putLong("appirater_contribute_entity_count", totalContributionCount).apply();
						long appLaunchDate = preferences.getLong("date_firstlaunch", 0);
						if (!preferences.getBoolean("appirater_show_after_already_rated", false) && totalContributionCount >= 2L) {
							prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
							if (preferences.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= appLaunchDate + 1296000000L
									|| preferences.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= appLaunchDate + 86400000L
									|| (!preferences.getBoolean("appirate_show_after_on_rate", false) && !preferences.getBoolean("appirater_show_after_remind_later", false)))
								FirebaseSyncHelper.onRateAppSkipped(this);
						}
						// Clearing the contribution flag stops a later feedback result from
						// counting the same contribution again.
						prefsEditor.putBoolean("is_contribution_happened", false).apply();
					}
				}
				break;
			case FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// After a successful sign-in, pendingFeedback is kept. onResume, which runs
					// after this method, then opens feedback if the login was started from the
					// review button.
					onLoginCompleted(true, true);
				}	else
					pendingFeedback = false;
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The caller always gets RESULT_OK, together with whether a review was edited and whether
		// the favourite was removed here.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("review_edited", reviewEdited);
		resultIntent.putExtra("edubank_removed", edubankRemoved);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.seltavik.ed.historic.landmarks.R.layout.activity_list_detail_view);
		Toolbar toolbar = findViewById(com.seltavik.ed.historic.landmarks.R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
		setupViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Preferences come from the "myPref" file. The premium flag read from them decides,
		// further down, whether the fact counter runs at all.
		preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		premiumUser = preferences.getBoolean("is_premium_ad", false);
		isLoading = false;
		entityNameView = findViewById(com.seltavik.ed.historic.landmarks.R.id.txt_entityName);
		entityNameView.setMovementMethod(new ScrollingMovementMethod());
		termDetailList = findViewById(com.seltavik.ed.historic.landmarks.R.id.termDetaillist);
		nextButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.next);
		previousButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.previous);
		autoPlayButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.autoplay);
		autoPlayButton.setImageDrawable(AppCompatResources.getDrawable(this, com.seltavik.ed.historic.landmarks.R.drawable.ic_audio_play));
		autoPlayPauseButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.autoplaypause);
		favouriteButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.iv_fav_btn);
		favouriteButton.setVisibility(View.VISIBLE);
		speakToggle = findViewById(com.seltavik.ed.historic.landmarks.R.id.speak);
		speakLayout = findViewById(com.seltavik.ed.historic.landmarks.R.id.spk_layout);
		editContributeButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.editContribute);
		factLayout = findViewById(com.seltavik.ed.historic.landmarks.R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = findViewById(com.seltavik.ed.historic.landmarks.R.id.fact_image);
		progressBar = findViewById(com.seltavik.ed.historic.landmarks.R.id.userProgress);
		progressBar = findViewById(com.seltavik.ed.historic.landmarks.R.id.userProgress);
		writeReviewButton = findViewById(com.seltavik.ed.historic.landmarks.R.id.write_review);
		progressBar.setVisibility(View.GONE);
		termImage = findViewById(com.seltavik.ed.historic.landmarks.R.id.term_image);
		headerLayout = findViewById(com.seltavik.ed.historic.landmarks.R.id.linearTopHeader);
		// measure(0, 0) uses an unspecified spec, so getMeasuredHeight returns the content height
		// before the first layout pass.
		headerLayout.measure(0, 0);
		RelativeLayout mainLayout = findViewById(com.seltavik.ed.historic.landmarks.R.id.main_parent_layout);
		mainLayout.measure(0, 0);

		/* share image */
		shareLayout = findViewById(com.seltavik.ed.historic.landmarks.R.id.share_layout);
        adSeparator = findViewById(com.seltavik.ed.historic.landmarks.R.id.ad_separator);

		termImage.measure(0, 0);
		int screenHeight = preferences.getInt("screenHeight", 0);
		headerHeight = headerLayout.getMeasuredHeight();
		// The image side is about 18.5 percent of the stored screen height, treated as dp. For
		// example, screenHeight 1000 gives 815.0, so height is 185. At a density of 2 that becomes
		// 370 px for both width and height. If no screen height was stored, the image gets a size
		// of 0.
		double halfHeight = (screenHeight * 0.815);
		int height = screenHeight - (int) halfHeight;
		System.out.println(
				"Height= " + height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
		int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		termImage.getLayoutParams().height = heightPx;
		termImage.getLayoutParams().width = heightPx;
		Intent intent = getIntent();
		intentExtras = getIntent().getExtras();
		// Any casing of "celebrity_cells" keeps the mixed-case name "Celebrity_Cells". Every other
		// table name is lowercased, so "Landmark" becomes "landmark". This value names the
		// Firestore document in the favourite methods.
		if ((intentExtras.getString("table_name")).toLowerCase().equalsIgnoreCase("Celebrity_Cells".toLowerCase())) {
			tableName = "Celebrity_Cells";
		} else
			tableName = intentExtras.getString("table_name").toLowerCase();

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		/* get the position to display data */
		termPosition = intent.getIntExtra("termpos", 0);

		// setupTermDetails reads intentExtras and the views found above, so it must run after
		// them.
		setupTermDetails();

		// For non-premium users, a stored counter below factInterval is raised by 1. Otherwise,
		// when factLayout exists, the fact loads and 0 is stored. For example, with factInterval
		// at 5, opens one to five store 1 to 5, and the sixth open shows the fact and restarts the
		// count.
		if (!premiumUser) {
			int accumulatedFactCounter = 0;
			if (preferences.getInt("sp_app_fact_counter", 0) < factInterval) {
				System.out.println("Fact interval below");
				accumulatedFactCounter = preferences.getInt("sp_app_fact_counter", 0);
				prefsEditor.putInt("sp_app_fact_counter", accumulatedFactCounter + 1).apply();
			} else {
				if (factLayout != null) {
					loadFactGif();
					prefsEditor.putInt("sp_app_fact_counter", accumulatedFactCounter).apply();
				}
			}
		}
		// When auth.getCurrentUser() is null and the device is online, feedback is marked pending and the
		// dialog opens. Feedback is then opened by anonymousLogin or onResume.
		writeReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					if (FirebaseSyncHelper.isOnlineOrShowToast(ListViewDetailActivity.this, true, getResources().getString(com.seltavik.ed.historic.landmarks.R.string.internet_connection_to_login))) {
						awaitingLogin = false;
						pendingFeedback = true;
						showLoginDialog(null, true, null, null, false, true);
					}
				} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					openFeedback();
				}
			}
		});
		speakToggle.setChecked(true);
		// termId is read only here, after setupTermDetails has already read term_id from the
		// extras itself. openFeedback uses this field.
		termId = intentExtras.getInt("term_id");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The flag is cleared first, so only the first result after a request from the share
		// button leads to a share. Sharing goes ahead whether or not permission was granted, and
		// only the toast text differs.
		if (permissionPending) {
			permissionPending = false;
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
			} else {
				shareRecipeImage();
				Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the favourite login only clears awaitingLogin. Otherwise, pending
		// feedback opens once the login dialog is no longer showing.
		if(awaitingLogin)
			awaitingLogin = false;
		else{
			if(pendingFeedback && !loginDialogShowing) {
				pendingFeedback = false;
				openFeedback();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void loadFactGif() {
		new FactLoadTask(this).execute();
	}

	/**
	 * A null fact is ignored. Otherwise the id, app name and URL are copied into a FactRecord, the
	 * stored record for that id is deleted, and updateFactRecord is called with the new one. Any
	 * exception is only printed.
	 */
	final void recordFactUsage(Fact gifFact) {
		try {
			if (gifFact != null) {
				FactRecord fr = new FactRecord();
				fr.setId(gifFact.getId());
				fr.setAppName(gifFact.getAppName());
				fr.setUrl(gifFact.getUrl());
				new ReviewDatabase(true).deleteFactRecord(fr.getId());
				new ReviewDatabase(true).updateFactRecord(fr);
				System.out.println("Fact gif used & updated db for:" + fr.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the same document that addToFavourites writes. Without a user id nothing is sent.
	 * The listeners are tied to the activity, so they run on the main thread, and the icon update
	 * happens there even though this method is called from a pool thread.
	 */
	private void removeFromFavourites(final Bundle extras) {
			String userId = getFirebaseUserId();
			if(userId!=null){
				if(firestore==null) firestore = FirebaseFirestore.getInstance();
				String favouriteEntityID = extras.getString("table_name").toLowerCase() + "_" + termData.getId();
				firestore.collection("user_contribution")
						.document(tableName)
						.collection("user_collection")
						.document(userId)
						.collection("favourite_collection")
						.document(favouriteEntityID)
						.delete()
						.addOnSuccessListener(this, new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								favouriteButton.setImageDrawable(getResources().getDrawable(com.seltavik.ed.historic.landmarks.R.drawable.edubank_grsy));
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

	/**
	 * Takes a screenshot of the screen and shares it.
	 */
	private void shareRecipeImage() {
		new AsyncTask<Void, Integer, File>() {
			private View view;
			private Bitmap bitmap;
			
			@Override
			protected File doInBackground(Void... params) {
				File imagePath = null;
				try {
					String storageRelativePath = "sharing/recipe_sharing_files/";
					File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), storageRelativePath);
					// Files go under the app's external files directory for the podcasts type, so
					// no other app's files are touched. mkdirs creates any missing parent folders.
					if (!directory.exists()) directory.mkdirs();
					//deleting previously shared images
					try {
						// Earlier shares are deleted, so at most one matching file is left after
						// each write. A null listing throws inside the inner try, and writing
						// continues.
						if (directory.isDirectory())
						{
							for (File child : directory.listFiles())
							{
								if (child.getName().startsWith("rcpd_") && child.getName().endsWith(".jpg"))
									child.delete();
							}
						}
					} catch (Exception e) {
					  	e.printStackTrace();
					}
					// Each name includes the current time in milliseconds, for example
					// rcpd_1700000000000.jpg. This keeps a new share from reusing the name the
					// receiver just read.
					imagePath = new File(directory.getAbsolutePath(), "rcpd_" + System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imagePath);
						// compress answers a failed write, such as a full disk, with false.
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos))
							imagePath = null;
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						imagePath = null;
					} catch (IOException e) {
						e.printStackTrace();
						imagePath = null;
					} finally {
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					imagePath = null;
				}
				return imagePath;
			}

			protected void shareImage(File imagePath) {
				super.onPostExecute(imagePath);
				try {
					// The drawing cache turned on for the capture is switched off again once the
					// file exists.
					view.setDrawingCacheEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The share always carries the subject and the store link as text. The image
				// stream and the URI grant flags are added only when a file was written.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
				share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.ed.historic.landmarks");
				share.setType("image/*");
				Uri screenshotUri = null;
				if(imagePath != null){
					// From API 24, which refuses file URIs shared with other apps, a content URI
					// from FileProvider is used. Its authority string must match the provider
					// declared for the app.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						screenshotUri = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.ed.historic.landmarks.provider", imagePath);
					else
						screenshotUri = Uri.fromFile(imagePath);
					// The grant flags let the app picked in the chooser open the content URI
					// without storage permission of its own.
					share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				}
				ListViewDetailActivity.this.startActivity(Intent.createChooser(share, "Share"));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// The decor root is tried first, and the content view is used when it is null.
					// createBitmap copies the cache, so the copy stays valid after the cache is
					// disabled.
					view = ListViewDetailActivity.this.getWindow().getDecorView().getRootView();
					if (view == null)
						view = ListViewDetailActivity.this.getWindow().getDecorView().findViewById(android.R.id.content);
					if (view != null) {
						view.setDrawingCacheEnabled(true);
					}
					bitmap = Bitmap.createBitmap(view.getDrawingCache());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPostExecute(File file) {
				shareImage(file);
			}
		}.execute();
	}

	/**
	 * Sends the term id, name, image name, original table name and the current reviewEdited value.
	 * The result comes back under the feedback request code, where reviewEdited and the rating
	 * count are updated.
	 */
	private void openFeedback() {
		loginDialogShowing = false;
		Intent intent = new Intent(this, UserFeedbackActivity.class);
		intent.putExtra("term_id", termId).putExtra("term_name", termName).putExtra("imageName", imageName)
				.putExtra("table_name", intentExtras.getString("table_name")).putExtra("detail_view_type", "list_view")
				.putExtra("review_edited", reviewEdited);
		startActivityForResult(intent, FEEDBACK_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Sets the toolbar title, the favourite icon and the term record, then wires the favourite and
	 * share buttons, fills the expandable list and starts the image load.
	 */
	private void setupTermDetails() {

		selectedIndex = 0;
		/** Set Category name **/
		String catName;
		// Launches from a notification or from term of the day use the catName extra, falling back
		// to a database lookup. A null or empty result becomes "Details". Otherwise the name is
		// title-cased.
		if (intentExtras.getBoolean("intentFromGcm") || intentExtras.getBoolean("intent_from_termofday"))
		{
			catName = intentExtras.getString("catName", null);
			if (catName == null)
				catName = ReviewDatabase.getInstance().getCategoryName(intentExtras.getString("table_name"));
			if (catName != null && catName.length() > 0)
				catName = FirebaseSyncHelper.toTitleCase(catName);
			else
				catName = "Details";
		}
		else {
			if (intentExtras.getBoolean("intentFromUserFeedback"))
				catName = "From Feedback";
			else {
				// In the fauna-and-flora build, "animal" and "flora" tables get fixed titles.
				// Every other table, and every other build, uses the selected_subcat extra.
				if (AppConfig.isFaunaFloraApp) {
					if (intentExtras.getString("table_name").equalsIgnoreCase("animal"))
					{
						catName = FirebaseSyncHelper.toTitleCase("fauna");
					}
					else if (intentExtras.getString("table_name").equalsIgnoreCase("flora"))
					{
						catName = FirebaseSyncHelper.toTitleCase("flora");
					} else {
						catName = FirebaseSyncHelper.toTitleCase(intentExtras.getString("selected_subcat"));
					}
				} else {
					catName = FirebaseSyncHelper.toTitleCase(intentExtras.getString("selected_subcat"));
				}
			}
		}

		setToolbarTitle(catName);

		/* check whether the entity is favourite or not */

		if (new ReviewDatabase(true).isFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"))) {
			isFavourite = true;
		}
		else {
			isFavourite = false;
		}
		/*
		 * setting of 'already a favourite' or 'not a favourite...
		 * yet' icons
		 */
		favouriteButton.setImageResource(isFavourite ? com.seltavik.ed.historic.landmarks.R.drawable.edubank_red : com.seltavik.ed.historic.landmarks.R.drawable.edubank_grsy);

		// The record is loaded before the click handlers and the list setup below, because they
		// all read termData.
		termData = ReviewDatabase.getInstance().getCategoryItem(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));
		/* when the favourite icon is touched */
		favouriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local database is checked again on every tap, rather than using isFavourite,
				// so repeated taps toggle between add and remove.
				if (new ReviewDatabase(true).isFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"))) {
					awaitingLogin = false;
					new ReviewDatabase(true).removeFavourite(intentExtras.getInt("term_id"), intentExtras.getString("table_name"));
					edubankRemoved = true;
					// Only the Firestore deletion goes to the shared background pool. The local
					// removal and the icon change are immediate.
					AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
						if (FirebaseAuth.getInstance().getCurrentUser() != null) {
							removeFromFavourites(intentExtras);
						}
					});
					favouriteButton.setImageResource(com.seltavik.ed.historic.landmarks.R.drawable.edubank_grsy);
					Snackbar snackbar = Snackbar.make(v,com.seltavik.ed.historic.landmarks.R.string.successfully_removed_from_favourites,Snackbar.LENGTH_SHORT).setAnchorView(adSeparator);
					snackbar.show();
				} else {
					// When getCurrentUser() is non-null, addToFavourites saves locally and online.
					// Otherwise only a local save is made, and the login dialog is shown at most
					// once, tracked by a preference.
					if (FirebaseAuth.getInstance().getCurrentUser() != null)
						addToFavourites(intentExtras);
					else if (FirebaseAuth.getInstance().getCurrentUser() == null) {/* edubank firebase login */
						if(!preferences.getBoolean("edubank_firebase_login_dialog_shown", false)) {
							awaitingLogin = true;
							showLoginDialog(null, true, null, null, false, true);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}
						new ReviewDatabase(true).saveFavourite(termData.getId(), termData.getName(), termData.getImageName(),
								intentExtras.getString("table_name"), ReviewDatabase.getInstance().getTermType(intentExtras.getString("table_name")),
								"list_view".toLowerCase(), 0);
					}
					favouriteButton.setImageResource(com.seltavik.ed.historic.landmarks.R.drawable.edubank_red);
					Snackbar snackbar = Snackbar.make(v,com.seltavik.ed.historic.landmarks.R.string.successfully_added_to_favourites,Snackbar.LENGTH_SHORT).setAnchorView(adSeparator);
					snackbar.show();
					/* app rating */
					int totalFavCount = preferences.getInt("appirater_fav_count", 0);
					totalFavCount = totalFavCount + 1;
					prefsEditor.putInt("appirater_fav_count", totalFavCount);
					long appLaunchDate = preferences.getLong("appirater_launch_date", 0);
					if (totalFavCount >= 6 && System.currentTimeMillis() >= appLaunchDate + 86400000L)
						prefsEditor.putInt("appirater_fav_count", 0);
					prefsEditor.apply();
				}
			}
		});

		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FirebaseSyncHelper.isNetworkConnected(getApplicationContext())) {
					/** finding the entity child name having only description parent**/
					shareSubject = "";
					for (int i=0; i<termData.getKeys().size(); i++) {
						if (termData.getKeys().get(i).equalsIgnoreCase("description")) {
							shareSubject = termData.getValues().get(i);
							break;
						}
					}
					// Runtime permission checks apply only on API 23 and above. On older versions
					// the share starts at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int readCheck = ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						int writeCheck = ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if ((readCheck != PackageManager.PERMISSION_GRANTED) || (writeCheck != PackageManager.PERMISSION_GRANTED)) {
							// Permissions are requested only while AppConstants.askStoragePermission is
							// true, and it is cleared at once. Otherwise sharing proceeds without
							// them.
							if (AppConstants.askStoragePermission) {
								AppConstants.askStoragePermission = false;
								ActivityCompat.requestPermissions(ListViewDetailActivity.this,
										new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
								permissionPending = true;
								return;
							}
						}
					}
					shareRecipeImage();
				} else {
					FirebaseSyncHelper.isOnlineOrShowToast(ListViewDetailActivity.this, true, null);
				}
			}
		});

		/* display the layout */
		speakLayout.setVisibility(View.VISIBLE);
		termDetailList.setVisibility(View.VISIBLE);

		termName = termData.getName();
		imageName = termData.getImageName();
		entityNameView.setText(termName);

		groupNames = null;
		// Keys become the group headers and values the children, by index, the same lists the
		// share subject is read from.
		groupNames = termData.getKeys();
		childNames = null;
		childNames = termData.getValues();

		TermDetailAdapter adapter = new TermDetailAdapter(ListViewDetailActivity.this, groupNames, childNames);
		termDetailList.setAdapter(adapter);

		/**
		 * Listview Group click listener
		 */
		termDetailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes the click, so the groups expanded below can never be
				// collapsed.
				return true; // This way the expander cannot be collapsed
			}
		});


		/* auto scroll listview to position 0 */
		termDetailList.setSelection(0);

		// Every group is expanded, so each value shows without a tap.
		for(int i=0; i < adapter.getGroupCount(); i++)
			termDetailList.expandGroup(i);

		/*
		 * image is looked up in the app directory so that it can be displayed offline
		 */
		final String recipeImageFile = AppConstants.imageBaseUrl + getString(com.seltavik.ed.historic.landmarks.R.string.imageSaveLocationPart) + termData.getImageName();
		loadImage(this, termImage, termData.getImageName(), recipeImageFile, true);
		// Any cached bitmaps are recycled and the fields are set to null before the term is shown.
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
		}
		cachedBitmap = null;
		if (cachedShareBitmap != null) {
			cachedShareBitmap.recycle();
		}
		cachedShareBitmap = null;
	}

}
