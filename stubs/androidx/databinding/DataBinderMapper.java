/*
 * Stand-in for the data binding runtime's DataBinderMapper (see DataBindingComponent): finds the
 * binding class of a layout.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
