/*
 * Robolectric tests for AppDatabase's recipe, ingredient and nutrient queries and for
 * ItemViewModel's loading, using one recipe with two ingredients and one nutrient inserted before
 * each test.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.viewmodel.ItemViewModel;
import java.util.List;
import model.ContentItem;
import model.Ingredient;
import model.Nutrient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeDataTest {
    private AppDatabase database;

    @Before
    public void insertRecipe() {
        // getInstance is given the application, and the rows below are written through that
        // instance.
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = database.getWritableDatabase();
        db.execSQL("INSERT INTO recipes VALUES (5, 1, 'Dal', 'dal.jpg', '4.5', 12, 'Lentils', 'Slow cooked', 4,"
                + " 'Spicy', 'Boiled', '40 min', 'Boil the lentils')");
        db.execSQL("INSERT INTO ingredients VALUES (1, 5, 0, 'lentils', 'lentils.jpg', 200, 'g', 'Wash well~~Soak')");
        // This ingredient has quantity 0, a text unit and no tips.
        db.execSQL("INSERT INTO ingredients VALUES (2, 5, 0, 'salt', 'salt.jpg', 0, 'as required', NULL)");
        db.execSQL("INSERT INTO nutrients VALUES (1, 'Protein', 25, 'g')");
    }

    @Test
    public void recipeIngredientsTipsAndScaledNutrientsComeBack() {
        ContentItem recipe = database.findById(5).get(0);
        assertEquals("Dal", recipe.getName());
        assertEquals("40 min", recipe.getCookingTime());
        assertEquals(1, database.findByListId(1).size());

        List<Ingredient> ingredients = database.getRecipeIngredients(5);
        assertEquals(2, ingredients.size());
        assertEquals(200f, ingredients.get(0).getQuantity(), 0f);
        assertEquals("as required", ingredients.get(1).getUnit());
        // Tips come back raw, with the "~~" separator still in place.
        assertEquals("Wash well~~Soak", database.getIngredientTips(1));

        // Nutrient 1 is 25 g per 100; with amount 200 and true it scales to 25 × 200 / 100 = 50.
        assertEquals(50f, database.findNutrients(1, 200f, true).get(0).getValue(), 0.001f);
        // With false the stored per-100 value of 25 comes back unchanged, even with amount 0.
        Nutrient per100 = database.findNutrients(1, 0f, false).get(0);
        assertEquals(25f, per100.getValue(), 0.001f);
    }

    @Test
    public void itemViewModelCarriesTheRecipe() throws InterruptedException {
        LiveData<ContentItem> item = new ItemViewModel((Application) RuntimeEnvironment.getApplication()).loadItem(5);
        // The item loads asynchronously, so the loop polls up to 200 times at 10 ms and idles the
        // main looper so posted values reach the LiveData.
        for (int i = 0; i < 200 && item.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(item.getValue());
        assertEquals("Dal", item.getValue().getName());
    }
}
