package androidx.databinding;

import android.view.View;

/**
 * The app's layouts that have binding classes, as the data binding compiler would write it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }
}
