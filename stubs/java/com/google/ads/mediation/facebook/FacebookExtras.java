// Stand-in for the Facebook mediation adapter's FacebookExtras: builds an empty extras Bundle.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public final class FacebookExtras {
    public Bundle build() {
        return new Bundle();
    }
}
