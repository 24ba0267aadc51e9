/*
 * Reports that a review sync started or failed, and that the reviews were refreshed.
 */
package n3;

public interface ReviewSyncListener {

    void onSyncStarted();

    void onSyncFailed();

    void onReviewsRefreshed();
}
