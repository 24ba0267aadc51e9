package com.seltavik.ed.activity;

import android.os.AsyncTask;
import android.view.View;

import com.bumptech.glide.Glide;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import g2.j_2;

import model.Fact;

import v2.f_2;

import java.util.ArrayList;

/**
 * Loads the fact list off the main thread. On the main thread it shows a random fact's gif in the
 * activity's fact layout and wires its click.
 */
class FactGifTask extends AsyncTask<Void, Integer, ArrayList> {
    final ListViewDetailActivity activity;

    protected ArrayList fetchFacts(Void... params) {
        ArrayList factList = new ReviewDatabase(true).getFacts();
        return factList;
    }

    protected void showFact(ArrayList factList) {
        super.onPostExecute(factList);
        if (factList != null && factList.size() > 0) {

            if (activity != null && factList.size() > 0) {
                if (activity.factLayout != null && activity != null)
                    activity.factLayout.setVisibility(View.VISIBLE);
                // Picks one fact with randomInRange over indexes 0 to size - 1.
                Fact fact = (Fact) factList.get(FirebaseSyncHelper.randomInRange(0, factList.size() - 1));
                String imgUrl = fact.getGifUrl();
                if (imgUrl == null || imgUrl.trim().equalsIgnoreCase("")) {
                    /* no gif found */
                } else {
                    // A gif URL may hold several URLs split by "|", for example "a.gif|b.gif", and
                    // one is chosen at random. The pipe is escaped because split takes a regex.
                    if (imgUrl.contains("|")) {/* choose any gif randomly */
                        String[] gifUrls = imgUrl.split("\\|");
                        int gifIndex = FirebaseSyncHelper.randomInRange(0, gifUrls.length - 1);
                        imgUrl = gifUrls[gifIndex];
                    }
                    System.out.println("Fact gif size:" + factList.size() + " :app name: " + fact.getAppName() + " :url:" + imgUrl);
                    if (activity.factLayout != null && activity != null) {
                        Glide.with(activity).p(imgUrl).v0(new FactGifListener(this))
                                .a(f_2.j0(j_2.b)).t0(activity.factImage);
                    }
                    // The click listener is set only when a gif URL exists.
                    activity.factLayout.setOnClickListener(new FactClickListener(this, fact));
                }
            } else {
                if (activity.factLayout != null && activity != null)
                    activity.factLayout.setVisibility(View.GONE);
            }
        }
    }

    FactGifTask(ListViewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(Void[] params) {
        return fetchFacts(params);
    }

    @Override
    protected void onPostExecute(ArrayList args) {
        showFact(args);
    }
}
