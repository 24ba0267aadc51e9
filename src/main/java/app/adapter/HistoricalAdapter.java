/*
 * Shows historical events as cards in a RecyclerView, each with a title and detail text,
 * alternating between two background colours by position. onBindViewHolder casts each holder and
 * passes it to bindHistoricalItem.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;
import com.seltavik.ed.widgets.CircleButton;

import model.HistoricalEvent;

import java.util.List;

public class HistoricalAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null and hold HistoricalEvent objects, since getItemCount and the bind read it
     * without checks.
     */
    private List items;

    public class HistoricalViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView, detailView;
        private CardView cardView;
        private CircleButton dotButton;

        HistoricalViewHolder(View itemView){
            super(itemView);
            titleView = itemView.findViewById(R.id.event_title);
            cardView = itemView.findViewById(R.id.card_view);
            dotButton = itemView.findViewById(R.id.circle_dot);
            detailView = itemView.findViewById(R.id.event_detailtext);
        }
    }

    public HistoricalAdapter(List items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHistoricalItem((HistoricalViewHolder) holder, pos);
    }

    public void bindHistoricalItem(HistoricalViewHolder holder, final int pos){
        HistoricalEvent histEvent = (HistoricalEvent) items.get(pos);

        holder.titleView.setText(histEvent.getTitle());
        holder.detailView.setText(histEvent.getDetail());
        int background;
        // Odd positions take event_listcolor2 and even ones event_listcolor1, so rows 0, 1 and 2
        // get colour1, colour2 and colour1; setting the colour on every bind also resets recycled
        // cards.
        if(pos%2 == 1){
            background = R.color.event_listcolor2;
        } else {
            background = R.color.event_listcolor1;
        }
        holder.cardView.setBackgroundResource(background);
    }

    @Override
    public HistoricalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.historical_cardlayout, parent, false);
        return new HistoricalViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
