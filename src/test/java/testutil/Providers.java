package testutil;

import com.squareup.picasso.PicassoProvider;
import org.robolectric.Robolectric;

/** Creates the content providers of the manifest that Robolectric leaves uncreated (Picasso's). */
public final class Providers {
    private Providers() {
    }

    public static void install() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
