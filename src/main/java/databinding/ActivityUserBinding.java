/*
 * Looks up each view of the reviews layout once, in the constructor, and keeps it in a final field
 * so callers reach the views without searching again.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;

/**
 * The views of layout activity_user, as the data binding compiler would bind them.
 */
public class ActivityUserBinding extends ViewDataBinding {
    public final View rootLayout;
    public final View statusBarView;
    public final Toolbar toolbar;
    public final ProgressBar syncProgressBar;
    public final TextView tvNoReviews;
    public final RecyclerView recyclerView;

    public ActivityUserBinding(Object bindingComponent, View root) {
        // The 0 tells ViewDataBinding there are no observable fields to watch.
        super(bindingComponent, root, 0);
        // rootLayout is the root view itself. If an id is missing from the layout, its field is
        // left null.
        rootLayout = root;
        statusBarView = root.findViewById(R.id.status_bar_view);
        toolbar = root.findViewById(R.id.toolbar);
        syncProgressBar = root.findViewById(R.id.sync_progress_bar);
        tvNoReviews = root.findViewById(R.id.tv_no_reviews);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
