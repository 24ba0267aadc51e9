package com.seltavik.ed.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import e2.a_2;

import g2.q_2;

import v2.e_2;

import w2.h_2;

/**
 * Keeps the overlay in step with the gif load: a failure hides it, a ready resource shows it. Both
 * callbacks return false.
 */
class FactGifListener implements e_2 {
    final FactLoadTask loadTask;

    @Override
    public boolean a(q_2 exception, Object model, h_2 target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
        if (loadTask.activity.factLayout != null && loadTask.activity != null) {
            loadTask.activity.factLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean b(Object o, Object o1, h_2 target, a_2 dataSource, boolean b) {
        // The loaded resource is expected to be a Drawable; any other type makes this cast throw.
        return this.onGifReady((Drawable) o, o1, target, dataSource, b);
    }

    public boolean onGifReady(Drawable resource, Object model, h_2 target, a_2
            dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
        if (loadTask.activity.factLayout != null && loadTask.activity != null) {
            loadTask.activity.factLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    FactGifListener(FactLoadTask loadTask) {
        this.loadTask = loadTask;
    }
}
