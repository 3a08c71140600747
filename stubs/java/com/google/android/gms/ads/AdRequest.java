// Stand-in for the Google Mobile Ads SDK's AdRequest: nothing is sent anywhere, so the request
// carries nothing; network extras are accepted and dropped.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
