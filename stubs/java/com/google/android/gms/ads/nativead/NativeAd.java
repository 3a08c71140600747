// Stand-in for the Google Mobile Ads SDK's NativeAd: no native ad ever loads here (the stand-in
// AdLoader always answers "no fill"), so no instance exists.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
