/*
 * Gives the recipe detail screen one typed public handle per view, so callers skip their own
 * lookups. The constructor resolves every id against the given root once and stores each result in
 * a final field, which callers then read directly. No data is bound and nothing is kept beyond
 * these view references.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;

/**
 * The views of layout activity_recipe_detail, as the data binding compiler would bind them.
 */
public class RecipeDetailBinding extends ViewDataBinding {
    /**
     * Each field is assigned once in the constructor and never changes afterwards; a field is null
     * when the root holds no view with that id.
     */
    public final Toolbar toolbar;
    public final ImageView recipeImage;
    public final TextView recipeNameText;
    public final ImageView eduBankButton;
    public final RatingBar ratingBar;
    public final TextView countText;
    public final TextView summaryText;
    public final TextView descriptionText;
    public final Button nutrientButton;
    public final Button shareButton;
    public final Button likeButton;
    public final Button dislikeButton;
    /**
     * Groups such as this one are typed as plain View, so only View methods like setVisibility can
     * be called on them without a cast.
     */
    public final View loginLayout;
    public final View userReviewLayout;
    public final ImageView userImage;
    public final TextView userNameText;
    public final View reviewDetailsLayout;
    public final RatingBar userRatingBar;
    public final TextView reviewDateText;
    public final View reviewTextLayout;
    public final View reviewCallout;
    public final TextView reviewText;
    public final View reviewPromptLayout;
    public final Button addReviewButton;
    public final RecyclerView reviewsRecyclerView;
    public final View snackbarAnchor;

    /**
     * root must be the inflated activity_recipe_detail tree or contain it; bindingComponent is
     * only handed on to the superclass.
     */
    public RecipeDetailBinding(Object bindingComponent, View root) {
        // The 0 tells ViewDataBinding that this binding tracks no observable local fields.
        super(bindingComponent, root, 0);
        // The generic findViewById casts to the field's type, so a view of another class under
        // this id throws ClassCastException here, at construction, not at first use.
        toolbar = root.findViewById(R.id.toolbar);
        recipeImage = root.findViewById(R.id.recipe_image);
        recipeNameText = root.findViewById(R.id.recipe_name_text);
        eduBankButton = root.findViewById(R.id.edu_bank_button);
        ratingBar = root.findViewById(R.id.rating_bar);
        countText = root.findViewById(R.id.count_text);
        summaryText = root.findViewById(R.id.summary_text);
        descriptionText = root.findViewById(R.id.description_text);
        nutrientButton = root.findViewById(R.id.nutrient_button);
        shareButton = root.findViewById(R.id.share_button);
        likeButton = root.findViewById(R.id.like_button);
        dislikeButton = root.findViewById(R.id.dislike_button);
        loginLayout = root.findViewById(R.id.login_layout);
        userReviewLayout = root.findViewById(R.id.user_review_layout);
        userImage = root.findViewById(R.id.user_image);
        userNameText = root.findViewById(R.id.user_name_text);
        reviewDetailsLayout = root.findViewById(R.id.review_details_layout);
        userRatingBar = root.findViewById(R.id.user_rating_bar);
        reviewDateText = root.findViewById(R.id.review_date_text);
        reviewTextLayout = root.findViewById(R.id.review_text_layout);
        reviewCallout = root.findViewById(R.id.review_callout);
        reviewText = root.findViewById(R.id.review_text);
        reviewPromptLayout = root.findViewById(R.id.review_prompt_layout);
        addReviewButton = root.findViewById(R.id.add_review_button);
        reviewsRecyclerView = root.findViewById(R.id.reviews_recycler_view);
        snackbarAnchor = root.findViewById(R.id.snackbar_anchor);
    }
}
