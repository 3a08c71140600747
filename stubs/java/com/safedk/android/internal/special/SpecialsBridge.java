// Stand-in for SafeDK's SpecialsBridge (normally injected by SafeDK's build plugin): shows the
// interstitial it is given, without instrumentation.
package com.safedk.android.internal.special;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void interstitialAdShow(InterstitialAd ad, Activity activity) {
        ad.show(activity);
    }
}
