/*
 * Holds the callback interfaces through which list adapters report row taps to the screen hosting
 * them.
 */
package app.adapter;

import android.view.View;

/**
 * What the app's adapters tell their hosts.
 */
public interface AdapterContract {

    interface CategoryItemClickListener {

        void onItemClick(View view, int position);
    }
}
