/*
 * Binds word maps into RecyclerView rows and plays a word's downloaded audio on tap through one
 * MediaPlayer held by the adapter. The unlock state is read once, in the constructor; a new
 * adapter is needed to reflect a later change. The host calls setActive(false) when its screen
 * pauses. play checks the same flag, and stop releases the player, so at most one clip plays at a
 * time.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.activity.PremiumActivity;
import com.seltavik.ed.historic.landmarks.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import app.data.AppConstants;

/**
 * A category's words: each word with its image, rendering and phonetic spelling, and its audio from
 * the downloaded audio pack, which plays while the screen is active.
 * The lock: without an unlock (a video watched within the hour, premiumVideoUnlocked, or
 * is_premium_all / is_premium_language) only the first word is open; the others don't play, and
 * tapping one opens PremiumActivity.
 */
public class LanguageWordAdapter extends RecyclerView.Adapter<LanguageWordAdapter.WordViewHolder> {
    private final Context context;
    private final List words;
    private final LayoutInflater inflater;
    private final boolean unlocked;
    private boolean active = true;
    /**
     * The player now in use, or null when none is loaded; this adapter creates it and releases it
     * in stop.
     */
    private MediaPlayer player;

    public LanguageWordAdapter(Context context, List words, String catName, String baseLang, boolean premiumVideoUnlocked) {
        this.context = context;
        this.words = words;
        this.inflater = LayoutInflater.from(context);
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.unlocked = premiumVideoUnlocked || prefs.getBoolean("is_premium_all", false)
                || prefs.getBoolean("is_premium_language", false);
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        final TextView word, rendering, phonetic, audio;
        final ImageView image;

        WordViewHolder(View view) {
            super(view);
            word = view.findViewById(R.id.word_text);
            rendering = view.findViewById(R.id.rendering_text);
            phonetic = view.findViewById(R.id.phonetic_text);
            audio = view.findViewById(R.id.audio_button);
            image = view.findViewById(R.id.word_image);
        }
    }

    /** A paused screen plays no audio, and stops what is playing. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            // Releasing frees the native player; clearing the field makes a second stop do
            // nothing.
            player.release();
            player = null;
        }
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(inflater.inflate(R.layout.language_word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        // Each word is a map whose keys match the columns that ReviewDatabase.getCategoryWords
        // puts in its maps. A missing key gives a null text.
        Map word = (Map) words.get(position);
        holder.word.setText((String) word.get("word"));
        holder.rendering.setText((String) word.get("rendering"));
        holder.phonetic.setText((String) word.get("phonetic"));
        ((BaseActivity) context).loadImage(context, holder.image, (String) word.get("image"), AppConstants.imageBaseUrl
                + context.getString(R.string.imageSaveLocationPart) + word.get("image"), false);
        // The audio name is resolved under "hindi/" in the app's external files folder. For an
        // open word, a file not yet downloaded leaves the button disabled.
        File audio = new File(context.getExternalFilesDir(null), "hindi/" + word.get("audio"));
        // Position 0 is always open, so in a locked category word 0 plays while a tap on word 3
        // starts PremiumActivity.
        if (unlocked || position == 0) {
            holder.audio.setEnabled(audio.isFile());
            holder.audio.setOnClickListener(v -> play(audio));
            // Rows are recycled, so the open branch clears a premium tap handler that a locked row
            // may have left on the same view.
            holder.itemView.setOnClickListener(null);
        } else {
            View.OnClickListener toPremium = v -> context.startActivity(new Intent(context, PremiumActivity.class));
            // A locked row's button stays enabled even when its file is missing, so the tap can
            // still reach PremiumActivity.
            holder.audio.setEnabled(true);
            holder.audio.setOnClickListener(toPremium);
            holder.itemView.setOnClickListener(toPremium);
        }
    }

    private void play(File audio) {
        // Taps that arrive after setActive(false) are ignored, so nothing starts on a paused
        // screen.
        if (!active) {
            return;
        }
        // Releasing the previous clip first keeps just one player alive.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(audio.getPath());
            // prepare is synchronous and reads the local file on the calling thread before start.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A missing or unreadable file only logs; the new player stays in the field until the
            // next stop.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
