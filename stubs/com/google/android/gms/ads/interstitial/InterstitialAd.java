/*
 * Stand-in for the Google Mobile Ads interstitial (com.google.android.gms:play-services-ads), an
 * ad service that is not rebuilt here: an ad always loads, and showing it shows nothing and
 * closes it at once.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface LoadCallback {
        void onAdLoaded(InterstitialAd ad);
    }

    public interface DismissCallback {
        void onAdDismissed();
    }

    public static void load(Context context, String adUnitId, LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void show(Activity activity, DismissCallback callback) {
        Log.i("InterstitialAd", "shown: " + adUnitId);
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissed);
    }
}
