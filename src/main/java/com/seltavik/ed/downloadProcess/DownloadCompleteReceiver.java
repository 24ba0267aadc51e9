/*
 * Acts on DownloadManager's completion broadcast only for the id stored in the preferences, and
 * only if that download succeeded. The receiver reads the file path and settings on the main
 * thread. goAsync then keeps the broadcast open while a background thread moves the file aside,
 * extracts it entry by entry and posts the notification. The finally block always deletes the
 * moved file, clears is_extracting and finishes the pending result, whether extraction worked or
 * threw.
 */
package com.seltavik.ed.downloadProcess;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.seltavik.ed.historic.landmarks.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.data.FirebaseSyncHelper;

/**
 * Ends the download that FirebaseSyncHelper started and stored (downloadId): once Android's
 * DownloadManager has it, the file is unpacked into the app's external files dir, in a folder named
 * after it (downloadingItemDbName; the audio pack "hindi" gives hindi/, where LanguageWordAdapter
 * plays from), with is_extracting set meanwhile. A single-file download (isImage), the audio pack,
 * then sets audio_pack_downloaded, and a notification tells the user.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Other downloads carry different ids. A missing extra gives -1, which does not match when
        // nothing was stored, because the stored default is 0.
        if (downloadId != prefs.getLong("downloadId", 0)) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        String localUri = null;
        // A failed, paused or unknown download leaves localUri null, and the method returns once
        // the cursor is closed.
        if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        }
        c.close();
        if (localUri == null) {
            return;
        }
        String name = prefs.getString("downloadingItemDbName", "");
        boolean audioPack = prefs.getBoolean("isImage", false);
        File download = new File(Uri.parse(localUri).getPath());
        // Moved aside first: the audio pack's file has the name of the folder it unpacks into.
        File zip = new File(download.getPath() + ".unpacking");
        File folder = new File(context.getExternalFilesDir(null), name);
        prefs.edit().putBoolean("is_extracting", true).apply();
        // goAsync lets onReceive return while the thread runs. result.finish() must follow, or the
        // broadcast stays pending.
        PendingResult result = goAsync();
        new Thread(() -> {
            try {
                // REPLACE_EXISTING overwrites any ".unpacking" file left by an earlier run.
                Files.move(download.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
                unzip(zip, folder);
                if (audioPack) {
                    prefs.edit().putBoolean("audio_pack_downloaded", true).apply();
                }
                FirebaseSyncHelper.showNotification(context, context.getString(R.string.download_complete,
                        FirebaseSyncHelper.toTitleCase(prefs.getString("downloadingItemId", name))), (int) downloadId);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                zip.delete();
                prefs.edit().putBoolean("is_extracting", false).apply();
                result.finish();
            }
        }).start();
    }

    private static void unzip(File zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Entries are written in stream order. A file that comes before its directory entry
            // still gets its parent folders created first.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
