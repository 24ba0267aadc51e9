package com.seltavik.ed.activity;

import android.os.AsyncTask;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import model.Fact;

import java.util.ArrayList;

/**
 * Reads the facts on a background thread (for the outlook, those not used yet), then picks one at random and
 * shows its gif in the fact layout.
 */
class FactLoadTask extends AsyncTask<Void,Void,ArrayList> {
    final BaseActivity owner;

    protected  ArrayList fetchFacts(Void... params) {

        // Runs on the background thread through doInBackground, so the database read stays off the
        // UI thread. The outlook shows the facts not used yet; the other screens any fact.
        return this.owner instanceof OutlookActivity ? new ReviewDatabase(true).getUnusedFacts()
                : new ReviewDatabase(true).getFacts();
    }

    protected  void showFacts(ArrayList factLst) {
        super.onPostExecute(factLst);
        // A null or empty list leaves the fact layout as it is, which onCreate set to GONE.
        if(factLst!=null && factLst.size()>0)
        {
            if(this.owner!=null && factLst.size()>0) {
// Get the fact
// fact layout
                if(this.owner.factLayout!=null) {
                    if(this.owner!=null) {
                        // The layout is shown before the gif loads. FactGifListener hides it again
                        // if loading fails.
                        this.owner.factLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Random index with bounds 0 and size - 1. With 5 facts, the index comes from 0 to
                // 4.
                Fact fact = (Fact) factLst.get(FirebaseSyncHelper.randomInt(0, factLst.size() - 1));
// Load the gif
                String url = fact.getGifUrl();
                // Only a non-blank URL gets a gif and a click listener.
                if(url!=null && !url.trim().equalsIgnoreCase("")) {
                    if(url.contains("|")) {
                        // The bar is escaped because split takes a regex. "a.gif|b.gif" yields two
                        // URLs and one is chosen at random. Trailing empty parts are dropped by
                        // split.
                        String[] factsArray = url.split("\\|");
                        url = factsArray[FirebaseSyncHelper.randomInt(0, factsArray.length - 1)];
                    }

                    System.out.println("Fact gif size:"+factLst.size()+" :app name: "+fact.getAppName()+" :url:"+url);
// fact layout
                    if(this.owner.factLayout!=null) {
                        if(this.owner!=null) {
                            // Passes the chosen URL and a FactGifListener for this task, with
                            // factImage as the final argument.
                            Glide.with(this.owner).load(url).listener(new FactGifListener(this.owner)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(this.owner.factImage);
                        }
                    }
// Click listener opening the fact's link
                    this.owner.factLayout.setOnClickListener(new FactClickListener(this, fact));
                }
            }else {
// fact layout
                if(this.owner.factLayout!=null) {
                    if(this.owner!=null) {
                        this.owner.factLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    FactLoadTask(BaseActivity owner) {
        super();
        this.owner=owner;
    }

    @Override
    protected   ArrayList doInBackground(Void... params) {
        return this.fetchFacts(params);
    }

    @Override
    protected
    void onPostExecute(ArrayList result) {
        this.showFacts(result);
    }
}
