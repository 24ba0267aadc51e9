/*
 * Gives every screen a shared base. onCreate opens the preferences, applies the saved night mode
 * before the superclass creates the screen, and reads the current user. Sign-in runs through
 * showLoginPrompt or startSignIn, and both end in onLoginCompleted, which refreshes firebaseUser
 * and the login preference. Image helpers decode local files and crop bitmaps to circles, and
 * ResizeAnimation grows or shrinks a view. The interstitial ad is loaded once and then handed out
 * by showInterstitialAd, which clears it, so each load is shown at most once.
 */
package com.seltavik.ed.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.seltavik.ed.historic.landmarks.R;

import java.io.File;
import java.util.Arrays;

import app.data.FirebaseSyncHelper;
import listener.InterstitialCallback;
import model.Fact;

/**
 * What the app's screens share: the preferences, the signed-in user, the toolbar, local images,
 * the theme, sign-in results and the interstitial ad.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The two request codes must stay distinct, since onActivityResult tells the feedback and
     * login results apart only by them.
     */
    protected static final int FEEDBACK_ACTIVITY_REQUEST_CODE = 720;
    protected static final int FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE = 990;
    /** A fact GIF shows on every (factInterval + 1)th opening of a screen with the fact overlay. */
    public static int factInterval = 3;
    /** The screen last created. */
    public static Context activityContext;

    /**
     * Both are null until onCreate runs. prefsEditor is a single editor kept for the screen's
     * life, and values put on it are written only when apply or commit is called.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public FirebaseAuth firebaseAuth;
    /**
     * A snapshot taken in onCreate, null when no one is signed in, and refreshed only by
     * onLoginCompleted.
     */
    public FirebaseUser firebaseUser;
    /** Feedback opens once the user has signed in. */
    public boolean pendingFeedback;
    /** Screens say with these that they show no navigation drawer or banner ad; this base shows neither. */
    public boolean drawerEnabled = true, adsEnabled = true;
    /** True while a screen loads its content. */
    public boolean isLoading;
    /** The languages screen's state: a category's words (or the favourites), offline, its extras, a reward earned. */
    public boolean isCategoryMode, isOffline, isRewardEarned;
    public Bundle extrasBundle;
    /** Screens turn these off to say they log nothing for debugging. */
    public boolean isDebugMode, isLogMode;
    /** Whether the screen is the home screen, leaves the app on back, or reloads on resume. */
    public boolean isHomeScreen, exitOnBackEnabled, refreshOnResume;
    /** Where a review sync starts. */
    public final SyncSource syncSource = new SyncSource();

    /** A review sync walks the categories from its target, the first one. */
    public static class SyncSource {
        /**
         * Always 0, so every sync starts at the first category.
         */
        public int getSyncTarget() {
            return 0;
        }
    }
    /** Set by a screen while it has not yet restored its page and view. */
    public boolean pageStateFlag, viewStateFlag;

    /** The fact GIF overlay of screens that show one, and its image. */
    public RelativeLayout factLayout;
    public ImageView factImage;

    /**
     * Holds at most one ad. loadInterstitialAd sets it when loading finishes, and
     * showInterstitialAd clears it.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences must be open before applyTheme reads them. The name is the same literal
        // as SettingsStore.NAME, so changing one alone would split the two.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Setting night mode before super.onCreate lets it take effect as the screen is created.
        applyTheme(prefs);
        super.onCreate(savedInstanceState);
        // Static and overwritten by each new screen, so it points at the latest one created, even
        // after that screen is gone.
        activityContext = this;
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
    }

    /** Sets up what the screens share once their layout is set. */
    public void setupViews() {
    }

    /** Records that the fact of the overlay was opened; screens with the overlay keep the record. */
    void recordFactUsage(Fact fact) {
    }

    /** Makes the toolbar the screen's action bar, with an up arrow when showBack is set. */
    public void setupToolbar(boolean showBack, Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, for example when toolbar is null and the theme
        // gives no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            // Without an action bar, the title goes to the activity itself.
            setTitle(title);
        }
    }

    /** The user id of the signed-in user, or null. */
    public String getFirebaseUserId() {
        // Read through FirebaseSyncHelper, not from the firebaseUser field, so this screen's
        // snapshot is not consulted.
        return FirebaseSyncHelper.getUserId();
    }

    /**
     * Loads the image saved at the path into the view; a missing or unreadable file leaves the
     * view as it is. centerCrop fills the view, cropping the image.
     */
    public void loadImage(Context context, ImageView imageView, String imageName, String path, boolean centerCrop) {
        // The isFile check skips null, missing and directory paths before any decoding. context
        // and imageName are not used.
        if (path == null || !new File(path).isFile()) {
            return;
        }
        // decodeFile returns null for a file it cannot decode, and the view is then left
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The bitmap cut to a circle, as wide as its shorter side. */
    public Bitmap circleCrop(Bitmap bitmap) {
        // Example: a 300x200 bitmap gives size 200 and a 200x200 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque disk is the mask. SRC_IN then keeps the bitmap's pixels only where the disk
        // was drawn, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets center the bitmap. For 300x200, left is (200 - 300) / 2 = -50 and top
        // is 0, so 50 px are cut from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * Shows this screen in the theme chosen in the preferences ("SYSTEMDEFAULT": SYSTEMDEFAULT,
     * LIGHTMODE or DARKMODE).
     */
    public void applyTheme(SharedPreferences preferences) {
        // The key and the default share the text SYSTEMDEFAULT. A missing key, or any value other
        // than the two below, keeps the screen following the system.
        String theme = preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT");
        int mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        // equalsIgnoreCase also matches values such as "darkmode".
        if (theme.equalsIgnoreCase("DARKMODE")) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (theme.equalsIgnoreCase("LIGHTMODE")) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        }
        // Local night mode changes only this screen's delegate, not the whole app.
        getDelegate().setLocalNightMode(mode);
    }

    /**
     * After a sign-in (or a guest login): the user is kept and the preference is_firebase_login
     * set; with notify, the user is told who is signed in.
     */
    public void onLoginCompleted(boolean signedIn, boolean notify) {
        // Re-read from FirebaseAuth, because the sign-in has just changed the current user.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Records true only when signedIn is set and a user exists. apply writes asynchronously.
        prefs.edit().putBoolean("is_firebase_login", signedIn && firebaseUser != null).apply();
        String name = FirebaseSyncHelper.getUserName(this);
        // With no user or no name, the toast is skipped even when notify is set.
        if (notify && firebaseUser != null && name != null) {
            Toast.makeText(this, getString(R.string.signed_in_as, name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers a signed-out user to sign in (the sign-in screen, request 711), to go on as a guest
     * (then intent, if any, opens) or to do it later. Without showDialog the sign-in screen opens
     * at once.
     */
    public void showLoginPrompt(Intent intent, boolean showDialog, String loginAlert, String laterText,
            boolean doContinue, boolean continueBtn) {
        // Anyone already signed in, including as a guest, is offered nothing.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            return;
        }
        if (!showDialog) {
            startSignIn();
            return;
        }
        Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.MyCustomDialogThemeWithParentWidth));
        dialog.setContentView(R.layout.dialog_firebase_login);
        ((TextView) dialog.findViewById(R.id.login_title)).setText(R.string.user_login_text);
        ((TextView) dialog.findViewById(R.id.login_msg)).setText(
                loginAlert == null ? getString(R.string.edubank_login_advantage_alert) : loginAlert);
        ((TextView) dialog.findViewById(R.id.login_email)).setText(R.string.sign_in);
        ((TextView) dialog.findViewById(R.id.login_guest)).setText(R.string.sign_in_guest_login_text);
        ((TextView) dialog.findViewById(R.id.login_later)).setText(laterText == null ? getString(R.string.later) : laterText);
        dialog.findViewById(R.id.ll_login_email).setOnClickListener(view -> {
            dialog.dismiss();
            startSignIn();
        });
        dialog.findViewById(R.id.ll_login_guest).setOnClickListener(view -> {
            dialog.dismiss();
            // The guest sign-in starts only when FirebaseSyncHelper reports that the device is
            // online.
            if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
                // The listener is bound to this activity, so it is dropped if the activity stops
                // before the task completes.
                FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
                    // A failed guest sign-in does nothing more, because the dialog is already
                    // gone.
                    if (task.isSuccessful()) {
                        // The toast is asked for only when no intent opens next.
                        onLoginCompleted(true, intent == null);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        dialog.findViewById(R.id.ll_later).setOnClickListener(view -> {
            // Clearing pendingFeedback keeps feedback from opening after a later sign-in.
            pendingFeedback = false;
            dialog.dismiss();
        });
        // Back and outside taps cannot close the dialog, so the user must pick one of the three
        // choices.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startSignIn() {
        if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
            // Only email sign-in is offered. The request code 711 is the one onActivityResult
            // checks.
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build()))
                    .setTosAndPrivacyPolicyUrls("http://www.appmaker.example/terms.php",
                            "http://www.appmaker.example/privacy.php")
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.AppTheme)
                    .build(), 711);
        }
    }

    /**
     * A sign-in from the prompt (request 711) that succeeded is kept, and marked in
     * is_facebook_login for the screen that asked, which reads it after this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call passes results on to fragments that started their own requests.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in leaves the user and both preferences untouched.
        if (requestCode == 711 && resultCode == RESULT_OK) {
            onLoginCompleted(true, true);
            // This goes through the shared prefsEditor, so apply also writes anything put on it
            // earlier and not yet applied.
            prefsEditor.putBoolean("is_facebook_login", firebaseUser != null).apply();
        }
    }

    /** Resizes a view from one width and height to another. */
    public static class ResizeAnimation extends Animation {
        private final View view;
        private final int fromWidth, fromHeight, toWidth, toHeight;

        public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
            this.view = view;
            this.fromWidth = fromWidth;
            this.fromHeight = fromHeight;
            this.toWidth = toWidth;
            this.toHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A linear blend: from 100 to 300 at time 0.5 gives 100 + 200 * 0.5 = 200. The cast
            // truncates fractions.
            view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
            view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
            // Without requestLayout, the changed layout params would not be measured again.
            view.requestLayout();
        }
    }

    /** Loads the interstitial ad that showInterstitialAd shows. */
    public void loadInterstitialAd() {
        // The lambda stores the ad only once loading finishes, so a show called before then finds
        // null.
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                loaded -> interstitialAd = loaded);
    }

    /** Shows the loaded interstitial ad; the callback hears when it closes, or at once without one. */
    public void showInterstitialAd(InterstitialCallback callback) {
        if (interstitialAd == null) {
            // Called at once with false, so callers go on even when no ad is ready.
            callback.onClosed(false);
            return;
        }
        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so a second call cannot show the same ad again. Another
        // loadInterstitialAd is needed.
        interstitialAd = null;
        // The callback gets true only after the shown ad closes.
        ad.show(this, () -> callback.onClosed(true));
    }
}
