/*
 * Robolectric tests for ReviewDatabase's read queries over categories, terms, term details,
 * search, language words, messages and facts. Before each test, three categories, four place terms
 * and two detail rows are inserted through a writable connection. Each test then reads them back
 * through new or shared ReviewDatabase objects, which must all see the same data. Every expected
 * count is derived from these rows, so changing the fixture changes the numbers asserted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import model.Category;
import model.CategoryItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private SQLiteDatabase db;

    @Before
    public void insertRows() {
        db = new ReviewDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO categories VALUES (1, 'Forts', 'fort', 'places', 'heritage', NULL)");
        db.execSQL("INSERT INTO categories VALUES (2, 'Temples', 'temple', 'places', 'religious', NULL)");
        // Hill Forts names 'fort' in its last column, which makes it a sub-category of Forts and
        // keeps it out of the top-level list.
        db.execSQL("INSERT INTO categories VALUES (3, 'Hill Forts', 'hillfort', 'places', 'heritage', 'fort')");
        // Only Red Fort has 1 in its last column, which later reads as premium.
        db.execSQL("INSERT INTO terms VALUES (1, 'places', 'Red Fort', 'Forts', 'red.jpg', 'map_view', 'Delhi',"
                + " 'Old Delhi', 'DL', 28.65, 77.24, 1)");
        db.execSQL("INSERT INTO terms VALUES (2, 'places', 'Purana Qila', 'Forts', 'pq.jpg', 'map_view', 'Delhi',"
                + " 'Pragati Maidan', 'DL', 28.61, 77.24, 0)");
        db.execSQL("INSERT INTO terms VALUES (3, 'places', 'Lotus Temple', 'Temples', 'lt.jpg', 'map_view', 'Delhi',"
                + " 'Kalkaji', 'DL', 28.61, 77.24, 0)");
        db.execSQL("INSERT INTO terms VALUES (4, 'places', 'Amber Fort', 'Forts', 'af.jpg', 'map_view', 'Jaipur',"
                + " 'Amer', 'RJ', 26.98, 75.85, 0)");
        // The third column orders the details: 'built' with 0 comes before 'description' with 1 in
        // getKeys.
        db.execSQL("INSERT INTO term_details VALUES (1, 'places', 1, 'description', 'Mughal fort')");
        db.execSQL("INSERT INTO term_details VALUES (1, 'places', 0, 'built', '1648')");
    }

    @Test
    public void categoriesComeWithTheirCountsAndLookups() {
        ArrayList<Category> categories = new ReviewDatabase().getCategories();
        // Only Forts and Temples are top level; Forts' count of 3 is Red Fort, Purana Qila and
        // Amber Fort.
        assertEquals(2, categories.size());
        assertEquals("Forts", categories.get(0).getName());
        assertEquals(3, categories.get(0).getCount());
        assertEquals(Arrays.asList("Hill Forts"), new ReviewDatabase().getSubCategories("fort"));
        // getCategoryName takes a table name, getTermCategory a term id (3 is Lotus Temple) and
        // getTermType a category name.
        assertEquals("Forts", ReviewDatabase.getInstance().getCategoryName("places"));
        assertEquals("Temples", ReviewDatabase.getInstance().getTermCategory(3));
        assertEquals("religious", ReviewDatabase.getInstance().getTermType("Temples"));
    }

    @Test
    public void aTermComesWithItsDetailsInOrder() {
        CategoryItem fort = ReviewDatabase.getInstance().getEntityByTermIdAndTable(1, "places").get(0);
        assertEquals("Red Fort", fort.getName());
        assertEquals("Forts", fort.getCategory());
        assertTrue(fort.isPremium());
        assertEquals(Arrays.asList("built", "description"), fort.getKeys());
        assertEquals("Mughal fort", fort.getValues().get(1));
        // Term 1 has no row in 'food', so the single-item lookup returns null rather than
        // throwing.
        assertNull(ReviewDatabase.getInstance().getCategoryItem(1, "food"));
    }

    @Test
    public void placesGiveCityLocationAndNearbyTermsInsideTheBounds() {
        ReviewDatabase database = ReviewDatabase.getInstance();
        assertEquals("Delhi", database.getCityName(2, "places"));
        // getLocationName is keyed by term id and category name; term 2 is Purana Qila.
        assertEquals("Pragati Maidan", database.getLocationName(2, "Forts"));
        assertEquals("RJ", database.getLocationCode(4));

        ArrayList<Category> all = database.getCategories();
        // The bounds span latitude 28 to 29 and longitude 77 to 78, so Amber Fort at 26.98 is
        // outside. Purana Qila and Lotus Temple share the point 28.61, 77.24 and merge into one
        // entry, which leaves two: Red Fort and the shared point.
        ArrayList<CategoryItem> nearby = database.getNearbyTerms(all, 29f, 28f, 78f, 77f);
        assertEquals(2, nearby.size());
        // The merged entry is the one below 28.63, at 28.61, not Red Fort at 28.65.
        CategoryItem shared = nearby.get(0).getLatitude() < 28.63 ? nearby.get(0) : nearby.get(1);
        assertEquals(2, shared.getCount());
        // With both categories the shared point yields two terms; with Forts only, Lotus Temple
        // drops out and one remains.
        assertEquals(2, database.getLocationsForTerm(shared, all).size());
        ArrayList<Category> fortsOnly = new ArrayList<>(Arrays.asList(all.get(0)));
        assertEquals(1, database.getLocationsForTerm(shared, fortsOnly).size());
        // With Forts only, two entries are still expected: Red Fort and Purana Qila at the shared
        // point.
        assertEquals(2, database.getNearbyTerms(fortsOnly, 29f, 28f, 78f, 77f).size());
    }

    @Test
    public void searchMatchesThePrefixFiltersAndPages() {
        ReviewDatabase database = ReviewDatabase.getInstance();
        ArrayList<String> tables = database.getLocalItems();
        // Only 'places' is expected because every fixture term uses that table.
        assertEquals(Arrays.asList("places"), tables);

        // "red" matches only Red Fort, and suggestion mode for "fort" yields two results.
        List hits = database.searchAll("red", "All", false, tables, 10);
        assertEquals(1, hits.size());
        assertEquals("Red Fort", ((CategoryItem) hits.get(0)).getName());
        List suggestions = database.searchAll("fort", "All", true, tables, 10);
        assertEquals(2, suggestions.size());
        // Filter matching ignores case: "temples" finds the one Temples term, and "Forts" finds
        // its three.
        assertEquals(1, database.searchByFilter("", "temples", "All", false, tables).size());
        assertEquals(3, database.searchByFilter("", "Forts", "All", false, tables).size());

        // The page of two is expected to begin with Purana Qila, so searchEntities' ordering and
        // offset decide which terms land here.
        List page = database.searchEntities("", "All", false, tables, 2, 2);
        assertEquals(2, page.size());
        assertEquals("Purana Qila", ((CategoryItem) page.get(0)).getName());
    }

    @Test
    public void languageWordsMessagesAndNames() {
        // Category 10 uses the 'language' table, apart from the places fixture.
        db.execSQL("INSERT INTO categories VALUES (10, 'Colours', 'colours', 'language', 'language', NULL)");
        db.execSQL("INSERT INTO words VALUES (1, 10, 'english', 'Red', 'laal', 'laal', 'red.mp3', 'red.png')");
        // Both words belong to category 10, but only the 'french' row should come back for a
        // french query.
        db.execSQL("INSERT INTO words VALUES (2, 10, 'french', 'Rouge', 'laal', 'laal', 'red.mp3', 'red.png')");
        db.execSQL("INSERT INTO favourites (term_id, table_name) VALUES (1, 'language')");
        db.execSQL("INSERT INTO category_names VALUES ('Colours', 'french', 'Couleurs')");
        db.execSQL("INSERT INTO messages VALUES ('msg_word_lang', 'Mot')");
        db.execSQL("INSERT INTO languages VALUES (1, 'hindi', 'hindi-script')");
        ReviewDatabase database = ReviewDatabase.getInstance();

        ArrayList ids = new ArrayList(Arrays.asList(10));
        List words = database.getCategoryWords("Colours", "french", ids);
        assertEquals(1, words.size());
        assertEquals("Rouge", ((HashMap) words.get(0)).get("word"));
        // The category ids are passed as text, here " 10 " with spaces, and one favourite english
        // word is expected.
        assertEquals(1, database.getFavoriteWords("english", " 10 ").size());
        assertEquals("Couleurs", database.getTranslatedCategoryName("french", "Colours"));
        HashMap<String, String> messages = database.getMessages(new ArrayList<>(Arrays.asList("msg_word_lang",
                "msg_no_lang")));
        assertEquals("Mot", messages.get("msg_word_lang"));
        // A key with no row is left out of the map rather than mapped to null.
        assertTrue(!messages.containsKey("msg_no_lang"));
        // getLocalizedNames returns the third column of languages.
        assertEquals(Arrays.asList("hindi-script"), database.getLocalizedNames());
    }

    @Test
    public void factsListed() {
        db.execSQL("INSERT INTO facts VALUES (1, 'Quiz', 'http://a.example', 'a.gif|b.gif')");
        // The gif column holds a pipe-joined string that getGifUrl returns unsplit.
        assertEquals("a.gif|b.gif", ReviewDatabase.getInstance().getFacts().get(0).getGifUrl());
        // With no fact records stored, the single fact counts as unused.
        assertEquals(1, ReviewDatabase.getInstance().getUnusedFacts().size());
    }
}
