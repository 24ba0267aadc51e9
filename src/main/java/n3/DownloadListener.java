/*
 * Reports a download's progress as a percent, its completion, or its failure.
 */
package n3;

public interface DownloadListener {

    void onProgress(int percent);

    void onComplete();

    void onFailure(Exception e);
}
