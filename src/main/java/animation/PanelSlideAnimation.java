/*
 * Animates a view's size by rewriting its LayoutParams on every frame and requesting a new layout
 * pass. The view is resized in place, rather than merely drawn with a transformation.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel open or closed by changing its height; a width given as 0 leaves the width as it
 * is.
 */
public class PanelSlideAnimation extends Animation {
    private final View view;
    private final int fromWidth, fromHeight, toWidth, toHeight;

    /** closing says whether the slide closes the panel (it then keeps its end height). */
    public PanelSlideAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight, boolean closing) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
        // Fill-after is set only for a closing slide, so only then is the animation's end state
        // kept once it finishes.
        setFillAfter(closing);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The width is animated only when either end is non-zero; 0 to 0 leaves the width to the
        // layout. A slide from 0 to 200 still animates the width, starting from zero.
        if (fromWidth != 0 || toWidth != 0) {
            view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        // Linear interpolation cast to int: from 0 to 300 at interpolatedTime 0.5 gives a height
        // of 150. The animation's interpolator has already shaped interpolatedTime.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }
}
