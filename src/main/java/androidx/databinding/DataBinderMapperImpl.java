/*
 * Maps a layout resource id to its generated binding class, so data binding can wrap a view
 * inflated from that layout. Each branch builds a new binding over the given view. The ids are
 * tested in a fixed order and the first match wins.
 */
package androidx.databinding;

import android.view.View;

import com.seltavik.ed.historic.landmarks.R;

import binding.FeedbackEditBinding;
import databinding.ActivityUserBinding;
import databinding.GlobalSearchBinding;
import databinding.MapDetailBinding;
import databinding.RecipeDetailBinding;

/**
 * The app's layouts that have binding classes, as the data binding compiler would write it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.user_activity_feedback_edit) {
            return new FeedbackEditBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_recipe_detail) {
            return new RecipeDetailBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_map_detail_view) {
            return new MapDetailBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_global_search_new) {
            return new GlobalSearchBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_user) {
            return new ActivityUserBinding(bindingComponent, view);
        }
        // Any layout not listed has no binding here, and the caller gets null.
        return null;
    }
}
