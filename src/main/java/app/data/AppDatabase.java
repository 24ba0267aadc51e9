/*
 * Opens recipe_database.db through one shared SQLiteOpenHelper and reads recipes, ingredients,
 * ingredient tips and nutrients into model objects. Each reader runs a query with bound arguments,
 * copies the columns by position into new objects and closes the cursor before returning. The
 * tables are created empty in onCreate. Version 1 has no upgrade steps.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.ContentItem;
import model.Ingredient;
import model.Nutrient;

/**
 * The recipe database: recipes, their ingredients with tips, and the nutrients of each ingredient
 * per 100 g of it.
 */
public class AppDatabase extends SQLiteOpenHelper {
    static final String NAME = "recipe_database.db";
    /**
     * Raising VERSION makes the helper call onUpgrade, which changes no tables.
     */
    static final int VERSION = 1;

    /**
     * Shared helper; rebuilt only when asked with a different application context.
     */
    private static AppDatabase instance;

    private final Context context;

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    public static synchronized AppDatabase getInstance(Context context) {
        // The application context is stored instead of the caller's, so the static instance never
        // holds an Activity.
        Context app = context.getApplicationContext();
        // Within one process the application context does not change, so the helper is built once.
        // synchronized keeps two threads from building it together.
        if (instance == null || instance.context != app) {
            instance = new AppDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here does not matter to the readers, which select named columns and read
        // them by their place in the SELECT.
        db.execSQL("CREATE TABLE recipes (id INTEGER PRIMARY KEY, list_id INTEGER, name TEXT, image TEXT, rating TEXT,"
                + " count INTEGER, summary TEXT, description TEXT, servings INTEGER, taste TEXT, cooking_type TEXT,"
                + " cooking_time TEXT, method TEXT)");
        db.execSQL("CREATE TABLE ingredients (id INTEGER PRIMARY KEY, recipe_id INTEGER, variant_id INTEGER, name TEXT,"
                + " image TEXT, quantity REAL, unit TEXT, tips TEXT)");
        // Values are per 100 g of the ingredient. The table has no key, so an ingredient may hold
        // the same nutrient name twice.
        db.execSQL("CREATE TABLE nutrients (ingredient_id INTEGER, name TEXT, value REAL, unit TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Callers append a condition with one placeholder. The column order must match the getters
     * used in recipes, index 0 through 11.
     */
    private static final String RECIPE_SQL = "SELECT id, name, image, rating, count, summary, description, servings,"
            + " taste, cooking_type, cooking_time, method FROM recipes WHERE ";

    /** The recipe of the id, as a list of one (empty when there is none). */
    public ArrayList<ContentItem> findById(int id) {
        // id is the primary key, so the list holds at most one recipe.
        return recipes(RECIPE_SQL + "id = ?", id);
    }

    /** The recipes of a list. */
    public List<ContentItem> findByListId(int listId) {
        return recipes(RECIPE_SQL + "list_id = ? ORDER BY id", listId);
    }

    private ArrayList<ContentItem> recipes(String sql, int id) {
        ArrayList<ContentItem> list = new ArrayList<>();
        // The id is bound as text; SQLite converts it to the INTEGER column's affinity when
        // comparing, so "5" matches 5.
        Cursor c = getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(id)});
        while (c.moveToNext()) {
            ContentItem item = new ContentItem();
            item.setId(c.getInt(0));
            item.setName(c.getString(1));
            item.setImageName(c.getString(2));
            item.setRating(c.getString(3));
            item.setCount(c.getInt(4));
            item.setSummary(c.getString(5));
            item.setDescription(c.getString(6));
            item.setServings(c.getInt(7));
            item.setTaste(c.getString(8));
            item.setCookingType(c.getString(9));
            item.setCookingTime(c.getString(10));
            item.setMethod(c.getString(11));
            list.add(item);
        }
        c.close();
        return list;
    }

    /** The ingredients of a recipe, in order. */
    public List<Ingredient> getRecipeIngredients(int recipeId) {
        List<Ingredient> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id, variant_id, name, image, quantity, unit FROM ingredients"
                + " WHERE recipe_id = ? ORDER BY id", new String[] {String.valueOf(recipeId)});
        while (c.moveToNext()) {
            Ingredient ingredient = new Ingredient();
            ingredient.setId(c.getInt(0));
            ingredient.setVariantId(c.getInt(1));
            ingredient.setName(c.getString(2));
            ingredient.setImageName(c.getString(3));
            ingredient.setQuantity(c.getFloat(4));
            ingredient.setUnit(c.getString(5));
            list.add(ingredient);
        }
        c.close();
        return list;
    }

    /** The tips of an ingredient, "~~" between them, or null. */
    public String getIngredientTips(int ingredientId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT tips FROM ingredients WHERE id = ?",
                new String[] {String.valueOf(ingredientId)});
        // An unknown id gives null, and so does a stored NULL.
        String tips = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return tips;
    }

    /**
     * The nutrients of an ingredient: for the given quantity in grams when scaled, otherwise per
     * 100 g as stored.
     */
    public List<Nutrient> findNutrients(int ingredientId, float quantity, boolean scaled) {
        List<Nutrient> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT name, value, unit FROM nutrients WHERE ingredient_id = ?"
                + " ORDER BY name", new String[] {String.valueOf(ingredientId)});
        while (c.moveToNext()) {
            float value = c.getFloat(1);
            // Scaling multiplies the per-100 g value by grams over 100: 12.5 stored with quantity
            // 250 gives 12.5 × 250 / 100 = 31.25. Unscaled, the stored value is returned as is.
            list.add(new Nutrient(c.getString(0), scaled ? value * quantity / 100f : value, c.getString(2)));
        }
        c.close();
        return list;
    }
}
