package com.seltavik.ed.activity;

/**
 * Records the clicked fact's use through recordFactGifUse, off the main thread.
 */
class FactRefreshRunnable implements Runnable {
    final FactClickListener listener;

    @Override
    public void run() {
        listener.task.activity.recordFactGifUse(listener.fact);
    }

    FactRefreshRunnable(FactClickListener listener) {
        this.listener = listener;
    }
}
