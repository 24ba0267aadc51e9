/*
 * Shows a user's reviews as cards in a RecyclerView, each with a rating, the title-cased term
 * name, the feedback text, a timestamp and an image. onBindViewHolder passes each holder to
 * bindEntity, which sends card clicks to the hosting UserActivity by position and loads the image
 * through BaseActivity, so the context must be both.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.activity.UserActivity;
import com.seltavik.ed.historic.landmarks.R;

import app.data.AppConstants;
import app.data.FirebaseSyncHelper;
import model.Review;

import java.util.ArrayList;

public class UserEntityAdapter extends RecyclerView.Adapter {
    /**
     * Holds Review objects, read by position on each bind.
     */
    private final ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private AdapterContract.CategoryItemClickListener listener;

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, descriptionView;
        ImageView imageView;
        LinearLayout detailsLayout;
        CardView cardView;
        RatingBar ratingBar;

        public EntityViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.entity_name);
            descriptionView = itemView.findViewById(R.id.entity_description);
            timeView = itemView.findViewById(R.id.entity_time);
            ratingBar = itemView.findViewById(R.id.rateBar);
            imageView = itemView.findViewById(R.id.entity_image);
            detailsLayout = itemView.findViewById(R.id.ll_entity_details);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    public UserEntityAdapter(Context context, ArrayList items, AdapterContract.CategoryItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Opens the preferences file "myPref" in private mode, once, when the adapter is built.
        this.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    public void bindEntity(EntityViewHolder holder, final int pos) {
        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserActivity) context).onItemClick(pos);
            }
        });

        // The colour is set on every bind, so a recycled card always starts from the same
        // background.
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));
        // The stored rating is text: "4.5" shows four and a half stars, while a null or
        // non-numeric value makes Float.parseFloat throw and ends the bind.
        holder.ratingBar.setRating(Float.parseFloat(((Review) this.items.get(pos)).getRating()));
        holder.nameView.setText(FirebaseSyncHelper.toTitleCase(((Review) this.items.get(pos)).getTermName()));
        // Collapses doubled single quotes, so "it''s" shows as "it's"; a review without text shows
        // an empty description.
        holder.descriptionView.setText(((Review) this.items.get(pos)).getFeedback() == null ? "" : ((Review) this.items.get(pos)).getFeedback().replaceAll("''", "'"));
        holder.timeView.setText(((Review) this.items.get(pos)).getTimestamp());
        // The URL is imageBaseUrl, then the imageSaveLocationPart string resource, then the file
        // name, and the file name is also passed on its own.
        String imageFileName = ((Review) this.items.get(pos)).getImageName();
        ((BaseActivity) context).loadImage(context, holder.imageView, imageFileName, AppConstants.imageBaseUrl + context.getResources().getString(R.string.imageSaveLocationPart) + imageFileName, false);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View categoryView = this.inflater.inflate(R.layout.user_entity_item, parent, false);
        return new EntityViewHolder(categoryView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEntity((EntityViewHolder) holder, position);
    }
}
