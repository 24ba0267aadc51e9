package com.seltavik.ed.activity;

import android.os.AsyncTask;
import android.view.View;

import com.bumptech.glide.Glide;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import g2.j_2;

import model.Fact;

import java.util.ArrayList;

import v2.f_2;

/**
 * Fetches unused facts off the UI thread, then on the UI thread shows a random one in the
 * activity's overlay and wires its gif and click.
 */
class FactLoadTask extends AsyncTask {
    final OutlookActivity activity;

    protected ArrayList fetchFacts(Void... voids) {
        ReviewDatabase myReviewDatabase = new ReviewDatabase(true);
        return myReviewDatabase.getUnusedFacts();
    }

    protected void showFact(ArrayList arrayList) {
        super.onPostExecute(arrayList);
        if (arrayList != null && arrayList.size() > 0) {
            if (activity != null && arrayList.size() > 0) {
                if (activity.factLayout != null && activity != null) {
                    activity.factLayout.setVisibility(View.VISIBLE);
                }
                // Random index with bounds 0 and size - 1.
                Fact fact = (Fact) arrayList.get(FirebaseSyncHelper.randomInRange(0, arrayList.size() - 1));
                String gifUrl = fact.getGifUrl();
                FactClickListener clickListener;
                // With a null or blank gif URL the overlay stays visible but gets no image and no
                // click listener.
                if (gifUrl != null && !gifUrl.trim().equalsIgnoreCase("")) {
                    if (gifUrl.contains("|")) {
                        // several gif urls are stored separated by '|'; pick one at random
                        String[] urlArray = gifUrl.split("\\|");
                        gifUrl = urlArray[FirebaseSyncHelper.randomInRange(0, urlArray.length - 1)];
                    }
                    System.out.println("Fact gif size:" + arrayList.size() + " :app name: " + fact.getAppName() + " :url:" + gifUrl);
                    if (activity.factLayout != null && activity != null) {
                        Glide.with(activity).load(gifUrl).v0(new FactGifListener(this)).apply(f_2.j0(j_2.b)).into(activity.factImage);
                    }
                    clickListener = new FactClickListener(this, fact);

                    activity.factLayout.setOnClickListener(clickListener);
                }
            } else {
                if (activity.factLayout != null && activity != null) {
                    activity.factLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    FactLoadTask(OutlookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // loadFactGif passes new Void[0], so this cast holds for that caller.
        return fetchFacts((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        showFact((ArrayList) object);
    }
}
