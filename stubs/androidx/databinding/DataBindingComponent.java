/*
 * Stand-in for the data binding runtime (androidx.databinding:databinding-runtime), which is not
 * served: the component that bindings receive. This app sets none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
