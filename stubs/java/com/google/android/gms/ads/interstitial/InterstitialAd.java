// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad service can be reached here, so
// every load answers "no fill" through the caller's failure callback, posted on the main looper,
// unless a test has called setFillForTest(true). Such a test ad, when shown, only counts the show
// and reports onAdShowedFullScreenContent.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    private static volatile boolean fillForTest;
    private static volatile int shownCount;
    private static volatile Activity shownOn;

    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    /** Test hook: when true, later loads answer onAdLoaded with a test ad. */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    /** Test hook: how many test ads have been shown since the last resetForTest(). */
    public static int getShownCountForTest() {
        return shownCount;
    }

    /** Test hook: the activity the last test ad was shown on. */
    public static Activity getShownOnForTest() {
        return shownOn;
    }

    /** Test hook: back to "no fill" and a shown count of zero. */
    public static void resetForTest() {
        fillForTest = false;
        shownCount = 0;
        shownOn = null;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        boolean fill = fillForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    /** Nothing is drawn; the activity is kept for getShownOnForTest(). */
    public void show(Activity activity) {
        shownCount++;
        shownOn = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }
}
