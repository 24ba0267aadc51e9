/*
 * Full-screen dialog that pages through a list of image urls passed in its arguments, starting at
 * a given position. The urls, the source string and the pager all go to ImagePagerAdapter.
 * Scrolling keeps currentPosition up to date, and a tap on the base layout closes the dialog.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.ed.helper.CustomViewPager;
import com.seltavik.ed.historic.landmarks.R;

import app.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageViewerDialog extends DialogFragment{

	private int currentPosition;
	private String travelogueSource;
	private CustomViewPager pager;
	private ImagePagerAdapter adapter;
	private View layoutBase;
	private ArrayList imageUrls;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pager = getView().findViewById(R.id.pager);
		layoutBase = getView().findViewById(R.id.layoutImageBase);

		//get the bundle
		Bundle arguments = getArguments();
		currentPosition = arguments.getInt("position");
		// The arguments must carry this list, or the code below fails on it.
		imageUrls = arguments.getStringArrayList("imagesurls");
		travelogueSource = arguments.getString("fromTravelogue");

		int size = imageUrls.size();
		adapter = new ImagePagerAdapter(getActivity()
				, imageUrls, travelogueSource, pager);

		pager.setAdapter(adapter);
		// Set after the adapter so the starting page exists; ViewPager clamps an index past either
		// end.
		pager.setCurrentItem(currentPosition);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				System.out.println("onPageSelected "+position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Tracks the page under the scroll and is updated on every scroll frame.
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("onPageScrollStateChanged "+state);
			}
		});

		layoutBase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//remove title
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//inflate
		return inflater.inflate(R.layout.activity_fullscreen_view, null);
	}
}
