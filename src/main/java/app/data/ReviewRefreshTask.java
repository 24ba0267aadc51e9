/*
 * Posted to the main looper after the review cleanup, it logs a line and tells the listener the
 * reviews were refreshed.
 */
package app.data;

import n3.ReviewSyncListener;

class ReviewRefreshTask implements Runnable {
    final ReviewSyncListener listener;

    ReviewRefreshTask(ReviewSyncListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        System.out.println("Review Refresh called");
        this.listener.onReviewsRefreshed();
    }
}
