/*
 * Binds the feedback edit layout's views once, when the binding is built. A screen then reads them
 * as final fields instead of looking each one up again.
 */
package binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.seltavik.ed.historic.landmarks.R;

/**
 * The views of layout user_activity_feedback_edit, as the data binding compiler would bind them.
 */
public class FeedbackEditBinding extends ViewDataBinding {
    public final LinearLayout rootLayout;
    public final LinearLayout headerLayout;
    public final TextView backButton;
    public final TextView titleText;
    public final TextView submitButton;
    public final RatingBar ratingBar;
    public final EditText reviewInput;

    public FeedbackEditBinding(Object bindingComponent, View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields to track.
        super(bindingComponent, root, 0);
        // The root must itself be the LinearLayout, or this cast throws ClassCastException.
        rootLayout = (LinearLayout) root;
        // findViewById returns null for an id the inflated layout lacks, and that field then stays
        // null.
        headerLayout = root.findViewById(R.id.header_layout);
        backButton = root.findViewById(R.id.back_button);
        titleText = root.findViewById(R.id.title_text);
        submitButton = root.findViewById(R.id.submit_button);
        ratingBar = root.findViewById(R.id.rating_bar);
        reviewInput = root.findViewById(R.id.review_input);
    }
}
