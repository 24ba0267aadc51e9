/*
 * Maps the height of a touch on the bar to a list position, once setRecyclerView has given it a
 * list and its items.
 */
package com.seltavik.ed.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A bar beside a long list: touching or dragging it jumps the list to the same place.
 */
public class FastScroller extends View {
    private RecyclerView recyclerView;
    private ArrayList items;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView, ArrayList items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no list, no items, or before layout, touches fall back to the default handling.
        if (recyclerView == null || items == null || items.isEmpty() || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        // The last index is size - 1. On a 1000 px bar, a touch at 500 with 101 items goes to item
        // 50. Returning true keeps later move events coming.
        recyclerView.scrollToPosition((int) (share * (items.size() - 1)));
        return true;
    }
}
