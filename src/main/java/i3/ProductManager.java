/*
 * Reads which content product to download from the private "myPref" settings file, falling back to
 * "landmarks" when none is stored.
 */
package i3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The content product the app downloads, kept in the app's settings ("product_id").
 */
public class ProductManager {
    private final SharedPreferences prefs;

    private ProductManager(Context context) {
        // The application context keeps the manager from holding on to the caller's Activity.
        prefs = context.getApplicationContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    public static ProductManager getInstance(Context context) {
        // Builds a new manager on every call; all instances read the same preferences file.
        return new ProductManager(context);
    }

    public String getProductId() {
        return prefs.getString("product_id", "landmarks");
    }
}
