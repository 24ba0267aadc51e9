package com.seltavik.ed.application;

import android.app.Application;

/**
 * The application: the one place the app's singletons reach the application context from.
 */
public class GlobalApplication extends Application {
    private static GlobalApplication instance;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
