// Stand-in for the Google Mobile Ads SDK's MobileAds: no ad service can be reached here, so
// initialisation does nothing and reports no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    /** Calls back on the main looper with an empty adapter status map. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> empty = Collections.emptyMap();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> empty));
    }
}
