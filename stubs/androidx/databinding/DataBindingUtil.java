/*
 * Stand-in for the data binding runtime's DataBindingUtil (see DataBindingComponent): inflates a
 * layout and hands its views to the binding class that the app's DataBinderMapperImpl names.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final MergedDataBinderMapper mapper = new MergedDataBinderMapper();

    static {
        mapper.addMapper(new DataBinderMapperImpl());
    }

    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) mapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        // With a null parent this throws, unlike the library, which then just skips attaching.
        if (attachToParent) {
            parent.addView(root);
        }
        return (T) mapper.getDataBinder(null, root, layoutId);
    }
}
