/*
 * Robolectric tests that run three UI pieces on their own inside a bare AppCompatActivity: the
 * image viewer dialog, the historical events list adapter and the quiz language adapter. Each test
 * builds its host with host(), feeds the component plain data and checks the views it produces.
 * The quiz test first writes language rows through ReviewDatabase, so that adapter's output
 * depends on that table.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.ReviewDatabase;
import app.ui.fragments.ImageViewerDialog;
import com.seltavik.ed.historic.landmarks.R;
import java.util.ArrayList;
import java.util.Arrays;
import model.HistoricalEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {

    /**
     * setup() takes the activity through create, start and resume, so fragments can be shown and
     * views attached.
     */
    private AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void theImageViewerShowsTheGivenImagePagesAndClosesOnATap() {
        AppCompatActivity host = host();
        ImageViewerDialog viewer = new ImageViewerDialog();
        Bundle args = new Bundle();
        // The dialog reads its start page from "position" and its pages from "imagesurls";
        // position 1 with three URLs should open on the middle page.
        args.putInt("position", 1);
        args.putStringArrayList("imagesurls", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")));
        viewer.setArguments(args);
        viewer.show(host.getSupportFragmentManager(), "images");
        // show() commits the fragment transaction asynchronously, so the main looper must run
        // before the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = viewer.getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());

        // A tap on the base layout dismisses the dialog; idling again lets the removal finish
        // before isAdded is checked.
        viewer.getView().findViewById(R.id.layoutImageBase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!viewer.isAdded());
    }

    @Test
    public void historicalEventsAlternateTheirColours() {
        AppCompatActivity host = host();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        list.setAdapter(new HistoricalAdapter(Arrays.asList(new HistoricalEvent("1638", "Work begins"),
                new HistoricalEvent("1648", "Fort completed"))));
        host.setContentView(list);
        // RecyclerView binds children only after a measure and layout pass; 1080 by 1920 leaves
        // room for both rows to be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("1638", ((TextView) first.findViewById(R.id.event_title)).getText().toString());
        assertEquals("Fort completed", ((TextView) second.findViewById(R.id.event_detailtext)).getText().toString());
        // Row 0 is expected to use event_listcolor1 and row 1 event_listcolor2, so colours are
        // picked by position.
        assertEquals(host.getColor(R.color.event_listcolor1),
                ((ColorDrawable) first.findViewById(R.id.card_view).getBackground()).getColor());
        assertEquals(host.getColor(R.color.event_listcolor2),
                ((ColorDrawable) second.findViewById(R.id.card_view).getBackground()).getColor());
    }

    @Test
    public void theQuizListPairsLocalizedNamesAndHighlightsTheSelection() {
        // The quiz adapter's second label comes from this table's third column, so the rows must
        // exist before getView runs.
        new ReviewDatabase().getWritableDatabase().execSQL("INSERT INTO languages VALUES (1, 'hindi', 'hindi-script'),"
                + " (2, 'tamil', 'tamil-script')");
        AppCompatActivity host = host();
        // The third argument marks "tamil" as the current selection.
        QuizListAdapter adapter = new QuizListAdapter(host, new ArrayList<>(Arrays.asList("hindi", "tamil")), "tamil");
        FrameLayout parent = new FrameLayout(host);

        View hindi = adapter.getView(0, null, parent);
        View tamil = adapter.getView(1, null, parent);
        // Labels are expected capitalised, so 'hindi' and 'hindi-script' come back as "Hindi" and
        // "Hindi-script"; trim() ignores padding.
        assertEquals("Hindi", ((TextView) hindi.findViewById(R.id.label)).getText().toString().trim());
        assertEquals("Hindi-script", ((TextView) hindi.findViewById(R.id.lable_localized)).getText().toString().trim());
        // Only the selected row gets a light grey background; the other rows keep none.
        assertEquals(Color.LTGRAY, ((ColorDrawable) tamil.findViewById(R.id.label).getBackground()).getColor());
        assertTrue(hindi.findViewById(R.id.label).getBackground() == null);
    }
}
