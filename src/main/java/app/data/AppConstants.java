/*
 * Holds process-wide static values that screens and helpers read and write directly, with no
 * synchronisation. The non-final fields start over at their initial values each time the process
 * starts.
 */
package app.data;

/**
 * The app's static paths and flags.
 */
public final class AppConstants {

    /**
     * Private, so the class is never instantiated.
     */
    private AppConstants() {
    }

    /** The table of the places in a places app (AppConfig.isAlternateMode). */
    public static final String ALTERNATE_TABLE = "places";

    /** The folder that downloaded images are saved under, before R.string.imageSaveLocationPart. */
    public static String imageBaseUrl = "";

    /** Where downloads are stored, and the app's own files; set by FirebaseSyncHelper.initStoragePaths. */
    public static String EXTERNAL_FILES_PATH;
    /**
     * Null until assigned, like EXTERNAL_FILES_PATH.
     */
    public static String INTERNAL_FILES_PATH;

    /** 0 when no storage is available. */
    public static int SDCARD_STATUS = 1;

    /** Set once the user's reviews are synced from Firestore in this run. */
    public static boolean reviewsSynced;

    /** Storage permissions are asked for at most once a run. */
    public static boolean askStoragePermission = true;
}
