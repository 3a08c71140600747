// Stand-in for the Google Mobile Ads SDK's InitializationStatus: the stand-in MobileAds hands out
// an empty map, as no mediation adapter exists here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
