// Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK: only its class is
// used, as the key of a request's network extras; no ad network is reached here.
package com.google.ads.mediation.facebook;

public final class FacebookAdapter {
}
