/*
 * Feeds a ListView one row per Nutrient. Each row shows the title-cased name and the amount with
 * its unit. The list is kept as passed in, not copied, so the caller's later changes show after
 * notifyDataSetChanged.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.ed.historic.landmarks.R;

import java.util.List;

import app.data.FirebaseSyncHelper;
import model.Nutrient;

/**
 * The rows of the nutrient table: each nutrient's name and amount.
 */
public class NutrientAdapter extends BaseAdapter {
    private final List nutrients;
    private final LayoutInflater inflater;

    public NutrientAdapter(Context context, Activity activity, List nutrients) {
        this.nutrients = nutrients;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView then never asks getItem or getView for
        // a position.
        return nutrients == null ? 0 : nutrients.size();
    }

    @Override
    public Object getItem(int position) {
        return nutrients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // nutrient itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both text views, so only new rows are inflated.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.nutrient_item, parent, false);
        // The amount is formatted with two decimals in the English locale, so the decimal mark is
        // always a dot: 3.5 with unit "g" shows as "3.50 g".
        Nutrient nutrient = (Nutrient) nutrients.get(position);
        ((TextView) row.findViewById(R.id.nutrient_name)).setText(FirebaseSyncHelper.toTitleCase(nutrient.getName()));
        ((TextView) row.findViewById(R.id.nutrient_value)).setText(
                String.format(java.util.Locale.ENGLISH, "%.2f %s", nutrient.getValue(), nutrient.getUnit()));
        return row;
    }
}
