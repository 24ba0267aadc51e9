package com.seltavik.ed.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import e2.a_2;

import g2.q_2;

import v2.e_2;

import w2.h_2;

/**
 * Reacts to the fact gif outcome by showing or hiding the owner activity's fact layout.
 */
class FactGifListener implements e_2 {
    final FactLoadTask loadTask;

    @Override
    public boolean a(q_2 e, Object model, h_2 target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
// fact layout
        if(loadTask.owner.factLayout!=null) {
            if(loadTask.owner!=null) {
                loadTask.owner.factLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        // Casts the resource to Drawable. A resource of any other type throws ClassCastException.
        return onFactLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    /**
     * Keeps the fact layout visible once the gif arrives, and returns false.
     */
    public boolean onFactLoaded(Drawable resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
// fact layout
        if(loadTask.owner.factLayout!=null) {
            if(loadTask.owner!=null) {
                loadTask.owner.factLayout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    FactGifListener(FactLoadTask owner1) {
        super();
        this.loadTask=owner1;
    }
}
