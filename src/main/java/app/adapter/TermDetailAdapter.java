/*
 * Shows a term's details in an ExpandableListView. groups and children are parallel lists: the
 * heading at index i goes with the text at index i, and each group expands to exactly that one
 * child.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.FirebaseSyncHelper;

/**
 * A term's details: each heading as a group holding its text.
 */
public class TermDetailAdapter extends BaseExpandableListAdapter {
    private final ArrayList groups;
    private final ArrayList children;
    private final LayoutInflater inflater;

    public TermDetailAdapter(Context context, ArrayList groups, ArrayList children) {
        this.groups = groups;
        this.children = children;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, the children entry at the same index, so children must be at
        // least as long as groups.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is always 0 here, so only the group index picks the text.
        return children.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (always 0); with hasStableIds false the list does not
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Headings are title-cased; String.valueOf turns a null heading into the text "null".
        return text(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                FirebaseSyncHelper.toTitleCase(String.valueOf(groups.get(groupPosition))));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // The child text is shown as stored, without title-casing.
        return text(convertView, parent, android.R.layout.simple_list_item_1, String.valueOf(children.get(groupPosition)));
    }

    private View text(View convertView, ViewGroup parent, int layout, String text) {
        // Both platform layouts expose their text as android.R.id.text1, so this one helper serves
        // groups and children.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are read-only text and cannot be selected.
        return false;
    }
}
