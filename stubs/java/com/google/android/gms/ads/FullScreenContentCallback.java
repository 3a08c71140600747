// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: the stand-in
// InterstitialAd calls onAdShowedFullScreenContent when a test-supplied ad is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
