/*
 * Gives the fixed name of the preferences file, as a static helper that cannot be instantiated.
 */
package app.data2;

import android.content.Context;

/**
 * The app's settings store.
 */
public final class SettingsStore {
    static final String NAME = "myPref";

    private SettingsStore() {
    }

    /** The name of the settings store, the preferences file every screen opens. */
    public static String getName(Context context) {
        // The context is unused, so every caller gets the same name.
        return NAME;
    }
}
