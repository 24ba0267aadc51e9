package com.seltavik.ed.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import engine.LoadException;
import load.SourceType;
import request.LoadListener;
import target.ImageTarget;

/**
 * Shows or hides the fact layout depending on whether the fact GIF loaded.
 */
class FactGifListener implements LoadListener<Drawable> {

    /**
     * The activity whose fact area this listener shows or hides.
     */
    final MapViewDetailActivityNew host;

    @Override
    public boolean onLoadFailed(LoadException exception, Object model, ImageTarget target, boolean isFirstResource) {
        // A failed load hides the whole fact area, so no empty frame is left.
        System.out.println("Fact gif load failed");
        if (this.host.binding.factLayout != null) {
            this.host.binding.factLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, ImageTarget target, SourceType dataSource, boolean isFirstResource) {
        // Shows the fact area once the GIF has loaded.
        System.out.println("Fact gif loaded");
        if (this.host.binding.factLayout != null && host != null) {
            this.host.binding.factLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    FactGifListener(MapViewDetailActivityNew activity) {
        this.host = activity;
    }
}
