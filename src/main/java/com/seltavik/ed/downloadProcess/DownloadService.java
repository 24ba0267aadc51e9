/*
 * Reads productId and the base address, hands the download to FirebaseSyncHelper, and stops at
 * once. The service keeps no state and only forwards each start request.
 */
package com.seltavik.ed.downloadProcess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.seltavik.ed.historic.landmarks.R;

import app.data.FirebaseSyncHelper;

/**
 * Downloads the product it is started for (extra productId) with Android's DownloadManager into
 * the app's external files dir: a package (extra isPackage) as a zip, otherwise the single file.
 * The download address is the setting "download_base_url" followed by the product id.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing productId starts nothing, but the service is still stopped
        // below.
        if (intent != null && intent.getStringExtra("productId") != null) {
            String productId = intent.getStringExtra("productId");
            String baseUrl = getSharedPreferences("myPref", Context.MODE_PRIVATE)
                    .getString("download_base_url", getString(R.string.download_base_url));
            if (intent.getBooleanExtra("isPackage", false)) {
                // For id abc the address is the base followed by "abc.zip". The id goes in twice,
                // and both flags are false.
                FirebaseSyncHelper.startZipDownload(this, baseUrl + productId + ".zip", productId, productId,
                        false, false);
            } else {
                FirebaseSyncHelper.startPackageDownload(this, baseUrl + productId, productId, productId);
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived. START_NOT_STICKY
        // keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
