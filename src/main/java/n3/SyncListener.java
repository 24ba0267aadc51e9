/*
 * Reports that a sync started, failed or completed, passing no data.
 */
package n3;

public interface SyncListener {

    void onSyncStarted();

    void onSyncFailed();

    void onSyncCompleted();
}
