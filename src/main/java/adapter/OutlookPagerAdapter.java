/*
 * Builds one ViewPager page per Fact by inflating outlook_page, writing the fact's title and
 * loading its image with Glide. The inflated page is itself the key object: destroyItem removes it
 * and isViewFromObject matches it by identity.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;

import model.Fact;

/**
 * One page a fact: its GIF (the first when it has several) under its title.
 */
public class OutlookPagerAdapter extends PagerAdapter {
    private final ArrayList facts;

    public OutlookPagerAdapter(ArrayList facts) {
        this.facts = facts;
    }

    @Override
    public int getCount() {
        return facts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((Fact) facts.get(position)).getAppName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fact fact = (Fact) facts.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.outlook_page, container, false);
        ((TextView) page.findViewById(R.id.outlook_title)).setText(fact.getAppName());
        // A fact with no GIF address keeps whatever image the layout sets.
        if (fact.getGifUrl() != null) {
            // The address field may hold several addresses joined by '|', and only the part before
            // the first bar is loaded: "a.gif|b.gif" loads "a.gif". Without a bar, the whole
            // string is used.
            Glide.with(container).load(fact.getGifUrl().split("\\|")[0]).into((ImageView) page.findViewById(R.id.outlook_image));
        }
        // The pager expects instantiateItem to attach the page itself; destroyItem takes the same
        // view out again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
