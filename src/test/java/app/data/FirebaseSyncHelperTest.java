/*
 * Robolectric tests for FirebaseSyncHelper's favourite and review sync, account migration,
 * contribution saving and Storage uploads, plus ReviewViewModel's review loading. Each test signs
 * a user in, starts from cleared Firestore persistence and an online network, and seeds documents.
 * It then calls one static helper with a listener and waits on a counter or list that the listener
 * updates, before checking Firestore documents and the local ReviewDatabase. Per-user documents
 * live at user_contribution/<table>/user_collection/<uid>/<kind>_collection/<table>_<id>, and the
 * expectations depend on that layout.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.viewmodel.ReviewViewModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import model.CategoryItem;
import model.Contribution;
import model.Review;
import n3.ContributionListener;
import n3.DownloadListener;
import n3.MigrationListener;
import n3.ReviewSyncListener;
import n3.SyncListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.Network;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSyncHelperTest {
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    private String uid;

    @Before
    public void signIn() throws Exception {
        // Clearing persistence drops locally cached documents, so one test's writes do not show up
        // in the next.
        firestore.clearPersistence();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        // uid keys every per-user path below, so it is read only after sign-in.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Tests start online; the contribution test switches the network off and back on.
        Network.online(RuntimeEnvironment.getApplication());
    }

    @After
    public void signOut() {
        // Signing out lets the next test's sign-in start fresh.
        FirebaseAuth.getInstance().signOut();
    }

    private Map<String, Object> doc(String path) throws Exception {
        // getResult works here only if the get task has already completed; getData is null for a
        // missing document, which is how the asserts check deletion.
        return firestore.document(path).get().getResult().getData();
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count fails on the last key's
     * missing value.
     */
    private static Map<String, Object> fields(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void favouritesAreUploadedAndTheLocalOnesRebuilt() throws Exception {
        ReviewDatabase database = new ReviewDatabase(true);
        database.getWritableDatabase().execSQL("INSERT INTO terms (id, table_name, name, image, view_type)"
                + " VALUES (7, 'places', 'Red Fort', 'red.jpg', 'map_view'), (8, 'places', 'Qutub Minar', 'q.jpg', 'map_view')");
        // Term 8 is a favourite only on the server, so after sync it must also be a favourite
        // locally.
        firestore.document("user_contribution/places/user_collection/" + uid + "/favourite_collection/places_8")
                .set(fields("entity_id", 8, "entity_name", "qutub minar", "entity_tableName", "places"));
        // Term 7 is a favourite only locally and must be uploaded.
        CategoryItem favourite = database.getEntityByTermId(7).get(0);
        AtomicInteger completed = new AtomicInteger();

        FirebaseSyncHelper.syncFavouritesWithFirestore(new ArrayList<>(Arrays.asList(favourite)), new SyncListener() {
            public void onSyncStarted() { }
            public void onSyncFailed() { }
            public void onSyncCompleted() { completed.incrementAndGet(); }
        }, "486", null);
        // Sync runs asynchronously; Wait.until polls until onSyncCompleted has fired once.
        Wait.until(() -> completed.get() == 1);

        Map<String, Object> uploaded = doc("user_contribution/places/user_collection/" + uid + "/favourite_collection/places_7");
        // Firestore returns stored integers as Long, hence 7L.
        assertEquals(7L, uploaded.get("entity_id"));
        assertEquals("Landmarks", uploaded.get("app_name"));
        // Both the uploaded term and the server-only term end up as local favourites.
        assertTrue(database.isFavourite(7, "places"));
        assertTrue(database.isFavourite(8, "places"));
    }

    @Test
    public void reviewSyncBringsFirestoreReviewsInAndDropsTheOthers() throws Exception {
        ReviewDatabase database = new ReviewDatabase(true);
        Review stale = new Review();
        stale.setTermId(9);
        stale.setUserId(uid);
        stale.setRating("2");
        // A local review of term 9 with no server counterpart, which the sync is expected to drop.
        database.saveReview(stale);
        // The only server review, for term 7, should replace the local ones.
        firestore.document("user_contribution/places/user_collection/" + uid + "/review_collection/places_7")
                .set(fields("entity_id", 7, "entity_rating", 4.0, "entity_feedback", "Grand",
                        "entity_rate_timeStamp", "2024-01-02 10:00:00"));
        AtomicInteger refreshed = new AtomicInteger();

        FirebaseSyncHelper.syncUserReviewsWithFirestore(new ReviewSyncListener() {
            public void onSyncStarted() { }
            public void onSyncFailed() { }
            public void onReviewsRefreshed() { refreshed.incrementAndGet(); }
        }, new ArrayList(), 0);
        Wait.until(() -> refreshed.get() == 1);

        List<Review> local = database.getUserReviews(uid);
        // Only the Firestore review remains: term 9 is gone and term 7 came down with its
        // feedback.
        assertEquals(1, local.size());
        assertEquals(7, local.get(0).getTermId());
        assertEquals("Grand", local.get(0).getFeedback());
        // The helper sets this global flag once the reviews have been synced.
        assertTrue(AppConstants.reviewsSynced);
    }

    @Test
    public void migrationMovesTheOldUsersDocumentsAndCompletes() throws Exception {
        // Documents are seeded under this uid and are expected to move to the signed-in uid.
        String old = "old-user";
        String base = "user_contribution/places/";
        firestore.document(base + "user_collection/" + old + "/favourite_collection/places_7")
                .set(fields("entity_id", 7, "entity_name", "red fort", "entity_tableName", "places"));
        firestore.document(base + "user_collection/" + old + "/review_collection/places_7")
                .set(fields("entity_id", 7, "entity_rating", 4.0, "entity_feedback", "Grand",
                        "entity_tableName", "places", "entity_rate_timeStamp", "2024-01-02 10:00:00"));
        // The per-entity rating list, keyed by user id, must also move and pick up the new user
        // name.
        firestore.document(base + "entity_collection/places_7/user_list/" + old)
                .set(fields("user_id", old, "entity_rating", 4.0));
        // The new user's own text fills the old review that has none.
        firestore.document(base + "user_collection/" + old + "/review_collection/places_8")
                .set(fields("entity_id", 8, "entity_rating", 3.0, "entity_tableName", "places"));
        // The new user already has a review of term 8 with feedback, so the merge keeps the old
        // rating 3.0 and the new text.
        firestore.document(base + "user_collection/" + uid + "/review_collection/places_8")
                .set(fields("entity_id", 8, "entity_rating", 5.0, "entity_feedback", "Lovely"));
        // The last category has something to move too.
        String route = "user_contribution/route/user_collection/" + old;
        firestore.document(route + "/favourite_collection/route_3")
                .set(fields("entity_id", 3, "entity_name", "grand trunk", "entity_tableName", "route"));
        firestore.document(route + "/review_collection/route_3")
                .set(fields("entity_id", 3, "entity_rating", 5.0, "entity_tableName", "route"));
        AtomicInteger completed = new AtomicInteger();
        MigrationListener listener = new MigrationListener() {
            public void onMigrationCompleted() { completed.incrementAndGet(); }
            public void onMigrationFailed(Exception e) { }
        };

        // Both calls report through the same listener, so the test waits for the first completion
        // before starting the second; the counter then reads 1, then 2.
        FirebaseSyncHelper.migrateFavourites(0, RuntimeEnvironment.getApplication(), old, uid, "Ann", listener);
        Wait.until(() -> completed.get() == 1);
        FirebaseSyncHelper.migrateReviews(0, old, uid, "Ann", listener);
        Wait.until(() -> completed.get() == 2);

        // Each moved document must exist under the new uid and be gone from the old one.
        assertNotNull(doc(base + "user_collection/" + uid + "/favourite_collection/places_7"));
        assertNull(doc(base + "user_collection/" + old + "/favourite_collection/places_7"));
        assertEquals("Grand", doc(base + "user_collection/" + uid + "/review_collection/places_7").get("entity_feedback"));
        assertNull(doc(base + "user_collection/" + old + "/review_collection/places_7"));
        // The user_list entry is re-keyed to the new uid and carries the name passed to
        // migrateFavourites.
        assertEquals("Ann", doc(base + "entity_collection/places_7/user_list/" + uid).get("user_name"));
        assertNull(doc(base + "entity_collection/places_7/user_list/" + old));
        // Migrated reviews are also written to the local store under the new uid.
        assertEquals(1, new ReviewDatabase(true).getUserReviews(uid, 7).size());
        Map<String, Object> merged = doc(base + "user_collection/" + uid + "/review_collection/places_8");
        assertEquals("Lovely", merged.get("entity_feedback"));
        // The rating 3.0 comes from the old document and the feedback from the new one.
        assertEquals(3.0, merged.get("entity_rating"));
        // The route documents moved too, which shows that the walk reaches the last category.
        assertNotNull(doc("user_contribution/route/user_collection/" + uid + "/favourite_collection/route_3"));
        assertNotNull(doc("user_contribution/route/user_collection/" + uid + "/review_collection/route_3"));
    }

    @Test
    public void contributionsAreSavedOnlineOrKeptPendingUntilUploaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        ContributionListener listener = new ContributionListener() {
            public void onSaveStarted() { }
            public void onSaveFinished() { finished.incrementAndGet(); }
            public void onSaveFailed() { }
        };
        // Contribution documents sit under a country and app segment, then the user, then a name
        // built per save.
        String path = "user_contribution/android/India/Landmarks_486/users/" + uid + "/contributions/";

        // The document name joins the number, the first field with '_' turned into '-', and the
        // fourth field, giving 100_main-dish_ab.
        FirebaseSyncHelper.saveContributionToFirestore(activity, 100, "India",
                new Contribution("main_dish", "biryani", "rice", "ab", uid), listener, false);
        // idleFor advances the main looper's clock by two seconds so that delayed callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, finished.get());
        assertEquals("biryani", doc(path + "100_main-dish_ab").get("concept_value"));

        // Offline, the save still reports finished but leaves no document and writes a
        // pending_contributions row instead.
        Network.offline(activity);
        FirebaseSyncHelper.saveContributionToFirestore(activity, 200, "India",
                new Contribution("dish", "dal", "lentils", "cd", uid), listener, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(2, finished.get());
        assertNull(doc(path + "200_dish_cd"));
        ReviewDatabase database = new ReviewDatabase(true);
        // The pending row's id is passed on later so the helper can delete that row after
        // uploading.
        int pendingId = (int) DatabaseUtils.longForQuery(database.getWritableDatabase(),
                "SELECT id FROM pending_contributions WHERE doc_name = '200_dish_cd'", null);

        Network.online(activity);
        // Ingredients are held as a %-joined string and stored in Firestore as a list, so
        // "rice%salt" becomes [rice, salt].
        Map<String, Object> data = new HashMap<>(fields("concept_value", "dal", "ingredients", "rice%salt"));
        FirebaseSyncHelper.savePendingContributionToFirestore(activity, "India", "200_dish_cd", data, pendingId, uid);
        // Completion is detected by the pending table becoming empty.
        Wait.until(() -> DatabaseUtils.queryNumEntries(database.getWritableDatabase(), "pending_contributions") == 0);
        assertEquals(Arrays.asList("rice", "salt"), doc(path + "200_dish_cd").get("ingredients"));
    }

    @Test
    public void uploadsAreStoredAndReportedComplete() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[] {1, 2, 3});
        }
        List<String> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onProgress(int percent) { events.add("progress " + percent); }
            public void onComplete() { events.add("complete"); }
            public void onFailure(Exception e) { events.add("failure"); }
        };

        // Both uploads share one listener, and each should send one "progress 100" and one
        // "complete", four events in all.
        FirebaseSyncHelper.uploadFile(FirebaseStorage.getInstance(), true, "images/photo.jpg", source, listener);
        FirebaseSyncHelper.uploadBytes(FirebaseStorage.getInstance(), "data/bytes.bin", new byte[] {4, 5}, listener);
        Wait.until(() -> events.size() == 4);

        // Callbacks from the two uploads may interleave, so the list is sorted before comparing.
        events.sort(null);
        assertEquals(Arrays.asList("complete", "complete", "progress 100", "progress 100"), events);
        // The uploads are expected at their storage paths under filesDir/firebase-storage; lengths
        // 3 and 2 match the bytes sent.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage");
        assertEquals(3, new File(root, "images/photo.jpg").length());
        assertEquals(2, new File(root, "data/bytes.bin").length());
    }

    @Test
    public void reviewViewModelDeliversOtherUsersReviewsOfTheTerm() {
        String list = "user_contribution/food/entity_collection/dal_5/user_list/";
        // The signed-in user's own entry must be left out of the loaded reviews.
        firestore.document(list + uid).set(fields("user_id", uid, "user_name", "Ann", "entity_rating", 5.0));
        // The other user has an empty name, which is expected to show as "Guest".
        firestore.document(list + "u2").set(fields("user_id", "u2", "user_name", "", "entity_rating", 3.0,
                "entity_feedback", "Nice", "entity_rate_timeStamp", "2024-01-02 10:00:00"));

        ReviewViewModel model = new ReviewViewModel(RuntimeEnvironment.getApplication());
        // Term id 5 with view type "food_view" maps to the seeded list path for food and dal_5.
        LiveData<ArrayList<Review>> reviews = model.loadReviews(5, uid, "food_view", "Dal");
        Wait.until(() -> reviews.getValue() != null);
        ArrayList<Review> first = reviews.getValue();
        // A second load must post a new list object, which is detected by reference inequality
        // with the first.
        model.loadReviews(5, uid, "food_view", "Dal");
        Wait.until(() -> reviews.getValue() != first);

        // Only u2's review remains after the signed-in user's entry is excluded.
        assertEquals(1, reviews.getValue().size());
        assertEquals("Guest", reviews.getValue().get(0).getUserName());
        assertEquals("Nice", reviews.getValue().get(0).getFeedback());
    }
}
