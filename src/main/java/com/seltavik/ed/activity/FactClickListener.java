/*
 * Handles a tap on the fact layout: when the helper reports the device online and a fact is set,
 * it opens the fact's URL in a browser, hides the fact layout, logs the selection and hands the
 * database update to a background FactUpdateRunnable.
 */
package com.seltavik.ed.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.FirebaseSyncHelper;

import model.Fact;

import android.os.AsyncTask;

class FactClickListener implements View.OnClickListener {
    final FactLoadTask loadTask;
    final Fact fact;

    @Override
    public  void onClick(View v) {
        // If the helper reports offline, the tap does nothing further.
        if(FirebaseSyncHelper.isOnlineOrShowToast(this.loadTask.owner, true,null)) {
            if(this.fact!=null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(fact.getUrl()));
                this.loadTask.owner.startActivity(browserIntent);
// fact layout
                if(this.loadTask.owner.factLayout!=null) {
                    if(this.loadTask.owner!=null) {
                        this.loadTask.owner.factLayout.setVisibility(View.GONE);
                    }
                }
                // Logging runs after the browser intent is started.
                FirebaseSyncHelper.getInstance(this.loadTask.owner).logSelectContent("Fact clicked", fact.getAppName());
                // The database write runs on the shared background pool, off the UI thread,
                // after the browser has been launched.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new FactUpdateRunnable(this));
            }
        }
    }

    FactClickListener(FactLoadTask owner, Fact fact) {
        super();
        this.loadTask=owner;
        this.fact=fact;
    }
}
