package com.seltavik.ed.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.FirebaseSyncHelper;

import model.Fact;

import java.util.concurrent.Executors;

/**
 * On click, if online, opens the fact's link, hides the overlay, logs the click, then marks the
 * fact used off the UI thread.
 */
class FactClickListener implements View.OnClickListener {
    final FactLoadTask loadTask;
    final Fact fact;

    @Override
    public void onClick(View v) {
        // When offline nothing happens beyond what the helper does, and the overlay stays up.
        boolean isOnline = FirebaseSyncHelper.isOnlineOrShowToast(loadTask.activity, true, null);
        if (isOnline && fact != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(fact.getUrl()));
            loadTask.activity.startActivity(i);
            if (loadTask.activity.factLayout != null && loadTask.activity != null) {
                loadTask.activity.factLayout.setVisibility(View.GONE);
            }
            FirebaseSyncHelper.getInstance(loadTask.activity).logSelectContent("Fact clicked", fact.getAppName());
            // mark the fact as used so that it is not shown again right away

            Executors.newSingleThreadExecutor().execute(new FactUsageUpdater(this));
        }
    }

    FactClickListener(FactLoadTask loadTask, Fact fact) {
        this.loadTask = loadTask;
        this.fact = fact;
    }
}
