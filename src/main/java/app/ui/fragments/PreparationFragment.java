/*
 * Shows a recipe's preparation text and, for non-premium users, a fact banner once every so many
 * openings, counted in shared preferences. Loading and showing the banner is handed to
 * FactLoadTask, which reads factLayout and factImage directly. A tap then goes through
 * FactClickListener and FactRecordTask back to recordFactUsage on a worker thread.
 */
package app.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.historic.landmarks.R;

import app.data.ReviewDatabase;

import model.Fact;
import model.FactRecord;

/**
 * shows the preparation method of a recipe
 */
public class PreparationFragment extends Fragment {
	int recipeId;

	private String method;
	private TextView methodView;
	private ScrollView scrollView;
	/**
	 * Package-visible so FactLoadTask and its listeners can show, hide and fill the banner.
	 */
	RelativeLayout factLayout;
	ImageView factImage;
	private SharedPreferences prefs;
	protected SharedPreferences.Editor editor;

	private boolean isPremium = false;

	// carga los facts en segundo plano
	private void loadFact(){
		new FactLoadTask(this).execute();
	}

	final void recordFactUsage(Fact selectedFact){
		// The record with this id is deleted before the update is written. Any exception is
		// printed and ignored, so a failed write never reaches the calling thread.
		if (selectedFact != null) {
			try {
			FactRecord factRecord = new FactRecord();
			factRecord.setId(selectedFact.getId());
			factRecord.setAppName(selectedFact.getAppName());
			factRecord.setUrl((selectedFact.getUrl()));
			new ReviewDatabase(true).deleteFactRecord(factRecord.getId());
			new ReviewDatabase(true).updateFactRecord(factRecord);
			System.out.println("Fact gif used & updated db for:" + factRecord.getAppName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = getActivity().getSharedPreferences("myPref",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
		isPremium = prefs.getBoolean("is_premium_ad", false);
		recipeId=this.getArguments()
				.getInt("recipeId", 0);
		method=this.getArguments().getString("recipeMethod", "");

		methodView = getView().findViewById(R.id.tv_method);
		scrollView = getView().findViewById(R.id.scrollView1);
		methodView.setText(""+method);

		//code to show ads
		factLayout = getView().findViewById(R.id.fact_layout);
		// Stays hidden until FactLoadTask has a fact to show.
		factLayout.setVisibility(View.GONE);
		factImage = getView().findViewById(R.id.fact_image);
		//code to show ads
        if (!isPremium) {
            // Counts openings up to BaseActivity.factInterval, then loads a fact on the next
            // opening and resets to 0. With an interval of 3, the counter goes 1, 2, 3, and the
            // fourth opening loads a fact. Premium users skip counting entirely.
            if (prefs.getInt("sp_app_fact_counter", 0) < BaseActivity.factInterval) {
                System.out.println("Fact interval below");
                editor.putInt("sp_app_fact_counter", (1 + prefs.getInt(
                        "sp_app_fact_counter", 0))).apply();
            } else {
                if (factLayout == null) {
                    return;
                }

					// loadFact runs asynchronously, so the counter reset below happens before any
					// fact appears.
					loadFact();

                editor.putInt("sp_app_fact_counter",0).apply();
            }
        }


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.recipe_preparation_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted so the scroll to the top runs after the view has been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}
}
