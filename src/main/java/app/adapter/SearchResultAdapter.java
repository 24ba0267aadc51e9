/*
 * Binds search results to search_result_item rows and hands each tap to the host's
 * CategoryItemClickListener with the row's position. Every entry is cast to CategoryItem when
 * bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;

import app.data.FirebaseSyncHelper;
import model.CategoryItem;

/**
 * The search results: each term's name with its category; headers and the no-data row show their
 * text alone.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    private final ArrayList items;
    private final LayoutInflater inflater;
    private final AdapterContract.CategoryItemClickListener listener;

    public SearchResultAdapter(Context context, ArrayList items, AdapterContract.CategoryItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView name, category;

        ResultViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.result_name);
            category = view.findViewById(R.id.result_category);
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(inflater.inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        CategoryItem item = (CategoryItem) items.get(position);
        holder.name.setText(FirebaseSyncHelper.toTitleCase(item.getName()));
        // A term with no category gets an empty line rather than the text "null".
        holder.category.setText(item.getCategory() == null ? "" : FirebaseSyncHelper.toTitleCase(item.getCategory()));
        // The position is read at tap time, so the listener gets the row's current place even
        // after rows above it moved. It is RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
