/*
 * Binds Review objects to review_item rows in a RecyclerView. The rating is parsed from its stored
 * text and the reviewer's photo is loaded with Picasso.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.Review;

/**
 * Other users' reviews of a term: photo, name, time, rating and text.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    private final ArrayList<Review> reviews;
    private final LayoutInflater inflater;

    public ReviewAdapter(Context context, ArrayList<Review> reviews, Activity activity) {
        this.reviews = reviews;
        this.inflater = LayoutInflater.from(context);
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final ImageView userImage;
        final TextView userName, time, text;
        final RatingBar rating;

        ReviewViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.review_user_image);
            userName = view.findViewById(R.id.review_user_name);
            time = view.findViewById(R.id.review_time);
            rating = view.findViewById(R.id.review_rating);
            text = view.findViewById(R.id.review_text);
        }
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(inflater.inflate(R.layout.review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.userName.setText(review.getUserName());
        // The timestamp is shown exactly as stored, with no formatting.
        holder.time.setText(review.getTimestamp());
        // The rating is kept as text: "4.5" shows four and a half stars. A null or text such as
        // "good" falls back to zero stars instead of failing the bind.
        try {
            holder.rating.setRating(Float.parseFloat(review.getRating()));
        } catch (NumberFormatException | NullPointerException e) {
            holder.rating.setRating(0);
        }
        holder.text.setText(review.getFeedback());
        // The default user image shows while the photo loads and stays if loading fails.
        Picasso.get().load(review.getUserPhotoUrl()).placeholder(R.drawable.user_default)
                .error(R.drawable.user_default).into(holder.userImage);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
