/*
 * Handles a tap on the fact banner. When the online check passes, it opens the chosen fact's url
 * in a view intent, hides the banner and logs a select-content event with the fact's app name. It
 * then hands the usage write to FactRecordTask on a background pool. The task and fact fields stay
 * package-visible because FactRecordTask reads both back.
 */
package app.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.FirebaseSyncHelper;

import model.Fact;

import android.os.AsyncTask;

class FactClickListener implements View.OnClickListener {
    final FactLoadTask task;
    final Fact fact;

    FactClickListener(FactLoadTask factLoadTask, Fact fact) {
        this.task = factLoadTask;
        this.fact = fact;
    }

    @Override
    public void onClick(View v) {
        if (FirebaseSyncHelper
                .isOnlineOrShowToast(this.task
                        .fragment.getContext(), true, null)) {
            // A null fact does nothing, and the offline case stops before any launch, log or
            // write.
            if (null != fact) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fact.getUrl()));
                task.fragment.startActivity(browserIntent);
                if (null != task.fragment.factLayout && null != task.fragment) {
                    task.fragment.factLayout.setVisibility(View.GONE);
                }
                FirebaseSyncHelper.getInstance(task.fragment.getContext()).logSelectContent("Fact clicked",fact.getAppName());
                // Recording runs on the shared background pool so the database writes stay off
                // the UI thread.
                AsyncTask.THREAD_POOL_EXECUTOR
                        .execute(new FactRecordTask(this));
            }
        }
    }


}
