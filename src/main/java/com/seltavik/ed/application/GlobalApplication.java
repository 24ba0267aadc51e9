/*
 * Keeps a static reference to itself, set in onCreate. At start-up it initialises Firebase and the
 * storage paths, then points AppConstants.imageBaseUrl at the external files path.
 */
package com.seltavik.ed.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;

/**
 * The application: the one place the app's singletons reach the application context from.
 */
public class GlobalApplication extends Application {
    /**
     * getInstance returns null until onCreate has run.
     */
    private static GlobalApplication instance;

    /** True while the favourites are being synced from Firestore. */
    public static boolean isFavouriteSyncRunning;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        FirebaseSyncHelper.initStoragePaths(this);
        // Downloaded images are saved under the app's external files dir.
        AppConstants.imageBaseUrl = AppConstants.EXTERNAL_FILES_PATH;
    }

    /** Keeps the light or dark choice (is_dark_mode_enabled); each screen applies it as it opens. */
    public void setDarkMode(boolean dark) {
        // Writes to the same "myPref" file that the screens and the download receiver read;
        // apply() saves it in the background.
        getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_dark_mode_enabled", dark).apply();
    }
}
