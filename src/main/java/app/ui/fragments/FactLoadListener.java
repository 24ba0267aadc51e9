package app.ui.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import e2.a_2;

import g2.q_2;

import v2.e_2;

import w2.h_2;

/** @noinspection rawtypes*/
class FactLoadListener implements e_2 {
    /**
     * Image-load callbacks for the fact gif. Failure hides the fact layout and success shows it.
     */
    final FactLoadTask task;

    FactLoadListener(FactLoadTask factLoadTask) {
        task = factLoadTask;
    }

    @Override
    public boolean a(@Nullable q_2 e, Object model, h_2 target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
        if (null != task.fragment.factLayout && null != task.fragment) {
            task.fragment.factLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        // The loaded resource must be a Drawable, or this cast throws.
        return onFactReady((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    public boolean onFactReady(Drawable resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
        if (null != task.fragment.factLayout && null != task.fragment) {
            task.fragment.factLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
