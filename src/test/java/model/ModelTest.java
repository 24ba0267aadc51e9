/*
 * Robolectric unit tests for the model classes. Each test builds values, makes one call, and
 * checks the result by field or key, with worked inputs chosen to hit the merge, parcel and map
 * rules.
 */
package model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void mergeAddsUpTheSameNutrientAndKeepsTheOthers() {
        List first = Arrays.asList(new Nutrient("Iron", 2f, "mg"), new Nutrient("Zinc", 1f, "mg"));
        List second = Arrays.asList(new Nutrient("iron", 3f, "mg"), new Nutrient("Calcium", 5f, "mg"));

        // The raw Lists hold Nutrient objects, which is why the assertions cast.
        List merged = Nutrient.merge(first, second);

        assertEquals(3, merged.size());
        // Iron 2 and iron 3 are matched regardless of case and summed to 5 at index 0. Zinc stays
        // at index 1 and Calcium is appended at index 2, so the size is 3.
        assertEquals(5f, ((Nutrient) merged.get(0)).getValue(), 0f);
        assertEquals("Calcium", ((Nutrient) merged.get(2)).getName());
        // The first list's Iron still holds 2, so merge must not change its input objects.
        assertEquals(2f, ((Nutrient) first.get(0)).getValue(), 0f);
        // A null first list counts as empty, so the result holds only the one entry of the second
        // list.
        assertEquals(1, Nutrient.merge(null, Arrays.asList(new Nutrient("Iron", 1f, "mg"))).size());
    }

    @Test
    public void categoryListSurvivesAParcel() {
        Category category = new Category("fort", "Forts");
        category.setCount(4);
        ArrayList<Category> list = new ArrayList<>(Arrays.asList(category));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(list);
        // Rewinding to position 0 lets createTypedArrayList read from the start of what was
        // written.
        parcel.setDataPosition(0);

        ArrayList<Category> back = parcel.createTypedArrayList(Category.CREATOR);

        assertEquals("fort", back.get(0).getImage());
        assertEquals("Forts", back.get(0).getName());
        // The count of 4 must survive as well, so the parcel has to carry count alongside image
        // and name.
        assertEquals(4, back.get(0).getCount());
    }

    @Test
    public void contributionMapsCarryTheFieldsTheirReadersRead() {
        // The six-argument form feeds toMap; only id, name, table and image are checked, and the
        // last two arguments are not.
        Map<String, Object> favourite = new ContributionData(7, "red fort", "places", "fort.jpg", "486", "Landmarks").toMap();
        assertEquals(7, favourite.get("entity_id"));
        assertEquals("red fort", favourite.get("entity_name"));
        assertEquals("places", favourite.get("entity_tableName"));
        assertEquals("fort.jpg", favourite.get("entity_image"));

        Map<String, Object> review = new ContributionData(7, "red fort", "places", "fort.jpg", 4.0, "Great",
                "2024-01-02 10:00:00", "486", "Landmarks", "photo").toReviewMap();
        assertEquals(7, review.get("entity_id"));
        assertEquals("places", review.get("entity_tableName"));
        // The rating stays the Double 4.0, so assertEquals compares it with Double.equals.
        assertEquals(4.0, review.get("entity_rating"));
        assertEquals("Great", review.get("entity_feedback"));
        assertEquals("2024-01-02 10:00:00", review.get("entity_rate_timeStamp"));

        Map<String, Object> entry = new ContributionData(4.0, "Great", "2024-01-02 10:00:00", "486", "Landmarks",
                "u1", "Ann", "photo").toEntityMap();
        // The eight-argument form takes no entity id; its entry map carries the user fields plus
        // rating, feedback and timestamp.
        assertEquals("u1", entry.get("user_id"));
        assertEquals("Ann", entry.get("user_name"));
        assertEquals("photo", entry.get("user_image_url"));
        assertEquals(4.0, entry.get("entity_rating"));
        assertEquals("Great", entry.get("entity_feedback"));
        assertEquals("2024-01-02 10:00:00", entry.get("entity_rate_timeStamp"));
    }
}
