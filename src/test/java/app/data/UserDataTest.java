/*
 * Robolectric tests for ReviewDatabase's user-owned data: favourites, reviews, fact records and
 * pending contributions. Each one is written, read back and deleted through a single
 * ReviewDatabase(true) instance.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import model.Fact;
import model.FactRecord;
import model.Review;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    @Test
    public void aFavouriteIsFoundThenRemoved() {
        ReviewDatabase database = new ReviewDatabase(true);
        // Favourites are keyed by term id and table, so the same id under "food" is not a
        // favourite.
        database.saveFavourite(7, "Red Fort", "red.jpg", "places", "heritage", "map_view", 0);
        assertTrue(database.isFavourite(7, "places"));
        assertFalse(database.isFavourite(7, "food"));
        database.markFavourite(7, "places");
        // markFavourite is expected to set the row's synced column to 1.
        assertEquals(1L, DatabaseUtils.longForQuery(database.getWritableDatabase(),
                "SELECT synced FROM favourites WHERE term_id = 7", null));
        database.removeFavourite(7, "places");
        assertFalse(database.isFavourite(7, "places"));
    }

    @Test
    public void aReviewIsSavedEditedAndDeletedForItsUserAndTerm() {
        ReviewDatabase database = new ReviewDatabase(true);
        database.getWritableDatabase().execSQL("INSERT INTO terms (id, table_name, name, premium)"
                + " VALUES (7, 'places', 'Red Fort', 1)");
        Review review = new Review();
        review.setTermId(7);
        review.setTableName("places");
        review.setUserId("u1");
        review.setRating("4");
        review.setFeedback("Great");
        database.saveReview(review);
        review.setUserId("u2");
        // The same Review object is saved for u1 and then u2, which gives one row per user for
        // term 7.
        database.saveReview(review);

        review.setUserId("u1");
        review.setFeedback("Better");
        // Saving again for u1 replaces that user's row instead of adding a second one.
        database.saveReview(review);
        assertEquals(1, database.getUserReviews("u1", 7).size());
        assertEquals("Better", database.getUserReviews("u1", 7).get(0).getFeedback());
        // Term 7 was inserted with premium 1, and its review reads as unlocked.
        assertTrue(database.getUserReviews("u1").get(0).isUnlocked());
        assertEquals(2, database.getReviewsForTerm(7).size());

        // Deletion is by term and user, so u2's review stays.
        database.deleteReview(7, "u1");
        assertEquals(0, database.getUserReviews("u1", 7).size());
        assertEquals(1, database.getUserReviews("u2", 7).size());
    }

    @Test
    public void aRecordedFactDropsOutOfTheUnusedOnes() {
        ReviewDatabase database = new ReviewDatabase(true);
        database.getWritableDatabase().execSQL("INSERT INTO facts VALUES (1, 'Quiz', 'u', 'g'), (2, 'Quiz', 'u', 'g')");
        Fact fact = database.getFacts().get(0);
        FactRecord record = new FactRecord();
        record.setId(fact.getId());
        record.setAppName(fact.getAppName());
        record.setUrl(fact.getUrl());

        // Deleting before updating leaves exactly one stored record for fact 1.
        database.deleteFactRecord(record.getId());
        database.updateFactRecord(record);

        // Fact 1 now has a record, so only fact 2 is left unused.
        assertEquals(1, database.getUnusedFacts().size());
        assertEquals(2, database.getUnusedFacts().get(0).getId());
        // With no watch record for "places", the watched time reads as the string "0".
        assertEquals("0", database.getVideoWatchedTime("places"));
    }

    @Test
    public void aPendingContributionIsStoredAndDeleted() {
        ReviewDatabase database = new ReviewDatabase(true);
        SQLiteDatabase db = database.getWritableDatabase();
        // Ingredients are %-joined, as in the Firestore contribution upload.
        database.savePendingContribution("rice%salt", 0, "India", "1_dish_ab", "dish", "biryani", "u1");
        long id = DatabaseUtils.longForQuery(db, "SELECT id FROM pending_contributions WHERE doc_name = '1_dish_ab'", null);

        database.deletePendingContribution((int) id);

        assertEquals(0L, DatabaseUtils.queryNumEntries(db, "pending_contributions"));
    }
}
