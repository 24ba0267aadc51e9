/*
 * Holds the build flags as public static fields that other code reads directly. They are not
 * final, so a value can change at run time, and the private constructor keeps the class from being
 * instantiated.
 */
package config;

/**
 * The app's build flags, with this app's values: historic landmarks, a places app.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Every term is a place, kept in one table (AppConstants.ALTERNATE_TABLE) and filed under "places". */
    public static boolean isAlternateMode = true;

    /** Search lists all terms at once and opens each on the map. */
    public static boolean isEntityBaseApp = true;

    /** Category cards use the sub-category layouts. */
    public static boolean useSubcatLayout = false;

    /** The flyer is a city's rather than a country's. */
    public static boolean isCity = false;

    /** The animal and flora tables are titled "Fauna" and "Flora". */
    public static boolean isFaunaFloraApp = false;
}
