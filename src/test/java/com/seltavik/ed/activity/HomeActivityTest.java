/*
 * Covers the home screen's category cards, its share and theme sheets, and the premium screen's
 * buy path under Robolectric. Sheets are opened through their menu items and found by fragment
 * tag. The helpers idle the main looper so fragment transactions and posted work finish before
 * views are read. The theme test keeps one ActivityController and fetches the current activity
 * again after each switch.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.data.ReviewDatabase;
import com.seltavik.ed.historic.landmarks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testutil.Network;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Clicks the menu item, lets the fragment transaction commit, then returns the dialog fragment
     * under tag, or null if there is none.
     */
    private DialogFragment openSheet(HomeActivity home, int action, String tag) {
        shadowOf(home).clickMenuItem(action);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Dismisses every attached dialog fragment, allowing state loss, so the next openSheet starts
     * with no sheet on screen.
     */
    private void dismissSheets(HomeActivity home) {
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheFlyerAndACardPerCategory() {
        // Two categories are inserted, so the list should hold two cards, with temples at position
        // 1.
        new ReviewDatabase().getWritableDatabase().execSQL("INSERT INTO categories (id, name, image) VALUES"
                + " (1, 'forts', 'fort'), (2, 'temples', 'temple')");

        HomeActivity home = openHome();

        assertNotNull(home.findViewById(R.id.flyer_orientation).getBackground());
        RecyclerView cards = home.findViewById(R.id.category_list);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Measure and layout make the RecyclerView create its child rows before one is read.
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        // The stored name temples is expected to show capitalised.
        assertEquals("Temples", ((TextView) cards.getChildAt(1).findViewById(R.id.entity_name)).getText().toString().trim());
    }

    @Test
    public void shareSheetOpensACustomTabOnlineAndToastsOffline() {
        HomeActivity home = openHome();
        Network.online(home);
        DialogFragment sheet = openSheet(home, R.id.action_share, "share");

        sheet.getDialog().findViewById(R.id.instaBtn).performClick();
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.instagram.com/examplestudio", tab.getDataString());

        // Offline, the second share button starts nothing and only the checknetwork toast appears.
        Network.offline(home);
        sheet.getDialog().findViewById(R.id.fbBtn).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.checknetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeSheetSwitchesToDarkAndBackAndKeepsTheChoice() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        DialogFragment sheet = openSheet(controller.get(), R.id.action_theme, "theme");
        sheet.getDialog().findViewById(R.id.theme_dark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get() is read again after the switch because a night-mode change can recreate
        // the activity.
        HomeActivity home = controller.get();
        SharedPreferences prefs = home.getSharedPreferences("myPref", 0);
        // The choice is kept under the SYSTEMDEFAULT key as DARKMODE, and the activity's local
        // night mode becomes MODE_NIGHT_YES.
        assertEquals("DARKMODE", prefs.getString("SYSTEMDEFAULT", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, home.getDelegate().getLocalNightMode());
        dismissSheets(home);

        sheet = openSheet(home, R.id.action_theme, "theme");
        // Reopening the sheet must show the stored choice as checked.
        assertTrue(((RadioButton) sheet.getDialog().findViewById(R.id.theme_dark)).isChecked());
        sheet.getDialog().findViewById(R.id.theme_lite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home = controller.get();
        dismissSheets(home);

        sheet = openSheet(home, R.id.action_theme, "theme");
        assertTrue(((RadioButton) sheet.getDialog().findViewById(R.id.theme_lite)).isChecked());
        assertEquals("LIGHTMODE", prefs.getString("SYSTEMDEFAULT", ""));
        // The getBoolean default is true, so this passes only if is_dark_mode_enabled was written
        // as false.
        assertFalse(prefs.getBoolean("is_dark_mode_enabled", true));
    }

    @Test
    public void aPurchaseAttemptLeavesEveryPremiumFlagUnset() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();

        // The buy tap is expected to end with the premium_not_completed toast and with no
        // preference key starting with is_premium.
        premium.findViewById(R.id.premium_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(premium.getString(R.string.premium_not_completed), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = premium.getSharedPreferences("myPref", 0);
        for (String key : prefs.getAll().keySet()) {
            assertFalse(key, key.startsWith("is_premium"));
        }
    }
}
