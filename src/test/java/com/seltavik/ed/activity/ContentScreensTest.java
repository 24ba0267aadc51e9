package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.ReviewDatabase;
import com.seltavik.ed.downloadProcess.DownloadService;
import com.seltavik.ed.historic.landmarks.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import testutil.Network;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private ReviewDatabase database;

    @Before
    public void insertRows() {
        database = new ReviewDatabase(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putInt("audio_pack_download_count", 1).apply();
    }

    private LanguagesDetailViewActivity openLanguages(boolean favourites) {
        Intent intent = new Intent().putExtra("catName", "colours").putExtra("table_name", "language")
                .putExtra("fromfavorites", favourites);
        LanguagesDetailViewActivity screen = Robolectric.buildActivity(LanguagesDetailViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theLanguagesScreenListsWordsTitleMessagesAndOffersTheAudioPack() {
        database.getWritableDatabase().execSQL("INSERT INTO categories VALUES (10, 'colours', 'colours', 'language', 'language', NULL)");
        database.getWritableDatabase().execSQL("INSERT INTO words VALUES (1, 10, 'english', 'Red', 'laal', 'laal', 'red.mp3', 'r.png'),"
                + " (2, 10, 'english', 'Blue', 'neela', 'neela', 'blue.mp3', 'b.png')");
        database.getWritableDatabase().execSQL("INSERT INTO category_names VALUES ('colours', 'english', 'shades')");
        database.getWritableDatabase().execSQL("INSERT INTO messages VALUES ('msg_word_lang', 'Term')");
        database.saveFavourite(2, "Blue", "b.png", "language", null, "language_view", 0);

        LanguagesDetailViewActivity screen = openLanguages(false);
        assertEquals("Shades", screen.getSupportActionBar().getTitle().toString().trim());
        assertEquals("Term", ((TextView) screen.findViewById(R.id.txtWord)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.lstView_Detail)).getAdapter().getItemCount());

        Network.online(screen);
        screen.findViewById(R.id.download_audio).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("hindi", service.getStringExtra("productId"));

        LanguagesDetailViewActivity favourites = openLanguages(true);
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.lstView_Detail)).getAdapter().getItemCount());
        assertEquals("Edubank", favourites.getSupportActionBar().getTitle().toString());
    }

    private OutlookActivity openOutlook() {
        Intent intent = new Intent().putExtra("catName", "Did you know");
        return Robolectric.buildActivity(OutlookActivity.class, intent).setup().get();
    }

    @Test
    public void theOutlookPagesThroughTheFactsWithTheTabStripOnlyForSeveral() {
        database.getWritableDatabase().execSQL("INSERT INTO facts VALUES (1, 'Forts of India', 'u1', 'a.gif')");
        OutlookActivity one = openOutlook();
        assertEquals(View.GONE, one.findViewById(R.id.title).getVisibility());

        database.getWritableDatabase().execSQL("INSERT INTO facts VALUES (2, 'Temples of India', 'u2', 'b.gif')");
        OutlookActivity two = openOutlook();
        ViewPager pager = two.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, two.findViewById(R.id.title).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("Temples of India", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void theNewsPageLoadsAndGrantsPermissionsToItsOwnOriginOnly() {
        Intent intent = new Intent().putExtra("bk_news_url", "https://news.example/story/1").putExtra("catName", "News");
        NewsDetailWebViewActivity screen = Robolectric.buildActivity(NewsDetailWebViewActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webviewhelp);
        assertEquals("https://news.example/story/1", shadowOf(web).getLastLoadedUrl());

        List<String> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onPermissionRequest(request("https://news.example/", answers));
        shadowOf(web).getWebChromeClient().onPermissionRequest(request("https://ads.example/", answers));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertTrue(answers.contains("grant https://news.example/"));
        assertTrue(answers.contains("deny https://ads.example/"));
    }

    private static PermissionRequest request(String origin, List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + origin); }
            public void deny() { answers.add("deny " + origin); }
        };
    }
}
