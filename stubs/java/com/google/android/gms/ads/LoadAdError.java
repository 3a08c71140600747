// Stand-in for the Google Mobile Ads SDK's LoadAdError: no ad service can be reached here, so
// the stand-in loads answer "No fill.".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** The "no fill" answer every stand-in load gives unless a test supplied an ad. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
