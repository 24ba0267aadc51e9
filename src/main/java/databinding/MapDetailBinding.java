/*
 * Finds the map detail screen's views once, in its constructor, and keeps them in final fields.
 * These are the toolbar, the panel and overlay on the map, the action buttons, the term's header
 * image, title and favourite icon, the expandable list of details, an anchor view for snackbars,
 * and a fact image in its own layout.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.seltavik.ed.historic.landmarks.R;

/**
 * The views of layout activity_map_detail_view, as the data binding compiler would bind them.
 */
public class MapDetailBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final FrameLayout detailPanel;
    public final View mapOverlay;
    public final Button directionsButton;
    public final Button categoryButton;
    public final Button nearbyButton;
    public final ImageView headerImage;
    public final TextView termTitle;
    public final ImageView favouriteIcon;
    public final Button feedbackButton;
    public final Button shareButton;
    public final ExpandableListView detailList;
    public final View snackbarAnchor;
    public final RelativeLayout factLayout;
    public final ImageView factImage;

    public MapDetailBinding(Object bindingComponent, View root) {
        // The 0 is the number of observable fields, none here, so nothing in this class refreshes
        // the views.
        super(bindingComponent, root, 0);
        // Each lookup searches under root. An id absent from the layout gives a null field rather
        // than an error.
        toolbar = root.findViewById(R.id.toolbar);
        detailPanel = root.findViewById(R.id.detail_panel);
        mapOverlay = root.findViewById(R.id.map_overlay);
        directionsButton = root.findViewById(R.id.directions_button);
        categoryButton = root.findViewById(R.id.category_button);
        nearbyButton = root.findViewById(R.id.nearby_button);
        headerImage = root.findViewById(R.id.header_image);
        termTitle = root.findViewById(R.id.term_title);
        favouriteIcon = root.findViewById(R.id.favourite_icon);
        feedbackButton = root.findViewById(R.id.feedback_button);
        shareButton = root.findViewById(R.id.share_button);
        detailList = root.findViewById(R.id.detail_list);
        snackbarAnchor = root.findViewById(R.id.snackbar_anchor);
        factLayout = root.findViewById(R.id.fact_layout);
        factImage = root.findViewById(R.id.fact_image);
    }
}
