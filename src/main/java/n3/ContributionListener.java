/*
 * Three callbacks a contribution save reports: started, finished and failed.
 */
package n3;

public interface ContributionListener {

    void onSaveStarted();

    void onSaveFinished();

    void onSaveFailed();
}
