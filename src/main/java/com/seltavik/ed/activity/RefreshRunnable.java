/*
 * Runnable that reloads the held activity's review data by calling its refreshData when run.
 */
package com.seltavik.ed.activity;

class RefreshRunnable implements Runnable {

    final RecipeDetailViewActivity activity;

    RefreshRunnable(RecipeDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshData();
    }
}
