/*
 * Exercises the recipe detail screen and its ingredient and preparation pages under Robolectric,
 * with recipe 5, two ingredients and one nutrient inserted into AppDatabase before every test.
 * Setup calls Providers.install, clears Firestore persistence and marks the app online, so the
 * favourite and sign-in flows reach the Firestore documents that the tests poll. Asynchronous
 * results are awaited with Wait.until rather than by idling the looper alone.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.nio.file.Paths;
import app.data.AppDatabase;
import app.data.ReviewDatabase;
import app.ui.fragments.IngredientsFragment;
import app.ui.fragments.PreparationFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ed.historic.landmarks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import reviewsserver.ReviewsServer;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {

    @Before
    public void insertRecipe() {
        Providers.install();
        FirebaseFirestore.getInstance().clearPersistence();
        Network.online(RuntimeEnvironment.getApplication());
        // Recipe 5 holds serving 4, taste Spicy, cooking type Boiled, time 40 min and method "Boil
        // the lentils", which the page assertions read back.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO recipes VALUES (5, 1, 'dal', 'dal.jpg', '4.5', 12, 'Lentils', 'Slow cooked', 4,"
                + " 'Spicy', 'Boiled', '40 min', 'Boil the lentils')");
        // Lentils has quantity 200 with unit g and two tips joined by ~~. Salt has quantity 0,
        // unit "as required" and NULL tips, which covers the no-tips path.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO ingredients VALUES (1, 5, 0, 'lentils', 'lentils.jpg', 200, 'g', 'Wash well~~Soak'),"
                + " (2, 5, 0, 'salt', 'salt.jpg', 0, 'as required', NULL)");
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO nutrients VALUES (1, 'Protein', 25, 'g')");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Opens the screen for recipe 5 from the recipes table. It marks the created screen online and
     * idles the looper so that pages and network-dependent views settle before assertions.
     */
    private FoodDetailViewActivity openFood() {
        Intent intent = new Intent().putExtra("term_id", 5).putExtra("term_name", "dal")
                .putExtra("table_name", "recipes").putExtra("selected_subcat", "lentil dishes");
        FoodDetailViewActivity screen = Robolectric.buildActivity(FoodDetailViewActivity.class, intent).setup().get();
        Network.online(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Returns the first attached fragment of the given type and fails the test if none is
     * attached.
     */
    private <T extends Fragment> T page(FoodDetailViewActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void thePageShowsTheRecipeDetailsAndFavouriteState() {
        // Recipe 5 is saved as a favourite beforehand, so the favourite button should show the
        // edubank_red drawable.
        new ReviewDatabase(true).saveFavourite(5, "dal", "dal.jpg", "recipes", null, "food_view", 0);
        FoodDetailViewActivity screen = openFood();

        assertEquals("4", ((TextView) screen.findViewById(R.id.tv_serving)).getText().toString());
        assertEquals("Taste: Spicy", ((TextView) screen.findViewById(R.id.tv_taste)).getText().toString());
        assertEquals("Cooking type: Boiled", ((TextView) screen.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("40 min", ((TextView) screen.findViewById(R.id.tv_cookinTime)).getText().toString());
        assertEquals(R.drawable.edubank_red, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.iv_fav_btn))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theIngredientsPageListsTipsAndNutrients() {
        FoodDetailViewActivity screen = openFood();
        ListView list = page(screen, IngredientsFragment.class).getView().findViewById(R.id.list_ingredients);
        // Rows are built straight from the adapter without any layout: position 0 is lentils and
        // position 1 is salt.
        View lentils = list.getAdapter().getView(0, null, list);
        View salt = list.getAdapter().getView(1, null, list);
        assertEquals("Qty:  200", ((TextView) lentils.findViewById(R.id.tv_ingredient_quant)).getText().toString());
        assertEquals("Unit:  g", ((TextView) lentils.findViewById(R.id.tv_ingredient_unit)).getText().toString());
        // A quantity of 0 with a text unit shows that text on the quantity line instead of a
        // number.
        assertEquals("Qty:  as required", ((TextView) salt.findViewById(R.id.tv_ingredient_quant)).getText().toString());

        lentils.findViewById(R.id.tips_image).performClick();
        AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The ~~ separator in the stored tips becomes a blank line followed by an asterisk before
        // the next tip.
        assertEquals("Wash well\n\n*Soak", shadowOf(tips).getMessage().toString());
        salt.findViewById(R.id.tips_image).performClick();
        assertEquals("No Tips Found", ShadowToast.getTextOfLatestToast());

        // The nutrients tap passes the row position and the quantity in grams, which is 200f for
        // 200 g.
        lentils.findViewById(R.id.nutri_image).performClick();
        Intent nutrients = shadowOf(screen).getNextStartedActivity();
        assertEquals(NutrientValues.class.getName(), nutrients.getComponent().getClassName());
        assertEquals(0, nutrients.getIntExtra("selected_ingredient_pos", -1));
        assertEquals(200f, nutrients.getFloatExtra("GramEquavalentQuantity", 0f), 0f);
    }

    @Test
    public void thePreparationPageShowsTheMethodAndAFactThatRecordsItsUse() {
        ReviewDatabase database = new ReviewDatabase(true);
        database.getWritableDatabase().execSQL("INSERT INTO facts VALUES (1, 'Quiz', 'https://quiz.example/fact', 'a.gif')");
        // With the counter already at factInterval, the very first opening shows the fact.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putInt("sp_app_fact_counter", BaseActivity.factInterval).apply();
        FoodDetailViewActivity screen = openFood();
        View preparation = page(screen, PreparationFragment.class).getView();
        assertEquals("Boil the lentils", ((TextView) preparation.findViewById(R.id.tv_method)).getText().toString());

        View fact = preparation.findViewById(R.id.fact_layout);
        // The fact's click listener appears only once the fact has loaded, so the test waits for
        // it before tapping.
        Wait.until(fact::hasOnClickListeners);
        fact.performClick();

        assertEquals("https://quiz.example/fact", shadowOf(screen).getNextStartedActivity().getDataString());
        // The tap should record the fact as used, which empties the unused list once that write
        // lands.
        Wait.until(() -> database.getUnusedFacts().isEmpty());
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheRecipe() {
        // The user signs in before the screen opens. The document path comes from the signed-in
        // uid and ends in recipes_5, the table name and the id.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        String doc = "user_contribution/food/user_collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                + "/favourite_collection/recipes_5";
        FoodDetailViewActivity screen = openFood();

        screen.findViewById(R.id.iv_fav_btn).performClick();
        // The first tap should create the Firestore favourite and mark it in ReviewDatabase, and
        // the second should delete the document again.
        Wait.until(() -> FirebaseFirestore.getInstance().document(doc).get().getResult().exists());
        assertTrue(new ReviewDatabase(true).isFavourite(5, "recipes"));
        screen.findViewById(R.id.iv_fav_btn).performClick();
        Wait.until(() -> !FirebaseFirestore.getInstance().document(doc).get().getResult().exists());
    }

    @Test
    public void shareSendsTheScreenshot() {
        FoodDetailViewActivity screen = openFood();
        // Storage permissions are granted up front so that the screenshot path runs without a
        // prompt.
        shadowOf(screen).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_share).performClick();
        // The chooser starts asynchronously, so the test polls with peek, which leaves the intent
        // in place for the get below.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The started intent is a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void contributeOpensFeedbackWhenSignedInAndTheLoginPromptOtherwise() {
        FoodDetailViewActivity screen = openFood();
        // When signed out, contributing shows the login prompt, and the later button is used
        // before the test signs in.
        screen.findViewById(R.id.edit_contribute).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.ll_later).performClick();

        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        screen.findViewById(R.id.edit_contribute).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("food_view", feedback.getStringExtra("detail_view_type"));
    }

    @Test
    public void signingInFromThePromptStoresTheServersReviews() throws Exception {
        // A local reviews server on a free port serves stubs/reviewsserver/reviews.tsv. Its
        // address is stored as reviews_server_url before the screen opens.
        ReviewsServer server = new ReviewsServer(0, Paths.get("stubs/reviewsserver/reviews.tsv"));
        server.start();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                    .putString("reviews_server_url", "http://127.0.0.1:" + server.getPort()).apply();
            FoodDetailViewActivity screen = openFood();
            screen.findViewById(R.id.edit_contribute).performClick();
            // Choosing email login starts a sign-in activity. The test signs in itself and then
            // returns RESULT_OK for that intent.
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_email).performClick();
            Intent signIn = shadowOf(screen).getNextStartedActivity();

            FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
            shadowOf(screen).receiveResult(signIn, android.app.Activity.RESULT_OK, null);
            // The test waits until term 6 has its one review, then expects two reviews for term 5,
            // per-user rows for it, and none for term 8.
            Wait.until(() -> new ReviewDatabase(true).getReviewsForTerm(6).size() == 1);
            assertEquals(2, new ReviewDatabase(true).getReviewsForTerm(5).size());

            model.Review ann = new ReviewDatabase(true).getUserReviews("ann@example.com", 5).get(0);
            assertEquals("Rich and well spiced", ann.getFeedback());
            assertEquals("4", ann.getRating());
            assertEquals(1, new ReviewDatabase(true).getUserReviews("bob@example.com", 5).size());
            assertTrue(new ReviewDatabase(true).getReviewsForTerm(8).isEmpty());
        } finally {
            server.stop();
        }
    }
}
