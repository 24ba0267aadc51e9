/*
 * Called at the start of a test's setup, as insertRows does, before any activity is built.
 */
package testutil;

import androidx.core.content.FileProvider;
import com.squareup.picasso.PicassoProvider;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Creates the content providers of the manifest that Robolectric leaves uncreated (Picasso's), and
 * empties FileProvider's cache of roots, which would otherwise keep an earlier test's files dir.
 */
public final class Providers {
    private Providers() {
    }

    public static void install() {
        // setupContentProvider creates the provider and calls its onCreate; sCache is looked up by
        // field name, so a rename in the library breaks this.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
