/*
 * Robolectric tests for the recipe detail screen and the nutrient screen it opens, backed by a
 * seeded app database and Firebase. Setup inserts one recipe (id 5), its two ingredients and three
 * nutrient rows. openRecipe() builds the detail screen and waits until its summary text is filled.
 * The tests then check the loaded fields, the favourite toggle in both Firestore and the local
 * database, nutrient totals, login-gated feedback, screenshot sharing and the result returned on
 * back.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.data.AppConstants;
import app.data.AppDatabase;
import app.data.ReviewDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.ed.historic.landmarks.R;
import java.io.File;
import model.Nutrient;
import model.Review;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class RecipeScreensTest {
    /**
     * One Firestore instance serves setup, document paths and the polling conditions in the tests.
     */
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Before
    public void insertRecipe() {
        Providers.install();
        firestore.clearPersistence();
        Network.online(RuntimeEnvironment.getApplication());
        // The rating is stored as the text '4.5', and the page is expected to show it as a 4.5
        // rating bar value.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO recipes VALUES (5, 1, 'dal', 'dal.jpg', '4.5', 12, 'Lentils', 'Slow cooked', 4,"
                + " 'Spicy', 'Boiled', '40 min', 'Boil the lentils');"
                + "");
        // Ingredient 1 is 200 g of lentils and ingredient 2 is 50 g of ghee, both for recipe 5.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO ingredients VALUES (1, 5, 0, 'lentils', 'lentils.jpg', 200, 'g', NULL),"
                + " (2, 5, 0, 'ghee', 'ghee.jpg', 50, 'g', NULL)");
        // The first column links a nutrient to an ingredient id. Ingredient 2 has both a
        // lower-case 'protein' row and a Fat row, which tests name merging and single-ingredient
        // mode.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO nutrients VALUES (1, 'Protein', 25, 'g'), (2, 'protein', 2, 'g'), (2, 'Fat', 100, 'g')");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * A non-empty summary text is the sign that the recipe has loaded. Tests read other fields
     * only after that.
     */
    private RecipeDetailViewActivity openRecipe() {
        Intent intent = new Intent().putExtra("term_id", 5).putExtra("term_name", "dal")
                .putExtra("table_name", "recipes").putExtra("catName", "Food").putExtra("selected_subcat", "lentil dishes");
        RecipeDetailViewActivity screen = Robolectric.buildActivity(RecipeDetailViewActivity.class, intent).setup().get();
        Network.online(screen);
        Wait.until(() -> ((TextView) screen.findViewById(R.id.summary_text)).getText().length() > 0);
        return screen;
    }

    @Test
    public void thePageShowsTheRecipeAndItsReviews() {
        // A review by another user for term 5 is saved locally before opening, so the review list
        // should hold exactly one item.
        Review review = new Review();
        review.setTermId(5);
        review.setUserId("u2");
        review.setUserName("Bob");
        review.setRating("5");
        review.setFeedback("Tasty");
        new ReviewDatabase(true).saveReview(review);

        RecipeDetailViewActivity screen = openRecipe();

        assertEquals("Dal", ((TextView) screen.findViewById(R.id.recipe_name_text)).getText().toString().trim());
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals("Slow cooked", ((TextView) screen.findViewById(R.id.description_text)).getText().toString());
        RecyclerView reviews = screen.findViewById(R.id.reviews_recycler_view);
        Wait.until(() -> reviews.getAdapter() != null);
        assertEquals(1, reviews.getAdapter().getItemCount());
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheRecipe() {
        // The user must be signed in before the document path is built, because the path contains
        // the uid. The favourite document is named after the table and term id.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        String doc = "user_contribution/food/user_collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                + "/favourite_collection/recipes_5";
        RecipeDetailViewActivity screen = openRecipe();

        // Each tap toggles the favourite. The test waits for the Firestore document to appear or
        // disappear, then checks the local database agrees.
        screen.findViewById(R.id.edu_bank_button).performClick();
        Wait.until(() -> firestore.document(doc).get().getResult().exists());
        assertTrue(new ReviewDatabase(true).isFavourite(5, "recipes"));

        screen.findViewById(R.id.edu_bank_button).performClick();
        Wait.until(() -> !firestore.document(doc).get().getResult().exists());
        assertTrue(!new ReviewDatabase(true).isFavourite(5, "recipes"));
    }

    @Test
    public void nutrientValuesListTheMergedRecipeAndOneIngredient() {
        RecipeDetailViewActivity recipe = openRecipe();
        recipe.findViewById(R.id.nutrient_button).performClick();
        Intent recipeMode = shadowOf(recipe).getNextStartedActivity();
        assertEquals(NutrientValues.class.getName(), recipeMode.getComponent().getClassName());

        NutrientValues screen = Robolectric.buildActivity(NutrientValues.class, recipeMode).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        Wait.until(() -> list.getAdapter() != null);
        // Two rows are expected: 'Protein' and 'protein' merge into one, plus Fat. The merged
        // total of 51 matches per-100 g values scaled by quantity: 25 × 200/100 + 2 × 50/100 = 50
        // + 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Protein", ((Nutrient) list.getAdapter().getItem(0)).getName());
        assertEquals(51f, ((Nutrient) list.getAdapter().getItem(0)).getValue(), 0.01f);

        // Ingredient mode names ingredient 2 at 50 g and lists only that ingredient's two nutrient
        // rows, with Fat second.
        Intent ingredientMode = new Intent().putExtra("recipeId", 5).putExtra("recipeName", "ghee")
                .putExtra("isRecipeImageClick", false).putExtra("baseingredientid", 2)
                .putExtra("selected_ingredient_pos", 1).putExtra("GramEquavalentQuantity", 50f);
        screen = Robolectric.buildActivity(NutrientValues.class, ingredientMode).setup().get();
        ListView one = screen.findViewById(android.R.id.list);
        assertEquals(2, one.getAdapter().getCount());
        assertEquals("Fat", ((Nutrient) one.getAdapter().getItem(1)).getName());
    }

    @Test
    public void theNutrientButtonOpensBeforeTheRecipeHasLoaded() {
        // Term 6 has no recipe row and the test does not wait for loading. The nutrient button
        // must still work, taking the recipe id from the intent.
        Intent intent = new Intent().putExtra("term_id", 6).putExtra("term_name", "kheer").putExtra("table_name", "recipes");
        RecipeDetailViewActivity screen = Robolectric.buildActivity(RecipeDetailViewActivity.class, intent).setup().get();
        screen.findViewById(R.id.nutrient_button).performClick();

        Intent nutrients = shadowOf(screen).getNextStartedActivity();
        assertEquals(NutrientValues.class.getName(), nutrients.getComponent().getClassName());
        assertEquals(6, nutrients.getIntExtra("recipeId", 0));
    }

    @Test
    public void likeOpensFeedbackWhenSignedInAndTheLoginDialogOtherwise() {
        RecipeDetailViewActivity screen = openRecipe();
        // Signed out, the like button shows the login dialog. Guest login creates an anonymous
        // user and then starts the feedback screen.
        screen.findViewById(R.id.like_button).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());

        login.findViewById(R.id.ll_login_guest).performClick();
        Wait.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Now signed in, the add-review button goes straight to feedback with the food_view type
        // and term 5.
        screen.findViewById(R.id.add_review_button).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals("food_view", feedback.getStringExtra("detail_view_type"));
        assertEquals(5, feedback.getIntExtra("term_id", 0));
    }

    @Test
    public void shareWritesAScreenshotAndSendsIt() {
        RecipeDetailViewActivity screen = openRecipe();
        // Storage permissions are granted first, so sharing writes the screenshot without asking.
        shadowOf(screen).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.share_button).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The chooser wraps a send intent. Its stream URI's last segment names the written file in
        // the recipe sharing folder under the podcasts files directory.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("dal", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        File shared = new File(screen.getExternalFilesDir(android.os.Environment.DIRECTORY_PODCASTS),
                "sharing/recipe_sharing_files/" + stream.getLastPathSegment());
        assertTrue(shared.length() > 0);
    }

    @Test
    public void aPermissionRequestAnsweredWithNothingStillShares() {
        // Setting this flag before opening makes the share button take the permission-request
        // path.
        AppConstants.askStoragePermission = true;
        RecipeDetailViewActivity screen = openRecipe();
        screen.findViewById(R.id.share_button).performClick();
        // Drains the first started activity so that only the activity started after the permission
        // result is checked.
        shadowOf(screen).getNextStartedActivity();
        // An empty permission result for request code 7 must still lead to the share chooser.
        screen.onRequestPermissionsResult(7, new String[0], new int[0]);
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void backReturnsTheEditAndFavouriteState() {
        // The recipe is already a favourite, so the single tap removes it and back must report
        // edubank_removed as true.
        new ReviewDatabase(true).saveFavourite(5, "dal", "dal.jpg", "recipes", null, "food_view", 0);
        RecipeDetailViewActivity screen = openRecipe();
        screen.findViewById(R.id.edu_bank_button).performClick();

        screen.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("edubank_removed", false));
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("review_edited"));
    }
}
