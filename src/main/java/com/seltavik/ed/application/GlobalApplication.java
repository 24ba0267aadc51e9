package com.seltavik.ed.application;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The application: the one place the app's singletons reach the application context from.
 */
public class GlobalApplication extends Application {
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
    }
}
