package com.seltavik.ed.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import g2.q_2;

import e2.a_2;

import v2.e_2;

import w2.h_2;

/**
 * Load callback for the fact gif: a failure hides the fact layout and success shows it. Both
 * return false, leaving default handling in place.
 */
class FactGifListener implements e_2 {
    final FactGifTask task;

    @Override
    public boolean a(q_2 e, Object model, h_2 target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
        if (task.activity.factLayout != null && task.activity != null)
            task.activity.factLayout.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        return onGifReady((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    public boolean onGifReady(Drawable resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
        if (task.activity.factLayout != null && task.activity != null)
            task.activity.factLayout.setVisibility(View.VISIBLE);
        return false;
    }

    FactGifListener(FactGifTask task) {
        this.task = task;
    }
}
