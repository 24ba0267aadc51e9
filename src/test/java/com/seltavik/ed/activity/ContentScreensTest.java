/*
 * Drives the language, fact and news screens under Robolectric against a ReviewDatabase that each
 * test seeds with execSQL before opening a screen, and checks what the screens list and how they
 * react to taps. The audio-pack test plays the download manager's role by hand. A local HTTP
 * server serves a zip, and the test copies the requested bytes to the shadow request's destination
 * and sends the completion broadcast. It then polls preference flags until unpacking ends, and
 * later screens read the unpacked files and the video_unlocks table.
 */
package com.seltavik.ed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ImageView;
import app.data.AppConstants;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private ReviewDatabase database;

    @Before
    public void insertRows() {
        database = new ReviewDatabase(true);
        // Stores audio_pack_download_count as 1 in myPref before any screen opens; the download
        // test later polls other flags in this same store.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit()
                .putInt("audio_pack_download_count", 1).apply();
    }

    /**
     * Builds the detail screen for the colours category of the language table, with favourites
     * selecting the favourites view. Idling the main looper runs posted work before the caller
     * reads views.
     */
    private LanguagesDetailViewActivity openLanguages(boolean favourites) {
        Intent intent = new Intent().putExtra("catName", "colours").putExtra("table_name", "language")
                .putExtra("fromfavorites", favourites);
        LanguagesDetailViewActivity screen = Robolectric.buildActivity(LanguagesDetailViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theLanguagesScreenListsWordsTitleMessagesAndOffersTheAudioPack() {
        insertWords();
        database.getWritableDatabase().execSQL("INSERT INTO category_names VALUES ('colours', 'english', 'shades')");
        database.getWritableDatabase().execSQL("INSERT INTO messages VALUES ('msg_word_lang', 'Term')");
        // Only Blue is saved as a favourite, so the favourites view below holds one row while the
        // plain view holds both inserted words.
        database.saveFavourite(2, "Blue", "b.png", "language", null, "language_view", 0);

        LanguagesDetailViewActivity screen = openLanguages(false);
        assertEquals("Shades", screen.getSupportActionBar().getTitle().toString().trim());
        assertEquals("Term", ((TextView) screen.findViewById(R.id.txtWord)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.lstView_Detail)).getAdapter().getItemCount());


        LanguagesDetailViewActivity favourites = openLanguages(true);
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.lstView_Detail)).getAdapter().getItemCount());
        assertEquals("Edubank", favourites.getSupportActionBar().getTitle().toString());
    }

    /**
     * Inserts category 10 with two words, Red at row 0 and Blue at row 1, each with its own audio
     * and image file names.
     */
    private void insertWords() {
        database.getWritableDatabase().execSQL("INSERT INTO categories VALUES (10, 'colours', 'colours', 'language', 'language', NULL)");
        database.getWritableDatabase().execSQL("INSERT INTO words VALUES (1, 10, 'english', 'Red', 'laal', 'laal', 'red.mp3', 'r.png'),"
                + " (2, 10, 'english', 'Blue', 'neela', 'neela', 'blue.mp3', 'b.png')");
    }

    /**
     * A RecyclerView creates child views only during layout, so this measures and lays out the
     * list in a 1080 by 1920 area before reading the child at position.
     */
    private static View row(LanguagesDetailViewActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.lstView_Detail);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /**
     * Reads the adapter's private player field by reflection; a null player counts as not playing.
     */
    private static boolean playing(LanguagesDetailViewActivity screen) {
        MediaPlayer player = ReflectionHelpers.getField(((RecyclerView) screen.findViewById(R.id.lstView_Detail)).getAdapter(), "player");
        return player != null && player.isPlaying();
    }

    @Test
    public void theAudioPackDownloadsUnpacksAndPlays() throws Exception {
        insertWords();
        // The pack is a zip with one entry, red.mp3, holding three bytes, which the playback check
        // later expects under hindi/.
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(pack)) {
            zip.putNextEntry(new ZipEntry("red.mp3"));
            zip.write(new byte[] {1, 2, 3});
        }
        // Port 0 lets the system pick a free port; the real port is read back to build
        // download_base_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/packages/hindi", exchange -> {
            exchange.sendResponseHeaders(200, pack.size());
            exchange.getResponseBody().write(pack.toByteArray());
            exchange.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        try {
            app.getSharedPreferences("myPref", 0).edit()
                    .putString("download_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/packages/").apply();
            LanguagesDetailViewActivity screen = openLanguages(false);
            Network.online(screen);
            // Clicking download and confirming the dialog should start DownloadService. The
            // service is then built from that recorded intent and run by hand, because Robolectric
            // only records started services.
            screen.findViewById(R.id.download_audio).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildService(DownloadService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);

            // DownloadManager's part: the file lands where it was asked to, then the completion broadcast.
            long id = app.getSharedPreferences("myPref", 0).getLong("downloadId", -1);
            // Looks up the request that was enqueued under the id the service saved as downloadId.
            DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
            // Files.copy without a replace option throws if the destination already exists, so
            // this relies on a fresh destination in each run.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(shadowOf(request).getDestination().getPath()));
            }
            // The status is set before the broadcast so that anything querying the request on
            // completion sees it as successful.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // The test polls until the pack is marked downloaded and is_extracting reads false.
            // The default of true for a missing is_extracting key keeps it waiting until that flag
            // has actually been written.
            Wait.until(() -> app.getSharedPreferences("myPref", 0).getBoolean("audio_pack_downloaded", false)
                    && !app.getSharedPreferences("myPref", 0).getBoolean("is_extracting", true));
            assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id));
        } finally {
            server.stop(0);
        }

        // ShadowMediaPlayer must have media info registered for the unpacked hindi/red.mp3 path
        // before a player can prepare it.
        String audio = new File(app.getExternalFilesDir(null), "hindi/red.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LanguagesDetailViewActivity again = openLanguages(false);
        row(again, 0).findViewById(R.id.audio_button).performClick();
        assertTrue(playing(again));
        // A second download tap, with the pack already on disk, shows a dialog saying it is
        // already downloaded instead of downloading again.
        again.findViewById(R.id.download_audio).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already downloaded"));
    }

    @Test
    public void lockedWordsLeadToPremiumUntilAVideoUnlocksThem() throws Exception {
        insertWords();
        // Writes hindi/blue.mp3 and the Blue image straight to disk, so the lock, and not a
        // missing file, decides what the tap does.
        File audio = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "hindi/blue.mp3");
        audio.getParentFile().mkdirs();
        Files.write(audio.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        File image = new File(AppConstants.imageBaseUrl + "images/b.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});

        LanguagesDetailViewActivity locked = openLanguages(false);
        // Row 1 is Blue. With no row in video_unlocks, its audio tap opens PremiumActivity and no
        // playback starts.
        View blue = row(locked, 1);
        assertNotNull(((ImageView) blue.findViewById(R.id.word_image)).getDrawable());
        blue.findViewById(R.id.audio_button).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        assertFalse(playing(locked));

        // A video_unlocks row for the language table, stamped with the current time, unlocks the
        // words in a freshly opened screen.
        database.getWritableDatabase().execSQL("INSERT INTO video_unlocks VALUES ('language', ?)",
                new Object[] {System.currentTimeMillis()});
        LanguagesDetailViewActivity unlocked = openLanguages(false);
        row(unlocked, 1).findViewById(R.id.audio_button).performClick();
        assertTrue(playing(unlocked));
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
        // With two facts the title strip shows; with one, as above, it is GONE.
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
        // Two fake requests reach the chrome client. The one from the page's own origin must be
        // granted, and the one from another origin must be denied.
        shadowOf(web).getWebChromeClient().onPermissionRequest(request("https://news.example/", answers));
        shadowOf(web).getWebChromeClient().onPermissionRequest(request("https://ads.example/", answers));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertTrue(answers.contains("grant https://news.example/"));
        assertTrue(answers.contains("deny https://ads.example/"));
    }

    /**
     * A fake video-capture request from origin. Its grant and deny methods record "grant origin"
     * or "deny origin" in answers, so the test can see which was called.
     */
    private static PermissionRequest request(String origin, List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + origin); }
            public void deny() { answers.add("deny " + origin); }
        };
    }
}
