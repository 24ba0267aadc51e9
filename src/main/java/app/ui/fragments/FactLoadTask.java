package app.ui.fragments;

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
 * Reads facts off the UI thread, then shows one picked at random in the fragment's fact layout.
 */
class FactLoadTask extends AsyncTask<Void, Void, ArrayList<Fact>> {
    final PreparationFragment fragment;

    FactLoadTask(PreparationFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    protected ArrayList<Fact> doInBackground(Void... voids) {
        return new ReviewDatabase(true)
                .getFacts();
    }

    @Override
    protected void onPostExecute(ArrayList<Fact> facts) {
        super.onPostExecute(facts);
        if (facts != null && facts.size() > 0) {
            if (fragment != null &&facts.size() > 0) {
                if (null != fragment.factLayout && null != fragment) {
                    // The layout is shown before the gif arrives. FactLoadListener hides it again
                    // if loading fails.
                    fragment.factLayout.setVisibility(View.VISIBLE);
                }
                // The random index is drawn between 0 and size - 1, matching the list's valid
                // positions.
                int ranNum = FirebaseSyncHelper.randomInRange(0,facts.size()-1);
                Fact selectedFact = facts.get(ranNum);
                String urlString = selectedFact.getGifUrl();

                // a blank gif url shows nothing; several urls separated by "|" give a random pick
                if( urlString != null && !urlString.trim().equalsIgnoreCase("") ){
                    if(urlString.contains("|")) {
                        // split takes a regex, so the pipe is escaped. "a|b|c" gives three URLs,
                        // and one is chosen at random.
                        String[] values = urlString.split("\\|");
                        ranNum = FirebaseSyncHelper.randomInRange(0, values.length - 1);
                        urlString = values[ranNum];
                    }
                    System.out.println("Fact gif size:" + facts.size()+" :app name: "+selectedFact.getAppName() + " :url:" + urlString);
                    if (null != fragment.factLayout && null != fragment) {
                        Glide.with(fragment)
                                .load(urlString)
                                .v0(new FactLoadListener(this))
                                .a(f_2.j0(j_2.b))
                                .into(fragment.factImage);

                    }
                    // The click handler is attached only when a gif URL exists.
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
