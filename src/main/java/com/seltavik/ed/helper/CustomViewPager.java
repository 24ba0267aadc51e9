/*
 * A plain ViewPager subclass with a single constructor that takes attributes, so it can be
 * inflated from layout XML.
 */
package com.seltavik.ed.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the full-screen image viewer.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
