/*
 * Holds one category-picker entry: an action id, its term count and icon, and a selection flag
 * that starts set.
 */
package picker;

import android.graphics.drawable.Drawable;

/**
 * A category in the picker: its marker icon and how many terms it has.
 */
public class CategoryPickerItem {
    final int actionId;
    final int count;
    final Drawable icon;
    boolean selected = true;

    public CategoryPickerItem(int actionId, int count, Drawable icon) {
        this.actionId = actionId;
        this.count = count;
        this.icon = icon;
    }
}
