/*
 * Looks up the search screen's views once, in the constructor, and keeps them in final fields.
 * These include the toolbar and search box, two filter rows that each have a container and a
 * spinner, separate progress bars for the first search and for loading more, the empty message,
 * and the list with its scroller. A field is null if its id is not in the layout.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;
import com.seltavik.ed.widgets.FastScroller;

/**
 * The views of layout activity_global_search_new, as the data binding compiler would bind them.
 */
public class GlobalSearchBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final SearchView searchView;
    public final View filterLayout;
    public final Spinner filterSpinner;
    public final View subFilterLayout;
    public final Spinner subFilterSpinner;
    public final ProgressBar searchProgress;
    public final ProgressBar loadMoreProgress;
    public final TextView emptyView;
    public final RecyclerView recyclerView;
    public final FastScroller fastScroller;

    public GlobalSearchBinding(Object bindingComponent, View root) {
        // The 0 means no observable fields are tracked, so nothing in this binding updates the
        // views by itself.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        searchView = root.findViewById(R.id.search_view);
        filterLayout = root.findViewById(R.id.filter_layout);
        filterSpinner = root.findViewById(R.id.filter_spinner);
        subFilterLayout = root.findViewById(R.id.sub_filter_layout);
        subFilterSpinner = root.findViewById(R.id.sub_filter_spinner);
        searchProgress = root.findViewById(R.id.search_progress);
        loadMoreProgress = root.findViewById(R.id.load_more_progress);
        emptyView = root.findViewById(R.id.empty_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        // Here the fast scroller is only a view. Touches move the list only after setRecyclerView
        // has been called on it.
        fastScroller = root.findViewById(R.id.fast_scroller);
    }
}
