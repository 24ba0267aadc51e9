/*
 * Tests the list-style detail screen for term 7 of the monuments table, seeded with two detail
 * rows before each test. It runs under Robolectric with Providers.install, cleared Firestore
 * persistence and the network marked online. The tests cover the shown details, the
 * Firestore-backed favourite toggle, the login prompt before writing a review, sharing, the back
 * result and the periodic fact card. Sign-out after each test stops a signed-in user from leaking
 * into the next.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.data.ReviewDatabase;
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
import org.robolectric.shadows.ShadowDialog;
import testutil.Network;
import testutil.Providers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private ReviewDatabase database;

    @Before
    public void insertTerm() {
        Providers.install();
        FirebaseFirestore.getInstance().clearPersistence();
        Network.online(RuntimeEnvironment.getApplication());
        database = new ReviewDatabase(true);
        // Term 7 has view_type list_view, which the review test expects to be passed on to
        // feedback.
        database.getWritableDatabase().execSQL("INSERT INTO terms (id, table_name, name, category, image, view_type)"
                + " VALUES (7, 'monuments', 'qutub minar', 'Towers', 'qm.jpg', 'list_view')");
        // Two detail rows at positions 0 and 1: the description and the year it was built.
        database.getWritableDatabase().execSQL("INSERT INTO term_details VALUES (7, 'monuments', 0, 'description',"
                + " 'A minaret of red sandstone'), (7, 'monuments', 1, 'built', '1220')");
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Marks the created screen online and idles the looper so that loads posted at start finish
     * before assertions.
     */
    private ListViewDetailActivity openList() {
        Intent intent = new Intent().putExtra("term_id", 7).putExtra("term_name", "qutub minar")
                .putExtra("table_name", "monuments").putExtra("catName", "Towers").putExtra("selected_subcat", "towers");
        ListViewDetailActivity screen = Robolectric.buildActivity(ListViewDetailActivity.class, intent).setup().get();
        Network.online(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theScreenShowsTheTermAndItsExpandedDetails() {
        ListViewDetailActivity screen = openList();

        assertEquals("qutub minar", ((TextView) screen.findViewById(R.id.txt_entityName)).getText().toString());
        ExpandableListView details = screen.findViewById(R.id.termDetaillist);
        assertEquals(2, details.getExpandableListAdapter().getGroupCount());
        // Groups are expected to be expanded already, and child 0 of group 0 holds the description
        // text.
        assertTrue(details.isGroupExpanded(1));
        assertEquals("A minaret of red sandstone", details.getExpandableListAdapter().getChild(0, 0));
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheTerm() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        // The path comes from the signed-in uid and ends in monuments_7, the table name and the
        // term id.
        String doc = "user_contribution/monuments/user_collection/" + FirebaseAuth.getInstance().getCurrentUser().getUid()
                + "/favourite_collection/monuments_7";
        ListViewDetailActivity screen = openList();

        screen.findViewById(R.id.iv_fav_btn).performClick();
        // Each tap changes both the Firestore document and the local favourite flag; the test
        // waits on the document and then checks the flag.
        Wait.until(() -> FirebaseFirestore.getInstance().document(doc).get().getResult().exists());
        assertTrue(database.isFavourite(7, "monuments"));
        screen.findViewById(R.id.iv_fav_btn).performClick();
        Wait.until(() -> !FirebaseFirestore.getInstance().document(doc).get().getResult().exists());
        assertTrue(!database.isFavourite(7, "monuments"));
    }

    @Test
    public void writeReviewOpensTheLoginDialogThenFeedback() {
        ListViewDetailActivity screen = openList();
        screen.findViewById(R.id.write_review).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // The later button closes the prompt without signing in, and after sign-in the same tap
        // goes straight to feedback.
        login.findViewById(R.id.ll_later).performClick();

        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret");
        screen.findViewById(R.id.write_review).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("list_view", feedback.getStringExtra("detail_view_type"));
    }

    @Test
    public void theAvatarCropKeepsTheBitmapsShape() {
        // A 40 by 20 bitmap comes back as 40 by 20, so the crop keeps the input's size instead of
        // squaring it.
        android.graphics.Bitmap round = openList().circleCrop(
                android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals(40, round.getWidth());
        assertEquals(20, round.getHeight());
    }

    @Test
    public void shareSendsTheScreenshotWithTheDescription() {
        ListViewDetailActivity screen = openList();
        shadowOf(screen).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.share_layout).performClick();
        // The share intent starts asynchronously, so the test polls with peek and then takes the
        // intent with get.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The subject carries the description detail row.
        assertEquals("A minaret of red sandstone", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backReturnsTheEditAndFavouriteState() {
        // The term starts as a favourite and the tap removes it, so the result reports
        // edubank_removed as true. review_edited only has to be present.
        database.saveFavourite(7, "qutub minar", "qm.jpg", "monuments", null, "list_view", 0);
        ListViewDetailActivity screen = openList();
        screen.findViewById(R.id.iv_fav_btn).performClick();

        screen.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("edubank_removed", false));
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("review_edited"));
    }

    @Test
    public void aFactShowsAfterTheSetOpeningsAndATapRecordsIt() {
        database.getWritableDatabase().execSQL("INSERT INTO facts VALUES (1, 'Quiz', 'https://quiz.example/fact', 'a.gif')");
        // At factInterval - 1, the first opening shows no tappable fact and the second does, so
        // the counter advances once per opening.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putInt("sp_app_fact_counter", BaseActivity.factInterval - 1).apply();
        ListViewDetailActivity screen = openList();
        assertEquals(false, screen.findViewById(R.id.fact_layout).hasOnClickListeners());

        screen = openList();
        View fact = screen.findViewById(R.id.fact_layout);
        // The listener appears only after the fact loads, so the test waits for it before tapping.
        Wait.until(fact::hasOnClickListeners);
        fact.performClick();

        assertEquals("https://quiz.example/fact", shadowOf(screen).getNextStartedActivity().getDataString());
        // The tap should mark the only fact as used, which leaves none unused.
        Wait.until(() -> database.getUnusedFacts().isEmpty());
    }
}
