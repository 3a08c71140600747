// Stand-in for the Google Mobile Ads SDK's LoadAdError: no ad service can be reached here, so
// the stand-in loads answer NO_FILL ("No fill.", code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static final int CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The "no fill" answer every stand-in load gives unless a test supplied an ad. */
    public static LoadAdError noFill() {
        return new LoadAdError(CODE_NO_FILL, "No fill.");
    }
}
