/*
 * Glide request listener for the fact gif that keeps the fact banner's visibility in step with the
 * load: a failed load hides the banner and a finished one shows it. Both callbacks return false,
 * so Glide still runs its own handling and puts the result or error into the target.
 */
package app.ui.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class FactLoadListener implements RequestListener<Drawable> {
    final FactLoadTask task;

    FactLoadListener(FactLoadTask factLoadTask) {
        task = factLoadTask;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        System.out.println("Fact gif load failed");
        if (null != task.fragment.factLayout && null != task.fragment) {
            task.fragment.factLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The ready callback only forwards to onFactReady, which holds the show-banner step.
        return onFactReady(resource, model, target, dataSource, isFirstResource);
    }

    public boolean onFactReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        System.out.println("Fact gif loaded");
        if (null != task.fragment.factLayout && null != task.fragment) {
            task.fragment.factLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
