/*
 * Passes a listener from enqueueSync to the running service through a static field. It then calls
 * FirebaseSyncHelper with a callback that forwards start, failure and refresh to that listener.
 * The service stops itself on failure or after the refresh, not when the sync starts.
 */
package com.seltavik.ed.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import app.data.FirebaseSyncHelper;
import n3.ReviewSyncListener;
import n3.SyncListener;

/**
 * Syncs the signed-in user's reviews from Firestore into the local database
 * (FirebaseSyncHelper.syncUserReviewsWithFirestore, from the category position given as the
 * target), telling the caller when it starts, fails or completes.
 */
public class SyncReviewsWithFirebaseService extends Service {
    /**
     * Holds only the latest listener, so a second enqueueSync before the service starts replaces
     * the first.
     */
    private static SyncListener pendingListener;

    /** Starts the service for the sync; the listener hears how it goes. */
    public static void enqueueSync(Context context, Intent intent, SyncListener listener, int target) {
        pendingListener = listener;
        context.startService(intent.putExtra("target", target));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SyncListener listener = pendingListener;
        // Cleared at once so each listener serves a single start. A start that finds no listener
        // stops straight away.
        pendingListener = null;
        if (listener == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        FirebaseSyncHelper.syncUserReviewsWithFirestore(new ReviewSyncListener() {
            @Override
            public void onSyncStarted() {
                listener.onSyncStarted();
            }

            @Override
            public void onSyncFailed() {
                listener.onSyncFailed();
                stopSelf(startId);
            }

            @Override
            public void onReviewsRefreshed() {
                listener.onSyncCompleted();
                stopSelf(startId);
            }
        }, new ArrayList(), intent.getIntExtra("target", 0));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
