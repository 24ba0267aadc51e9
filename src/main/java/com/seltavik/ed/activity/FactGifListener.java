/*
 * Glide listener for the fact gif that shows the owner's fact layout when the image is ready and
 * hides it when loading fails, so the layout is visible only with a loaded gif.
 */
package com.seltavik.ed.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class FactGifListener implements RequestListener<Drawable> {
    final BaseActivity owner;

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
// fact layout
        if(owner.factLayout!=null) {
            if(owner!=null) {
                owner.factLayout.setVisibility(View.GONE);
            }
        }
        // Returning false leaves Glide to run its normal failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Delegates so the success path lives in one named method.
        return onFactLoaded(resource, model, target, dataSource, isFirstResource);
    }

    public boolean onFactLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
// fact layout
        if(owner.factLayout!=null) {
            if(owner!=null) {
                owner.factLayout.setVisibility(View.VISIBLE);
            }
        }
        // Returning false lets Glide put the drawable into the target itself.
        return false;
    }

    FactGifListener(BaseActivity owner) {
        super();
        this.owner=owner;
    }
}
