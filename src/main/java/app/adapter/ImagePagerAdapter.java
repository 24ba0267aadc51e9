/*
 * Gives a ViewPager one ImageView per entry in the image list. Each view is created in code,
 * filled by Glide and removed when the pager releases it.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.seltavik.ed.helper.CustomViewPager;

import java.util.ArrayList;

/**
 * One page an image, loaded from its path or address and shown whole.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList images;

    public ImagePagerAdapter(Activity activity, ArrayList images, String source, CustomViewPager pager) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each entry is turned into a string, so the list may hold paths, addresses or any object
        // whose string form Glide can load.
        Glide.with(activity).load(String.valueOf(images.get(position))).into(image);
        // MATCH_PARENT on both axes lets FIT_CENTER scale the image to the whole page.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
