package com.seltavik.ed.activity;

/**
 * Marks the clicked fact as used through the activity. It runs on the executor that
 * FactClickListener starts.
 */
class FactUsageUpdater implements Runnable {
    final FactClickListener clickListener;

    FactUsageUpdater(FactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.loadTask.activity.markFactUsed(clickListener.fact);
    }
}
