/*
 * Stand-in for the data binding runtime's ViewDataBinding (see DataBindingComponent): the base of
 * the app's binding classes, which hold the views of one layout.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    /**
     * Stores nothing, unlike the library, which keeps root.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }
}
