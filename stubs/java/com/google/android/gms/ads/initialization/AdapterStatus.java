// Stand-in for the Google Mobile Ads SDK's AdapterStatus (one mediation adapter's state); the
// stand-in MobileAds never reports any.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
