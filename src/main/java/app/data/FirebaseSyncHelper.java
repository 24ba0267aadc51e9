/*
 * Static helpers for an Android app backed by Firebase: connectivity checks, styled toasts,
 * notifications, in-app review, text and colour utilities, downloads, Storage uploads and
 * analytics. The favourite, review and migration walks step through eight fixed categories by
 * position, each step started from the previous step's completion listener. Favourite sync hands
 * each fetch to EntitySyncTask, review sync saves on a single-thread executor and ends with
 * ReviewRefreshTask, and migrations move a user's data to a new id until position 7. Static fields
 * and the myPref preferences hold shared state; the stored download id and extracting flag gate
 * new downloads. getInstance must run before the instance logging methods.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.ed.activity.CheckSDCard;
import com.seltavik.ed.application.GlobalApplication;
import com.seltavik.ed.downloadProcess.DownloadService;
import com.seltavik.ed.historic.landmarks.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageTask;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import config.AppConfig;
import f3.EncryptionKeys;
import f3.ProductDatabaseHelper;
import i3.ProductManager;

import model.CategoryItem;
import model.Contribution;
import model.ContributionData;
import j3.ImageUrlHelper;
import model.Review;

import java.io.File;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import n3.ContributionListener;
import n3.DownloadListener;
import n3.MigrationListener;
import n3.ReviewSyncListener;
import n3.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s3.ReviewHelper;

public class FirebaseSyncHelper {

	/**
	 * Created lazily by getInstance; the instance exists only to reach the analytics logging
	 * methods.
	 */
	private static FirebaseSyncHelper sharedInstance = null;
	/**
	 * Set together with sharedInstance in getInstance; until then the logging methods hit a
	 * NullPointerException, which they catch.
	 */
	private static FirebaseAnalytics analytics;

	/**
	 * Runs the review sync's local saves and then its cleanup, one after another.
	 */
	private static final java.util.concurrent.Executor REVIEW_SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Lets only one of saveContributionToFirestore's outcomes (result, failure, one-second timer)
	 * reach the listener. It is reset at the start of each save and is shared by all saves.
	 */
	private static boolean contributionSaved = false;

	/**
	 * Seeded once from the clock and shared by randomFaintColor and randomColor.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private static int retryCount = 0;

	private static ArrayList cachedItems = new ArrayList<>();

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private FirebaseSyncHelper() {

	}

	// Checks if network is connected
	public static boolean isNetworkConnected(Context context) {
		boolean mobileNetworkState = false;
		boolean wifiNetworkState = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		NetworkInfo[] activeNetwork = connManager.getAllNetworkInfo();
		// Only the WIFI and MOBILE type names count, and only when connected; a connected network
		// of any other type leaves the result false.
		for (NetworkInfo info : activeNetwork) {

			if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
				wifiNetworkState = true;
			}

			if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
				mobileNetworkState = true;
			}
		}

		return wifiNetworkState || mobileNetworkState;
	}

	public static int getNotificationIcon() {
		return R.drawable.ic_common_notification;
	}

	public static String formatDate(String sDate) {
		// Patterns run from most to least specific, and the first that parses wins. A full
		// year-month-day becomes day, full month name and year; year-month becomes month name and
		// year; a lone year stays a year. Month names follow the default locale.
		String[] formats = {"yyyy-MM-dd", "yyyy-MM", "yyyy"};

		for (String format: formats) {
			try {
				SimpleDateFormat originalFormat = new SimpleDateFormat(format);

				switch (format) {
					case "yyyy-MM-dd":
						SimpleDateFormat formattedOriginalFormat = new SimpleDateFormat("dd MMMM yyyy");
						sDate = formattedOriginalFormat.format(originalFormat.parse(sDate));
						break;
					case "yyyy-MM":
						formattedOriginalFormat = new SimpleDateFormat("MMMM yyyy");
						sDate = formattedOriginalFormat.format(originalFormat.parse(sDate));
						break;
					case "yyyy":
						formattedOriginalFormat = new SimpleDateFormat("yyyy");
						sDate = formattedOriginalFormat.format(originalFormat.parse(sDate));
						break;
				}

				// Reached only after a successful parse; a ParseException moves on to the next
				// pattern, and if none parses the input comes back unchanged. A null input throws
				// NullPointerException from parse, which this catch does not handle.
				break;
			} catch (ParseException ignored) {}
		}

		return sDate;
	}

	// Shows toast from resource
	public static void showToastFromResource(Context context, int resourceId) {
		Toast mToast = Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT);
		int textColor = context.getResources().getColor(R.color.text_color_black_white);
		int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
		// getView returns null for plain text toasts on newer Android versions. The styling then
		// throws NullPointerException, which is caught, and the toast shows unstyled at its
		// default position.
		View view = mToast.getView();
		try {
			view.getBackground().setColorFilter(backgroundColor,
					PorterDuff.Mode.SRC_IN);
			TextView text = view.findViewById(android.R.id.message);
			text.setTextColor(textColor);
			mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		mToast.show();

	}

	// Shows toast
	public static void showToast(Context context, String msg) {
		// Same styling and null-view handling as showToastFromResource, but with a literal
		// message.
		Toast mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		int textColor = context.getResources().getColor(R.color.text_color_black_white);
		int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
		View view = mToast.getView();
		try {
			view.getBackground().setColorFilter(backgroundColor,
					PorterDuff.Mode.SRC_IN);
			TextView text = view.findViewById(android.R.id.message);
			text.setTextColor(textColor);
			mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		mToast.show();

	}

	public static void showToastAboveView(Context context, String msg, int duration, View view) {
		// A null or empty message shows nothing.
		if (msg != null && !msg.equalsIgnoreCase("")) {
			// With TOP|LEFT gravity these are offsets from the top-left, built from the view's
			// position in its parent. x is a quarter of the width past its left edge and y is
			// twice its height below its bottom; left 40, width 200, bottom 300 and height 50 give
			// x 90, y 400.
			int x = view.getLeft() + (view.getWidth() / 4);
			int y = view.getBottom() + (view.getHeight() * 2);

			Toast mToast = Toast.makeText(context, msg, duration);
			int textColor = context.getResources().getColor(R.color.text_color_black_white);
			int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);

			View mView = mToast.getView();
			try {
				mView.getBackground().setColorFilter(backgroundColor,
						PorterDuff.Mode.SRC_IN);
				TextView text = mView.findViewById(android.R.id.message);
				text.setTextColor(textColor);
				// When getView is null, the NullPointerException comes before setGravity, so the
				// offsets are not applied.
				mToast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);

			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}

			mToast.show();
		}
	}

	// Sends notification
	public static void showNotification(Context context, String title, int id) {
		// A tap opens the app.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), getPendingIntentFlags());
		System.out.println(title);
		// The channel id used below must be the same text in both places; on versions before O the
		// builder ignores it.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification channels exist from Android O. Creating one with an id that already exists
		// reuses it and keeps the user's settings for it, so repeating this on every call adds no
		// channels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "Travel local notification";
			NotificationChannel channel = new NotificationChannel(channelId, "Landmarks Daily Notification", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("Make your travel worth remembering by discovering something exotic!");
			channel.enableLights(true);
			channel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
			channel.enableVibration(true);
			manager.createNotificationChannel(channel);

		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
				"Travel local notification"
		);
		builder.setSmallIcon(FirebaseSyncHelper.getNotificationIcon())
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
				.setContentIntent(contentIntent)
				.setContentTitle("Landmarks")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
				.setContentText(title);
		// Posting with an id already shown replaces that notification instead of adding a second
		// one.
		manager.notify(id, builder.build());
	}

	public static void installCrashLogger() {

		// Replaces the process-wide default handler with one that only prints the stack trace; the
		// previous handler is not kept or called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				throwable.printStackTrace();
			}
		});

	}

	// Rates app
	public static void rateApp(final Activity activity) {
		final ReviewManager manager = ReviewManagerFactory.create(activity);

		// The request is asynchronous; only its successful ReviewInfo can launch the review flow.
		final Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();
					// The flow's listener is empty: the review API does not tell whether the
					// dialog appeared or a review was left.
					Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
					flow.addOnCompleteListener(flowTask -> {
					});
				} else {
					System.out.println("InAppAPI : Rate App : task not successful");
					// There was some problem, open the store listing instead
					openStoreListing(activity, task.getException());
				}
			}
		});

	}

	// Opens the store listing when the in-app review request fails
	private static void openStoreListing(Activity activity, Exception e) {
		// Offline, the user gets only the default check-network toast.
		if (isNetworkConnected(activity)) {
			final String appPackageName = activity.getPackageName();
			try {
				// The market: scheme needs a store app; without one, ActivityNotFoundException
				// falls back to the web listing.
				activity.startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		} else {
			isOnlineOrShowToast(activity, true, null);
		}
	}

	// Asks again for the rating the user skipped before, once the screens' counters say it is time
	public static void onRateAppSkipped(Activity activity) {
		// Calls rateApp straight away; no counter or condition is checked in this method.
		rateApp(activity);
	}

	public static int randomFaintColor() {

		// Color.red(WHITE) is 255, so each sum lies in 255..510 before the halving below.
		int pastelRed = Color.red(Color.WHITE) + random.nextInt(256);
		int pastelGreen = Color.green(Color.WHITE) + random.nextInt(256);
		int pastelBlue = Color.blue(Color.WHITE) + random.nextInt(256);

		// Alpha 80 of 255 keeps the colour translucent. Each channel is the mean of white and a
		// random value, so it stays within 127..255.
		return Color.argb(80, pastelRed / 2, pastelGreen / 2, pastelBlue / 2);
	}

	// Fetches the favourites of each category and updates the local database
	private static void refreshFavourites(final String userId, final FirebaseFirestore db, final SyncListener listener,
			int position, final SharedPreferences prefs) {
		System.out.println("Syncc checkk : getFavouriteAndUpdateLocalDB : position : " + position);
		// Fires once for each category visited, on top of the call in syncFavouritesWithFirestore.
		listener.onSyncStarted();
		// The order here sets the walk: position 0 is places and 7 is language. It is not the
		// order used by migrateFavourites, so the same position means a different category there.
		ArrayList<String> categoryCollection = new ArrayList<>();
		categoryCollection.add("places");
		categoryCollection.add("food");
		categoryCollection.add("movie");
		categoryCollection.add("animal");
		categoryCollection.add("flora");
		categoryCollection.add("route");
		categoryCollection.add("Celebrity_Cells");
		categoryCollection.add("language");

		// position must stay within 0..7, or get throws IndexOutOfBoundsException;
		// onFavouritesFetched stops advancing at size - 1.
		String category = categoryCollection.get(position);
		// A null userId ends the step without a fetch or any further listener call.
		if (userId != null) {
			// Path: user_contribution/{category}/user_collection/{userId}/favourite_collection.
			// The complete listener fires on failure as well as success, so it alone advances the
			// walk and the failure listener only reports.
			FirebaseFirestore.getInstance().collection("user_contribution").document(category).collection("user_collection").document(userId)
					.collection("favourite_collection").get().addOnCompleteListener(task -> onFavouritesFetched(listener, position, categoryCollection, userId, db, prefs, task))
					.addOnFailureListener(e -> onFavouritesFetchFailed(position, categoryCollection, userId, db, listener, prefs, e));
		}
	}

	private static void onFavouritesFetched(SyncListener listener, int position, ArrayList<String> categoryCollection,
			String userId, FirebaseFirestore db, SharedPreferences prefs, Task task) {
		// Parsing and the local save run on the shared background pool, which later reports
		// onSyncCompleted for this category.
		if (task.isSuccessful()) {
			try {
				// THREAD_POOL_EXECUTOR may run several EntitySyncTasks at once, so the saves of
				// different categories can overlap and finish in any order.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new EntitySyncTask(task, listener, position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The next category is requested right away, without waiting for the local save. With
		// AppConfig.isAlternateMode set, the walk stops after position 0, places.
		if (position < categoryCollection.size() - 1 && !AppConfig.isAlternateMode) {
			refreshFavourites(userId, db, listener, position + 1, prefs);
		} else {
			// Cleared once the last category's fetch returns, which can come before that
			// category's EntitySyncTask has saved.
			GlobalApplication.isFavouriteSyncRunning = false;
		}
	}

	private static void onFavouritesFetchFailed(int position, ArrayList<String> categoryCollection, String userId,
			FirebaseFirestore db, SyncListener listener, SharedPreferences prefs, Exception e) {
		// With AppConfig.isAlternateMode set, or at the last category, the walk ends here: the running
		// flag is cleared and the failure is reported.
		// Before that, the complete listener has already moved on to the next category.
		if (position < categoryCollection.size() - 1 && !AppConfig.isAlternateMode) {
			System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : getFavouriteAndUpdateLocalDB");
		} else {
			GlobalApplication.isFavouriteSyncRunning = false;
			// This can arrive while earlier categories' EntitySyncTasks are still to post their
			// onSyncCompleted.
			listener.onSyncFailed();
			System.out.println("EduBank check : getFavouriteAndUpdateLocalDB : addOnFailureListener : onFavouritesRefreshFailed : Failed");
		}
		System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
	}

	public static void showToastSafe(Context context, String msg, int duration) {

		// A null or empty message shows nothing.
		if (msg != null && !msg.equalsIgnoreCase("")) {
			Toast mToast = Toast.makeText(context, msg, duration);
			int textColor = context.getResources().getColor(R.color.text_color_black_white);
			int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
			View view = mToast.getView();

			// Unlike showToast, a null view skips the styling up front, and any other styling
			// exception is also caught; the toast is shown in every case.
			if (view != null) {
				try {
					view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
					TextView text = view.findViewById(android.R.id.message);
					text.setTextColor(textColor);
					mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

				} catch (NullPointerException nullPointerException) {
					nullPointerException.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mToast.show();
		}

	}

	public static FirebaseSyncHelper getInstance(Context context) {
		// The first caller's context supplies FirebaseAnalytics; contexts passed later are
		// ignored.
		if (sharedInstance == null) {
			sharedInstance = new FirebaseSyncHelper();
			analytics = FirebaseAnalytics.getInstance(context);
		}

		return sharedInstance;
	}

	// Uploads local favourites to Firestore, then refreshes them from Firestore
	public static void syncFavouritesWithFirestore(ArrayList<CategoryItem> favouriteList, final SyncListener listener,
			String appId, final SharedPreferences prefs) {
		System.out.println("Rev check : syncFavouriteWithFireStore");
		// Set before any network work; onFavouritesFetched or onFavouritesFetchFailed clears it
		// when the walk ends.
		GlobalApplication.isFavouriteSyncRunning = true;
		listener.onSyncStarted();
		final String userId = getUserId();
		if (userId != null) {
			final FirebaseFirestore db = FirebaseFirestore.getInstance();
			// All uploads go into one batch, so the commit writes all of them or none.
			WriteBatch batch = db.batch();
			String collection = null;

			// With AppConfig.isAlternateMode set, every favourite goes to places. Otherwise the
			// collection follows the item's view type, and for list_view its table name.
			if (AppConfig.isAlternateMode) {
				collection = "places";
			}

			if (favouriteList != null && favouriteList.size() > 0) {
				for (int i = 0; i < favouriteList.size(); i++) {

					// Reset for each item, so an unmatched view type does not reuse the previous
					// item's collection.
					if (!AppConfig.isAlternateMode) {
						collection = null;
						if ("map_view".equals(favouriteList.get(i).getViewType())) {
							collection = "places";
						} else if ("food_view".equals(favouriteList.get(i).getViewType())) {
							collection = "food";
						} else if ("language_view".equals(favouriteList.get(i).getViewType())) {
							collection = "language";
						} else if ("route_view".equals(favouriteList.get(i).getViewType())) {
							collection = "route";
						} else if ("list_view".equals(favouriteList.get(i).getViewType())) {

							// getTableName must be non-null for list_view items. The match ignores
							// case, while the collection name keeps the spelling written here.
							if (favouriteList.get(i).getTableName().equalsIgnoreCase("movie")) {
								collection = "movie";
							} else if (favouriteList.get(i).getTableName().equalsIgnoreCase("flora")) {
								collection = "flora";
							} else if (favouriteList.get(i).getTableName().equalsIgnoreCase("animal")) {
								collection = "animal";
							} else if (favouriteList.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")) {
								collection = "Celebrity_Cells";
							}
						}
					}
					// A favourite of no known collection is not uploaded.
					if (collection == null) {
						continue;
					}
					// Document id is the lower-cased table name, an underscore and the id: table
					// Movie with id 42 gives movie_42. Uploading the same favourite again
					// overwrites that one document.
					String entityId = favouriteList.get(i).getTableName().toLowerCase() + "_" + favouriteList.get(i).getId();
					// getName and getTableName must be non-null here, in alternate mode too; both
					// are lower-cased before upload.
					ContributionData contribution = new ContributionData(favouriteList.get(i).getId(),
							favouriteList.get(i).getName().toLowerCase(), favouriteList.get(i).getTableName().toLowerCase(),
							favouriteList.get(i).getImageName(), appId, "Landmarks");
					Map contributionFavourites = contribution.toMap();
					batch.set(db.collection("user_contribution").document(collection).collection("user_collection").document(userId)
							.collection("favourite_collection").document(entityId), contributionFavourites);

				}

				// The refresh runs after the commit whether or not it succeeded, so a failed
				// upload still pulls down the server's favourites.
				batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {

						if (task.isSuccessful()) {
							System.out.println("Data saved non sync ids");
						} else {
							System.out.println("Data not saved :" + task.getException());
						}
						refreshFavourites(userId, db, listener, 0, prefs);
					}
				});
			} else {
				// A null or empty list has nothing to upload, so the refresh starts at once.
				refreshFavourites(userId, db, listener, 0, prefs);
			}
		} else {
			// Without a signed-in user, onSyncFailed follows straight after onSyncStarted.
			listener.onSyncFailed();
		}

	}

	// Returns the pending intent flags for the running Android version
	public static int getPendingIntentFlags() {

		// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is returned
		// there; older versions get FLAG_UPDATE_CURRENT alone.
		if (isAtLeastAndroid12()) {
			return PendingIntent.FLAG_IMMUTABLE;
		} else {
			return PendingIntent.FLAG_UPDATE_CURRENT;
		}

	}

	// Capitalizes each token split by the given delimiters
	public static String capitalizeWords(String str, String delim) {
		// Each character of delim is a separate separator, and empty tokens are dropped.
		StringTokenizer tokens = new StringTokenizer(str, delim);
		String result = "";
		while (tokens.hasMoreElements()) {
			String word = tokens.nextElement().toString();
			// Each word gets its first letter upper-cased, the rest lower-cased and a trailing
			// space, so the result ends in a space. "new YORK" with delim " " gives "New York ";
			// an empty input gives an empty string.
			result += word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1, word.length()).toLowerCase(Locale.US) + " ";
		}

		return result;
	}

	/**
	 * Wraps EncryptionKeys.AES_KEY as an AES key; its length must be one AES accepts (16, 24 or 32
	 * bytes), or cipher init fails.
	 */
	private static Key getAesKey() {
		Key key = new SecretKeySpec(EncryptionKeys.AES_KEY, "AES");
		return key;
	}

	// Decrypts a Base64 encoded AES text
	public static String decrypt(String encryptedText) {
		Key key = getAesKey();
		try {
			// With no mode or padding named, the provider's default transformation applies, so the
			// text must have been encrypted with that same default.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Base64.DEFAULT accepts input with or without line breaks; invalid Base64 throws
			// IllegalArgumentException, caught below.
			byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as bad Base64, a wrong key or bad padding, gives null, so callers
			// must handle null.
			return null;
		}
	}

	public static int randomColor() {
		// This is the base color which will be mixed with the generated one
		final int baseColor = Color.WHITE;

		final int baseRed = Color.red(baseColor);
		final int baseGreen = Color.green(baseColor);
		final int baseBlue = Color.blue(baseColor);

		// Same blend with white as randomFaintColor, but at alpha 150 of 255. A draw of 100 gives
		// (255 + 100) / 2 = 177.
		final int red = (baseRed + random.nextInt(256)) / 2;
		final int green = (baseGreen + random.nextInt(256)) / 2;
		final int blue = (baseBlue + random.nextInt(256)) / 2;

		final int alpha = 150;

		return Color.argb(alpha, red, green, blue);
	}

	// Migrates favourites to new user id
	public static void migrateFavourites(final int position, final Context context,
			final String oldUserId, final String newUserId, final String oldName, final MigrationListener migrateListener) {

		final ArrayList<ContributionData> favouritesDTOList = new ArrayList<ContributionData>();

		final String category;

		// Order here: places, movie, flora, animal, Celebrity_Cells, food, language, route; 7 is
		// the last step. Any other position gives an empty category, which Firestore rejects as a
		// document id, and the exception is caught below.
		switch (position) {
			case 0:
				category = "places";
				break;
			case 1:
				category = "movie";
				break;
			case 2:
				category = "flora";
				break;
			case 3:
				category = "animal";
				break;
			case 4:
				category = "Celebrity_Cells";
				break;
			case 5:
				category = "food";
				break;
			case 6:
				category = "language";
				break;
			case 7:
				category = "route";
				break;
			default:
				category = "";
				break;
		}

		try {
			final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
			CollectionReference userCollection;
			userCollection = firestore.collection("user_contribution").document(category).collection("user_collection");

			// Old and new user documents share the collection name, so one entity id addresses the
			// same favourite in both.
			final CollectionReference oldContribution = userCollection.document(oldUserId).collection("favourite_collection");
			final CollectionReference newContribution = userCollection.document(newUserId).collection("favourite_collection");

			// The read finishes asynchronously; its outcome either hands the list to
			// migrateFavouritesPart or moves on to position + 1.
			oldContribution.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					System.out.println("Migration : Edubank Flow : onComplete");
					if (task.isSuccessful()) {
						System.out.println("Migration : Edubank Flow : onComplete : task successful");
						if (task.getResult().size() > 0) {
							System.out.println("Migration : Edubank Flow : onComplete : task successful : size not zero");
							for (QueryDocumentSnapshot elem : (Iterable<QueryDocumentSnapshot>) task.getResult()) {

								try {
									ContributionData contribution = new ContributionData();
									// entity_id may be stored as a number or as text; toString
									// then parseInt reads both, and a missing id becomes 0. A
									// value such as 12.0 throws NumberFormatException, and that
									// document is skipped.
									contribution.setEntityId(elem.get("entity_id") == null ? 0 : Integer.parseInt(elem.get("entity_id").toString()));

									// Concatenating with "" turns a missing field into the text
									// "null" instead of a null reference.
									contribution.setAppId(elem.get("app_id") + "");
									contribution.setAppName(elem.get("app_name") + "");

									// Ownership moves to newUserId, while the name stays oldName
									// and the photo is that of the user signed in now.
									contribution.setUserId(newUserId);

									contribution.setUserImageUrl(getUserPhotoUrl());
									contribution.setUserName(oldName);

									contribution.setEntityImage(elem.get("entity_image") + "");
									contribution.setEntityName(elem.get("entity_name") + "");
									contribution.setEntityTableName(elem.get("entity_tableName") + "");
									// Requires a signed-in user; the guest flag follows the
									// current account, not the old one.
									contribution.setGuestUser(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);

									favouritesDTOList.add(contribution);

								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

							migrateFavouritesPart(position, context, category, favouritesDTOList, firestore, newContribution, oldContribution, oldUserId, newUserId,
									oldName, migrateListener
							);
						} else {
							// An empty old collection goes straight to the next category, or
							// completes at position 7.
							if (position == 7)
								migrateListener.onMigrationCompleted();
							else
								migrateFavourites(position + 1, context, oldUserId,
										newUserId, oldName, migrateListener
								);
						}

					} else {
						// A failed read is handled like an empty one: the category is skipped and
						// no failure is reported.
						if (position == 7)
							migrateListener.onMigrationCompleted();
						else
							migrateFavourites(position + 1, context, oldUserId,
									newUserId, oldName, migrateListener
							);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Copies the favourites to the new user, then deletes the old user's copies
	private static void migrateFavouritesPart(final int position, final Context context, String category,
			ArrayList<ContributionData> favourites, FirebaseFirestore firestore,
			CollectionReference newFavourites, CollectionReference oldFavourites,
			final String oldUserId, final String newUserId, final String oldName, final MigrationListener migrateListener) {
		final ArrayList<DocumentReference> oldFavouriteRefs = new ArrayList<>();
		WriteBatch batch = firestore.batch();
		for (ContributionData favourite : favourites) {
			// The id is built from the table name as stored, with no lower-casing, plus an
			// underscore and the entity id.
			String entityId = favourite.getEntityTableName() + "_" + favourite.getEntityId();
			Map favouriteMap = favourite.toMap();
			// Copies overwrite any document with the same id in the new user's collection.
			batch.set(newFavourites.document(entityId), favouriteMap);
			oldFavouriteRefs.add(oldFavourites.document(entityId));
		}
		batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				// Old documents are deleted only after the copy has committed, so a failed commit
				// removes nothing. The deletes are not awaited before the next step.
				if (task.isSuccessful()) {
					for (DocumentReference ref : oldFavouriteRefs) {
						ref.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void avoid) {
							}
						});
					}
				}
				// The next category follows even when the commit failed, and the old documents
				// then stay in place. Position 7 is the last one.
				if (position == 7)
					migrateListener.onMigrationCompleted();
				else
					migrateFavourites(position + 1, context, oldUserId, newUserId, oldName, migrateListener);
			}
		});
	}

	// Returns random integer between given numbers
	public static int randomInt(int min, int max) {
		// Both bounds are inclusive: min 1 and max 6 give 1..6, since nextInt(6) is 0..5. max
		// below min makes nextInt throw IllegalArgumentException, and a new Random is built on
		// each call.
		return new Random().nextInt((max - min) + 1) + min;
	}

	// Returns photo url for user
	public static String getUserPhotoUrl() {
		// Stays null when nobody is signed in or the account has no photo.
		String photoUrl = null;
		if (FirebaseAuth.getInstance() != null) {

			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				if (user.getPhotoUrl() != null) {
					photoUrl = user.getPhotoUrl().toString();
				}
			}
		}
		return photoUrl;
	}

	// Returns boolean if is at least Android 12
	public static boolean isAtLeastAndroid12() {
		// S is API level 31.
		return isSdkAtLeast(Build.VERSION_CODES.S);
	}

	// Returns boolean value of SDK based it's given value
	private static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	// Downloads package
	public static void startPackageDownload(Context context, String productId, String productPackageName, String productName) {
		// Download state is kept in myPref, which isDownloadInProgress and isExtracting read back.
		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// One download at a time: a pending, running or paused download, or an extraction, blocks
		// a new one and shows a toast instead.
		if (!isDownloadInProgress(context) && !isExtracting(context)) {
			try {
				// productId is used as the download URL as is.
				String url = productId;
				System.out.println("packageDownloadUrl : " + url);
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri downloadUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				request.setDescription(productName);
				request.setTitle("Landmarks");
				// Saved in the app's external files directory under productPackageName; that
				// directory needs no storage permission.
				request.setDestinationInExternalFilesDir(context, null, productPackageName);
				Long downloadId = downloadManager.enqueue(request);

				// Replaces any earlier id, so isDownloadInProgress tracks only the latest
				// download.
				edit.putLong("downloadId", downloadId);
				edit.putString("downloadingItemDbName", productPackageName);
				edit.putString("downloadingItemId", productName);
				// true here, while startZipDownload writes false for the zip download.
				edit.putBoolean("isImage", true);

				edit.apply();

			} catch (Exception e) {
				// A failure, such as a URL scheme DownloadManager.Request rejects, is only
				// printed; nothing is stored and no toast appears.
				e.printStackTrace();
			}

		} else {

			Toast toast = Toast.makeText(context, context.getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);

			int textColor;
			int backgroundColor;
			// The SYSTEMDEFAULT preference picks the colours: DARKMODE gives white on black,
			// LIGHTMODE black on white, and any other value follows the system night mode.
			if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
				textColor = context.getResources().getColor(R.color.white);
				backgroundColor = context.getResources().getColor(R.color.black);
			} else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
				textColor = context.getResources().getColor(R.color.black);
				backgroundColor = context.getResources().getColor(R.color.white);

			} else {
				if (((context.getResources().getConfiguration().uiMode)
						& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
					textColor = context.getResources().getColor(R.color.white);
					backgroundColor = context.getResources().getColor(R.color.black);
				} else {
					textColor = context.getResources().getColor(R.color.black);
					backgroundColor = context.getResources().getColor(R.color.white);

				}

			}

			View view = toast.getView();

			try {
				view.getBackground().setColorFilter(backgroundColor,
						PorterDuff.Mode.SRC_IN);
				TextView text = view.findViewById(android.R.id.message);
				text.setTextColor(textColor);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}

			toast.show();

		}

	}

	public static void startZipDownload(Context context, String productId, String productPackageName, String productName,
			boolean isUpdate, boolean isUpdateApp) {
		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		if (!isDownloadInProgress(context) && !isExtracting(context)) {
			try {
				String url = productId;
				System.out.println("packageDownloadUrl : " + url);
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri downloadUri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				// The file gets productPackageName plus .zip, while downloadingItemDbName keeps
				// the name without the extension.
				request.setDescription(productPackageName + ".zip");
				request.setTitle("Landmarks");
				request.setDestinationInExternalFilesDir(context, null, productPackageName + ".zip");
				Long downloadId = downloadManager.enqueue(request);

				edit.putLong("downloadId", downloadId);
				edit.putString("downloadingItemDbName", productPackageName);
				edit.putString("downloadingItemId", productName);
				// Stored under other key names than the parameters: isUpdate as
				// isPackageDownloading and isUpdateApp as isPackageUpdating.
				edit.putBoolean("isPackageDownloading", isUpdate);
				edit.putBoolean("isPackageUpdating", isUpdateApp);
				edit.putBoolean("isImage", false);

				edit.apply();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// Busy case: same toast and colour rules as startPackageDownload.
			Toast toast = Toast.makeText(context, context.getResources().getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);

			int textColor;
			int backgroundColor;
			if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
				textColor = context.getResources().getColor(R.color.white);
				backgroundColor = context.getResources().getColor(R.color.black);
			} else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
				textColor = context.getResources().getColor(R.color.black);
				backgroundColor = context.getResources().getColor(R.color.white);

			} else {
				if (((context.getResources().getConfiguration().uiMode)
						& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
					textColor = context.getResources().getColor(R.color.white);
					backgroundColor = context.getResources().getColor(R.color.black);
				} else {
					textColor = context.getResources().getColor(R.color.black);
					backgroundColor = context.getResources().getColor(R.color.white);

				}

			}

			View view = toast.getView();

			try {
				view.getBackground().setColorFilter(backgroundColor,
						PorterDuff.Mode.SRC_IN);
				TextView text = view.findViewById(android.R.id.message);
				text.setTextColor(textColor);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}

			toast.show();

		}

	}

	public static void showPackageDownloadDialog(final Context context, final String productId, String download_msg,
			String cancelBtnMsg, String proceedBtnMsg) {

		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		final String finalUrl;
		final Typeface typefaceForDownload;
		String language_selected = prefs.getString("base_lang_selected", "english");
		// Punjabi gets bulara_5; Gujarati, Telugu, Malayalam and Tamil share shruti. Any other
		// language gets a null typeface, which leaves the default font.
		if (language_selected.equalsIgnoreCase("punjabi")) {
			typefaceForDownload = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");

		} else if (language_selected.equalsIgnoreCase("gujarati") || language_selected.equalsIgnoreCase("telugu")
				|| language_selected.equalsIgnoreCase("malayalam") || language_selected.equalsIgnoreCase("tamil")) {
			typefaceForDownload = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");

		} else {
			typefaceForDownload = null;
		}

		// A null or empty productId falls back to ProductManager's current product id.
		if (productId == null || productId.equalsIgnoreCase(""))
			finalUrl = ProductManager.getInstance(context).getProductId();
		else
			finalUrl = productId;

		// Not cancelable, so back and outside taps do nothing; only the two buttons close it.
		AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(download_msg)
				.setPositiveButton(proceedBtnMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Network and download state are checked again at tap time, since they may
						// have changed while the dialog was open.
						if (FirebaseSyncHelper.isNetworkConnected(context)) {
							if (!isDownloadInProgress(context) && !isExtracting(context)) {
								if (finalUrl != null && !finalUrl.equalsIgnoreCase("")) {
									ProductDatabaseHelper productDatabase = new ProductDatabaseHelper(context);
									productDatabase.open(context);
									// The stored version of the lower-cased product is set to 0.0
									// before the download service starts.
									productDatabase.setProductVersion(finalUrl.toLowerCase(),
											"0.0"
									);
									productDatabase.close(context);
								}
								// DownloadService receives the product id with isPackage and
								// isImage both false.
								Intent serviceIntent = new Intent(context, DownloadService.class);

								serviceIntent.putExtra("productId", finalUrl);
								serviceIntent.putExtra("isPackage", false);
								serviceIntent.putExtra("isImage", false);
								context.startService(serviceIntent);
							} else {
								FirebaseSyncHelper.showToastSafe(context,
										context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG
								);
							}
						} else {
							FirebaseSyncHelper.showToastFromResource(context, R.string.checknetwork);
						}

					}
				}).setNegativeButton(cancelBtnMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();

		((TextView) dialog.findViewById(android.R.id.button1)).setTypeface(typefaceForDownload);
		((TextView) dialog.findViewById(android.R.id.button2)).setTypeface(typefaceForDownload);
		((TextView) dialog.findViewById(android.R.id.message)).setTypeface(typefaceForDownload);

	}

	/**
	 * Works as showPackageDownloadDialog, with two differences: the proceed label comes before the
	 * cancel label among the parameters, and isImage false goes to preferences instead of the
	 * intent.
	 */
	public static void showSingleFileDownloadDialog(final Context context, final String productId, String download_msg,
			String proceedBtnMsg, String cancelBtnMsg) {

		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = prefs.edit();
		final String finalUrl;
		final Typeface typefaceForDownload;
		String language_selected = prefs.getString("base_lang_selected", "english");
		if (language_selected.equalsIgnoreCase("punjabi")) {
			typefaceForDownload = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");

		} else if (language_selected.equalsIgnoreCase("gujarati") || language_selected.equalsIgnoreCase("telugu")
				|| language_selected.equalsIgnoreCase("malayalam") || language_selected.equalsIgnoreCase("tamil")) {
			typefaceForDownload = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");

		} else {
			typefaceForDownload = null;
		}

		if (productId == null || productId.equalsIgnoreCase(""))
			finalUrl = ProductManager.getInstance(context).getProductId();
		else
			finalUrl = productId;

		AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(download_msg)
				.setPositiveButton(proceedBtnMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (FirebaseSyncHelper.isNetworkConnected(context)) {
							if (!isDownloadInProgress(context) && !isExtracting(context)) {
								if (finalUrl != null && !finalUrl.equalsIgnoreCase("")) {
									ProductDatabaseHelper productDatabase = new ProductDatabaseHelper(context);
									productDatabase.open(context);
									productDatabase.setProductVersion(finalUrl.toLowerCase(),
											"0.0"
									);
									productDatabase.close(context);
								}
								Intent serviceIntent = new Intent(context, DownloadService.class);

								serviceIntent.putExtra("productId", finalUrl);
								serviceIntent.putExtra("isPackage", false);
								// apply updates the in-memory preferences at once, so the value is
								// readable before startService runs.
								edit.putBoolean("isImage", false).apply();
								context.startService(serviceIntent);
							} else {
								FirebaseSyncHelper.showToastSafe(context,
										context.getString(R.string.msg_downloading_progress), Toast.LENGTH_LONG
								);
							}
						} else {
							FirebaseSyncHelper.showToastFromResource(context, R.string.checknetwork);
						}

					}
				}).setNegativeButton(cancelBtnMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();

		((TextView) dialog.findViewById(android.R.id.button1)).setTypeface(typefaceForDownload);
		((TextView) dialog.findViewById(android.R.id.button2)).setTypeface(typefaceForDownload);
		((TextView) dialog.findViewById(android.R.id.message)).setTypeface(typefaceForDownload);

	}

	// Returns the Base64 encoded HMAC-SHA256 of the data
	public static String hmacSha256(String data, String key) {
		String hash = null;
		try {
			Mac hmac = Mac.getInstance("HmacSHA256");
			// The key is taken as UTF-8 bytes; data.getBytes uses the platform charset, which is
			// UTF-8 on Android.
			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
			hmac.init(secretKeySpec);
			// A SHA-256 tag is 32 bytes, so the result is 44 Base64 characters on one line, with
			// no trailing newline.
			hash = Base64.encodeToString(hmac.doFinal(data.getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Null on any failure, including a null key (NullPointerException) or an empty one, which
		// SecretKeySpec rejects.
		return hash;
	}

	// Moves the entity user list entries of the old user to the new user
	public static void uploadEntityUserLists(final int position, final String category, final String oldUserId,
			final String newUserId, final String oldName, final ArrayList<ContributionData>
					contributionLists, final MigrationListener migrateListener) {

		try {
			FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
			// Path user_contribution/{category}/entity_collection/{table}_{id}/user_list/{userId}:
			// a per-entity list of users, next to the per-user collections moved by the other
			// migration steps.
			CollectionReference entityCollection =
					fireStore.collection("user_contribution").document(category)
							.collection("entity_collection");

			WriteBatch batch = fireStore.batch();
			final ArrayList<DocumentReference> oldReviews = new ArrayList();

			// Each item's entry is written under newUserId and its old-user entry queued for
			// deletion; an exception skips only that item.
			for (int i = 0; i < contributionLists.size(); i++) {

				try {

					String entityId = contributionLists.get(i).getEntityTableName() + "_" + contributionLists.get(i).getEntityId();

					DocumentReference dOld =
							entityCollection.document(entityId)
									.collection("user_list").document(oldUserId);

					DocumentReference dNew =
							entityCollection.document(entityId)
									.collection("user_list").document(newUserId);

					Map userListEntry = contributionLists.get(i).toEntityMap();
					batch.set(dNew, userListEntry);

					oldReviews.add(dOld);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {

					// Old entries are deleted only after the batch commits, and the deletes are
					// not awaited.
					if (task.isSuccessful()) {
						for (DocumentReference ref : oldReviews) {
							ref.delete()
									.addOnSuccessListener(new OnSuccessListener<Void>() {
										@Override
										public void onSuccess(Void avoid) {
										}
									});
						}
					}

					// The review migration advances here: migrateReviews for the next position, or
					// completion after position 7, whether or not the commit succeeded.
					if (position < 7)
						migrateReviews(position + 1, oldUserId, newUserId, oldName, migrateListener
						);
					else
						migrateListener.onMigrationCompleted();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Fetches reviews from the server
	public static ArrayList fetchCcData() {
		ArrayList<Review> reviewList = null;
		try {
			// The server's address is the setting "reviews_server_url".
			Context context = GlobalApplication.getInstance();
			String server = context.getSharedPreferences("myPref", Context.MODE_PRIVATE)
					.getString("reviews_server_url", context.getString(R.string.reviews_server_url));
			// The appid query parameter is fixed text.
			String strUrl = server + "/foodapi/rest/data/getccdata?appid=" + "486";
			// fetch returns the response body as a string, so this method waits for the request
			// and belongs off the main thread.
			String fileContents = new ReviewHelper().fetch(strUrl, false);
			JSONObject jsonObject = new JSONObject(fileContents);
			JSONArray jsonArr;
			// Created only after the body parses as JSON, so an unparsable body returns null. A
			// JSON object without a details array throws at length below and returns this empty
			// list.
			reviewList = new ArrayList<Review>();

			jsonArr = jsonObject.optJSONArray("details");

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonMain = jsonArr.getJSONObject(i);
				String rateDate;
				long rateTimestamp = 0;
				// optString gives empty text for a missing date, which then fails to parse and
				// leaves the timestamp 0.
				rateDate = jsonMain.optString("date").toString();
				if (rateDate != null) {
					// Parsed in the device's default time zone into milliseconds since the epoch.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d = null;
					try {
						d = simpleDateFormat.parse(rateDate);
						rateTimestamp = d.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// Missing numbers become 0 and missing texts empty strings through the opt
				// getters.
				reviewList.add(new Review(jsonMain.optInt("appKey"), "", jsonMain.optString("email"),
						"", jsonMain.optString("userRating").toString(),
						jsonMain.optString("userComments").toString(), rateDate, rateTimestamp, 0, 1
				));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviewList;
	}

	// Captilize each word in sentence
	public static String toTitleCase(String givenString) {
		if (givenString != null) {
			// Split on single spaces after trimming, so runs of spaces yield empty parts. Their
			// substring throws IndexOutOfBoundsException, which is caught, and the empty part is
			// dropped.
			String[] arr = givenString.trim().split(" ");
			StringBuffer sb = new StringBuffer();

			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					try {
						// A first character that is a digit or an ASCII letter is upper-cased; any
						// other, such as an accented letter, stays as is. The rest is never
						// lower-cased: "new YORK city" gives "New YORK City".
						if (arr[i].substring(0, 1).matches("[0-9]") || arr[i].substring(0, 1).matches(".*[a-zA-Z]+.*"))
							sb.append(" ").append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1));
						else {
							sb.append(" ").append(arr[i].charAt(0)).append(arr[i].substring(1));
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
			// Each part was prefixed with a space, so trim removes only the leading one.
			return sb.toString().trim();
		} else
			return null;

	}

	/**
	 * Writes the bytes at path and reports failure, success and progress to the listener through
	 * the onBytesUpload handlers.
	 */
	public static void uploadBytes(FirebaseStorage storage, final String path,
			byte[] bytes, final DownloadListener downloadListener) {
		storage.getReference().child(path).putBytes(bytes).addOnFailureListener(e -> onBytesUploadFailed(path, downloadListener, e))
				.addOnSuccessListener(taskSnapshot -> onBytesUploadSuccess(downloadListener, taskSnapshot))
				.addOnProgressListener(taskSnapshot -> onBytesUploadProgress(downloadListener, taskSnapshot));
	}

	public static void uploadFile(FirebaseStorage storage, final boolean isImage, final String path, final File file, final DownloadListener downloadListener) {

		// Get a reference to store file at path
		StorageReference strRef = storage.getReference().child(path);

		Uri file_uri = Uri.fromFile(file);
		StorageTask uploadTask = null;

		StorageMetadata metadata;

		// isImage picks the content type, JPEG image or MPEG audio, and which handlers get the
		// result; the file's real format is not checked.
		if (isImage) {
			metadata = new StorageMetadata.Builder().setContentType("image/jpeg").build();
			uploadTask = strRef.putFile(file_uri, metadata).addOnFailureListener(e -> onImageUploadFailed(path, downloadListener, e))
					.addOnSuccessListener(taskSnapshot -> onImageUploadSuccess(downloadListener, taskSnapshot));
		} else {
			metadata = new StorageMetadata.Builder().setContentType("audio/mpeg").build();
			uploadTask = strRef.putFile(file_uri, metadata).addOnFailureListener(e -> onAudioUploadFailed(path, downloadListener, e))
					.addOnSuccessListener(taskSnapshot -> onAudioUploadSuccess(downloadListener, taskSnapshot));
		}

		// Registered on the same task as the handlers above; the snapshots putFile produces are
		// UploadTask.TaskSnapshot, hence the casts.
		uploadTask.addOnProgressListener(taskSnapshot -> {
            if (isImage) {
                onImageUploadProgress(downloadListener, (UploadTask.TaskSnapshot) taskSnapshot);
            } else {
                onAudioUploadProgress(downloadListener, (UploadTask.TaskSnapshot) taskSnapshot);
            }
        });
	}

	private static void onImageUploadSuccess(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		// The listener is optional here and in every other upload handler; null skips the
		// callback.
		if (downloadListener != null) {
			downloadListener.onComplete();
		}
	}

	private static void onImageUploadProgress(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		// Percent done, truncated: 512 of 2048 bytes gives 25. Zero of zero makes the division
		// NaN, which the int cast turns into 0.
		double progress = taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount();
		if (downloadListener != null) {
			downloadListener.onProgress((int) progress);
		}
	}

	/**
	 * The path and exception are printed, then the exception goes to the listener.
	 */
	private static void onImageUploadFailed(String path, DownloadListener downloadListener, Exception e) {
		System.out.println("Upload failed:" + path + " -- error:" + e);
		if (downloadListener != null) {
			downloadListener.onFailure(e);
		}
	}

	private static void onAudioUploadFailed(String path, DownloadListener downloadListener, Exception e) {
		System.out.println("Upload failed:" + path + " -- error:" + e);
		if (downloadListener != null) {
			downloadListener.onFailure(e);
		}
	}

	private static void onAudioUploadSuccess(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		if (downloadListener != null) {
			downloadListener.onComplete();
		}
	}

	private static void onAudioUploadProgress(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		double progress = taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount();
		if (downloadListener != null) {
			downloadListener.onProgress((int) progress);
		}
	}

	private static void onBytesUploadFailed(String path, DownloadListener downloadListener, Exception e) {
		System.out.println("Upload failed:" + path + " -- error:" + e);
		if (downloadListener != null) {
			downloadListener.onFailure(e);
		}
	}

	private static void onBytesUploadSuccess(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		if (downloadListener != null) {
			downloadListener.onComplete();
		}
	}

	private static void onBytesUploadProgress(DownloadListener downloadListener, UploadTask.TaskSnapshot taskSnapshot) {
		double progress = taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount();
		if (downloadListener != null) {
			downloadListener.onProgress((int) progress);
		}
	}

	public static boolean isDownloadInProgress(Context mContext) {
		boolean isDownloading = false;
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			prefs = mContext.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			// An id with no matching download row, including the default 0 when nothing was
			// stored, leaves the result false.
			long thisDownloadId = prefs.getLong("downloadId", 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(thisDownloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				// Pending, running and paused count as in progress; successful and failed
				// downloads do not.
				if (DownloadManager.STATUS_PAUSED == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) ||
						DownloadManager.STATUS_PENDING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) ||
						DownloadManager.STATUS_RUNNING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
					isDownloading = true;
				}

			}
			c.close();
		} catch (Exception e) {
			// Any exception, such as a null cursor, is printed and the result stays false.
			e.printStackTrace();
		}
		return isDownloading;
	}

	/**
	 * Reads the is_extracting flag from myPref; false when it was never set.
	 */
	public static boolean isExtracting(Context context) {
		return context.getSharedPreferences("myPref", Context.MODE_PRIVATE)
				.getBoolean("is_extracting", false);
	}

	public static boolean isValidEmail(CharSequence target) {
		// TextUtils.isEmpty treats null and empty alike, so both fail before the address pattern
		// runs.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean isValidPassword(CharSequence target) {
		// The whole text must be 6 to 24 characters, each an ASCII letter, a digit or one of ! @ #
		// $. "abc12" fails on length and "abc 123" on the space.
		Pattern password = Pattern.compile("[a-zA-Z0-9\\!\\@\\#\\$]{6,24}");
		return !TextUtils.isEmpty(target) && password.matcher(target).matches();
	}

	public static boolean isNotEmptyString(final String value) {
		// After trimming, the text "null" in any case counts as empty too. That matches the values
		// the migration code builds by appending "" to a missing field.
		return value != null && !value.trim().equalsIgnoreCase("") && !value.trim().equalsIgnoreCase("null");
	}

	// Opens the SD card check screen when no storage is available
	public static void checkSdCard(Activity activity) {
		// initStoragePaths sets SDCARD_STATUS to 0 when external storage is unavailable.
		if (AppConstants.SDCARD_STATUS == 0) {
			Intent intent = new Intent().setClass(activity, CheckSDCard.class);
			// CLEAR_TOP finishes screens above an existing CheckSDCard in the task instead of
			// stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	// Sets the external and internal storage paths
	public static void initStoragePaths(Context context) {
		context = context.getApplicationContext();
		// getExternalFilesDir is null when shared storage is not mounted. The external path then
		// falls back to internal storage, and SDCARD_STATUS 0 tells checkSdCard.
		if (context.getExternalFilesDir(null) != null) {
			AppConstants.EXTERNAL_FILES_PATH = context.getExternalFilesDir(null).toString() + "/";
		} else {
			AppConstants.EXTERNAL_FILES_PATH = context.getFilesDir() + "/";
			AppConstants.SDCARD_STATUS = 0;
		}
		// Both paths end in a slash, so a file name can be appended directly.
		AppConstants.INTERNAL_FILES_PATH = context.getFilesDir().toString() + "/";
	}

	// Saves a contribution to Firestore, or to the local database when offline
	public static void saveContributionToFirestore(final Activity activity, long timestamp, String countryName,
			Contribution contribution, final ContributionListener listener, boolean isUpdate) {
		// Reset for this save. From here the first outcome to arrive sets it and reports: the
		// Firestore result, the failure, or the one-second timer.
		contributionSaved = false;
		System.out.println("Contribute FireStore : saveContributionToFireStore");
		// Called synchronously, before any save. The timer below uses new Handler(), which binds
		// to the calling thread's looper, so this must run on a looper thread such as the main
		// one.
		listener.onSaveStarted();
		FirebaseFirestore firestoreDB = FirebaseFirestore.getInstance();
		String appId = "Landmarks_" + "486";
		final String contributeUserId = getUserId();
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Timestamp, concept name and session key joined by underscores, with the concept's own
		// underscores turned into hyphens. 1700, old_fort and k1 give 1700_old-fort_k1, so the
		// only underscores left are the two separators.
		final String docName = timestamp + "_" + contribution.getConceptName().replace("_", "-") + "_"
				+ contribution.getSessionKey();

		// Path: user_contribution/android/{country}/{app
		// id}/users/{userId}/contributions/{docName}. A null user id ends up as the text null in
		// the path.
		DocumentReference firestoreRef = firestoreDB.document("/user_contribution/android/" + countryName + "/"
				+ appId + "/users/" + contributeUserId + "/contributions/" + docName + "/");

		final Map data = contribution.toMap();
		// Checks only the active network; no toast is shown, since showToast is false.
		if (FirebaseSyncHelper.isOnlineOrShowToast(activity, false, "")) {
			// Listeners bound to the activity are removed when it stops, so a late result is
			// dropped and the timer reports instead.
			firestoreRef.set(data).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					// An unsuccessful completion neither sets the flag nor reports; the failure
					// listener handles that case.
					if (task.isSuccessful() && !contributionSaved) {
						contributionSaved = true;
						System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete");

						listener.onSaveFinished();
						Log.d("FireStore", "Added contribution");
					} else {
						System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Complete : Fail");
					}
				}
			}).addOnFailureListener(activity, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if (contributionSaved) {
						return;
					}
					contributionSaved = true;
					System.out.println("Contribute FireStore : FlurryAnalytics : saveContributionToFireStore : Fail");
					listener.onSaveFailed();
					Log.w("FireStore", "Error adding contribution", e);
				}
			});
		} else {
			// Offline, the contribution is kept locally and reported as finished.
			// savePendingContributionToFirestore later takes the same country, document name and
			// user id, and removes the pending row by id once uploaded.
			contributionSaved = true;
			System.out.println("Contribute FireStore : offline");
			String enteredText = contribution.getEnteredText();
			new ReviewDatabase(true).savePendingContribution(enteredText, 0, countryName, docName,
					contribution.getConceptName(), contribution.getConceptValue(), contribution.getUserId());
			listener.onSaveFinished();
		}

		/*
		 * Finishes the save if no result arrived within a second.
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// If nothing has reported within a second, the save counts as finished, not
				// failed; a Firestore result arriving later is ignored because the flag is then
				// set.
				if (!contributionSaved) {
					contributionSaved = true;
					listener.onSaveFinished();
				}
			}

		}, 1000);
	}

	// Uploads a contribution that was saved while offline
	public static void savePendingContributionToFirestore(Context context, String countryName, String docName,
			Map data, final int pendingId, String userId) {
		System.out.println("Contribute FireStore : savePendingContributionToFireStore");
		FirebaseFirestore firestore = FirebaseFirestore.getInstance();
		String appId = "Landmarks_" + "486";
		// A null userId is replaced with the signed-in user's id, which is itself null when nobody
		// is signed in.
		if (userId == null) {
			try {
				userId = getUserId();
			} catch (NullPointerException e) {
				System.out.println("Contribute FireStore : savePendingContributionToFireStore : userId exception");
				e.printStackTrace();
			}
		}
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Splits "%" separated ingredients into a list
		if (data.containsKey("ingredients")) {
			String ingredients = String.valueOf(data.get("ingredients"));
			// Only text containing % is split. "salt%rice%" gives [salt, rice] because split drops
			// trailing empty parts, while a leading % gives an empty first item.
			if (ingredients.contains("%")) {
				List parts = Arrays.asList(ingredients.split("\\%"));
				List ingredientList = new ArrayList<>();
				for (int i = 0; i < parts.size(); i++) {
					ingredientList.add((String) parts.get(i));
				}
				// Replaces the value in the caller's map.
				data.put("ingredients", ingredientList);
			}
		}
		DocumentReference contributionRef = firestore.document("/user_contribution/android/" + countryName + "/"
				+ appId + "/users/" + userId + "/contributions/" + docName + "/");
		System.out.println("Contribute FireStore : savePendingContributionToFireStore : " + contributionRef + " : " + context);
		// Offline, nothing is sent and the pending row stays.
		if (isOnlineOrShowToast(context.getApplicationContext(), false, "")) {
			Task task = contributionRef.set(data);
			// context must be an Activity; the cast throws ClassCastException otherwise, after set
			// has already started the write.
			Activity activity = (Activity) context;
			task.addOnCompleteListener(activity, new OnCompleteListener() {
				@Override
				public void onComplete(Task completedTask) {
					if (completedTask.isSuccessful()) {
						System.out.println("Contribute FireStore : Split check : Added contribution");
						Log.d("Split check", "Added contribution");
						// The pending row is removed only after a successful upload, so a failed
						// or dropped one stays for a later call.
						new ReviewDatabase(true).deletePendingContribution(pendingId);
					} else {
						System.out.println("Contribute FireStore : Split check : Added contribution : unsuccessful "
								+ completedTask.getException());
					}
				}
			}).addOnFailureListener(activity, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					System.out.println("Contribute FireStore : Split check : Error adding contribution");
					Log.w("Split check", "Error adding contribution", e);
				}
			});
		}
	}

	public static Boolean isOnlineOrShowToast(Context context, Boolean showToast, String message) {
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Uses the active network, unlike isNetworkConnected, so a connected network of any
			// type counts.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
			// A blank or null message falls back to the checknetwork string resource.
			if (showToast) {
				String msg = "";
				Toast toast;
				if (message != null && !message.trim().equals("")) {
					msg = message;

					toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					int textColor = context.getResources().getColor(R.color.text_color_black_white);
					int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
					View view = toast.getView();
					try {
						view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
						TextView textElem = view.findViewById(android.R.id.message);
						textElem.setTextColor(textColor);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

					} catch (NullPointerException ex) {
						ex.printStackTrace();
					}
					toast.show();
					// The long toast is cancelled after one second, so it shows for about a
					// second. This new Handler() needs a looper thread; elsewhere the
					// RuntimeException is caught and false returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}

					}, 1000);
				} else {
					Toast networkToast = Toast.makeText(context, R.string.checknetwork, Toast.LENGTH_LONG);
					int textColor = context.getResources().getColor(R.color.text_color_black_white);
					int backgroundColor = context.getResources().getColor(R.color.bg_color_white_darkGrey);
					try {
						View view = networkToast.getView();
						view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
						TextView text = view.findViewById(android.R.id.message);
						text.setTextColor(textColor);
						networkToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

					} catch (NullPointerException ex) {
						ex.printStackTrace();
					}
					networkToast.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							networkToast.cancel();
						}

					}, 1000);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when offline and on any exception, so an error during the check reads as
		// offline.
		return false;
	}

	public static String capitalizeFirst(String text) {
		if (text != null) {
			if (text.length() == 0) return text;
			// Only the first character is upper-cased, in the default locale, and the rest is
			// untouched: "hELLO" gives "HELLO".
			return text.substring(0, 1).toUpperCase() + text.substring(1);
		} else {
			return null;
		}
	}

	public static String getUserName(Activity activity) {
		// Falls back from display name to email to phone number, then to the guest label when isAnonymous()
		// holds. Null otherwise.
		String name = null;
		if (FirebaseAuth.getInstance() != null) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				if (!TextUtils.isEmpty(user.getDisplayName())) {
					name = user.getDisplayName();
				} else if (!TextUtils.isEmpty(user.getEmail())) {
					name = user.getEmail();
				} else if (!TextUtils.isEmpty(user.getPhoneNumber())) {
					name = user.getPhoneNumber();
				} else if (user.isAnonymous()) {
					// activity is used only to look up this string.
					name = activity.getResources().getString(R.string.sign_in_guest_text);
				}
			}
		}
		return name;

	}

	/**
	 * No fallback, unlike getUserName: null when signed out, and possibly null or empty for
	 * accounts without a display name.
	 */
	public static String getUserDisplayName() {
		String name = null;
		if (FirebaseAuth.getInstance() != null) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				name = user.getDisplayName();
			}
		}
		return name;
	}

	/**
	 * The signed-in user's uid, or null when nobody is signed in.
	 */
	public static String getUserId() {
		String uid = null;
		if (FirebaseAuth.getInstance() != null) {
			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
			if (user != null) {
				uid = user.getUid();
			}
		}
		return uid;
	}

	// Updates the user name and image in the entity user lists of the user's reviews
	public static void updateUserInfoInReviews(final String userName, final String userId,
			final MigrationListener listener, final int position) {
		// A null userId does nothing and reports nothing.
		if (userId == null) {
			return;
		}
		final String category;
		// Same order as migrateReviews, with people at position 4.
		switch (position) {
			case 0:
				category = "places";
				break;
			case 1:
				category = "movie";
				break;
			case 2:
				category = "flora";
				break;
			case 3:
				category = "animal";
				break;
			case 4:
				category = "people";
				break;
			case 5:
				category = "food";
				break;
			case 6:
				category = "language";
				break;
			case 7:
				category = "route";
				break;
			default:
				category = "";
				break;
		}
		try {
			final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
			// The user's own review list in this category shows which entities they reviewed.
			Query reviewQuery = firestore.collection("user_contribution").document(category)
					.collection("user_collection").document(userId).collection("review_collection");
			// The same name and current photo URL go to every entity the user reviewed.
			final Map<String, Object> userDetails = new HashMap<>();
			userDetails.put("user_name", userName);
			userDetails.put("user_image_url", getUserPhotoUrl());
			reviewQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						if (task.getResult().size() > 0) {
							for (QueryDocumentSnapshot elem : (Iterable<QueryDocumentSnapshot>) task.getResult()) {
								// Built from the stored table name and entity id; a missing field
								// becomes the text null.
								String entityId = elem.get("entity_tableName") + "_" + elem.get("entity_id");
								try {
									final DocumentReference userListRef = firestore.collection("user_contribution")
											.document(category).collection("entity_collection").document(entityId).collection("user_list").document(userId);
									// update fails, instead of creating the document, when the
									// user_list entry does not exist; that failure is only logged.
									userListRef.update(userDetails).addOnSuccessListener(new OnSuccessListener<Void>() {
										@Override
										public void onSuccess(Void avoid) {
											System.out.println("Doc updated: " + userListRef.getPath());
										}
									}).addOnFailureListener(new OnFailureListener() {
										@Override
										public void onFailure(Exception exception) {
											System.out.println("Doc update Failed: " + userListRef.getPath());
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Only the step at position 7 reports completion, when its own read
							// returns, which need not be after the earlier positions' reads or
							// updates.
							if (position != 7) {
								return;
							}
						} else {
							System.out.println("No data to update to new user");
							if (position != 7) {
								return;
							}
						}
						listener.onMigrationCompleted();
					} else {
						System.out.println("Get Data to update new user :: FAILED");
						// A failed read reports onMigrationFailed only at position 7; elsewhere it
						// is only logged.
						if (position == 7) {
							listener.onMigrationFailed(task.getException());
						}
					}
				}
			});
			// The next position is requested at once, without waiting for this read, so the
			// categories are queried side by side.
			if (position < 8) {
				updateUserInfoInReviews(userName, userId, listener, position + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fetches the user's reviews of each category from Firestore into the local database
	public static void syncUserReviewsWithFirestore(final ReviewSyncListener listener,
			final ArrayList reviewList, final int position) {
		// Fires once for each category visited.
		listener.onSyncStarted();

		final String userId = getUserId();
		// Not the order migrateReviews uses: here people is position 6 and route 7.
		ArrayList<String> categoryCollection = new ArrayList<>();
		categoryCollection.add("places");
		categoryCollection.add("food");
		categoryCollection.add("movie");
		categoryCollection.add("animal");
		categoryCollection.add("flora");
		categoryCollection.add("language");
		categoryCollection.add("people");
		categoryCollection.add("route");

		String category = categoryCollection.get(position);
		if (userId != null) {
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			db.collection("user_contribution").document(category).collection("user_collection").document(userId)
					.collection("review_collection").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(final Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : " + "task.isSuccessful() ");

						// Parsing and the local saves run on the review executor, so the walk below
						// moves on without waiting for them, and the cleanup runs after them.
						REVIEW_SYNC_EXECUTOR.execute(new Runnable() {
							@Override
							public void run() {
								// entity_id must be a Long; a document with a missing or
								// differently typed field throws and is skipped.
								for (QueryDocumentSnapshot elem : (Iterable<QueryDocumentSnapshot>) task.getResult()) {
									try {
										final Review reviewDTO = new Review();
										reviewDTO.setTermId(((Long) elem.getData().get("entity_id"))
												.intValue());
										reviewDTO.setRating(String.valueOf(elem.getData().get("entity_rating")));
										reviewDTO.setFeedback((String) elem.getData().get("entity_feedback"));
										reviewDTO.setTimestamp((String) elem.getData().get("entity_rate_timeStamp"));

										reviewDTO.setUserId(userId);
										// The name is the signed-in user's current display name,
										// not a field read from the review.
										reviewDTO.setUserName(getUserDisplayName());

										reviewDTO.setSyncStatus(1);

										ReviewDatabase reviewDatabase = new ReviewDatabase(true);
										reviewDatabase.saveReview(reviewDTO);
										// Filled on the executor thread and read by the cleanup.
										// Each category's saves are queued before the next fetch
										// starts, and the single thread runs the cleanup after all
										// of them, so the cleanup sees every added review.
										reviewList.add(reviewDTO);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else {
						System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : " + "task.isSuccessful() not ");
					}
					// The walk advances on any outcome. The cleanup runs only when the last
					// category's read succeeded; otherwise no local review is deleted and
					// onReviewsRefreshed is not posted.
					if (position < categoryCollection.size() - 1)
						syncUserReviewsWithFirestore(listener, reviewList, position + 1);
					else if (task.isSuccessful())
						syncReviewsAsync(reviewList, userId, listener);
				}

			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : " + "onFailListener() ");
					// The complete listener has moved on already; only the last category reports
					// onSyncFailed.
					if (position >= categoryCollection.size() - 1) {
						listener.onSyncFailed();
					}

				}
			});
		} else {
			// Without a signed-in user, onSyncFailed follows straight after onSyncStarted.
			listener.onSyncFailed();
		}
	}

	/**
	 * Queued on the same single thread as the review saves, so it runs after every save already
	 * queued.
	 */
	private static void syncReviewsAsync(final ArrayList firebaseReviews, final String userId, final ReviewSyncListener mListener) {
		REVIEW_SYNC_EXECUTOR.execute(() -> syncReviewsFromFirestore(userId, firebaseReviews, mListener));
	}

	// Drops local reviews of the user that are not in Firestore
	private static void syncReviewsFromFirestore(final String userId, ArrayList firebaseReviews, ReviewSyncListener listener) {
		ArrayList<Review> localReviews = null;
		try {
			localReviews = new ReviewDatabase(true, true).getUserReviews(userId);

			// Matched by term id only: local terms 3, 5 and 8 against server terms 3 and 8 delete
			// 5. The cost is local count times server count.
			for (Review localReview : localReviews) {
				boolean found = false;
				for (Review firebaseReview : (ArrayList<Review>) firebaseReviews) {
					if (localReview.getTermId() == firebaseReview.getTermId()) {
						found = true;
						break;
					}

				}
				// A failed delete is printed and the loop moves on to the next review.
				if (!found) {
					try {
						ReviewDatabase reviewDatabase = new ReviewDatabase(true);
						reviewDatabase.deleteReview(localReview.getTermId(), userId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// ReviewRefreshTask calls onReviewsRefreshed on the main thread 100 ms after the
			// deletes; it is skipped if loading or the loop threw.
			new Handler(Looper.getMainLooper()).postDelayed(new ReviewRefreshTask(listener), 100);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set on every path through this method, including after a caught exception.
		AppConstants.reviewsSynced = true;
		System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : reviewsSynced : " + AppConstants.reviewsSynced);
	}

	// Copies the reviews to the new user, then deletes the old user's copies
	private static void migrateReviewsPart(final int position, String category, final ArrayList<ContributionData> contributionList,
			FirebaseFirestore firestore,
			CollectionReference firestoreRev, CollectionReference
					oldUserCollectionReview, final String oldUserId, final String newUserId, final String oldName,
			final MigrationListener migrateListener) {
		final ArrayList<DocumentReference> oldReviews = new ArrayList();
		WriteBatch batch = firestore.batch();
		for (ContributionData s : contributionList) {

			// Ids use the stored table name and entity id, as in migrateFavouritesPart.
			String entityId = s.getEntityTableName() + "_" + s.getEntityId();

			Map reviewContributionNew = s.toReviewMap();
			batch.set(firestoreRev.document(entityId), reviewContributionNew);
			oldReviews.add(oldUserCollectionReview.document(entityId));
		}

		// The commit result is only logged; old reviews are deleted only after a successful
		// commit.
		batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user");
					for (DocumentReference ref : oldReviews) {
						ref.delete()
								.addOnSuccessListener(new OnSuccessListener<Void>() {
									@Override
									public void onSuccess(Void avoid) {
									}
								});
					}
				} else {
					System.out.println("Guest Migrate : migrateFireStoreUserCollectionReviewsPart : Data updated to new user :: FAILED");
				}
			}
		});

		// The entity user lists are moved right away, without waiting for the commit above; the
		// walk to the next category continues from uploadEntityUserLists.
		uploadEntityUserLists(position, category, oldUserId, newUserId, oldName, contributionList,
				migrateListener
		);
	}

	// Migrates the reviews of the old user id to the new user id
	public static void migrateReviews(final int position, final String oldUserId, final String newUserId,
			final String oldName, final MigrationListener migrateListener) {
		final String category;

		// Order: places, movie, flora, animal, people, food, language, route, with 7 as the last
		// step. Unlike migrateFavourites, position 4 is people.
		switch (position) {
			case 0:
				category = "places";
				break;
			case 1:
				category = "movie";
				break;
			case 2:
				category = "flora";
				break;
			case 3:
				category = "animal";
				break;
			case 4:
				category = "people";
				break;
			case 5:
				category = "food";
				break;
			case 6:
				category = "language";
				break;
			case 7:
				category = "route";
				break;
			default:
				category = "";
				break;
		}

		try {
			final FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
			CollectionReference userCollection = fireStore.collection("user_contribution").document(category)
					.collection("user_collection");
			final CollectionReference oldUserCollectionReview = userCollection.document(oldUserId)
					.collection("review_collection");
			final CollectionReference newUserCollectionReview = userCollection.document(newUserId)
					.collection("review_collection");

			// Filled from the old user's reviews, then merged with the new user's reviews before
			// writing.
			final ArrayList<ContributionData> contributionList = new ArrayList<ContributionData>();

			oldUserCollectionReview.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						if (task.getResult().size() > 0) {

							for (QueryDocumentSnapshot elem : (Iterable<QueryDocumentSnapshot>) task.getResult()) {
								ContributionData contribution;
								try {
									contribution = new ContributionData();

									// Missing fields get defaults: id 0, rating 0.0, empty
									// feedback and timestamp 0. Other missing fields become the
									// text "null".
									contribution.setEntityId(elem.get("entity_id") == null ? 0 : Integer.parseInt(elem.get("entity_id").toString()));
									contribution.setAppId(elem.get("app_id") + "");
									contribution.setAppName(elem.get("app_name") + "");

									contribution.setRateTimestamp(String.valueOf(elem.get("entity_rate_timeStamp") == null ? 0 :
											elem.get("entity_rate_timeStamp")));
									contribution.setUserId(newUserId);
									contribution.setUserImageUrl(getUserPhotoUrl());
									contribution.setUserName(oldName);
									contribution.setRating(elem.get("entity_rating") == null ? 0.0 : Float.parseFloat(elem.get("entity_rating").toString()));
									contribution.setFeedback(elem.get("entity_feedback") != null ? elem.get("entity_feedback") + "" : "");
									contribution.setEntityImage(elem.get("entity_image") + "");
									contribution.setEntityName(elem.get("entity_name") + "");
									contribution.setEntityTableName(elem.get("entity_tableName") + "");
									// Requires a signed-in user; the guest flag follows the
									// current account.
									contribution.setGuestUser(FirebaseAuth.getInstance().getCurrentUser().isAnonymous() ? 1 : 0);

									try {
										// user_image_url is a list reduced to one URL by
										// ImageUrlHelper.fromList. A value that is not a list hits
										// the ClassCastException handler and keeps the current
										// user's photo.
										if (elem.get("user_image_url") != null) {
											String mImageUrl = ImageUrlHelper.fromList(
													(java.util.ArrayList) elem.get("user_image_url"), true
											);
											contribution.setUserImageUrl(mImageUrl);
										}
									} catch (ClassCastException cast) {
										cast.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
									contributionList.add(contribution);

									// A local Review row, already owned by newUserId with sync
									// status 1, is saved for each old review before anything is
									// written to Firestore.
									Review reviewDTO = new Review();

									reviewDTO.setTermId(elem.get("entity_id") == null ? 0 : Integer.parseInt(elem.get("entity_id").toString()));
									reviewDTO.setRating(String.valueOf(elem.get("entity_rating") != null ? Float.parseFloat(elem.get("entity_rating").toString()) : 0.0F));
									reviewDTO.setFeedback(
											(String) elem.get("entity_feedback") == null ? "" : elem.get("entity_feedback") + ""
									);
									reviewDTO.setTimestamp(String.valueOf(elem.get("entity_rate_timeStamp") == null ? 0 : elem.get("entity_rate_timeStamp")));

									reviewDTO.setUserId(newUserId);
									reviewDTO.setUserName(oldName);

									reviewDTO.setSyncStatus(1);

									ReviewDatabase reviewDatabase = new ReviewDatabase(true);
									reviewDatabase.saveReview(reviewDTO);

								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}

							// Reads the new user's existing reviews in this category, so each old
							// review can merge with the one for the same entity.
							newUserCollectionReview.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
								@Override
								public void onComplete(Task<QuerySnapshot> task) {
									if (task.isSuccessful() && task.getResult().size() > 0) {

										for (QueryDocumentSnapshot elem : (Iterable<QueryDocumentSnapshot>) task.getResult()) {
											try {
												int entityIdNew = elem.get("entity_id") == null ? 0 : Integer.parseInt(elem.get("entity_id").toString());
												for (int i = 0; i < contributionList.size(); i++) {
													// Matched by entity id only, first match wins.
													// New-user reviews with no old counterpart are left
													// out of the list and not rewritten.
													if (entityIdNew == contributionList.get(i).getEntityId()) {
														ContributionData newContribution = new ContributionData();
														newContribution.setEntityId(entityIdNew);
														newContribution.setUserName(oldName);
														newContribution.setRating(elem.get("entity_rating") != null ? Float.parseFloat(elem.get("entity_rating").toString()) : 0.0);
														newContribution.setFeedback(elem.get("entity_feedback") == null ? "" : elem.get("entity_feedback") + "");

														try {
															if (elem.get("user_image_url") != null) {
																String mImageUrl = ImageUrlHelper.fromList(
																		(java.util.ArrayList) elem.get("user_image_url"),
																		true
																);
																if (mImageUrl != null && !mImageUrl.trim().equalsIgnoreCase(""))
																	newContribution.setUserImageUrl(mImageUrl);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}

														String photoUrl = null;
														if (isNotEmptyString(newContribution.getUserImageUrl()))
															photoUrl = newContribution.getUserImageUrl();

														System.out.println("Photo url :>" + photoUrl);
														if (isNotEmptyString(contributionList.get(i).getUserImageUrl())) {
															if (isNotEmptyString(photoUrl)) {
																// Both photo URLs are kept, the new user's first,
																// joined by #@@#: new a and old b give a#@@#b. When
																// only one is present, that one is used.
																photoUrl += "#@@#" + contributionList.get(i).getUserImageUrl();
															} else
																photoUrl = contributionList.get(i).getUserImageUrl();
														}

														System.out.println("Photo url with old :>" + photoUrl);
														if (isNotEmptyString(photoUrl))
															contributionList.get(i).setUserImageUrl(photoUrl);
														// The migrated review keeps its own rating and
														// feedback; the new user's value fills in only where
														// the migrated one is zero or empty.
														if (contributionList.get(i).getRating() <= 0 && newContribution.getRating() > 0)
															contributionList.get(i).setRating(newContribution.getRating());
														if ((contributionList.get(i).getFeedback() == null ||
																contributionList.get(i).getFeedback().equalsIgnoreCase(""))
																&& newContribution.getFeedback() != null
																&& !newContribution.getFeedback().equalsIgnoreCase(""))
															contributionList.get(i).setFeedback(newContribution.getFeedback());
														contributionList.get(i).setUserName(oldName);
														break;
													}
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}

										}
										System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : for Review : DTO size : New Collection : " + contributionList.size());
									}
									// The merged reviews are written once the merge is done.
									migrateReviewsPart(position, category, contributionList, fireStore,
											newUserCollectionReview, oldUserCollectionReview,
											oldUserId, newUserId, oldName, migrateListener
									);
								}
							});

						} else {
							System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : No data to update to new user");
							// No old reviews: next category, or completion at 7. This path skips
							// uploadEntityUserLists for the category.
							if (position == 7)
								migrateListener.onMigrationCompleted();
							else
								migrateReviews(position + 1, oldUserId, newUserId, oldName, migrateListener);

						}
					} else {
						System.out.println("Guest Migrate : migrateFirestoreUserCollectionReviews : Get Data to update new user :: FAILED");
						// A failed read is skipped like an empty one, and the migration still
						// completes at position 7.
						if (position == 7)
							migrateListener.onMigrationCompleted();
						else
							migrateReviews(position + 1, oldUserId, newUserId, oldName, migrateListener);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// The screens call the four hooks below from onStart (onContextDetached) and onStop (the
	// others): a screen's analytics session starts, its page stops being shown, the session ends.
	public void onContextAttached(Context context) {
		// Sent as screen_session_end, since logEvent turns spaces into underscores.
		logEvent("screen session end");
	}

	public void onDataChanged(String message) {
		// The message plus " stop": "Home" becomes the event Home_stop.
		logEvent(message + " stop");
	}

	public void onDataCleared(String message) {
		// Logs the same event as onDataChanged.
		logEvent(message + " stop");
	}

	public void onContextDetached(Context context) {
		// Sent as screen_session_start.
		logEvent("screen session start");
	}


	/**
	 * A select_content event with the place id as both item id and item name, and the category as
	 * content type.
	 */
	public void logSelectContent(String category, String placeId) {

		try {
			Bundle bundle = new Bundle();
			bundle.putString("content_type", category);
			bundle.putString("item_id", placeId);
			bundle.putString("item_name", placeId);
			// analytics is null until getInstance has run; the NullPointerException is then caught
			// and nothing is logged.
			analytics.logEvent("select_content", bundle);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	public void logEvent(String message) {

		try {
			Bundle bundle = new Bundle();
			// Only spaces are replaced. Event names must be letters, digits and underscores, start
			// with a letter and stay within 40 characters, or the analytics SDK rejects them; the
			// empty bundle sends no parameters.
			analytics.logEvent(message.replaceAll(" ", "_"), bundle);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * Same select_content event as logSelectContent, with the message as item id and item name.
	 */
	public void logSelectItem(String category, String message) {

		try {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", message);
			bundle.putString("item_name", message);
			bundle.putString("content_type", category);
			analytics.logEvent("select_content", bundle);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

}
