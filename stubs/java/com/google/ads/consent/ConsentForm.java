// Stand-in for the consent SDK's ConsentForm: no form can be fetched here, so nothing is drawn;
// load() reports onConsentFormLoaded and show() reports onConsentFormOpened, posted on the main
// looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
        }
    }

    public void show() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onConsentFormOpened);
        }
    }

    public static final class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
