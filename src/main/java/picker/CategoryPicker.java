/*
 * Shows categories as rows in a LinearLayout inside a focusable PopupWindow anchored below a view.
 * addItem inflates one row per item and fixes its position when it is added. A row click reports
 * that position and the item's actionId, and closes the popup when asked to. toggleSelection keeps
 * each item's selected flag and its row view in step.
 */
package picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that lists the map's categories, each with its marker icon, its count and a tick.
 */
public class CategoryPicker {
    /**
     * Any orientation other than this value gives a horizontal row.
     */
    public static final int VERTICAL = 1;

    public interface OnItemClickListener {
        void onItemClick(CategoryPicker picker, int position, int actionId);
    }

    private final LinearLayout list;
    private final PopupWindow popup;
    private final List<CategoryPickerItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean dismissOnClick;

    public CategoryPicker(Context context, int orientation) {
        list = new LinearLayout(context);
        list.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        list.setBackgroundResource(R.color.bg_color_white_darkGrey);
        // The last argument makes the popup focusable, so it takes input focus while shown.
        popup = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    }

    public void addItem(CategoryPickerItem item) {
        View view = LayoutInflater.from(list.getContext()).inflate(R.layout.category_picker_item, list, false);
        ((ImageView) view.findViewById(R.id.category_icon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.category_count)).setText(String.valueOf(item.count));
        // Read before the item is added, so the position equals both the item's index in items and
        // its child index in list: the first item gets 0.
        int position = items.size();
        view.setOnClickListener(v -> {
            // The listener field is read at click time, so setItemClickListener may be called
            // before or after items are added.
            if (listener != null) {
                listener.onItemClick(this, position, item.actionId);
            }
            if (dismissOnClick) {
                popup.dismiss();
            }
        });
        items.add(item);
        list.addView(view);
    }

    public View getItemView(int position) {
        return list.getChildAt(position);
    }

    public void setItemClickListener(OnItemClickListener listener, boolean dismissOnClick) {
        this.listener = listener;
        this.dismissOnClick = dismissOnClick;
    }

    /** Flips whether the item at the position is selected. */
    public void toggleSelection(int position) {
        // Throws IndexOutOfBoundsException for a position that was never added.
        CategoryPickerItem item = items.get(position);
        item.selected = !item.selected;
        // Updates the row view as well as the flag, so the tick the row shows follows the item's
        // state.
        getItemView(position).setSelected(item.selected);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }
}
