package com.seltavik.ed.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.FirebaseSyncHelper;

import model.Fact;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts only when online and the fact is non-null. It opens the fact link, hides the layout, logs
 * the click and records the use on a background executor, keeping the database write off the main
 * thread.
 */
class FactClickListener implements View.OnClickListener {
    final FactGifTask task;
    final Fact fact;

    @Override
    public void onClick(View v) {
        if (FirebaseSyncHelper.isOnlineOrShowToast(task.activity, true, null) && fact != null) {
            /* open fact link in browser */
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(fact.getUrl()));
            task.activity.startActivity(browserIntent);
            if (task.activity.factLayout != null && task.activity != null)
                task.activity.factLayout.setVisibility(View.GONE); /* close fact after click */
            FirebaseSyncHelper.getInstance(task.activity).logSelectContent("Fact clicked", fact.getAppName());
            /* record fact */
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new FactRefreshRunnable(this));
        }
    }

    FactClickListener(FactGifTask task, Fact fact) {
        this.task = task;
        this.fact = fact;
    }
}
