/*
 * Loads the stored facts off the UI thread, then on the UI thread picks one at random for the fact
 * banner of a PreparationFragment. When the pick has a non-blank gif url, Glide loads it into the
 * banner image, and FactLoadListener switches the banner's visibility on success or failure. A
 * FactClickListener bound to the chosen fact is then put on the banner. A null or empty fact list
 * leaves the banner untouched.
 */
package app.ui.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.bumptech.glide.Glide;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import model.Fact;

import java.util.ArrayList;

class FactLoadTask extends AsyncTask<Void, Void, ArrayList<Fact>> {
    final PreparationFragment fragment;

    FactLoadTask(PreparationFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    protected ArrayList<Fact> doInBackground(Void... voids) {
        // Runs on a worker thread, so the database read does not block the UI.
        return new ReviewDatabase(true)
                .getFacts();
    }

    @Override
    protected void onPostExecute(ArrayList<Fact> facts) {
        super.onPostExecute(facts);
        if (facts != null && facts.size() > 0) {
            if (fragment != null &&facts.size() > 0) {
                if (null != fragment.factLayout && null != fragment) {
                    fragment.factLayout.setVisibility(View.VISIBLE);
                }
                // The bounds 0 and size - 1 are the list's first and last valid indexes, so with 4
                // facts the pick falls in 0 to 3.
                int ranNum = FirebaseSyncHelper.randomInt(0,facts.size()-1);
                Fact selectedFact = facts.get(ranNum);
                String urlString = selectedFact.getGifUrl();

                // a blank gif url shows nothing; several urls separated by "|" give a random pick
                if( urlString != null && !urlString.trim().equalsIgnoreCase("") ){
                    if(urlString.contains("|")) {
                        // split takes a regex, so the bar is escaped; "a.gif|b.gif" gives two
                        // entries, and one is picked the same way as the fact.
                        String[] values = urlString.split("\\|");
                        ranNum = FirebaseSyncHelper.randomInt(0, values.length - 1);
                        urlString = values[ranNum];
                    }
                    System.out.println("Fact gif size:" + facts.size()+" :app name: "+selectedFact.getAppName() + " :url:" + urlString);
                    if (null != fragment.factLayout && null != fragment) {
                        Glide.with(fragment)
                                .load(urlString)
                                .listener(new FactLoadListener(this))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(fragment.factImage);

                    }
                    fragment.factLayout.setOnClickListener(new FactClickListener(this, selectedFact));
                }
            } else {
                if (null != fragment.factLayout && null != fragment) {
                    fragment.factLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
