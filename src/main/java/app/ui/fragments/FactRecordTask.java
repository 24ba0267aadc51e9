/*
 * Runnable that writes the clicked fact's usage through the owning fragment's recordFactUsage, off
 * the UI thread.
 */
package app.ui.fragments;

class FactRecordTask implements Runnable {
    final FactClickListener clickListener;

    FactRecordTask(FactClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void run() {
        FactClickListener listener = clickListener;
        listener.task.fragment.recordFactUsage(listener.fact);
    }
}
