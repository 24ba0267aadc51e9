/*
 * Seeds three category rows and one category image, starts HomeActivity visible, and idles the
 * main looper so that posted work runs. It then walks the decor view to print the visible,
 * non-empty texts and draws the whole decor view into a PNG. NATIVE graphics mode makes draw give
 * real pixels, and the qualifiers fix the screen at 411 by 891 dp, which sets the screenshot's
 * size.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.data.AppConstants;
import app.data.ReviewDatabase;
import com.seltavik.ed.activity.HomeActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: opens the launcher under Robolectric, prints the texts it shows and
 * writes a screenshot to target/home.png. Not part of the test suite (run it with -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {

    @Test
    public void openHome() throws Exception {
        // The run's own rows: the app ships an empty database.
        new ReviewDatabase().getWritableDatabase().execSQL("INSERT INTO categories (id, name, image) VALUES"
                + " (1, 'forts', 'fort'), (2, 'temples', 'temple'), (3, 'palaces', 'palace')");
        // A downloaded category image, where the cards read it: the forts card shows it.
        File image = new File(AppConstants.imageBaseUrl + "category/fort");
        // The category folder is created first, because FileOutputStream throws
        // FileNotFoundException when the parent directory is missing.
        image.getParentFile().mkdirs();
        // A 120 by 80 solid colour bitmap, saved as a PNG under a file name with no extension.
        Bitmap fort = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        fort.eraseColor(Color.rgb(178, 34, 34));
        try (FileOutputStream out = new FileOutputStream(image)) {
            fort.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = home.getWindow().getDecorView();
        System.out.println("Home screen of " + home.getPackageName() + ":");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void printTexts(View view) {
        // The walk is depth-first in child order. Because this check comes first, a view that is
        // not VISIBLE hides its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
