// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: no options matter to the stand-in
// AdLoader.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
