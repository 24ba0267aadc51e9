/*
 * A one-method callback run when an interstitial ad closes, carrying one boolean flag.
 */
package listener;

/**
 * Told when an interstitial ad closes.
 */
public interface InterstitialCallback {

    void onClosed(boolean shown);
}
