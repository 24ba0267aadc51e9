/*
 * Fills a ListView with names, each shown title-cased next to the localized name at the same index
 * in the list ReviewDatabase returns, with the entry matching selectedItem highlighted in light
 * grey. Some names switch the localized label to a font loaded from the app assets.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ed.historic.landmarks.R;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import java.util.ArrayList;

public class QuizListAdapter extends BaseAdapter {

    private ArrayList items;
    private Activity activity;
    /**
     * Read by position alongside items, so it needs at least as many entries as items.
     */
    private ArrayList localizedItems;
    private LayoutInflater inflater;
    private String selectedItem;

    public QuizListAdapter(Activity activity, ArrayList items, String selectedItem) {
        this.items = items;
        // The string is the layout inflater service name, the same value as
        // Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.activity = activity;
        this.selectedItem = selectedItem;
        this.localizedItems = ReviewDatabase.getInstance().getLocalizedNames();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int location) {
        return this.items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state from an
        // earlier row carries over.
        View itemView = this.inflater.inflate(R.layout.quiz_list_item, parent, false);
        TextView label = itemView.findViewById(R.id.label);
        ImageView labelImg = itemView.findViewById(R.id.labelImage);
        TextView separator = itemView.findViewById(R.id.separator);
        TextView labelLocalized = itemView.findViewById(R.id.lable_localized);
        // Punjabi uses bulara_5.ttf, while Gujarati, Telugu, Malayalam and Tamil use shruti.ttf,
        // all matched ignoring case; other names keep the layout's font. The typeface is loaded
        // from assets again on each call.
        if (((String) this.items.get(position)).equalsIgnoreCase("Punjabi")) {
            labelLocalized.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/bulara_5.ttf"));
        } else if (((String) this.items.get(position)).equalsIgnoreCase("Gujarati") || ((String) this.items.get(position)).equalsIgnoreCase("Telugu") || ((String) this.items.get(position)).equalsIgnoreCase("Malayalam") || ((String) this.items.get(position)).equalsIgnoreCase("Tamil")) {
            labelLocalized.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "fonts/shruti.ttf"));
        }
        separator.setVisibility(View.VISIBLE);
        labelLocalized.setVisibility(View.VISIBLE);
        labelImg.setVisibility(View.GONE);
        label.setText(FirebaseSyncHelper.toTitleCase((String) this.items.get(position)));
        label.setTextColor(this.activity.getResources().getColor(R.color.text_color_black_white));
        labelLocalized.setText(FirebaseSyncHelper.toTitleCase((String) this.localizedItems.get(position)));
        labelLocalized.setTextColor(this.activity.getResources().getColor(R.color.text_color_black_white));
        // The match ignores case, so a selectedItem of "tamil" highlights "Tamil"; the highlight
        // also switches the text to black over the grey background.
        if (((String) this.items.get(position)).equalsIgnoreCase(this.selectedItem)) {
            label.setBackgroundColor(Color.LTGRAY);
            labelLocalized.setBackgroundColor(Color.LTGRAY);
            separator.setBackgroundColor(Color.LTGRAY);
            label.setTextColor(this.activity.getResources().getColor(R.color.black));
            labelLocalized.setTextColor(this.activity.getResources().getColor(R.color.black));
            separator.setTextColor(this.activity.getResources().getColor(R.color.black));
        }
        label.setSelected(true);
        return itemView;
    }
}
