/*
 * Sets the flyer background image. It uses the city artwork whenever AppConfig.isCity is true, and
 * otherwise the country artwork that matches the orientation flag passed in the arguments.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.seltavik.ed.historic.landmarks.R;

import config.AppConfig;

/**
 * displays flyer background based on mode and orientation
 */
public class FlyerFragment extends Fragment {
	private ImageView flyerImage;
	private boolean landscape;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The image view is looked up in the host activity's hierarchy, so the activity layout
        // must contain it.
        flyerImage = getActivity().findViewById(R.id.flyer_orientation);
		// Arguments must be set; a missing key reads as false and selects portrait.
		landscape = getArguments().getBoolean("bundle_is_landscape");

		/**
		 * city flyer, otherwise country flyer by orientation
		 */
		if (AppConfig.isCity) {
			flyerImage.setBackgroundResource(R.drawable.flyer_potrait_city);
		}else{
			if (landscape) {
				flyerImage.setBackgroundResource(R.drawable.flyer_landscape_country);
			}else{
				flyerImage.setBackgroundResource(R.drawable.flyer_potrait_country);
			}
		}

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_screen_flyer, null);
	}
}
