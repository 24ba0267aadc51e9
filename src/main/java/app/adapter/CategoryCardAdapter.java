/*
 * Binds category items to cards in a RecyclerView, each showing an image, a title-cased name and
 * an optional badge that reads "New" or a "+count". onCreateViewHolder chooses one of three card
 * layouts from AppConfig.useSubcatLayout and useCategoryLayout, and onBindViewHolder hands each
 * holder to bindCategoryItem. applyCountDelta and bindCategoryItem share countOffset and
 * pendingPosition: the first records a change and calls notifyItemChanged, and the rebind that
 * follows animates that badge from the old count down to the new one. The context must be a
 * BaseActivity, because images load through it.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.historic.landmarks.R;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import config.AppConfig;
import model.CategoryItem;

import java.util.ArrayList;

public class CategoryCardAdapter extends RecyclerView.Adapter {
    /**
     * Holds CategoryItem objects that the adapter reads and changes in place; getItemCount reports
     * 0 when it is null.
     */
    private final ArrayList items;
    /**
     * Amount subtracted by the latest applyCountDelta; the pending animation starts from the
     * stored count plus this amount.
     */
    private int countOffset = 0;
    /**
     * The item that applyCountDelta changed last, until its bind reaches the count branch and
     * animates; -1 when no animation is pending.
     */
    private int pendingPosition = -1;
    private AdapterContract.CategoryItemClickListener clickListener;
    private boolean useCategoryLayout, showCounts;
    private int cardHeight;
    private LayoutInflater inflater;
    private Context context;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, badgeView;
        public CardView cardView;
        public ImageView imageView;

        public CategoryViewHolder(View categoryView) {
            super(categoryView);
            nameView = categoryView.findViewById(R.id.entity_name);
            badgeView = categoryView.findViewById(R.id.entity_count);
            cardView = categoryView.findViewById(R.id.cardLayout);
            cardView.measure(0, 0);
            imageView = categoryView.findViewById(R.id.entity_image);
        }
    }

    public CategoryCardAdapter(ArrayList items, Context context, AdapterContract.CategoryItemClickListener listener, int cardHeight, boolean useCategoryLayout, boolean showCounts) {
        this.items = items;
        this.context = context;
        this.useCategoryLayout = useCategoryLayout;
        this.showCounts = showCounts;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = listener;
        this.cardHeight = cardHeight;
    }


    // Counts the badge from fromCount to toCount while pulsing it horizontally.
    private void animateCount(int fromCount, int toCount, final TextView animatedView) {
        // The count runs for 1.5 s, while the horizontal pulse repeats every 1.5 s without end
        // until onAnimationEnd stops it; cancelling an Animator also delivers onAnimationEnd, so a
        // cancelled count stops the pulse too.
        final ValueAnimator animator = ValueAnimator.ofInt(fromCount, toCount);
        animator.setDuration(1500);
        final ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(animatedView, View.SCALE_X, 1, 0.3f, 1);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimation.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                String addedTxt = "+";
                addedTxt += valueAnimator.getAnimatedValue().toString();
                animatedView.setText(addedTxt);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animatedView.setText("...");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scaleAnimation.end();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
        // Kept on the badge, so a rebind of its holder can cancel it.
        animatedView.setTag(animator);
    }

    private void loadImage(ImageView imageView, int pos) {
        // The image name is used both as the name argument and as the file part of the URL under
        // the category folder.
        String category = ((CategoryItem) this.items.get(pos)).getImageName();
        ((BaseActivity) context).loadImage(context, imageView, category,
                AppConstants.imageBaseUrl + "category/" + ((CategoryItem) this.items.get(pos)).getImageName(), false);
    }

    // Lowers the item's count and makes the next bind animate the badge down to it.
    public void applyCountDelta(int pos, int countDelta) {
        // For example, a count of 25 and a delta of 5 leave 20 stored, and the next bind animates
        // the badge from 25 to 20. Clearing the New flag keeps that bind out of the New branch,
        // which would skip the animation.
        this.countOffset = countDelta;
        this.pendingPosition = pos;
        ((CategoryItem) this.items.get(pos)).setCount(((CategoryItem) this.items.get(pos)).getCount() - countDelta);
        ((CategoryItem) this.items.get(pos)).setNew(false);
        notifyItemChanged(pos);
    }

    public void bindCategoryItem(CategoryViewHolder holder, final int pos) {
        // For example a cardHeight of 200 gives 240; the cast drops any fraction, and the height
        // is written at the end of the bind even when pos is past the end of the list.
        int size = (int) (((double) this.cardHeight) * 1.2d);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is fixed when the holder is bound, so the click reports the position the
                // item had at its last bind.
                CategoryCardAdapter.this.clickListener.onItemClick(v, pos);
            }
        });
        // A count animation still running for the item this holder showed before stops here.
        if (holder.badgeView.getTag() instanceof Animator) {
            ((Animator) holder.badgeView.getTag()).cancel();
        }
        if (pos < this.items.size()) {
            // A failed load is tried once more; an exception from that second attempt is not
            // caught and leaves the bind.
            try {
                loadImage(holder.imageView, pos);
            } catch (Exception e) {
                e.printStackTrace();
                loadImage(holder.imageView, pos);
            }
            try {
                holder.nameView.setText(FirebaseSyncHelper.toTitleCase(((CategoryItem) this.items.get(pos)).getName()));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // New takes precedence over any count; counts of 10 or more show, and smaller ones
            // hide the badge, so 9 shows nothing and 10 shows "+10".
            if (this.showCounts) {
                if (((CategoryItem) this.items.get(pos)).isNew()) {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setText("New");
                } else if (((CategoryItem) this.items.get(pos)).getCount() >= 10) {
                    if (pos != this.pendingPosition) {
                        holder.badgeView.setText("+" + ((CategoryItem) this.items.get(pos)).getCount());
                    } else {
                        // Cleared before animating, so later binds of this position, such as after
                        // scrolling, show the static text instead of replaying the animation.
                        this.pendingPosition = -1;
                        animateCount((((CategoryItem) this.items.get(pos)).getCount() + this.countOffset), ((CategoryItem) this.items.get(pos)).getCount(), holder.badgeView);
                    }
                    holder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.GONE);
                }
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }
        holder.cardView.getLayoutParams().height = size;
    }

    @Override
    public CategoryCardAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View categoryView;
        // Each of the three layouts must provide every id the view holder looks up.
        if (AppConfig.useSubcatLayout) {
            if (useCategoryLayout) {
                categoryView = this.inflater.inflate(R.layout.entity_card_item_subcat_category, parent, false);
            }else {
                categoryView = this.inflater.inflate(R.layout.entity_card_item_subcat_country, parent, false);
            }
        } else {
            categoryView = this.inflater.inflate(R.layout.entity_card_item_subcat, parent, false);
        }
        return new CategoryViewHolder(categoryView);
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryItem((CategoryViewHolder) holder, position);
    }
}
